/*
 * Copies one stream into another through a buffer of the given size until end of input, returning
 * the byte count; neither stream is closed.
 */
package streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Streams {
   public static long copyTo(InputStream input, OutputStream output, int bufferSize) throws IOException {
      byte[] buffer = new byte[bufferSize];
      long copied = 0;
      for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
         output.write(buffer, 0, read);
         copied += read;
      }
      return copied;
   }
}
