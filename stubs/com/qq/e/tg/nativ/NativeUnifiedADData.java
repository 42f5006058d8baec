/* Stand-in for part of the bundled ad SDK (its public native-ad API), which is not in the first commit: no ad core (plug-in) is ever loaded, so no ad is handed out and requests end in onNoAD. */
package com.qq.e.tg.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.tg.cfg.VideoOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One native ad as the SDK hands it out: its texts and images, its app, and its binding. */
public interface NativeUnifiedADData {
    /** Extra values of the last clicked ad, such as its "clickUrl". */
    Map<String, Object> ext = new HashMap<String, Object>();

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    /** 2 for a video ad. */
    int getAdPatternType();

    boolean isAppAd();

    /** The ad app's state (AppStatus values). */
    int getAppStatus();

    /** The ad app's download progress in percent. */
    int getProgress();

    int getVideoDuration();

    void bindAdToView(Context context, FrameLayout container, FrameLayout.LayoutParams logoParams, List<View> clickableViews);

    void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);

    void setNativeAdEventListener(NativeADEventListener listener);

    void pauseVideo();

    void resumeVideo();

    void negativeFeedback();

    void resume();

    void destroy();
}
