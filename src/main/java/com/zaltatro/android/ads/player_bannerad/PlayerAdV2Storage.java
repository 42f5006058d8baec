/*
 * Caches a list of StorageEntity1 objects as JSON in a file named player_ad_v2_record.dat through
 * SplashFileCache; this class supplies the JSON conversion in toJson2 and fromJson2. Saves are
 * synchronized and report the list size on OutOfMemoryError before rethrowing. Reads either return
 * the whole list or look up the first entry for a given user id.
 */
package com.zaltatro.android.ads.player_bannerad;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.splash.cache.SplashFileCache;
import com.zaltatro.common.exceptionreport.ExceptionReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerAdV2Storage extends SplashFileCache<StorageEntity1> {
    public PlayerAdV2Storage() {
        super("player_ad_v2_record.dat");
    }

    public synchronized boolean saveRecords(List<StorageEntity1> storageEntities) {
        try {
            return saveItems(storageEntities);
        } catch (OutOfMemoryError exception) {
            int size = storageEntities == null ? 0 : storageEntities.size();
            ExceptionReporter.getInstance()
                    .reportMessage(11749771, "存储发生OOM，存储广告个数：" + size);
            throw exception;
        }
    }

    /**
     * Calls loadItems on every lookup and scans the list in order, returning the first entry whose
     * user id matches, so later entries sharing that id are never returned. Returns null when
     * nothing is stored or nothing matches.
     */
    public StorageEntity1 findByUserId(long userId) {
        List<StorageEntity1> storageEntities = loadItems();
        if (storageEntities == null || storageEntities.isEmpty()) {
            return null;
        }
        for (StorageEntity1 wrap : storageEntities) {
            if (wrap.getUserId() == userId) {
                return wrap;
            }
        }
        return null;
    }

    public List<StorageEntity1> getRecords() {
        return loadItems();
    }

    @Override
    protected String toJson2(List<StorageEntity1> storageEntities) throws JSONException {
        // Empty lists are stored as "", which fromJson2 maps back to an empty list.
        if (storageEntities.isEmpty()) {
            return "";
        }
        return new Gson().toJson(storageEntities);
    }

    @Override
    protected List<StorageEntity1> fromJson2(String entityJsonString) throws JSONException {
        if (TextUtils.isEmpty(entityJsonString)) {
            // Collections.emptyList() is immutable, so adding to the list returned for an empty
            // file throws UnsupportedOperationException, while a non-empty file yields a
            // modifiable ArrayList.
            return Collections.emptyList();
        }
        List<StorageEntity1> storageEntities = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(entityJsonString);
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            StorageEntity1 storageEntity = new Gson().fromJson(jsonObject.toString(), StorageEntity1.class);
            storageEntities.add(storageEntity);
        }
        return storageEntities;
    }
}
