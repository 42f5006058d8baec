/*
 * Builds Retrofit services for the player's font endpoints and returns their replies as RxJava
 * Observables for callers to subscribe to. The two-argument fetchFonts builds a plain Retrofit
 * client on the FONT_LIST_URL address, and Gson parses the body straight into FontListResult. The
 * other two calls go through createPageService, which reads its base address from a config key and
 * yields replies wrapped in c.s. Every request starts from the same client identity parameters.
 * The paged list and download-link calls end with signDefault before getParams; the two-argument
 * fetchFonts does not. A fresh service is built on every call, and nothing is cached.
 */
package com.zaltatro.android.app.player.font;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.domain.menu.font.api.FontDownloadUrlResult;
import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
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
        /**
         * The path "." resolves to the base URL itself, so the request goes to the configured
         * address with only the query appended; Retrofit requires that base URL to end in a slash.
         */
        @GET(".")
        Observable<FontListResult> getFonts(@QueryMap Map<String, String> params);
    }

    /**
     * Through RxJavaCallAdapterFactory, a non-2xx HTTP status or a Gson parse failure arrives as
     * onError, and a good body arrives as one onNext with a FontListResult.
     */
    public static Observable<FontListResult> fetchFonts(int authorId, int fontId) {
        // Read on every call, so a changed config value applies to the next request. A null or
        // malformed value makes baseUrl throw at once, before any Observable is returned.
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

    /** The address of a font's download link (the font list's address comes from FONT_LIST_URL). */
    private static final ConfigKey FONT_DOWNLOAD_URL = new ConfigKey("font_download_url");

    /** The player's font page: its pages of fonts, and a font's download link. */
    public interface FontPageService {
        @retrofit2.http.GET
        rx.Observable<c.s<FontRequestResult>> getFonts(@retrofit2.http.QueryMap Map<String, String> params);

        @retrofit2.http.GET
        rx.Observable<c.s<FontDownloadUrlResult>> getDownloadUrl(@retrofit2.http.QueryMap Map<String, String> params);
    }

    /**
     * The base address is read from urlKey through NetworkUtils.getKeyValuesOrDefault, and Gson
     * parses the bodies. name is "FONT_LIST" or "FONT_DOWNLOAD" at the two call sites. A new
     * service is built each time.
     */
    private static FontPageService createPageService(ConfigKey urlKey, String name) {
        return new c.t.a_2()
                .b(name)
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(urlKey, "http://font.service.example/v1/fonts"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b().a(FontPageService.class);
    }

    /**
     * Callers add their own fields to these and only then call signDefault and getParams, so
     * signDefault runs after every field is in place.
     */
    private static ApiParams baseParams() {
        return ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid());
    }

    /** One page (from 1) of pageSize fonts of the type (1 the lyric fonts), with the server's answer. */
    public static rx.Observable<c.s<FontRequestResult>> fetchFonts(int type, int page, int pageSize) {
        // Example: fetchFonts(1, 2, 20) sends type=1, page=2 and pagesize=20 beside the base
        // parameters to the FONT_LIST_URL address.
        return createPageService(AppConstants.FONT_LIST_URL, "FONT_LIST")
                .getFonts(baseParams()
                        .putParamObject("type", type)
                        .putParamObject("page", page)
                        .putParamObject("pagesize", pageSize)
                        .signDefault().getParams());
    }

    /**
     * The download link of the font for the user; force asks for it even where the font was
     * fetched before.
     */
    public static rx.Observable<c.s<FontDownloadUrlResult>> fetchDownloadUrl(int fontId, long userId, boolean force) {
        // force is sent as 1 or 0, so true gives force=1. putUid and putToken add fields under the
        // names userid and token, beside the explicit user_id. The address comes from the
        // font_download_url key, not from the list address.
        return createPageService(FONT_DOWNLOAD_URL, "FONT_DOWNLOAD")
                .getDownloadUrl(baseParams()
                        .putUid("userid")
                        .putToken(new String[]{"token"})
                        .putParamObject("font_id", fontId)
                        .putParamObject("user_id", userId)
                        .putParamObject("force", force ? 1 : 0)
                        .signDefault().getParams());
    }
}
