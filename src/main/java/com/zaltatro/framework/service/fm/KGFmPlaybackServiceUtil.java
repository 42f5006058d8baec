package com.zaltatro.framework.service.fm;

import android.os.RemoteException;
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
        if (service != null) {
            try {
                return service.isCurrentUseKGFmPlayer();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isKGFmPlaying() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                return service.isFmPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isKGFmBuffering() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                return service.isKGFmBuffering();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void playKGFm() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.playKGFm();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void pauseKGFm() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.pauseKGFm();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void stopKGFm() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.stopKGFm();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void nextKGFm(int from) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.nextFm();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void prevKGFm(int from) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.prevFm();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setKGFmVolume(float volume) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.setKGFmVolume(volume);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static int getKGFmQueuePosition() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                return service.getKGFmQueuePosition();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getKGFmCurrentChannelId() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                return service.getKGFmCurrentChannelId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static void addKGKGFmPlayStateListener(PlayStateListener listener) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.addFmListener(listener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void removeKGKGFmPlayStateListener(PlayStateListener listener) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.removeFmListener(listener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isPlayChannelMusic() {
        return PlaybackServiceUtil.isPlayChannelMusic();
    }

    public static boolean isKuqunMode() {
        return PlaybackServiceUtil.isKuqunMode();
    }
}
