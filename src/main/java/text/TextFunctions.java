package text;

public final class TextFunctions {
   public static CharSequence trim(CharSequence text) {
      return text.toString().strip();
   }

   // The whole text when the delimiter is absent.
   public static String substringAfterLast(String text, char delimiter) {
      return text.substring(text.lastIndexOf(delimiter) + 1);
   }

   public static boolean isBlank(CharSequence text) {
      return text.toString().isBlank();
   }
}
