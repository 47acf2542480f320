/*
 * Stand-in for the Play services client base, which is not served here: only what
 * ResponseDispatcher uses. A client implements d to go on connecting.
 */
package com.google.android.gms.common.internal;

import app.cloud.storage.AccountAccessor;
import app.cloud.storage.ResponseDispatcher;

import java.util.Set;

public abstract class a_2 {
   // The requested scopes.
   public Set w;
   // Reports connection failures to its FailureListener.
   public ResponseDispatcher o;

   public abstract void d(AccountAccessor accessor, Set scopes);
}
