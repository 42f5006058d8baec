package com.zaltatro.common.fxdialog.model;

import java.util.Map;

/**
 * The songs being sung in live rooms, by room id, as the server answered them.
 */
public class RoomSongNameResult {
    /** 1 when the server answered, 0 when the request failed. */
    public int status = 1;
    public Map<Long, RoomSongInfo> songNames;

    public void markFailed() {
        status = 0;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    /** The song of one room, as a match for the MV's song; isSing is 1 while it is being sung. */
    public static class RoomSongInfo extends FxDialogModel.MatchItem {
        public int isSing;
    }
}
