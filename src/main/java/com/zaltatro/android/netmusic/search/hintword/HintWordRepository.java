/*
 * Creates a fresh HintWordApi on every request, with a Gson converter and a base URL read from
 * configuration, and fills the query parameters from user preferences. requestHintWords posts a
 * small JSON body and returns the parsed result. The two fetch methods return Observables for hot
 * recommendations and for search tips. loadCachedHotRecommend serves the memory-cached
 * recommendation as an Observable without going to the network.
 */
package com.zaltatro.android.netmusic.search.hintword;

import android.text.TextUtils;

import c.a.a.i;
import c.t;

import com.google.gson.JsonArray;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.audiobook.entity.SearchHintEntity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

import java.io.IOException;
import java.util.Map;

public class HintWordRepository {

    /**
     * Returns the parsed result, or null when the call throws IOException. The same JSON body goes
     * to ApiParams through putBodyWriter and is also sent as the request body.
     */
    public static HintWordResult requestHintWords(JsonArray jsonArr) {
        t retrofit = new t.a_2().b("HintWord")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(ConfigManager.getInstance().getKeyValues(AppConstants.HINT_WORD_URL))
                .a()
                .b();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("platform", "android");
            jsonObj.put("ztc_enable", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObj.toString());
        Map<String,String> params = ApiParams.create()
                .putParam("kugouid",String.valueOf(UserPrefs.getValidUserId()))
                .putParam("area_code",UserPrefs.getKey80Value())
                .putBodyWriter(body)
                .getParams();
        c.b_2<HintWordResult> call =
                retrofit.a(HintWordApi.class).postHintWords(params,body);
        try {
            return call.a().d();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every fetch starts from this builder: the common parameters without a UUID.
     */
    public static ApiParams createParamsBuilder() {
        return ApiParams.create().putCommonParamsNoUuid();
    }

    /**
     * userid is added only when the user id is positive, and token only when the account name is
     * non-empty. size asks for 15 words, and signCurrent() runs only after all the other
     * parameters are in place.
     */
    public static Observable<ProgramHotRecommend> fetchHotRecommend() {
        HintWordApi api = new t.a_2().b("HintWord")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.SEARCH_RECOMMEND_WORD_URL, "https://longaudio.example/v1/search_recommend_word"))
                .a()
                .b().a(HintWordApi.class);

        ApiParams params = createParamsBuilder();
        if (UserPrefs.getValidUserId() > 0) {
            params.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            params.putParam("token", UserPrefs.getLoginAccountName());
        }
        return api.getHotRecommend(params.putParamObject("size", 15).signCurrent().getParams());
    }

    /**
     * Uses the same parameter rules as fetchHotRecommend, but with size 20.
     */
    public static Observable<SearchHintEntity> fetchSearchTips() {
        HintWordApi api = new t.a_2().b("HintWord")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.SEARCH_RECOMMEND_TIPS_URL, "https://longaudio.example/v1/search_recommend_tips"))
                .a()
                .b().a(HintWordApi.class);

        ApiParams params = createParamsBuilder();
        if (UserPrefs.getValidUserId() > 0) {
            params.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            params.putParam("token", UserPrefs.getLoginAccountName());
        }
        return api.getSearchTips(params.putParamObject("size", 20).signCurrent().getParams());
    }

    /**
     * Reads the cache again on each subscription. A valid entry is marked with setCache(true) and
     * emitted. A missing entry, an empty list or one more than an hour old completes with no item.
     */
    public static Observable<ProgramHotRecommend> loadCachedHotRecommend() {
        return Observable.create(new Observable.OnSubscribe<ProgramHotRecommend>() {
            @Override
            public void call(Subscriber<? super ProgramHotRecommend> subscriber) {
                HintWordCacheStore cacheStore = new HintWordCacheStore();
                ProgramHotRecommend cachedRecommend = cacheStore.readCachedRecommend();
                if (cacheStore.isRecommendValid(cachedRecommend)) {
                    cachedRecommend.setCache(true);
                    subscriber.onNext(cachedRecommend);
                } else {
                    subscriber.onCompleted();
                }
            }
        });
    }
}
