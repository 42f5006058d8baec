/*
 * Fetches a player's two wallet balances, as KDouEntity and KCoinEntity, from fixed KTV service
 * URLs. Both fetch methods build a new client and post the same form built by buildWalletParams.
 * That form gathers app, user and device fields, stamps them with an offset-adjusted time and adds
 * a signature computed over them. The returned Observables carry no schedulers, so callers pick
 * the threads.
 */
package com.zaltatro.android.app.minigame.api;

import android.content.Context;

import c.a.a.i;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.ktv.android.protocol.common.KtvServerTime;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.SignUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import net.wequick.small.g_2;
import net.wequick.small.h;

import rx.Observable;

public class WalletApi {

    public static Observable<KDouEntity> fetchKdou(String pid) {

        t retrofit = new t.a_2()
                .b("miniapp")
                .a(new String[]{"https://acsing.musicapp.example/sing7/rank/json/v2/withdraw/get_user_kdou"})
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();

        return retrofit.a(WalletService.class)
                .postKdou(buildWalletParams(pid));
    }

    public static Observable<KCoinEntity> fetchKcoin(String pid) {
        t retrofit = new t.a_2()
                .b("miniapp")
                .a(new String[]{"https://acsing.musicapp.example/sing7/json/v2/find_player_money"})
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();

        return retrofit.a(WalletService.class)
                .postKcoin(buildWalletParams(pid));
    }

    /**
     * Builds the signed form for both wallet calls. The pid argument is sent as playerId, while
     * the key pid holds CommonUtil.getCurrentUserId().
     */
    public static Map<String, Object> buildWalletParams(String pid) {
        Context context = KGCommonApplication.getContext();
        int appId = ConfigManager.getInstance().getIntConfig(ConfigKeys.KTV_APP_ID);
        String token = UserPrefs.getToken();
        String device = PreferenceManager2.getInstance().getDeviceId();

        // ConcurrentSkipListMap keeps keys in ascending order, so SignUtils.sign receives them
        // sorted. It also rejects null values, so a null token or device id makes put throw
        // NullPointerException.
        Map<String, Object> params = new ConcurrentSkipListMap<>();
        params.put("appid", appId);
        params.put("token", token);
        params.put("pid", CommonUtil.getCurrentUserId());
        params.put("version", String.valueOf(DisplayUtil.getVersionCode(context)));
        params.put("platform", 1);
        params.put("device", device);
        // Local time is shifted by KtvServerTime.timeOffset; for example, a local 1000 with an
        // offset of 250 gives 1250.
        params.put("times", System.currentTimeMillis() + KtvServerTime.timeOffset);
        params.put("channel", DisplayUtils.getChannel(context));
        // device2 is the MD5 of the device info string encoded as UTF-8.
        params.put("device2", new Md5Utils().encode(DisplayUtil.getDeviceInfo(context), "utf-8"));
        params.put("pluginVersion", h.b(g_2.ANDROIDKTV));
        params.put("mid", DisplayUtils.getMid(context));
        params.put("usemkv", 1);
        params.put("playerId", pid);

        // The signature is computed before sign is added, so it covers every other field but not
        // itself; any new field must be put before this line to be signed.
        String temp = SignUtils.sign(params);
        params.put("sign", temp);

        return params;
    }

    interface WalletService {
        /**
         * Fields are sent form-encoded, with each map value converted to text.
         */
        @retrofit2.http.FormUrlEncoded
        @POST
        Observable<KDouEntity> postKdou(@retrofit2.http.FieldMap Map<String, Object> params);

        @retrofit2.http.FormUrlEncoded
        @POST
        Observable<KCoinEntity> postKcoin(@retrofit2.http.FieldMap Map<String, Object> params);
    }
}
