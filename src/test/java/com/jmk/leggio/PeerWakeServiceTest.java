package com.jmk.leggio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PeerWakeServiceTest {
   private MainActivity activity;
   private ServiceController<PeerWakeService> service;

   @Before
   public void setUp() throws Exception {
      activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
              .putString("flutter.wakeToken", "s3cret").commit();
      service = StartExample.startWakeService(activity);
      for (int i = 0; i < 500 && (service.get().tcpSocket == null || service.get().udpSocket == null); i++) {
         Thread.sleep(10);
      }
   }

   @After
   public void tearDown() {
      service.destroy();
   }

   private static String tcp(String line) throws Exception {
      try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 47613)) {
         OutputStream output = socket.getOutputStream();
         output.write(line.getBytes(StandardCharsets.UTF_8));
         output.flush();
         return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
      }
   }

   private static void udp(String message) throws Exception {
      byte[] data = message.getBytes(StandardCharsets.UTF_8);
      try (DatagramSocket socket = new DatagramSocket()) {
         socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 47613));
      }
   }

   private static boolean woken() throws InterruptedException {
      for (int i = 0; i < 200; i++) {
         PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
         if (wakeLock != null && wakeLock.isHeld()) {
            return true;
         }
         Thread.sleep(10);
      }
      return false;
   }

   @Test
   public void tcpRightTokenWakesTheDeviceOverTheLockScreen() throws Exception {
      assertEquals("OK", tcp("s3cret\n"));
      assertTrue(woken());
      assertTrue(shadowOf(activity).getShowWhenLocked());
      assertTrue(shadowOf(activity).getTurnScreenOn());
   }

   @Test
   public void tcpWrongOrEmptyTokenGetsNoAndNoWake() throws Exception {
      assertEquals("NO", tcp("guess\n"));
      assertEquals("NO", tcp("\n"));
      assertNull(ShadowPowerManager.getLatestWakeLock());
   }

   @Test
   public void udpWakesOnlyWithTheRightToken() throws Exception {
      udp("guess\n");
      Thread.sleep(300);
      assertNull(ShadowPowerManager.getLatestWakeLock());
      udp("s3cret\n");
      assertTrue(woken());
   }

   @Test
   public void anUnsetTokenAuthorizesNothing() throws Exception {
      activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().clear().commit();
      assertEquals("NO", tcp("\n"));
   }

   @Test
   public void stoppingTheServiceFreesThePort() throws Exception {
      service.destroy();
      // A socket closed while its listener is blocked on it is let go once that listener wakes.
      for (int i = 0; ; i++) {
         try (ServerSocket tcp = new ServerSocket(47613); DatagramSocket udp = new DatagramSocket(47613)) {
            // While another holder keeps the port, each failed bind's socket is let go before the retry.
            service = Robolectric.buildService(PeerWakeService.class).create().startCommand(0, 1);
            int open = new File("/proc/self/fd").list().length;
            Thread.sleep(300);
            assertTrue(new File("/proc/self/fd").list().length < open + 20);
            break;
         } catch (BindException e) {
            if (i == 100) {
               throw e;
            }
            Thread.sleep(10);
         }
      }
   }
}
