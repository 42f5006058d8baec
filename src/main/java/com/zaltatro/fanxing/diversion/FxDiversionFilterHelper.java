package com.zaltatro.fanxing.diversion;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.enterproxy.Source;

/**
 * The live part's diversion: before a room is entered, the live service's rules may send the user
 * elsewhere first (another room, a confirm). Those rules come from the live service, which this
 * build doesn't reach, so no entry is diverted: filter() and interceptJump() let every entry go on.
 * The playback that an entry replays is kept for the rules' report.
 */
public class FxDiversionFilterHelper {

    /** Told when a diverted entry may go on. */
    public interface OnFilterCallback {
        void onFilter();
    }

    private static long playbackFxId;
    private static String playbackHash;

    /** True when the entry is diverted, and the callback later lets it go on; false: enter now. */
    public static boolean filter(Context context, String roomId, Source source, int recommendId, boolean noShowPk,
                                 OnFilterCallback callback) {
        return false;
    }

    /** As above for an entry without a recommendation, showing the PK as usual. */
    public static boolean filter(Context context, String roomId, Source source, OnFilterCallback callback) {
        return filter(context, roomId, source, 0, false, callback);
    }

    /** True when the jump to the room from the lock screen is diverted. */
    public static boolean interceptJump(Activity activity, long roomId, Source source) {
        return false;
    }

    public static synchronized void reportPlayback(long fxId, String songName, String playUuid, String songHash,
                                                   int roomType) {
        playbackFxId = fxId;
        playbackHash = songHash;
    }

    public static synchronized void reset() {
        playbackFxId = 0;
        playbackHash = null;
    }
}
