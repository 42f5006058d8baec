/*
 * Keeps one day's scene song list per channel in the personal FM preferences. putCache writes two
 * entries per channel: the key built for the current moment and the serialised model. getCache
 * returns the model only while the stored key equals a freshly built one, so the cache lapses at
 * the day change, on a user switch or when personal FM is toggled. Both methods are synchronized,
 * so their read and write pairs do not interleave.
 */
package com.zaltatro.android.recommend.scene.protocol;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mymusic.personalfm.PersonalFmPreference;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenePlayListCacheHelper {
    // the key changes per user, per day and per recommendation mode
    public static String buildCacheKey(long time) {
        // Formats in the device's default zone, so the day changes at local midnight. For example,
        // user 42 with personal FM on gives KEY_SCENE_CACHE-42-<yyyyMMdd>-Rec.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String timeStr = format.format(time);
        return "KEY_SCENE_CACHE-" + UserPrefs.getValidUserId() + "-" + timeStr + "-" + getChannelTag();
    }

    public static String getChannelTag() {
        return AudioEffectPreferences.getInstance().isPersonFmEnabled() ? "Rec" : "Hot";
    }

    public static synchronized SceneCacheModel getCache(int channel) {
        String cacheKey = buildCacheKey(System.currentTimeMillis());
        if (cacheKey.equals(getPreferences().readString("KEY_SCENE_CACHE_KEY-" + channel, ""))) {
            // May still return null if the stored data is not valid JSON.
            return SceneCacheModel.fromJsonObj(getPreferences().readString("KEY_SCENE_CACHE-" + channel, ""));
        }
        return null;
    }

    public static synchronized void putCache(int channel, SceneCacheModel playlist) {
        String cacheKey = buildCacheKey(System.currentTimeMillis());
        // playlist must not be null; the key is written before the data.
        getPreferences().writeString("KEY_SCENE_CACHE_KEY-" + channel, cacheKey);
        getPreferences().writeString("KEY_SCENE_CACHE-" + channel, playlist.toJsonObject().toString());
    }

    public static class SceneCacheModel implements PtcBaseEntity {
        public ArrayList<KGMusic> kgMusics;
        public String sign;

        public SceneCacheModel() {

        }

        public SceneCacheModel(ArrayList<KGMusic> kgMusics, String sign) {
            this.kgMusics = kgMusics;
            this.sign = sign;
        }

        public JSONObject toJsonObject() {
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            // A null list is written as an empty array, so after a round trip kgMusics is an empty
            // list rather than null.
            if (kgMusics != null) {
                for (int i = 0; i < kgMusics.size(); i++) {
                    KGMusic music = kgMusics.get(i);
                    array.put(music.toJson());
                }
            }
            try {
                obj.put("kgMusics", array);
                obj.put("sign", sign);
            } catch (JSONException e) {

            }
            return obj;
        }

        public static SceneCacheModel fromJsonObj(String jsonStr) {
            SceneCacheModel model = new SceneCacheModel();
            try {
                JSONObject obj = new JSONObject(jsonStr);
                JSONArray array = obj.optJSONArray("kgMusics");
                // Without a kgMusics array the model keeps a null list.
                if (array != null) {
                    ArrayList<KGMusic> arrayList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        arrayList.add(KGMusic.fromJson(array.optJSONObject(i)));
                    }
                    model.kgMusics = arrayList;
                }
                model.sign = obj.optString("sign");
                return model;
            } catch (JSONException e) {
                // Malformed JSON gives null, not an empty model.
                return null;
            }
        }
    }

    public static BasePreference getPreferences() {
        return PersonalFmPreference.getInstance();
    }
}
