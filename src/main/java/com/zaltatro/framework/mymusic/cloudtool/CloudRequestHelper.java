package com.zaltatro.framework.mymusic.cloudtool;

import android.text.TextUtils;

import com.zaltatro.common.player.manager.Initiator;

import de.greenrobot.event.EventBus;

/**
 * A playlist of another user that the signed-in user has just added to their cloud playlists,
 * announced on the EventBus for whoever follows the user's cloud playlists (like RequestPacket).
 */
public class CloudRequestHelper {

    /** Who started it, the user it was added for and the added playlist's id. */
    public static class CloudRequest {
        public final Initiator initiator;
        public final long userId;
        public final String playlistId;

        public CloudRequest(Initiator initiator, long userId, String playlistId) {
            this.initiator = initiator;
            this.userId = userId;
            this.playlistId = playlistId;
        }
    }

    /** Posts the request; one without a user or playlist is dropped. */
    public static void send(CloudRequest request) {
        if (request != null && request.userId > 0 && !TextUtils.isEmpty(request.playlistId)) {
            EventBus.getDefault().post(request);
        }
    }
}
