/*
 * The app's start: owns the Messenger that the UI side talks to, answers the cloud storage channel
 * through CloudStorageHandler and starts the peer wake service.
 */
package com.jmk.leggio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.cloud.storage.CloudStorageHandler;
import app.storage.ActivityWindowFlags;

import messaging.Messenger;

public class MainActivity extends Activity {
   public final Messenger messenger = new Messenger();
   public CloudStorageHandler cloudStorage;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.cloudStorage = new CloudStorageHandler(this, this.messenger);
      startService(new Intent(this, PeerWakeService.class));
      ActivityWindowFlags.showOverLockScreen(this);
      ActivityWindowFlags.turnScreenOn(this);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      this.cloudStorage.onActivityResult(requestCode, resultCode, data);
   }
}
