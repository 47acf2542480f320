/*
 * Plain suffix test, case-sensitive, so "x.PDF" does not match ".pdf".
 */
package text;

public final class Texts {
   public static boolean matches(String name, String extension) {
      return name.endsWith(extension);
   }
}
