/*
 * Answers one call from the UI side, replying once through the given MethodResult.
 */
package channel;

import messaging.ArgumentMap;

import reply.MethodResult;

public interface CallHandler {
   void onCall(ArgumentMap call, MethodResult result);
}
