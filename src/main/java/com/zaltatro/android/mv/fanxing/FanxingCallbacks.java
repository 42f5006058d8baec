/*
 * Holds one callback interface: onResult delivers a query result, a hash, a match item and a long
 * value, and onClosed reports closing.
 */
package com.zaltatro.android.mv.fanxing;

import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.common.fxdialog.model.FxDialogModel;

public class FanxingCallbacks {

    public interface QueryCallback {
        void onResult(FanxingQueryV3Result result, String kgOrTxHash, FxDialogModel.MatchItem matchItem, long rnd);

        void onClosed();
    }
}
