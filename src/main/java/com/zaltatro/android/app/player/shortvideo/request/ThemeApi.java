/*
 * Fetches one page of short-video themes for a song with a GET request and returns the parsed
 * SvThemeEntity as an rx Observable.
 */
package com.zaltatro.android.app.player.shortvideo.request;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.shortvideo.entity.SvThemeEntity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;

import java.util.Map;

public class ThemeApi {
    public rx.Observable<SvThemeEntity> fetchThemes(int mixId, long themeId, int page) {
        // The address comes from ConfigManager by key alone, with no fallback address as the other
        // request classes pass. mixId, themeId and page are all sent as decimal strings, and no
        // sign step is applied as it is in GatherPlayApi.
        return new t.a_2()
                .b("playshortVideo")
                .a(ConfigManager.getInstance().getConfigUrl(AppConstants.SV_THEME_URL))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a()
                .b()
                .a(ThemeService.class)
                .fetchThemes(ApiParams.create()
                        .putAppId(new String[]{"appid"})
                        .putClientVer(new String[]{"clientver"})
                        .putUid("userid")
                        .putToken(new String[]{"token"})
                        .putMid("mid")
                        .putParam("mixsongid", String.valueOf(mixId))
                        .putParam("theme_id", String.valueOf(themeId))
                        .putParam("page", String.valueOf(page))
                        .getParams());
    }

    /**
     * Parameters go only in the query string, since this GET declares no body.
     */
    interface ThemeService {
        @GET
        rx.Observable<SvThemeEntity> fetchThemes(@QueryMap Map<String, String> params);
    }
}
