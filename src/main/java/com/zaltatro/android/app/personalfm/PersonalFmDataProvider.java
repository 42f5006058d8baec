package com.zaltatro.android.app.personalfm;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.ShortVideoHistoryDao;
import com.zaltatro.shortvideo.provider.ISvRecDataProvider;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * What the listening tab's short-video recommendations learn of the user, registered as its
 * "IRecDataProvider": the ids of the short videos the user watched lately, and the user's playlists as
 * the personal FM hands them on.
 */
public class PersonalFmDataProvider implements ISvRecDataProvider {

    /** How many watched videos go along at most. */
    private static final int WATCHED_LIMIT = 100;

    @Override
    public JSONArray getSvDataJSONArray() {
        JSONArray ids = new JSONArray();
        HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem> history =
                ShortVideoHistoryDao.queryHistoryByUserId(UserPrefs.getValidUserId(), WATCHED_LIMIT);
        if (history != null) {
            for (String videoId : history.keySet()) {
                ids.put(videoId);
            }
        }
        return ids;
    }

    @Override
    public JSONArray getClientPlayListJSONArray() {
        return new UploadDataPresenterProxy().getClientPlayListJSONArray();
    }
}
