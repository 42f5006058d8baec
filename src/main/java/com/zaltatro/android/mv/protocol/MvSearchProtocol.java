package com.zaltatro.android.mv.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Looks an MV up by its id (setting mv_search_url), answered as {status, data: {total, info:
 * [{mv_id, mv_hash, mv_name, singer}]}}. Blocking; null when the request or the answer fails.
 */
public class MvSearchProtocol {
    private static final ConfigKey MV_SEARCH_URL = new ConfigKey("mv_search_url");

    interface SearchApi {
        @retrofit2.http.GET
        c.b_2<ResponseBody> search(@retrofit2.http.QueryMap Map<String, Object> params);
    }

    public MvSearchResult search(int page, String keyword) {
        c.t retrofit = new c.t.a_2().b("mv_search")
                .a(NetworkUtils.getKeyValuesOrDefault(MV_SEARCH_URL, "http://mvsearch.service.example/v1/search/mv"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a().b();
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("pagesize", 20);
        try {
            c.s<ResponseBody> response = retrofit.a(SearchApi.class).search(params).a();
            if (!response.c() || response.d() == null) {
                return null;
            }
            return parse(response.d().string());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static MvSearchResult parse(String body) throws Exception {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        JSONObject json = new JSONObject(body);
        if (json.optInt("status") != 1) {
            return null;
        }
        MvSearchResult result = new MvSearchResult();
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return result;
        }
        result.setTotal(data.optInt("total"));
        JSONArray info = data.optJSONArray("info");
        if (info != null) {
            for (int i = 0; i < info.length(); i++) {
                JSONObject item = info.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                MV mv = new MV("");
                mv.setMvId(item.optLong("mv_id"));
                // The MV's hash is kept in the singer-name field, as elsewhere on the MV page.
                mv.setSingerName(item.optString("mv_hash"));
                mv.setMvName(item.optString("mv_name"));
                mv.setSinger(item.optString("singer"));
                result.getList().add(mv);
            }
        }
        return result;
    }
}
