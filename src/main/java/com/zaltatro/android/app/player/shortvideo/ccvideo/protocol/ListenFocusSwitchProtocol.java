/*
 * Sends one GET request that carries a mix song id as the mixsongid parameter, and passes the
 * caller's DataCallback to syncRequest.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.protocol;

import android.content.Context;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

public class ListenFocusSwitchProtocol extends HttpRequest {

    public ListenFocusSwitchProtocol(Context context) {
        super(context);
    }

    public void requestListenFocusSwitch(long mixSongId,
                                         DataCallback callback) {
        // Ids of zero or below return at once, so no request is made and the callback is never
        // invoked.
        if (mixSongId <= 0) {
            return;
        }
        put("mixsongid", mixSongId);
        setGetMethod(true);
        super.syncRequest(false, AppConstants.LISTEN_FOCUS_SWITCH,
                "https://live-status.example/shortvideo/listen-focus/lv/switch", callback);
    }

}
