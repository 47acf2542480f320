/*
 * IOException whose message is the file, then " -> " and the other file when given, then ": " and
 * the reason.
 */
package files;

import java.io.File;
import java.io.IOException;

public class FileOperationException extends IOException {
   public final File file;
   public final File other;

   public FileOperationException(File file, File other, String reason) {
      super(file + (other == null ? "" : " -> " + other) + ": " + reason);
      this.file = file;
      this.other = other;
   }
}
