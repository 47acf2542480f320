/*
 * Counts the latch down when the observed cursor reports a change, on the given Handler.
 */
package support;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.concurrent.CountDownLatch;

public final class CursorLoadObserver extends ContentObserver {
   public final CountDownLatch latch;

   public CursorLoadObserver(CountDownLatch latch, Handler handler) {
      super(handler);
      this.latch = latch;
   }

   @Override
   public final void onChange(boolean selfChange) {
      this.latch.countDown();
   }
}
