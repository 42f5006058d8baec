package com.qq.e.tg.nativ;

import com.qq.e.comm.util.AdError;

import sdk.SdkMark;

/** What a native ad's video tells its app. */
@SdkMark(code = 55)
public interface MediaListener {
    void onVideoReady(long videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(AdError error);

    void onReplayButtonClicked();

    void onADButtonClicked();

    void onFullScreenChanged(boolean inFullScreen);
}
