/*
 * Callback that is handed an AccountInfo through onFailure to react to.
 */
package callbacks;

import account.AccountInfo;

public interface FailureListener {
   void onFailure(AccountInfo accountInfo);
}
