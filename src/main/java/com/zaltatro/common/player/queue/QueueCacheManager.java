package com.zaltatro.common.player.queue;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.queue2.QueueCacheFactory;
import com.zaltatro.common.player.queue2.QueueInfoEntity;
import com.zaltatro.common.player.queue2.QueueInfoFactory;
import com.zaltatro.common.player.queue2.QueueState;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the queues that were played before the current one, so that the queue panel can show
 * them as history pages: updateQueue stores the queue about to be replaced, with the current
 * queue's info, under a key made from that info; loadQueue reads one back by its key. While a
 * queue is being stored the cache is busy, and history pages don't play from it.
 */
public class QueueCacheManager {

    private static final String CACHE_NAME = "queue_history_cache";
    /** The keys of the stored queues, latest first, for the history pages. */
    private static final String KEYS = "queue_history_keys";

    private static volatile QueueCacheManager instance;

    private volatile boolean busy;

    public static QueueCacheManager getInstance() {
        if (instance == null) {
            synchronized (QueueCacheManager.class) {
                if (instance == null) {
                    instance = new QueueCacheManager();
                }
            }
        }
        return instance;
    }

    private KeyValueStore getCache() {
        return QueueCacheFactory.createCache(KGCommonApplication.getContext(), CACHE_NAME);
    }

    /** Whether no queue is being stored, so that a history page may play from the cache. */
    public boolean isReady() {
        return !busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** The key a queue is stored under: where it came from and its id. */
    public static String getCacheKey(QueueInfoEntity info) {
        return info.musicLinkSource + "_" + info.id;
    }

    /**
     * Stores the given queue (the one playing now, about to be replaced) with the current queue's
     * info and play position. An empty queue or one without saved info is not stored.
     */
    public synchronized void updateQueue(KGMusicWrapper[] queue) {
        if (queue == null || queue.length == 0) {
            return;
        }
        QueueInfoEntity info = QueueInfoCache.loadCurQueue();
        if (info == null) {
            return;
        }
        busy = true;
        try {
            String key = getCacheKey(info);
            info.queuePageCacheKey = key;
            JSONObject object = new JSONObject();
            object.put("info", info.toJson().toString());
            object.put("position", PlaybackServiceUtil.getPlayPos());
            JSONArray songs = new JSONArray();
            for (KGMusicWrapper wrapper : queue) {
                if (wrapper != null) {
                    songs.put(wrapper.toJsonObject());
                }
            }
            object.put("songs", songs);
            getCache().put(key, object);
            JSONArray keys = new JSONArray().put(key);
            for (String stored : loadKeys()) {
                if (!stored.equals(key)) {
                    keys.put(stored);
                }
            }
            getCache().put(KEYS, keys.toString());
        } catch (JSONException e) {
            DebugLog.logException(e);
        } finally {
            busy = false;
        }
    }

    private List<String> loadKeys() {
        List<String> keys = new ArrayList<>();
        String json = getCache().getString(KEYS);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    keys.add(array.getString(i));
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
        return keys;
    }

    /** The stored queues, latest first; those that can't be read are left out. */
    public List<QueueState> loadQueues() {
        List<QueueState> queues = new ArrayList<>();
        for (String key : loadKeys()) {
            QueueState state = loadQueue(key);
            if (state != null) {
                queues.add(state);
            }
        }
        return queues;
    }

    /** The queue stored under key, or null when there is none or it can't be read. */
    public QueueState loadQueue(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String json = getCache().getString(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            QueueState state = new QueueState();
            state.info = new QueueInfoFactory().createFromJson(object.optString("info"));
            if (state.info == null) {
                return null;
            }
            state.info.queuePageCacheKey = key;
            state.position = object.optInt("position");
            state.wrapperList = new ArrayList<>();
            JSONArray songs = object.optJSONArray("songs");
            if (songs != null) {
                for (int i = 0; i < songs.length(); i++) {
                    JSONObject song = songs.optJSONObject(i);
                    if (song != null) {
                        state.wrapperList.add(new KGMusicWrapper(song));
                    }
                }
            }
            return state;
        } catch (JSONException e) {
            DebugLog.logException(e);
            return null;
        }
    }
}
