/*
 * A named channel on the Messenger: the handler set here answers the calls sent on that name.
 */
package channel;

import messaging.Messenger;

public final class CallChannel {
   public final Messenger messenger;
   public final String name;

   public CallChannel(Messenger messenger, String name) {
      this.messenger = messenger;
      this.name = name;
   }

   public final void setHandler(CallHandler handler) {
      this.messenger.setHandler(this.name, handler);
   }
}
