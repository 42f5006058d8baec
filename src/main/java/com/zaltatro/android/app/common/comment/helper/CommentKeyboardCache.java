/*
 * Keeps the last few comment drafts (text, images, playlist, opus) in one preference entry as a
 * JSON list, and looks them up by a cache key. saveContent reads the whole list, replaces or
 * appends one entry and writes the list back. getContent reads the list and returns the first
 * entry whose key matches. The list holds at most three entries, oldest first, and buildCacheKey
 * yields the key that callers pass to both methods.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

/**
 * 记录评论键盘缓存
 *
 */

public class CommentKeyboardCache extends BasePreference {

    private static final String KEYBOARD_CACHE_KEY = "KEYBOARD_CACHE_KEY";
    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CommentKeyboardCache instance;

    private CommentKeyboardCache(String name) {
        super(name);
    }

    public static CommentKeyboardCache getInstance() {
        if (instance == null) {
            synchronized (CommentKeyboardCache.class) {
                if (instance == null) {
                    instance = new CommentKeyboardCache("CommentKeyboardCache");
                }
            }
        }
        return instance;
    }

    /**
     * Uses the parent ID when it is set and not "0", otherwise the hash code; e.g. ("t", "42",
     * "h") gives "t_42", ("t", "0", "h") gives "t_h", and ("t", null, null) gives "t_".
     */
    public String buildCacheKey(String tableName, String parentID, String hashCode) {
        return (TextUtils.isEmpty(parentID) || TextUtils.equals(parentID, "0")) ? tableName + "_" + (hashCode == null ? "" : hashCode) : tableName + "_" + parentID;
    }

    /**
     * Returns null when nothing is stored or the stored JSON fails to parse, so callers must treat
     * null as an empty cache.
     */
    private ArrayList<CommentContentEntity> readCache() {
        try {
            String cache = readString(KEYBOARD_CACHE_KEY, "");
            if (!TextUtils.isEmpty(cache)) {
                return new Gson().fromJson(cache, new TypeToken<ArrayList<CommentContentEntity>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void writeCache(ArrayList<CommentContentEntity> data) {
        // A null or empty list is not written, so the value stored before stays in place.
        if (CollectionUtils.isNotEmpty(data)) {
            // Keeps only the newest three entries at the tail; with five entries, subList(2, 5)
            // keeps indices 2 to 4.
            if (data.size() > 3) {
                data = new ArrayList<>(data.subList(data.size() - 3, data.size()));
            }
            String json = new Gson().toJson(data);
            writeString(KEYBOARD_CACHE_KEY, json);
        }
    }


    /**
     * 保存输入框内容和图片等
     */
    public void saveContent(String cacheKey, CommentContentEntity commentContentEntity) {
        ArrayList<CommentContentEntity> configs = readCache();
        if (configs == null) {
            configs = new ArrayList<>();
        }
        CommentContentEntity simpleEntity = null;
        int index = -1;
        for (int i = 0; i < configs.size(); i++) {
            CommentContentEntity config = configs.get(i);
            if (config != null && TextUtils.equals(config.getCacheKey(), cacheKey)) {
                simpleEntity = configs.get(i);
                index = i;
                break;
            }
        }
        // An existing draft is replaced at the same position, even when the new one is empty, so
        // it keeps its place in the eviction order.
        if (simpleEntity != null) {
            configs.remove(index);
            configs.add(index, commentContentEntity);
        } else {
            // A new draft with no text, no images, no playlist and no opus is not stored at all.
            if (TextUtils.isEmpty(commentContentEntity.getContent()) &&
                    !CollectionUtils.isNotEmpty(commentContentEntity.getImages())
                    && commentContentEntity.getPlaylist() == null && commentContentEntity.getOpus() == null) {
                DebugLog.log("CmtKeyboardCacheHelper", cacheKey + " content & image & opus is null noneed save");
                return;
            }
            // Drops the oldest entry at index 0 before appending, so the list stays at three.
            if (CollectionUtils.isNotEmpty(configs) && configs.size() >= 3) {
                configs.remove(0);
            }
            configs.add(commentContentEntity);
        }
        writeCache(configs);
        DebugLog.log("CmtKeyboardCacheHelper", "saveKeyboardContent key " + cacheKey + " = " + commentContentEntity.toJsonString());
    }

    /**
     * Returns the first matching entry, or null when the cache is empty, unreadable or has no
     * entry for the key.
     */
    public CommentContentEntity getContent(String cacheKey) {
        ArrayList<CommentContentEntity> configs = readCache();
        if (CollectionUtils.isNotEmpty(configs)) {
            for (int i = 0; i < configs.size(); i++) {
                if (configs.get(i) != null && TextUtils.equals(configs.get(i).getCacheKey(), cacheKey)) {
                    CommentContentEntity config = configs.get(i);
                    DebugLog.log("CmtKeyboardCacheHelper", "getKeyboardContent key = " + cacheKey + " = " + config.toJsonString());
                    return config;
                }
            }
        }
        DebugLog.log("CmtKeyboardCacheHelper", "getKeyboardContent key = " + cacheKey + " = null");
        return null;
    }
}
