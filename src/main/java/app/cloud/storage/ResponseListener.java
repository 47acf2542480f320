/*
 * Callback that receives one AccountInfo as the response to handle.
 */
package app.cloud.storage;

import account.AccountInfo;

public interface ResponseListener {
    void onResponse(AccountInfo accountInfo);
}
