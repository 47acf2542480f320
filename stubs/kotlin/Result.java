/*
 * Stand-in for the Kotlin standard library's Result, whose JVM names (constructor-impl,
 * isFailure-impl) Java can't call: a success is the value itself, a failure wraps its throwable.
 */
package kotlin;

public final class Result {
   public static Object constructor_impl(Object value) {
      return value;
   }

   public static boolean isFailure_impl(Object value) {
      return value instanceof Failure;
   }

   public static final class Failure {
      public final Throwable exception;

      Failure(Throwable exception) {
         this.exception = exception;
      }
   }
}
