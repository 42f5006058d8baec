package com.zaltatro.fanxing.liveroom.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.stat.EventNames;
import com.zaltatro.fanxing.ums.UmsAgent;

/**
 * Enters a live room picked from a room list (the live tab's, the listen tab's video list) and
 * reports the entry: the room, its star's account id, its place in the list and the list's marks.
 */
public class LiveRoomHelper {

    /**
     * Opens the room (a song-recommended one) with the live-room opener, then reports the entry.
     * fromLiveTab: picked on the live tab; recommendSong: the room sings a recommended song;
     * pkRoom and mobileRoom: the room's kind.
     */
    public static void openRoom(Activity activity, String roomId, String starAccountId, int position,
                                boolean fromLiveTab, boolean recommendSong, boolean pkRoom, boolean mobileRoom) {
        if (activity == null || TextUtils.isEmpty(roomId)) {
            return;
        }
        LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain()
                .setRoomId(roomId)
                .setListLocation(position)
                .setMobileType(mobileRoom)
                .setHasPkIcon(pkRoom);
        if (recommendSong) {
            builder.setSource(Source.FX_SONG_RECOMMEND);
        }
        long starId = parseId(starAccountId);
        if (starId > 0) {
            builder.setKugouId(starId);
        }
        builder.enter(activity);
        reportEnterRoom(activity, roomId, starAccountId, position, fromLiveTab, recommendSong, pkRoom, mobileRoom);
    }

    /** Reports that the room of the list was entered, with the same marks as openRoom. */
    public static void reportEnterRoom(Activity activity, String roomId, String starAccountId, int position,
                                       boolean fromLiveTab, boolean recommendSong, boolean pkRoom, boolean mobileRoom) {
        UmsAgent.onEventWithThreeParams(activity, EventNames.clickStarliveEnterroom, roomId,
                (fromLiveTab ? "live_" : "ting_") + position, starAccountId,
                (recommendSong ? "1" : "0") + (pkRoom ? "1" : "0") + (mobileRoom ? "1" : "0"));
    }

    private static long parseId(String id) {
        try {
            return TextUtils.isEmpty(id) ? 0L : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
