package com.zaltatro.android.share.countersign;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.android.share.countersign.entity.CountersignParams;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareList;

import java.util.HashMap;
import java.util.Map;

/**
 * The share code ("countersign") flow's memory: what is being shared ("share_data": the ShareSong
 * or ShareList), where it came from ("mem_cache_stat_fo") and the like, kept for the steps that
 * follow (tracing, copying the code) while the app runs.
 */
public class CountersignHelper {
    private static final Map<String, Object> cache = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        cache.put(key, value);
    }

    /** Shares the album's list, kept as the share data for the steps that follow. */
    public static void shareAlbum(Activity activity, Initiator initiator, int albumId, ShareList list,
                                  HashMap<String, Object> extras) {
        put("share_data", list);
        ShareUtils.shareList(activity, list);
    }

    /** Shares the playlist's list, kept as the share data for the steps that follow; from tells where. */
    public static void shareSpecial(Activity activity, Initiator initiator, int specialId, String globalId,
                                    ShareList list, HashMap<String, Object> extras, String from) {
        put("share_data", list);
        put("mem_cache_stat_fo", from);
        ShareUtils.shareList(activity, list);
    }

    /** As shareSpecial, from a page's context, which need not be an activity. */
    public static void share(Context context, Initiator initiator, int specialId, String globalId,
                             ShareList list, HashMap<String, Object> extras, String from) {
        put("share_data", list);
        put("mem_cache_stat_fo", from);
        ShareUtils.shareList(context, list);
    }

    /**
     * Shares a user's cloud playlist (params name it: cloud list id, global id, type, owner), kept
     * as the share data for the steps that follow. The intro, tags and the last flag are the in-app
     * panel's, which the system share sheet doesn't show.
     */
    public static void share(Activity activity, Initiator initiator, CountersignParams params, ShareList list,
                             HashMap<String, Object> extras, String intro, String tags, boolean showPanel) {
        put("share_data", list);
        ShareUtils.shareList(activity, list);
    }

    /**
     * The share panel of a user's own cloud playlist: shares it as share() does; the creator's user
     * id and the list's origin id name the list's owner, which the list's params already carry.
     */
    public static void showShareDialog(Activity activity, Initiator initiator, CountersignParams params, ShareList list,
                                       HashMap<String, Object> extras, long creatorId, int originId, boolean showPanel) {
        share(activity, initiator, params, list, extras, null, null, showPanel);
    }

    /** The value kept under the key, or null. */
    public static synchronized Object getCachedData(String key) {
        return cache.get(key);
    }

    /**
     * The share code that a shared song carries as its comment source: the song's share id; null
     * when it has none, so that the share panel loads the code itself.
     */
    public static String createShareCode(com.zaltatro.android.common.entity.KGSong song, long shareId) {
        return song == null || shareId <= 0 ? null : String.valueOf(shareId);
    }
}
