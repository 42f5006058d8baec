/*
 * Builds a signed GET request for a page of albums and returns the parsed AlbumReturn.
 * buildAlbumCall configures the client with a Gson converter and the album list URLs, then fills
 * the query with device, paging and randomisation values, adds the user's id and account name when
 * a valid user exists, and signs last. fetchAlbum calls a() on that call and d() on its non-null
 * result, turning any failure into null.
 */
package com.zaltatro.android.app.tabting.recommend.protocol;

import c.a.a.i;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.tabting.recommend.entity.AlbumReturn;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

public class AlbumProtocol {


    public static c.b_2<AlbumReturn> buildAlbumCall(long page, long seed, int is_random_all) {
        c.t retrofit = new c.t.a_2()
                .b("AlbumTabProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getUrls(
                        AppConstants.ALBUM_LIST_URL, "https://zhuanjidata.music-service.example/v3/album_list/get"))
                .a().b();

        AlbumApi service = retrofit.a(AlbumApi.class);
        ApiParams params = ApiParams.create()
                .withAppId(new String[]{"appid"}).withClientVer(new String[]{"clientver"}).midKey("mid")
                .putUuid("uuid").dfidKey("dfid").clientTimeKey("clienttime")
                .putParamObject("page", page)
                .putParamObject("random_seed", seed)
                .putParamObject("is_random_all", is_random_all);
        // The user fields are put before the signature is computed, so the signature covers them.
        if (UserPrefs.hasValidUser()) {
            params.putParamObject("kugouid", UserPrefs.getValidUserId())
                    .putParam("clienttoken", UserPrefs.getLoginAccountName());
        }
        // The signature is computed with the configured key and an empty suffix over every
        // parameter put so far; anything added after this line would not be covered.
        String key = ConfigManager.getInstance().getString(AppConstants.ALBUM_LIST_SIGN_KEY);
        params.putParam("signature", NetworkUtils.signUrlWithSuffix(key, params.getParams(), ""));
        return service.getAlbumList(params.getParams());
    }

    /**
     * Returns null when the response is null or when building or calling throws; the exception is
     * only printed.
     */
    public static AlbumReturn fetchAlbum(long page, long seed, int is_random_all) {
        AlbumReturn result = null;
        try {
            c.s<AlbumReturn> response = buildAlbumCall(page, seed, is_random_all).a();
            if (response != null) {
                result = response.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private interface AlbumApi {
        @retrofit2.http.GET
        c.b_2<AlbumReturn> getAlbumList(@QueryMap Map<String, String> params);

    }
}
