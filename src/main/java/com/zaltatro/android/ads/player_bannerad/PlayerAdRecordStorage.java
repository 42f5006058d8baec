/*
 * Persists a list of RecordEntity1 objects as a JSON array in a fixed file under the player ad
 * directory; JsonFileStore supplies the reading and writing, and this class supplies only the text
 * conversion. The constructor makes sure the directory exists, and saveRecordsSafely and readFile
 * go through saveAll and loadAll, which in turn rely on serialize and parseList.
 */
package com.zaltatro.android.ads.player_bannerad;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.adjump.JsonFileStore;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocalFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerAdRecordStorage extends JsonFileStore<RecordEntity1> {
    private final String logTag = "PlayerAdRecordStorage";

    private static final String recordFilePath = StoragePaths.playerAdDir + "player_ad_show_record";

    /**
     * super must run first, so the path is handed over before the directory is created; mkdirs
     * creates any missing parents, and its result is only logged, so a failure does not stop
     * construction.
     */
    public PlayerAdRecordStorage() {
        super(recordFilePath);
        LocalFile localFile = new LocalFile(StoragePaths.playerAdDir);
        if (!localFile.exists()) {
            boolean makeDir = localFile.mkdirs();
            if (DebugLog.enabled) {
                DebugLog.log(logTag, "mkdirs result:" + makeDir);
            }
        }
    }

    /**
     * Synchronized on this instance, so two saves through the same object do not interleave. On
     * OutOfMemoryError it reports the list size (0 for a null list) and rethrows, so the caller
     * still sees the error.
     */
    public synchronized boolean saveRecordsSafely(List<RecordEntity1> storageEntities) {
        try {
            return saveAll(storageEntities);
        } catch (OutOfMemoryError exception) {
            int size = storageEntities == null ? 0 : storageEntities.size();
            ExceptionReporter.getInstance()
                    .reportMessage(11749771, "存储发生OOM，存储广告个数：" + size);
            throw exception;
        }
    }

    public List<RecordEntity1> readFile() {
        return loadAll();
    }

    @Override
    protected String serialize(List<RecordEntity1> recordEntities) throws JSONException {
        // An empty list is written as "" rather than "[]"; parseList maps "" back to an empty
        // list, so an empty save reads back as empty. A null list throws NullPointerException
        // here.
        if (recordEntities.isEmpty()) {
            return "";
        }
        return new Gson().toJson(recordEntities);
    }

    @Override
    protected List<RecordEntity1> parseList(String entityJsonString) throws JSONException {
        List<RecordEntity1> recordEntities = new ArrayList<>();
        if (TextUtils.isEmpty(entityJsonString)) {
            return recordEntities;
        }

        // Malformed text makes the JSONArray constructor throw JSONException, and a non-object
        // element makes getJSONObject throw; each object is turned back into a string so Gson can
        // map it onto RecordEntity1.
        JSONArray jsonArray = new JSONArray(entityJsonString);
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            RecordEntity1 recordEntity = new Gson().fromJson(jsonObject.toString(), RecordEntity1.class);
            recordEntities.add(recordEntity);
        }
        return recordEntities;
    }
}
