/*
 * FileOperationException subtype that builds the same "file -> other: reason" message.
 */
package files;

import java.io.File;

public final class DirectoryCreateException extends FileOperationException {
   public DirectoryCreateException(File file, File other, String reason) {
      super(file, other, reason);
   }
}
