package com.zaltatro.common.fee.request.mv;

import com.zaltatro.framework.musicfees.feeconfig.FeeConfigProxy;

/**
 * Asks the fee server again, once a music-package user signed in or the package changed, for the
 * fee settings that depend on the user's package (FeeConfigFetcher sends the package type).
 */
public class MvFeeRequester {
    public void request() {
        FeeConfigProxy.getInstance().refreshConfig();
    }
}
