package com.zaltatro.framework.service.ringtone;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.framework.service.IPlaybackService;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Static entry to the playback service's ringtone player for the ringtone screens. Like
 * PlaybackServiceUtil, each call goes to the registered service; with none registered, queries
 * answer "not playing" and commands do nothing. The ringtone last handed to playNewRingtone is
 * kept here, so that a screen can ask which one the player has.
 */
public class KGRingtonePlaybackServiceUtil {

    private static volatile SimpleRingtone current;

    private static String sourceOf(SimpleRingtone ringtone) {
        return !TextUtils.isEmpty(ringtone.getPath()) ? ringtone.getPath() : ringtone.getUrl();
    }

    /** Plays the ringtone from its local path, or else from its address. */
    public static void playNewRingtone(SimpleRingtone ringtone) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service == null || ringtone == null || TextUtils.isEmpty(sourceOf(ringtone))) {
            return;
        }
        KGFile file = new KGFile();
        file.setFilePath(sourceOf(ringtone));
        current = ringtone;
        try {
            service.playRingtoneFile(file, null);
        } catch (RemoteException e) {
            // the service is gone: nothing to play on
        }
    }

    /** True when the player holds this ringtone (playing or not). */
    public static boolean isRingtoneEqualsDataSource(SimpleRingtone ringtone) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service == null || ringtone == null || TextUtils.isEmpty(sourceOf(ringtone))) {
            return false;
        }
        try {
            return sourceOf(ringtone).equals(service.getRingtonePath());
        } catch (RemoteException e) {
            return false;
        }
    }

    /** The id of the ringtone last played through playNewRingtone, or null. */
    public static String getRingtoneId() {
        SimpleRingtone ringtone = current;
        return ringtone == null || !isRingtoneEqualsDataSource(ringtone) ? null : ringtone.getId();
    }

    public static boolean isPlayingRingtone() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                return service.isRingtoneActive();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    /** The ringtone player's status (KGPlayer.STATUS_*), 0 without a service. */
    public static int getRingtonePlayStatus() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                return service.getRingtoneState();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static void pauseRingtone() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.pauseRingtone();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setRingtoneVolume(float volume) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.setRingtoneVolume(volume);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Stops the ringtone quietly: its listeners are not told. */
    public static void stopRingtone() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.resetRingtone();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Stops the ringtone and tells its listeners (onStop). */
    public static void stopRingtoneWithCallback() {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.stopRingtone();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void addRingtonePlayStateListener(PlayStateListener listener) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.addRingtoneListener(listener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void removeRingtonePlayStateListener(PlayStateListener listener) {
        IPlaybackService service = PlaybackServiceUtil.getService();
        if (service != null) {
            try {
                service.removeRingtoneListener(listener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }
}
