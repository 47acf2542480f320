package common;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Access {
   public static List listOf(Object... values) {
      return Arrays.asList(values);
   }

   // The UI stores its settings in "FlutterSharedPreferences", each key with the "flutter." prefix.
   public static String expectedToken(Context context) {
      return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
              .getString("flutter.wakeToken", "");
   }

   // An empty token authorizes nothing, so a silent client never wakes the device.
   public static boolean isAuthorized(String message, String token) {
      return !token.isEmpty() && token.equals(message.trim());
   }
}
