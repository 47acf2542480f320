/*
 * The start example: does the host's part around MainActivity under Robolectric. It registers the
 * stand-in documents provider over the folder that -Dfolder names, launches MainActivity, creates
 * the PeerWakeService that it asked to start, and plays the UI side of the "leggio/cloud" channel:
 * each line of standard input is `METHOD {json arguments}`, and the reply is printed. The folder
 * picker is answered with the provider's root folder.
 */
package com.jmk.leggio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.DocumentsContract;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import localdocs.LocalDocumentsProvider;
import messaging.ArgumentMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import reply.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class StartExample {
   public static final String AUTHORITY = "localdocs";

   @Test
   public void run() throws Exception {
      MainActivity activity = launch(new File(System.getProperty("folder")));
      ServiceController<PeerWakeService> service = startWakeService(activity);
      BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
      for (String line = input.readLine(); line != null; line = input.readLine()) {
         String[] parts = line.trim().split(" ", 2);
         if (!parts[0].isEmpty()) {
            Map arguments = parts.length < 2 ? null : (Map) fromJson(new JSONObject(parts[1]));
            System.out.println(parts[0] + " -> " + call(activity, parts[0], arguments));
         }
      }
      PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
      System.out.println("screen wake lock held: " + (wakeLock != null && wakeLock.isHeld()));
      service.destroy();
   }

   // The device's part: its external storage, another app's documents provider over the folder,
   // registered as Android registers it from that app's manifest, and the launch of MainActivity.
   public static MainActivity launch(File folder) throws IOException {
      ShadowEnvironment.addExternalDir(Files.createTempDirectory("storage").toString());
      folder.mkdirs();
      Robolectric.buildContentProvider(LocalDocumentsProvider.class).create(AUTHORITY).get().folder = folder;
      return Robolectric.buildActivity(MainActivity.class).setup().get();
   }

   // Robolectric only records the activity's startService: create the service it asked for.
   public static ServiceController<PeerWakeService> startWakeService(MainActivity activity) {
      Intent intent = shadowOf(activity).getNextStartedService();
      return Robolectric.buildService(PeerWakeService.class, intent).create().startCommand(0, 1);
   }

   // Sends one call, answers the folder picker as a user who picks the provider's root folder, and
   // waits for the reply.
   public static Reply call(MainActivity activity, String method, Map arguments) throws InterruptedException {
      Reply reply = new Reply();
      activity.messenger.send("leggio/cloud", new ArgumentMap(method, arguments), reply);
      ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
      if (picker != null) {
         Intent answer = new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, LocalDocumentsProvider.ROOT))
                 .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                         | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
         shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, answer);
      }
      return reply.await();
   }

   private static Object fromJson(Object json) throws Exception {
      if (json instanceof JSONObject) {
         Map map = new LinkedHashMap();
         for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(((JSONObject) json).get(key)));
         }
         return map;
      }
      if (json instanceof JSONArray) {
         List list = new ArrayList();
         for (int i = 0; i < ((JSONArray) json).length(); i++) {
            list.add(fromJson(((JSONArray) json).get(i)));
         }
         return list;
      }
      return json == JSONObject.NULL ? null : json;
   }

   public static final class Reply implements MethodResult {
      public volatile boolean done;
      public Object value;
      public String error;
      public boolean notImplemented;

      @Override
      public void success(Object value) {
         this.value = value;
         this.done = true;
      }

      @Override
      public void error(String code, String message, Object details) {
         this.error = code + ": " + message;
         this.done = true;
      }

      @Override
      public void notImplemented() {
         this.notImplemented = true;
         this.done = true;
      }

      // Runs the main looper until the reply comes, ten seconds at most.
      public Reply await() throws InterruptedException {
         for (int i = 0; i < 1000 && !this.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
         }
         return this;
      }

      @Override
      public String toString() {
         return this.notImplemented ? "not implemented" : this.error != null ? "error " + this.error
                 : String.valueOf(JSONObject.wrap(this.value));
      }
   }
}
