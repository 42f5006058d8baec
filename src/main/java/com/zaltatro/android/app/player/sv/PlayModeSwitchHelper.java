/*
 * Handles a tap on the player page's blank area by switching between the album style and full
 * screen. It posts the target style as a PlayStateEvent on the default EventBus, and it records a
 * click statistic for each accepted tap.
 */
package com.zaltatro.android.app.player.sv;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.event.PlayStateEvent;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

public class PlayModeSwitchHelper {
    /**
     * Static and shared by all callers; it starts at 0, so the first tap always passes the time
     * window.
     */
    private static long lastEventTime;

    public static void postPlayModeChange(PlayStateHolder.BackgroundStyle backgroundStyle) {
        // Nothing happens in exclusive mode, in the SoClip style, or while long audio is playing.
        if (!PlaybackServiceUtil.isInExclusiveMode() && PlayStateHolder.getStyle() != PlayStateHolder.BackgroundStyle.SoClip && !LongAudioUtils.isLongAudioPlaying()) {
            boolean isAlbumStyle = PlayerSettings.isAlbumStyle(backgroundStyle);
            // An album style goes to full screen; any other style goes back to the last style
            // PlayerSettings remembers.
            PlayStateHolder.BackgroundStyle targetStyle = isAlbumStyle ? PlayStateHolder.BackgroundStyle.FullScreen : PlayerSettings.getLastStyle();
            // The statistic is reported before the time check, so taps that are later dropped are
            // still counted.
            if (isAlbumStyle) {
                StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.CLICK_BLANK_SWITCH_FULLSCREEN).setSource("播放页").setSvar1("点击空白区域"));
            } else {
                StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.CLICK_BLANK_SWITCH_BACK).setSource("播放页").setSvar1("点击空白区域"));
            }
            // Ignore repeated taps within 500 ms
            if (System.currentTimeMillis() - lastEventTime > 500) {
                // The timestamp moves only when an event is posted. With taps at 1000, 1300 and
                // 1600 ms, the first posts, the second is 300 ms later and is dropped, and the
                // third is 600 ms after the last post and posts. A gap of exactly 500 ms is also
                // dropped.
                lastEventTime = System.currentTimeMillis();
                EventBus.getDefault().post(new PlayStateEvent(targetStyle));
            }
        }
    }
}
