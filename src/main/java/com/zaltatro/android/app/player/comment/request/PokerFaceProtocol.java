/*
 * Requests the poker-face emoji set as an EmojiPokerFaceResult. It computes an MD5 key from a
 * request entity's appid, a configured sign value, clientver, clienttime and mid, then POSTs that
 * key together with the standard client parameters as the request body.
 */
package com.zaltatro.android.app.player.comment.request;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.entity.EmojiPokerFaceResult;
import com.zaltatro.android.common.entity.CommonRequestEntity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.Md5Utils;

import java.util.Map;

/**
 * 获取扑克脸表情
 */

public class PokerFaceProtocol {

    public rx.Observable<EmojiPokerFaceResult> fetchPokerFace() {
        PokerFaceApi api = new c.t.a_2().b("pokerface")
                .a(c.a.a.i.a())
                .a(ConfigManager.getInstance().getConfigUrls(AppConstants.POKER_FACE_URL))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a().b()
                .a(PokerFaceApi.class);

        // The key's inputs come from this CommonRequestEntity, separately from the values
        // ApiParams puts below.
        CommonRequestEntity requestEntity = new CommonRequestEntity();
        // The parts are joined in a fixed order with no separator; appid 1, sign value S,
        // clientver 2, clienttime 3 and mid M give "1S23M" before hashing.
        String key = String.valueOf(requestEntity.appid)
                + ConfigManager.getInstance().getConfigValue(AppConstants.SIGN_KEY)
                + String.valueOf(requestEntity.clientver)
                + String.valueOf(requestEntity.clienttime)
                + requestEntity.mid;
        Md5Utils md5Utils = new Md5Utils();
        String md5Key = md5Utils.getMd5(key);
        // Unlike the other requests in this package, no sign method is called on these parameters;
        // the MD5 key goes out as the key parameter instead.
        return api.requestPokerFace(ApiParams.create().putAppId(new String[]{"appid"})
                        .putVersion(new String[]{"clientver"})
                        .putClientTime("clienttime")
                        .putMid("mid")
                        .putParam("key", md5Key)
                        .putUid("kugouid")
                        .putToken(new String[]{"clienttoken"})
                        .putParam("ver", "2.01")
                        .getParams());
    }

    public interface PokerFaceApi {

        /**
         * The parameter map is sent as the body, serialized by the Gson converter given to the
         * builder.
         */
        @retrofit2.http.POST
        rx.Observable<EmojiPokerFaceResult> requestPokerFace(@retrofit2.http.Body Map<String, String> params);

    }
}
