package io;

import java.io.Closeable;

public final class Closeables {
   // Closes without hiding the cause: a failure to close is added to it as suppressed.
   public static void closeFinally(Closeable closeable, Throwable cause) {
      if (closeable == null) {
         return;
      }
      try {
         closeable.close();
      } catch (Throwable e) {
         cause.addSuppressed(e);
      }
   }
}
