/*
 * Fetches a mini-program QR code result for a shared song as an Observable. requestQrCode builds a
 * QrCodeApi for the configured endpoint and gathers fixed scene values, the album audio id and
 * common client fields. It then adds an MD5 key over several of those fields. When present, the
 * chuan line and first video ids are appended after being cut to their last four characters.
 */
package com.zaltatro.android.share.ccvideo.protocol;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.CommonRequestEntity;
import com.zaltatro.android.sharelyric.entity.MiniProQRCodeResult;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.Md5Utils;

import java.util.Map;

import rx.Observable;

public class MiniProQRCodeRequest {

    private String albumAudioId;
    private String chuanLineId;
    private String firstVideoId;

    public MiniProQRCodeRequest(String albumAudioId, String chuanLineId, String firstVideoId) {
        this.albumAudioId = albumAudioId;
        this.chuanLineId = chuanLineId;
        this.firstVideoId = firstVideoId;
    }

    private String lastFourChars(String input) {
        if (!TextUtils.isEmpty(input)) {
            // Example: "1234567" gives "4567"; "ab" stays "ab" because the start index is clamped
            // to 0; null or empty gives "".
            return input.substring(Math.max(0, input.length() - 4), input.length());
        } else {
            return "";
        }
    }

    public Observable<MiniProQRCodeResult> requestQrCode() {
        // The chained builder returns the QrCodeApi used below, and its endpoint comes from
        // NetworkUtils.getUrls given the config key and a default.
        QrCodeApi api = (new t.a_2())
                .b("MiniProQRCode")
                .a(i.a())
                .a(NetworkUtils.getUrls(AppConstants.MINI_PRO_QRCODE_URL,
                        "http://share.example/r/miniplayer/wxqrcode/unlimited"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create()).a().b()
                .a(QrCodeApi.class);
        CommonRequestEntity commonRequestEntity = new CommonRequestEntity();
        // Signature source: appid + app key + clientver + clienttime + mid
        String key = commonRequestEntity.appid + ConfigManager.getInstance().getString(AppConstants.APP_KEY) + commonRequestEntity.clientver + commonRequestEntity.clienttime +
                commonRequestEntity.mid;
        // kgscene and chuan_line are the same for every request, while the with* calls name the
        // keys under which the shared client fields are added.
        ApiParams apiParams = ApiParams.create().put("kgscene", "sharebychuanchuan").put("chuan_line","1026").put("album_audio_id", albumAudioId).withAppId
                (new String[]{"appid"}).withClientVer(new String[]{"clientver"}).withClientTime("clienttime").withMid("mid").put("key", new Md5Utils().getMd5(key)).withUserId("kugouid").withToken(new String[]{"clienttoken"});
        // Both ids are optional: empty values are left out, and present ones are shortened by
        // lastFourChars.
        if (!TextUtils.isEmpty(chuanLineId)) {
            apiParams.put("chuanLine", lastFourChars(chuanLineId));
        }
        if (!TextUtils.isEmpty(firstVideoId)) {
            apiParams.put("firstVideoId",lastFourChars(firstVideoId));
        }

        return api.fetchQrCode(apiParams.build());
    }

    public interface QrCodeApi {
        @GET
        Observable<MiniProQRCodeResult> fetchQrCode(@QueryMap Map<String, String> params);
    }
}
