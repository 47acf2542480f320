/*
 * Where the UI side's calls come in: one handler per channel name. A call on a channel with no
 * handler answers notImplemented, and a handler that throws gets an error reply.
 */
package messaging;

import channel.CallHandler;

import java.util.HashMap;
import java.util.Map;

import reply.MethodResult;

public final class Messenger {
   public final Map<String, CallHandler> handlers = new HashMap<>();

   public final void setHandler(String channel, CallHandler handler) {
      this.handlers.put(channel, handler);
   }

   public final void send(String channel, ArgumentMap call, MethodResult result) {
      CallHandler handler = this.handlers.get(channel);
      if (handler == null) {
         result.notImplemented();
         return;
      }

      try {
         handler.onCall(call, result);
      } catch (RuntimeException e) {
         result.error(e.getClass().getSimpleName(), e.getMessage(), null);
      }
   }
}
