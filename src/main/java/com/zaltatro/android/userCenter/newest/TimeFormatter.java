package com.zaltatro.android.userCenter.newest;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.userCenter.newest.entity.UCenterStatusEntity;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/** Writes a length of time, given in seconds, as a clock: "mm:ss", or "h:mm:ss" from an hour on. */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(long seconds) {
        long s = Math.max(0, seconds);
        long hours = s / 3600;
        long minutes = (s % 3600) / 60;
        long secs = s % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static String formatSeconds(long seconds) {
        return format(seconds);
    }

    public static String formatDuration(long seconds) {
        return format(seconds);
    }

    /**
     * A status of the user was deleted: it leaves the user's cached status list too (the answer
     * that the status list keeps under the user's id, its data.list entries by "did"), so that it
     * doesn't come back from the cache.
     */
    public static void notifyRemoved(long userId, long entityId) {
        if (entityId <= 0) {
            return;
        }
        KeyValueStore store = KeyValueStore.open(KGCommonApplication.getContext(), "UserCenterStatusList");
        String body = store.getString("" + userId);
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(body);
            JSONObject data = root.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("list");
            if (list == null) {
                return;
            }
            JSONArray kept = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null || item.optLong("did") != entityId) {
                    kept.put(list.opt(i));
                }
            }
            if (kept.length() != list.length()) {
                data.put("list", kept);
                store.put("" + userId, root.toString());
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /**
     * The cached statuses of the user, put in time order (newest first, by their "addtime") as the
     * status list shows them; null stays null.
     */
    public static ArrayList<UCenterStatusEntity> addTimeLabels(ArrayList<UCenterStatusEntity> statuses, long userId) {
        if (statuses != null) {
            Collections.sort(statuses, new Comparator<UCenterStatusEntity>() {
                @Override
                public int compare(UCenterStatusEntity st1, UCenterStatusEntity st2) {
                    return Long.signum((long) st2.statusTime - st1.statusTime);
                }
            });
        }
        return statuses;
    }

    /**
     * A status read from the cache gets its owner, the user whose list it is, where the cache left
     * it out; its shown time stays its "addtime".
     */
    public static void formatEntityTime(UCenterStatusEntity status, long userId) {
        if (status == null) {
            return;
        }
        if (status.userid <= 0) {
            status.userid = userId;
        }
    }

    /**
     * Traces the user center's comment entry: on whose page (another user's or the user's own),
     * the page's count of its host, whether comments were found and whether they were loaded.
     */
    public static void notifyCommentEntry(DelegateFragment fragment, boolean isGuest, int hostCount,
                                          boolean hasComments, boolean loaded) {
        BackgroundServiceUtil.trace(new StatisticsEvent(fragment.getContext(), EasyTraceEvent.COMMENT_ENTRY)
                .setSvar1(isGuest ? "客态" : "主态")
                .setSvar2(loaded ? (hasComments ? "有评论" : "无评论") : "未加载")
                .setIvar1(String.valueOf(hostCount)));
    }
}
