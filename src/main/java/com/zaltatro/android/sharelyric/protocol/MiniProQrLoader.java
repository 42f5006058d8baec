package com.zaltatro.android.sharelyric.protocol;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.CommonRequestEntity;
import com.zaltatro.android.sharelyric.entity.MiniProQRCodeResult;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.Md5Utils;

import java.util.Map;

import rx.Observable;

/**
 * Asks the mini-program QR service for the code that opens one song, named by its album audio
 * id, for a lyric share card. The answer's picbin is the image as Base64 text.
 */
public class MiniProQrLoader {

    private final String albumAudioId;

    public MiniProQrLoader(String albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    /** The request is built afresh on each call and runs when subscribed to. */
    public Observable<MiniProQRCodeResult> load() {
        QrApi api = new c.t.a_2()
                .b("MiniProQrLoader")
                .a(c.a.a.i.a())
                .a(NetworkUtils.getUrls(AppConstants.MINI_PRO_QRCODE_URL,
                        "http://share.example/r/miniplayer/wxqrcode/unlimited"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create()).a().b()
                .a(QrApi.class);
        CommonRequestEntity entity = new CommonRequestEntity();
        // Signed in this order: appid, app key, clientver, clienttime, mid.
        String key = entity.appid + ConfigManager.getInstance().getString(AppConstants.APP_KEY)
                + entity.clientver + entity.clienttime + entity.mid;
        ApiParams params = ApiParams.create()
                .put("kgscene", "sharebylyric")
                .put("album_audio_id", albumAudioId)
                .withAppId("appid")
                .withClientVer("clientver")
                .withClientTime("clienttime")
                .withMid("mid")
                .put("key", new Md5Utils().getMd5(key))
                .withUserId("kugouid")
                .withToken("clienttoken");
        return api.fetchQrCode(params.build());
    }

    public interface QrApi {
        @retrofit2.http.GET
        Observable<MiniProQRCodeResult> fetchQrCode(@retrofit2.http.QueryMap Map<String, String> params);
    }
}
