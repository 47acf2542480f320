/*
 * Abstract accessor base over SignInStub, whose NO_FLAGS constant is zero.
 */
package app.cloud.storage;

import auth.ipc.SignInStub;

public abstract class AccountAccessorStub extends SignInStub implements AccountAccessor {
    public static final int NO_FLAGS = 0;
}
