package com.zaltatro.fanxing.shortvideo.helper;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.shortvideo.entity.BrowesDepthEntity;
import com.zaltatro.fanxing.ums.UmsAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports how deep a list was browsed: the items in the range its host says is on screen, each
 * once, under the report's event id.
 */
public class BrowseReporter<T> {

    /** What the host of the list tells the reporter. */
    public interface Callback<T> {
        /** The first and last positions on screen, or null when none is. */
        int[] getBrowseRange();

        /** The host is gone: nothing more is reported. */
        boolean isDetached();

        BrowesDepthEntity toDepthEntity(T target, int index);

        /** The entities of an item that holds several videos (from begin to end); null when it holds one. */
        List<BrowesDepthEntity> toDepthEntities(T target, int begin, int end, int index);
    }

    private final String eventId;
    private final Callback<T> callback;
    private final Set<String> reportedIds = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public BrowseReporter(String eventId, Callback<T> callback) {
        this.eventId = eventId;
        this.callback = callback;
    }

    /** Reports the items on screen that were not reported yet. */
    public void reportBrowse(List<T> items) {
        if (items == null || callback == null || callback.isDetached()) {
            return;
        }
        int[] range = callback.getBrowseRange();
        if (range == null || range.length < 2) {
            return;
        }
        JSONArray videos = new JSONArray();
        for (int i = Math.max(0, range[0]); i <= range[1] && i < items.size(); i++) {
            T item = items.get(i);
            List<BrowesDepthEntity> entities = callback.toDepthEntities(item, 0, 0, i);
            if (entities == null) {
                BrowesDepthEntity entity = callback.toDepthEntity(item, i);
                if (entity != null) {
                    add(videos, entity);
                }
            } else {
                for (BrowesDepthEntity entity : entities) {
                    add(videos, entity);
                }
            }
        }
        if (videos.length() > 0) {
            UmsAgent.onEventWithLabel(KGCommonApplication.getContext(), eventId, videos.toString());
        }
    }

    private void add(JSONArray videos, BrowesDepthEntity entity) {
        if (entity == null || entity.videoId == null || !reportedIds.add(entity.videoId)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("video_id", entity.videoId);
            json.put("video_from", entity.videoFrom);
            json.put("key_from", entity.keyFrom);
            json.put("recommend_id", entity.recommendId);
        } catch (JSONException e) {
            return;
        }
        videos.put(json);
    }

    /** A new list: every item may be reported again. */
    public void reset() {
        reportedIds.clear();
    }

    /** The list's items changed: they are reported once the list has shown them for delayMillis. */
    public void setData(final List<T> items, long delayMillis) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = new Runnable() {
            @Override
            public void run() {
                reportBrowse(items);
            }
        };
        handler.postDelayed(pending, delayMillis);
    }

    public void release() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
