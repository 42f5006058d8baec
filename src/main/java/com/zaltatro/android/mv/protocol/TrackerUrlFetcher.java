package com.zaltatro.android.mv.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Fetches the tracker (play) address of an MV's file (setting mv_tracker_url), answered as
 * {status, url}. Blocking; null when there is none.
 */
public class TrackerUrlFetcher {
    private static final ConfigKey MV_TRACKER_URL = new ConfigKey("mv_tracker_url");

    interface TrackerApi {
        @retrofit2.http.GET
        c.b_2<ResponseBody> fetch(@retrofit2.http.QueryMap Map<String, Object> params);
    }

    public String fetch(MV mv) {
        if (mv == null || TextUtils.isEmpty(mv.getSingerName())) {
            return null;
        }
        c.t retrofit = new c.t.a_2().b("mv_tracker")
                .a(NetworkUtils.getKeyValuesOrDefault(MV_TRACKER_URL, "http://trackermv.service.example/interface/index"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a().b();
        Map<String, Object> params = new HashMap<>();
        params.put("hash", mv.getSingerName());
        params.put("userid", UserPrefs.getValidUserId());
        try {
            c.s<ResponseBody> response = retrofit.a(TrackerApi.class).fetch(params).a();
            if (!response.c() || response.d() == null) {
                return null;
            }
            String body = response.d().string();
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            JSONObject json = new JSONObject(body);
            String url = json.optString("url", "");
            return json.optInt("status") == 1 && !TextUtils.isEmpty(url) ? url : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
