/*
 * Handles Flutter calls that drive the playback service's second player, pausing the main player
 * whenever the second one is started. Setting a URI installs a listener that turns player
 * callbacks into numeric statuses: 0 prepared, 1 started or resumed, 2 paused, 3 completed, 4
 * error. These are pushed to Flutter as "ugc_player_status_change" events on the main thread. The
 * status and current-URI calls read their values straight from the playback service.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import android.os.RemoteException;

import com.idlefish.flutterboost.c_2;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class ImageHandler {

    public static boolean handleUgcPlayerCall(MethodCall call, MethodChannel.Result result) {
        // The main player is paused first so it does not play at the same time as the second
        // player.
        if (call.method.equals("ugcPlayerPlay")) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            }
            PlaybackServiceUtil.startKGSecondPlayer();
            result.success(null);
            return true;
        }

        if (call.method.equals("ugcPlayerPause")) {
            PlaybackServiceUtil.pauseKGSecondPlayer();
            result.success(null);
            return true;
        }

        // Each call replaces the second player's listener. The listener is registered before the
        // data source is set and started, so callbacks for this URI reach the new listener.
        if (call.method.equals("ugcPlayerSetUri")) {
            // The uri is null when the argument is absent, and it is passed on unchanged.
            String uri = call.argument("uri");
            PlaybackServiceUtil.setKGSecondPlayerListener(new PlayerEventAdapter() {
                @Override
                public void onCompletion() throws RemoteException {
                    super.onCompletion();
                    notifyStatus(3);
                }

                @Override
                public void onStart() throws RemoteException {
                    super.onStart();
                    notifyStatus(1);
                }

                // Sends status 4 whatever the percent and errorCode values are, and does not call
                // the super method.
                @Override
                public void onError(int percent, int errorCode) throws RemoteException {
                    notifyStatus(4);
                }

                @Override
                public void onResume() throws RemoteException {
                    super.onResume();
                    notifyStatus(1);
                }

                @Override
                public void onPrepared() throws RemoteException {
                    super.onPrepared();
                    notifyStatus(0);
                }

                @Override
                public void onPause() throws RemoteException {
                    super.onPause();
                    notifyStatus(2);
                }

                // The buffering and info callbacks only write debug logs and send no status to
                // Flutter.
                @Override
                public void onBufferingUpdate(int i) throws RemoteException {
                    super.onBufferingUpdate(i);
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("UgcPlayerHandler", "onBufferingUpdate: " + i);
                    }
                }

                @Override
                public void onInfo(int what, int extra) throws RemoteException {
                    super.onInfo(what, extra);
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("UgcPlayerHandler", "onInfo: " + what + "; extra: " + extra);
                    }
                }

                @Override
                public void onInfoWithData(int what, int extra, String data) throws RemoteException {
                    super.onInfoWithData(what, extra, data);
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("UgcPlayerHandler", "onInfo2: " + what + "; extra: " + extra + "; data: " + data);
                    }
                }
            });
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            }
            PlaybackServiceUtil.setKGSecondPlayerDataSourceWithPath(uri);
            PlaybackServiceUtil.startKGSecondPlayer();
            result.success(null);
            return true;
        }

        if (call.method.equals("ugcPlayerStatus")) {
            // Returns the service's status value directly, without the 0–4 mapping used for pushed
            // events.
            result.success(PlaybackServiceUtil.getKGSecondPlayerPlayStatus());
            return true;
        }

        if (call.method.equals("ugcPlayerCurrentUri")) {
            result.success(PlaybackServiceUtil.getCurrentAudioPath());
            return true;
        }
        return false;
    }

    /**
     * Player callbacks can arrive off the main thread, so sending is posted to the main thread,
     * where Flutter channel messages must be sent.
     */
    static void notifyStatus(int status) {
        ThreadUtils.runOnMainThread(() -> sendStatus(status));
    }

    /**
     * The event payload is a map with the single key "status".
     */
    private static void sendStatus(int status) {
        HashMap map = new HashMap();
        map.put("status",status);
        c_2.do__3().new__2().do__7("ugc_player_status_change", map);
    }

}
