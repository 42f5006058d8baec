package com.zaltatro.framework.netmusic.protocol.request;

import android.text.TextUtils;

import c.Call;
import c.Response;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.converter.gson.GsonConverterFactory;

import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.netmusic.entity.TagGroup;

import java.util.List;
import java.util.Map;

/**
 * Fetches the keyword suggestions shown while typing on the search screen, the same way
 * SearchProgramHintDataModel fetches the radio hints. The address comes from the config key
 * search_suggest_url.
 */
public class SearchSuggestProtocol {
    private static final ConfigKey SEARCH_SUGGEST_URL = new ConfigKey("search_suggest_url");

    /**
     * Blocks until the server answers. Returns null for an empty keyword, a failed call or a
     * reply without a list; otherwise a group titled with the keyword asked for.
     */
    public TagGroup request(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        SuggestApi api = new Retrofit.Builder().b("SEARCH_SUGGEST").a(GsonConverterFactory.create())
                .a(NetworkUtils.resolveUrl(SEARCH_SUGGEST_URL, "http://searchtip.example/v1/searchTip"))
                .a().b().a(SuggestApi.class);
        Map<String, String> query = ApiParams.create().putAppId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"}).putParam("keyword", keyword).getParams();
        try {
            Response<SuggestResult> response = api.requestSuggestions(query).execute();
            SuggestResult result = response == null ? null : response.body();
            if (result == null || result.status != 1 || result.data == null) {
                return null;
            }
            String[] tags = new String[result.data.size()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = result.data.get(i).keyword;
            }
            return new TagGroup(keyword, tags);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Gson fills these fields by name from the reply's JSON keys. */
    public static class SuggestResult implements INotObfuscateEntity {
        int status;
        List<SuggestItem> data;
    }

    public static class SuggestItem implements INotObfuscateEntity {
        String keyword;
    }

    public interface SuggestApi {
        @GET
        Call<SuggestResult> requestSuggestions(@QueryMap Map<String, String> query);
    }
}
