package com.zaltatro.framework.musicfees.check;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.QueueFeeRefresher;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import org.json.JSONObject;

import java.util.List;

/**
 * Keeps the listen part (the free excerpt of a song the user may not play whole) in step with the
 * song's rights: whether a song is loaded as a listen part, and what changes when the fee server
 * sends a song's new listen state. A song becomes whole only when its own rights allow it (free, or
 * a VIP song with the music VIP); a song to be bought stays a listen part.
 */
public class ListenFeeChecker {

    /** The result of checkListen: 0 the song may load; 1 its listen part has no range; 2 it may not play at all. */
    public static class Result {
        public final int code;

        Result(int code) {
            this.code = code;
        }
    }

    /** Told by check() when the playing song's listen state changed. */
    public interface Callback {
        /** The song (the playing one, still a listen part) has a new listen state: replay it. */
        void onSupported(KGMusicWrapper wrapper);

        /** Queued copies changed. */
        void onQueueChanged();
    }

    private static boolean canPlayWhole(int privilege) {
        return MusicFeeUtils.isFree(privilege)
                || (MusicFeeUtils.isVipSong(privilege) && UserPrefs.isMusicVipActive());
    }

    /** Whether the wrapper may be loaded as it stands. */
    public static Result checkListen(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return new Result(2);
        }
        if (wrapper.isListenPart()) {
            return new Result(HashOffset.isValid(wrapper.getHashOffset()) ? 0 : 1);
        }
        return new Result(wrapper.isRestricted() && !canPlayWhole(wrapper.getPrivilege()) ? 2 : 0);
    }

    /**
     * The fee server sent the listen state of the song with this hash: extraInfo is its JSON,
     * with "hash_offset" ({"start_ms", "end_ms"}) while the song stays a listen part. The queue's
     * copies take it; a copy leaves the listen part only when the user may play it whole.
     */
    public static void check(String hashValue, String extraInfo, KGMusicWrapper current, boolean listenPartMode,
                             List<KGMusicWrapper> queue, Callback callback) {
        if (TextUtils.isEmpty(hashValue) || queue == null) {
            return;
        }
        HashOffset offset = parseOffset(extraInfo);
        boolean changed = false;
        for (KGMusicWrapper item : queue) {
            if (item == null || !hashValue.equalsIgnoreCase(item.getHashValue())) {
                continue;
            }
            if (offset != null) {
                item.setListenPart(true);
                item.setHashOffset(offset);
                changed = true;
            } else if (item.isListenPart() && canPlayWhole(item.getPrivilege())) {
                item.setListenPart(false);
                item.setHashOffset(null);
                changed = true;
            }
        }
        if (!changed || callback == null) {
            return;
        }
        if (current != null && listenPartMode && hashValue.equalsIgnoreCase(current.getHashValue())) {
            callback.onSupported(current);
        } else {
            callback.onQueueChanged();
        }
    }

    private static HashOffset parseOffset(String extraInfo) {
        if (TextUtils.isEmpty(extraInfo)) {
            return null;
        }
        try {
            JSONObject offset = new JSONObject(extraInfo).optJSONObject("hash_offset");
            if (offset == null) {
                return null;
            }
            HashOffset result = new HashOffset(offset.optLong("start_ms"), offset.optLong("end_ms"));
            return HashOffset.isValid(result) ? result : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Clears the wrapper's listen check so that it is loaded afresh: it is judged again by its rights. */
    public static void reset(KGMusicWrapper wrapper) {
        if (wrapper != null) {
            wrapper.setFeeProcessed(false);
            wrapper.setRestricted(false);
        }
    }

    /** The refreshed wrappers' fee fields go to their copies in the queue. */
    public static void refresh(KGMusicWrapper[] wrappers, List<KGMusicWrapper> queue) {
        for (KGMusicWrapper wrapper : wrappers) {
            QueueFeeRefresher.refresh(wrapper, queue);
        }
    }

    /** A song whose answer lets the user hear only a trial: it is to play as a listen part. */
    public static boolean shouldCheck(KGMusicWrapper wrapper, SongInfo2 info) {
        return wrapper != null && info != null && info.isTrialAllowed() && !canPlayWhole(info.getPrivilege());
    }

    /** Marks the songs that shouldCheck picked as listen parts. */
    public static void checkWrappers(List<KGMusicWrapper> wrappers) {
        if (wrappers == null) {
            return;
        }
        for (KGMusicWrapper wrapper : wrappers) {
            if (wrapper != null) {
                wrapper.setListenPart(true);
            }
        }
    }
}
