/*
 * Callback that hands one validated pop result to its listener.
 */
package com.zaltatro.android.app.player.toppop;

import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;

public interface PopResultListener {
    void onResult(FanxingValidResult item);
}
