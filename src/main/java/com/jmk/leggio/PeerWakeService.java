/*
 * Serves wake requests from peers on port 47613: one PeerWakeListener over TCP and one over UDP,
 * while running. Stopping the service closes both sockets so that the listeners end.
 */
package com.jmk.leggio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import app.storage.PeerWakeListener;

import java.net.DatagramSocket;
import java.net.ServerSocket;

public class PeerWakeService extends Service {
   public volatile boolean running;
   public volatile ServerSocket tcpSocket;
   public volatile DatagramSocket udpSocket;

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (!this.running) {
         this.running = true;
         new Thread(new PeerWakeListener(this, 0)).start();
         new Thread(new PeerWakeListener(this, 1)).start();
      }
      return START_STICKY;
   }

   @Override
   public void onDestroy() {
      this.running = false;
      try {
         if (this.tcpSocket != null) {
            this.tcpSocket.close();
         }
      } catch (Exception ignored) {
      }
      if (this.udpSocket != null) {
         this.udpSocket.close();
      }
      super.onDestroy();
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   // Turns the screen on, and lets go by itself after a minute.
   public void acquireWake() {
      PowerManager powerManager = getSystemService(PowerManager.class);
      powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
              "leggio:peerwake").acquire(60000L);
   }
}
