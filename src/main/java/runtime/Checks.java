/*
 * Null guards that throw NullPointerException; the second names the checked expression in the
 * message.
 */
package runtime;

public final class Checks {
   public static void checkNotNull(Object value) {
      if (value == null) {
         throw new NullPointerException();
      }
   }

   public static void checkNotNullExpressionValue(Object value, String expression) {
      if (value == null) {
         throw new NullPointerException(expression + " must not be null");
      }
   }
}
