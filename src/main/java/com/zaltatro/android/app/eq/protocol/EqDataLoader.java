package com.zaltatro.android.app.eq.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.eq.entity.EqResult;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the sound effect service for the effects a user shared, a page at a time (type says which
 * of the user's lists), and reads its answer {"status":1,"data":{"total":n,"list":[effect...]}}
 * into an EqResult. The request runs on the calling thread.
 */
public class EqDataLoader {
    /** The config key of the service's address; a setting points it elsewhere. */
    public static final ConfigKey USER_EQ_LIST_URL = new ConfigKey("eq.user_effect_list_url");
    private static final String DEFAULT_URL = "http://soundeffect.service.example/v1/user_effects";

    private final OkHttpClient client = new OkHttpClient();

    /** Page page (from 1, pageSize items) of the user's type list; status 0 when it did not arrive. */
    public EqResult load(int type, int page, int pageSize, long userId) {
        EqResult result = new EqResult();
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigUrl(USER_EQ_LIST_URL, DEFAULT_URL));
        if (base == null) {
            return result;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("type", String.valueOf(type))
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("pagesize", String.valueOf(pageSize))
                .addQueryParameter("userid", String.valueOf(userId))
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                parseResult(result, response.body().string());
            }
        } catch (IOException e) {
            DebugLog.e(e);
        }
        return result;
    }

    /** The banner list of a type (the effect panel's cover is type 2000): its first item, as load answers it. */
    public EqResult loadItemInfo(int type) {
        return load(type, 1, 1, 0);
    }

    /** As load: the list that the user's page shows first. */
    public EqResult loadEqList(int type, int page, int pageSize, long userId) {
        return load(type, page, pageSize, userId);
    }

    /** Fills the result from an answer's JSON (a fresh one or a cached one); bad JSON leaves it empty. */
    public void parseResult(EqResult result, String json) {
        if (result == null || TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            result.setStatus(root.optInt("status"));
            JSONObject data = root.optJSONObject("data");
            List<ViperItem> items = new ArrayList<ViperItem>();
            if (data != null) {
                result.setTotal(data.optInt("total"));
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject entry = list.optJSONObject(i);
                    if (entry == null) {
                        continue;
                    }
                    ViperItem item = new ViperItem();
                    item.setId(entry.optInt("id"));
                    item.setItemId(entry.optInt("id"));
                    item.setEqId(entry.optInt("eq_id", entry.optInt("id")));
                    item.setName(entry.optString("name"));
                    item.setTitle(entry.optString("title", entry.optString("name")));
                    item.setImageUrl(entry.optString("img"));
                    item.setCoverUrl(entry.optString("cover", entry.optString("img")));
                    item.setWebUrl(entry.optString("url"));
                    item.setType(entry.optInt("type"));
                    item.setState(2);
                    items.add(item);
                }
            }
            result.setItems(items);
            result.setJson(json);
        } catch (JSONException e) {
            DebugLog.e(e);
        }
    }
}
