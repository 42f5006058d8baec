package com.zaltatro.android.app.player.font;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * 字体列表获取
 */

public class FontApi {

    public interface FontService {
        @GET
        Observable<FontListResult> getFonts(@QueryMap Map<String, String> params);
    }

    /**
     * Builds a new Retrofit client on every call, with the base URL read from config. authorId is
     * sent as author_ids and fontId as font_id, next to appid, clientver, clienttime, mid, uuid
     * and dfid.
     */
    public static Observable<FontListResult> fetchFonts(int authorId, int fontId) {
        String serverUrl = ConfigManager.getInstance().getString(AppConstants.FONT_LIST_URL);
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FontService.class)
                .getFonts(ApiParams.create()
                        .putAppId(new String[]{"appid"})
                        .putVersion(new String[]{"clientver"})
                        .putClientTime("clienttime")
                        .putMid("mid")
                        .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                        .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                        .putParamObject("author_ids", authorId)
                        .putParamObject("font_id", fontId)
                        .setBody((String) null).getParams());
    }
}
