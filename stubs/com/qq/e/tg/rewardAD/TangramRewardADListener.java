/* Stand-in for part of the bundled ad SDK (its public ad API), which is not in the first commit: no ad core (plug-in) is ever loaded, so no ad is handed out and requests end in an error. */
package com.qq.e.tg.rewardAD;

import com.qq.e.comm.util.AdError;

/** Told what happens to a reward ad, from its load to its close. */
public interface TangramRewardADListener {
    void onADLoad();

    void onADPlay(TangramRewardADData data);

    void onADCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onADComplete();

    void onADClose();

    void onError(AdError error);
}
