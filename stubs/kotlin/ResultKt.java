/*
 * Stand-in for the Kotlin standard library's ResultKt: see Result.
 */
package kotlin;

public final class ResultKt {
   public static Object createFailure(Throwable exception) {
      return new Result.Failure(exception);
   }
}
