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
 * Asks the server whether an MV's hash is still valid (setting mv_hash_check_url), answered as
 * {status, data: {code, hash}}: code 1 when the hash can be played. Blocking; null when the request
 * could not be made, success false when the answer was not read.
 */
public class MvHashProtocol {
    private static final ConfigKey MV_HASH_URL = new ConfigKey("mv_hash_check_url");

    interface HashApi {
        @retrofit2.http.GET
        c.b_2<ResponseBody> check(@retrofit2.http.QueryMap Map<String, Object> params);
    }

    public static class HashInfo {
        private int code;
        private String hash;

        public int getCode() {
            return code;
        }

        public String getHash() {
            return hash;
        }
    }

    public static class HashResult {
        public boolean success;
        public HashInfo info = new HashInfo();
    }

    public HashResult request(MV mv) {
        if (mv == null) {
            return null;
        }
        c.t retrofit = new c.t.a_2().b("mv_hash_check")
                .a(NetworkUtils.getKeyValuesOrDefault(MV_HASH_URL, "http://mvsearch.service.example/v1/mv/hash"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a().b();
        Map<String, Object> params = new HashMap<>();
        params.put("mv_id", mv.getMvId());
        params.put("mv_hash", mv.getSingerName());
        params.put("userid", UserPrefs.getValidUserId());
        c.s<ResponseBody> response;
        try {
            response = retrofit.a(HashApi.class).check(params).a();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        HashResult result = new HashResult();
        try {
            if (response.c() && response.d() != null) {
                String body = response.d().string();
                if (!TextUtils.isEmpty(body)) {
                    JSONObject json = new JSONObject(body);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("status") == 1 && data != null) {
                        result.info.code = data.optInt("code");
                        result.info.hash = data.optString("hash");
                        result.success = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
