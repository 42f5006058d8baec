package com.zaltatro.framework.service.fm;

import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.framework.service.IPlaybackService;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Static entry to the FM player of the playback service, the second player that streams a radio
 * channel beside the song queue. Like PlaybackServiceUtil, each call goes to the registered
 * service; with none registered, queries answer "not playing" and commands do nothing.
 */
public class KGFmPlaybackServiceUtil {

    /** True while the FM player, not the queue's player, is the one in use. */
    public static boolean isCurrentUseKGFmPlayer() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        return service != null && service.isCurrentUseKGFmPlayer();
    }

    public static boolean isKGFmPlaying() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        return service != null && service.isKGFmPlaying();
    }

    public static boolean isKGFmBuffering() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        return service != null && service.isKGFmBuffering();
    }

    public static void playKGFm() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            service.playKGFm();
        }
    }

    public static void pauseKGFm() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            service.pauseKGFm();
        }
    }

    public static void stopKGFm() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            service.stopKGFm();
        }
    }

    public static void nextKGFm(int from) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            service.nextKGFm(from);
        }
    }

    public static void prevKGFm(int from) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            service.prevKGFm(from);
        }
    }

    public static void setKGFmVolume(float volume) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            service.setKGFmVolume(volume);
        }
    }

    public static int getKGFmQueuePosition() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        return service != null ? service.getKGFmQueuePosition() : 0;
    }

    public static long getKGFmCurrentChannelId() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        return service != null ? service.getKGFmCurrentChannelId() : 0;
    }

    public static void addKGKGFmPlayStateListener(PlayStateListener listener) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            service.addKGFmPlayStateListener(listener);
        }
    }

    public static void removeKGKGFmPlayStateListener(PlayStateListener listener) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            service.removeKGFmPlayStateListener(listener);
        }
    }

    public static boolean isPlayChannelMusic() {
        return PlaybackServiceUtil.isPlayChannelMusic();
    }

    public static boolean isKuqunMode() {
        return PlaybackServiceUtil.isKuqunMode();
    }
}
