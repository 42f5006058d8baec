/*
 * Fetches soclip data for one song. It builds a client for a fixed base URL with a Gson converter,
 * then gathers the song id, hash, app version, platform and a fixed source in a SoclipParamSigner.
 * It signs those values, adds the signature as one more parameter, and sends the whole map as
 * query parameters of a GET request, returned as an rx Observable.
 */
package com.zaltatro.android.app.player.domain.soclip;

import c.a.a.i;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.TreeMap;

public class SoclipProtocol {

    private static final String BASE_URL = "https://api.example/mfx-shortvideo/kadian/soclip";


    public interface SoclipApi {
        @retrofit2.http.GET
        rx.Observable<SoclipEntity> getSoclipData(@QueryMap TreeMap<String, Object> argsMap);
    }

    public rx.Observable<SoclipEntity> getSoclipSyncData(String mixSongId, String hash) {
        SoclipApi api = new t.a_2()
                .b("kgsoclip")
                .a(i.a())
                .a(new String[]{BASE_URL})
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(SoclipApi.class);

        // The TreeMap inside the signer keeps parameters sorted by key for both signing and the
        // query map.
        SoclipParamSigner params = new SoclipParamSigner();
        params.putParam("mixsongid", mixSongId);
        params.putParam("hash", hash);
        params.putParam("version", DisplayUtils.getVersionName(KGCommonApplication.getContext()));
        params.putParam("platform", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        params.putParam("source", "kgphoto");

        // The signature is taken before sign is added, so it covers only the five parameters
        // above. Adding sign first would fold it into its own hash.
        String sign = params.sign(params.getParams());
        params.putParam("sign", sign);

        // Only builds and logs the parameter summary when debug logging is on.
        if (DebugLog.enabled) {
            String debugStr = "getSoclipSyncData: mixsongid=" + mixSongId
                    + " hash=" + hash
                    + " version=" + DisplayUtils.getVersionName(KGCommonApplication.getContext())
                    + " platform=" + DisplayUtils.getPlatform(KGCommonApplication.getContext())
                    + " sign=" + sign
                    + " source=kgphoto";
            DebugLog.debug("KgSoclipProtocol", debugStr);
        }

        // Passes the signer's own map, which now holds the five signed values plus sign.
        return api.getSoclipData(params.getParams());
    }
}
