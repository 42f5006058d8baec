/*
 * Persists a MaterialEntity for each task id as a JSON string in a key-value store under the app
 * files directory, and reads it back. save goes through toJsonString and songToJson, and load goes
 * through parseEntity and jsonToSong. Both sides use the same directory, open arguments and key
 * names, so what save writes load can find.
 */
package com.zaltatro.android.splash.commission.history;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.share.entity.ShareSong;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UnSaveManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static UnSaveManager instance;
    public static UnSaveManager getInstance() {
        if (instance == null) {
            synchronized (UnSaveManager.class) {
                if (instance == null) {
                    instance = new UnSaveManager();
                }
            }
        }
        return instance;
    }

    private final String keyPrefix = "unsave_";
    private File unSaveDir;

    public UnSaveManager() {
         // Needs the application context to be available; every store call in this class opens
         // this same directory.
         unSaveDir = new File(KGCommonApplication.getContext().getFilesDir(), "commission_unSave");
    }

    /**
     * Returns false only for a null entity; otherwise it writes under keyPrefix plus the id, so
     * task 42 becomes unsave_42, replacing any earlier value for that task.
     */
    public boolean save (long taskId, MaterialEntity materialEntity) {
        if (null == materialEntity) {
            DebugLog.e("UnSaveManager", "save fail because materialEntity null");
            return false;
        }
        String str = toJsonString(materialEntity);
        if (DebugLog.isDebug) {
            DebugLog.debug("UnSaveManager", "save string:" + str);
        }
        KeyValueStore.open(unSaveDir, 50000000L, Integer.MAX_VALUE).put(keyPrefix + taskId, str);
        return true;
    }

    public MaterialEntity load(long taskId) {
        String str = KeyValueStore.open(unSaveDir, 50000000L, Integer.MAX_VALUE).getString(keyPrefix + taskId);
        if (DebugLog.isDebug) {
            DebugLog.debug("UnSaveManager", "get storageString:" + str);
        }
        return parseEntity(str);
    }

    private String toJsonString(MaterialEntity materialEntity) {

        JSONObject object = new JSONObject();
        try {
            Gson gson = new Gson();
            // The list is first serialized to JSON array text such as ["/a","/b"], and that text
            // is stored as a plain string value, so parseEntity must decode it with Gson again
            // rather than read a JSON array.
            String selectedPhotoUris = gson.toJson(materialEntity.getUrlList(), new TypeToken<ArrayList<String>>() {
            }.getType());
            object.put("mSelectedPhotoUris", selectedPhotoUris);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // songToJson returns null for a missing song, and org.json's put with a null value
            // removes the key, so the saved JSON then has no shareSong entry.
            object.put("shareSong", songToJson(materialEntity.getShareSong()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    private MaterialEntity parseEntity(String str) {
        MaterialEntity materialEntity = new MaterialEntity();
        // A null input or text that does not parse yields a fresh entity with an empty list and no
        // song, never null.
        if (str == null) {
            return materialEntity;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null) {
            return materialEntity;
        }
        String selectedPhotoUris = object.optString("mSelectedPhotoUris");
        Gson gson = new Gson();
        ArrayList<String> urlList = gson.fromJson(selectedPhotoUris,
                new TypeToken<ArrayList<String>>() {
                }.getType());
        materialEntity.setUrlList(urlList);
        // optJSONObject gives null when the key is absent, and jsonToSong then returns a blank
        // ShareSong, so a loaded entity has a non-null song even if none was saved.
        materialEntity.setShareSong(jsonToSong(object.optJSONObject("shareSong")));



        return materialEntity;
    }

    private JSONObject songToJson(ShareSong shareSong) throws JSONException {
        if (shareSong == null) {
            return null;
        }
        JSONObject content = new JSONObject();
        // Each key must match the one jsonToSong reads for the same field; fileSize, for example,
        // is stored under mAuthorId, so change both methods together.
        content.put("mFileName",shareSong.fileName);
        content.put("mArtistName",shareSong.artistName);
        content.put("mAuthorId",shareSong.fileSize);
        content.put("mTrackName", shareSong.trackName);
        content.put("mHashValue", shareSong.hashValue);
        content.put("mSourceHash",shareSong.albumName);
        content.put("mDuration",shareSong.duration);
        content.put("mSource", shareSong.source);
        content.put("mAudioId", shareSong.audioId);
        content.put("mAlbumId", shareSong.albumId);
        content.put("quality", shareSong.bitrate);
        content.put("mixId", shareSong.mixId);
        content.put("albumAudioId", shareSong.trueDuration);
        content.put("privilege", shareSong.sourceFlag);
        content.put("customText", shareSong.albumCoverHash);
        content.put("shareSubType", shareSong.recognizeHash);
        return content;
    }

    private ShareSong jsonToSong(JSONObject content) {
        ShareSong shareSong = new ShareSong();
        if (content == null) {
            return shareSong;
        }
        shareSong.fileName = content.optString("mFileName");
        shareSong.artistName = content.optString("mArtistName");
        shareSong.fileSize = content.optInt("mAuthorId");
        shareSong.trackName = content.optString("mTrackName");
        shareSong.hashValue = content.optString("mHashValue");
        shareSong.albumName = content.optString("mSourceHash");
        shareSong.duration = content.optLong("mDuration");
        shareSong.source = content.optString("mSource");
        shareSong.audioId = content.optLong("mAudioId");
        shareSong.albumId = content.optString("mAlbumId");
        shareSong.bitrate = content.optInt("quality");
        shareSong.mixId = content.optLong("mixId");
        shareSong.trueDuration = content.optLong("albumAudioId");
        shareSong.sourceFlag = content.optInt("privilege");
        shareSong.albumCoverHash = content.optString("customText");
        shareSong.recognizeHash = content.optString("shareSubType");
        return shareSong;
    }
}
