/*
 * Static helpers that let the main activity show above the lock screen and switch the screen on.
 */
package app.storage;

import com.jmk.leggio.MainActivity;

public abstract class ActivityWindowFlags {

   public static final void showOverLockScreen(MainActivity activity) {
      activity.setShowWhenLocked(true);
   }

   public static final void turnScreenOn(MainActivity activity) {
      activity.setTurnScreenOn(true);
   }
}
