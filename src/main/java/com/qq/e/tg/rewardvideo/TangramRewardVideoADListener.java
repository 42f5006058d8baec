package com.qq.e.tg.rewardvideo;

import com.qq.e.comm.util.AdError;

import sdk.SdkMark;

/** What a reward-video ad tells its app, in the order of its life. */
@SdkMark(code = 55)
public interface TangramRewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
