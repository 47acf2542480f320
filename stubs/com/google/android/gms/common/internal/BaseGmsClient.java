/*
 * Stand-in for the Play services client base, whose served class keeps private the scopes and
 * the failure listener that ResponseDispatcher reads: only what ResponseDispatcher uses. A client
 * implements getRemoteService to go on connecting.
 */
package com.google.android.gms.common.internal;

import app.cloud.storage.AccountAccessor;
import app.cloud.storage.ResponseDispatcher;

import java.util.Set;

public abstract class BaseGmsClient {
   // The requested scopes.
   public Set scopes;
   // Reports connection failures to its FailureListener.
   public ResponseDispatcher failureDispatcher;

   public abstract void getRemoteService(AccountAccessor accessor, Set scopes);
}
