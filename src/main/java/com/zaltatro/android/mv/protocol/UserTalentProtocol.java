package com.zaltatro.android.mv.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * The talent titles of the uploaders of the MVs in a list (setting mv_user_talent_url), answered as
 * {status, data: [{mv_id, talent}]}; the caller runs the call and hands the body's text to
 * parseResult, after which getTalent gives each MV's title.
 */
public class UserTalentProtocol {
    private static final ConfigKey USER_TALENT_URL = new ConfigKey("mv_user_talent_url");

    interface TalentApi {
        @retrofit2.http.GET
        c.b_2<ResponseBody> getTalent(@retrofit2.http.QueryMap Map<String, Object> params);
    }

    private final Map<Long, String> talents = new HashMap<>();

    public c.b_2<ResponseBody> request(List<MV> mvs) {
        c.t retrofit = new c.t.a_2().b("mv_user_talent")
                .a(NetworkUtils.getKeyValuesOrDefault(USER_TALENT_URL, "http://usercenter.service.example/v1/mv_talent"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a().b();
        StringBuilder ids = new StringBuilder();
        if (mvs != null) {
            for (MV mv : mvs) {
                if (mv == null) {
                    continue;
                }
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(mv.getMvId());
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mv_ids", ids.toString());
        params.put("userid", UserPrefs.getValidUserId());
        return retrofit.a(TalentApi.class).getTalent(params);
    }

    /** Reads the answer; a body that is not a success leaves the titles as they were. */
    public void parseResult(String result) throws Exception {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        JSONObject json = new JSONObject(result);
        if (json.optInt("status") != 1) {
            return;
        }
        JSONArray data = json.optJSONArray("data");
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null && item.has("mv_id")) {
                talents.put(item.optLong("mv_id"), item.optString("talent", ""));
            }
        }
    }

    /** The uploader's talent title of this MV, or null when the answer had none. */
    public String getTalent(long mvId) {
        return talents.get(mvId);
    }
}
