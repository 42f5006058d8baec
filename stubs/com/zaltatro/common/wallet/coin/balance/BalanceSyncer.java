// Stand-in for the wallet service's coin-balance sync. Billing is not rebuilt: the wallet server is
// not reached, so a sync brings no new balance and the kept one stays as it is.
package com.zaltatro.common.wallet.coin.balance;

import android.content.Context;

public class BalanceSyncer {

    /** Takes the signed-in user's coin balance from the wallet server; false: nothing was synced. */
    public boolean sync(Context context) {
        return false;
    }
}
