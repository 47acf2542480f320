/*
 * Listens on port 47613 for wake requests and calls the service's acquireWake when a message
 * passes Access.isAuthorized against the service's expected token. Mode 0 serves TCP and any other
 * mode serves UDP. Both loops run while service.running is true and store their socket on the
 * service. A socket error closes that socket; while still running it is logged and the socket is
 * rebuilt after five seconds; an error after running turns false ends the loop quietly.
 */
package app.storage;

import android.os.SystemClock;
import android.util.Log;

import common.Access;

import io.Closeables;

import com.jmk.leggio.PeerWakeService;

import runtime.Checks;

import text.Encodings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public final class PeerWakeListener implements Runnable {
   public final int mode;
   public final PeerWakeService service;

   @Override
   public final void run() {
      if (this.mode == 0) {
         // TCP: each client sends one line with the token and gets "OK" or "NO" back.
         while (service.running) {
            ServerSocket server = null;
            try {
               server = new ServerSocket();
               server.setReuseAddress(true);
               // setReuseAddress is called before bind, so a rebind after a failure can take the
               // port again while old connections linger in TIME_WAIT.
               server.bind(new InetSocketAddress(47613));
               service.tcpSocket = server;

               while (service.running) {
                  Socket client = server.accept();
                  try {
                     // The 3-second read timeout keeps one silent client from blocking the accept
                     // loop, which serves clients one at a time.
                     client.setSoTimeout(3000);
                     // Only the first line is read; a client that closes without sending gives
                     // null, which is compared as the empty string.
                     String line = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                     if (line == null) {
                        line = "";
                     }

                     boolean authorized = Access.isAuthorized(line, Access.expectedToken(service));
                     OutputStream output = client.getOutputStream();
                     byte[] reply;
                     if (authorized) {
                        reply = "OK\n".getBytes(Encodings.UTF_8);
                        Checks.checkNotNullExpressionValue(reply, "getBytes(...)");
                     } else {
                        reply = "NO\n".getBytes(Encodings.UTF_8);
                        Checks.checkNotNullExpressionValue(reply, "getBytes(...)");
                     }

                     output.write(reply);
                     client.getOutputStream().flush();
                     // The reply is written and flushed before acquireWake runs, and a rejected
                     // token gets "NO" without any wake.
                     if (authorized) {
                        service.acquireWake();
                     }
                  } catch (SocketTimeoutException e) {
                     // Silent clients are dropped.
                  } catch (Exception e) {
                     Log.w("LeggioWake", "tcp client: " + e);
                  } finally {
                     try {
                        client.close();
                     } catch (Exception ignored) {
                     }
                  }
               }
            } catch (Exception e) {
               // The failed socket is closed first, so a retry never holds the port twice. An
               // error after running turns false is not logged, and the outer loop then exits
               // without sleeping.
               Closeables.closeFinally(server, e);
               if (service.running) {
                  Log.w("LeggioWake", "tcp: " + e);
                  SystemClock.sleep(5000L);
               }
            }
         }
      } else {
         // UDP: a broadcast datagram carrying the token wakes the device.
         while (service.running) {
            DatagramSocket socket = null;
            try {
               // The socket is created unbound through the null address, so reuse and broadcast
               // can be set before bind; SO_REUSEADDR only takes effect if it is set before
               // binding.
               socket = new DatagramSocket((SocketAddress) null);
               socket.setReuseAddress(true);
               socket.setBroadcast(true);
               socket.bind(new InetSocketAddress(47613));
               service.udpSocket = socket;
               byte[] buffer = new byte[256];

               while (service.running) {
                  // The 256-byte buffer is reused for every packet. Longer datagrams are cut to
                  // 256 bytes, and only getLength() bytes of the current packet are decoded, so
                  // leftovers from an earlier packet are ignored.
                  DatagramPacket packet = new DatagramPacket(buffer, 256);
                  socket.receive(packet);
                  byte[] data = packet.getData();
                  Checks.checkNotNullExpressionValue(data, "getData(...)");
                  String message = new String(data, 0, packet.getLength(), Encodings.UTF_8);
                  // UDP sends no reply, so a sender cannot tell whether its token was accepted.
                  if (Access.isAuthorized(message, Access.expectedToken(service))) {
                     service.acquireWake();
                  }
               }
            } catch (Exception e) {
               Closeables.closeFinally(socket, e);
               if (service.running) {
                  Log.w("LeggioWake", "udp: " + e);
                  SystemClock.sleep(5000L);
               }
            }
         }
      }
   }

   public PeerWakeListener(PeerWakeService service, int mode) {
      this.mode = mode;
      this.service = service;
   }
}
