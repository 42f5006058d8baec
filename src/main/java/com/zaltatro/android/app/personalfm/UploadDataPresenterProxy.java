package com.zaltatro.android.app.personalfm;

import com.zaltatro.android.app.personalfm.data.local.PersonalFmStore;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingModel.RecommendSettingRecord;
import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.app.player.trashcan.entity.TrashCanData;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.KGPlayListDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * What the personal FM hands the song service about the user's taste, as JSON: the user's own
 * playlists, the songs picked as recommendation sources (with where they were picked from) and the
 * singers put on the blacklist. Each read goes to the local stores, so call it off the main thread.
 */
public class UploadDataPresenterProxy {

    /** The user's playlists on this device (the cloud ones when signed in), each with its id and name. */
    public JSONArray getClientPlayListJSONArray() {
        JSONArray array = new JSONArray();
        List<Playlist> playlists = KGPlayListDao.getPlaylists(UserPrefs.hasValidUser() ? 2 : 1, false);
        if (playlists == null) {
            return array;
        }
        for (Playlist playlist : playlists) {
            if (playlist == null) {
                continue;
            }
            try {
                JSONObject item = new JSONObject();
                item.put("listid", playlist.getListId());
                item.put("name", playlist.getListName());
                array.put(item);
            } catch (JSONException e) {
                // a playlist that cannot be written is left out
            }
        }
        return array;
    }

    /** The songs picked as recommendation sources: each song's hash and where it was picked from. */
    public JSONArray getRecommendSourceJSONArray() {
        JSONArray array = new JSONArray();
        for (RecommendSettingRecord record : new PersonalFmStore().getSongs()) {
            try {
                JSONObject item = new JSONObject();
                item.put("hash", record.getHash());
                item.put("source", record.getType());
                array.put(item);
            } catch (JSONException e) {
                // a record that cannot be written is left out
            }
        }
        return array;
    }

    /** The ids of the singers the user put on the personal FM's blacklist. */
    public JSONArray getBlackSingerIdJSONArray() {
        JSONArray array = new JSONArray();
        TrashCanData data = new TrashCanCache().loadData();
        if (data == null || data.getRecommendItems() == null) {
            return array;
        }
        for (Object entry : data.getRecommendItems()) {
            if (entry instanceof TrashEntries.SingerEntry) {
                array.put(((TrashEntries.SingerEntry) entry).getSingerId());
            }
        }
        return array;
    }
}
