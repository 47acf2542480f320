/*
 * Routes an AccountInfo response to a delegate. A zero code continues on the delegate's client,
 * and any other code goes to the failure listener held by that client's dispatcher. A lazily built
 * shared instance and a default all-zero RetryOptions are kept statically.
 */
package app.cloud.storage;

import account.AccountInfo;
import callbacks.FailureListener;
import service.ServiceClient;

public final class ResponseDispatcher implements ResponseListener {
    public static ResponseDispatcher instance;
    public static final RetryOptions defaultOptions;
    public Object delegate;

    static {
        defaultOptions = new RetryOptions(0, false, false, 0, 0);
    }

    public ResponseDispatcher(Object delegate) {
        this.delegate = delegate;
    }

    public static synchronized ResponseDispatcher getInstance() {
        // The instance is created on the first call and reused by every later call.
        if (instance == null) {
            instance = new ResponseDispatcher();
        }
        return instance;
    }

    @Override 
    public void onResponse(AccountInfo accountInfo) {
        ServiceClient client = (ServiceClient) this.delegate;

        if (accountInfo.code == 0) {
            client.getRemoteService(null, client.scopes);
            return;
        }
        ResponseDispatcher dispatcher = client.failureDispatcher;
        // When no dispatcher is set, a failing response is dropped silently.
        if (dispatcher != null) {
            ((FailureListener) dispatcher.delegate).onFailure(accountInfo);
        }
    }

	public ResponseDispatcher() {}
}
