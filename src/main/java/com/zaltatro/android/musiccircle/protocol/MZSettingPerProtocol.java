/*
 * Builds GET requests to two feed endpoints, one fetching popup state (a display flag and a bg_img
 * string) and one sending a popup action, and returns each as an RxJava Observable of a
 * Gson-mapped result. Both methods create their API object afresh on every call. They then gather
 * the app id and secret from ConfigManager, the version code, the time in seconds, a key derived
 * from those four values, a mid string, and the logged-in user id and account name. The action
 * request adds one more parameter.
 */
package com.zaltatro.android.musiccircle.protocol;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class MZSettingPerProtocol {

    public Observable<PopupStateResult> getPopupState() {
        FeedStateApi mzApi = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create()).a(new String[]{"http://feedservice.example/v4/user/feeds/toast"})
                .a(i.a()).b("mz").a().b().a(FeedStateApi.class);
        String appId = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_ID_KEY);
        String appSecret = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_SECRET_KEY);
        int clientVer = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        // Whole seconds, truncated: 12,345 ms gives 12. The same value feeds the key and the
        // clienttime parameter, so the two always match.
        long clientTime = System.currentTimeMillis() / 1000;
        // The key is Md5Utils.md5 of DisplayUtils.createSign over the four values above; the
        // secret is used only here and is not put in the map.
        String key = Md5Utils.md5(DisplayUtils.createSign(appId, appSecret, clientVer, clientTime));
        String mid = StringUtils.toMid(DisplayUtils.getMid(KGCommonApplication.getContext()));

        // Retrofit's @QueryMap sends each entry as a query parameter and rejects null values, so
        // every value, including the token from UserPrefs, must be non-null.
        Map<String, String> map = new HashMap<>();
        map.put("appid", appId);
        map.put("clientver", "" + clientVer);
        map.put("userid", "" + UserPrefs.getValidUserId());
        map.put("token", UserPrefs.getLoginAccountName());
        map.put("clienttime", "" + clientTime);
        map.put("mid", mid);
        map.put("key", key);
        return mzApi.requestState(map);
    }

    interface FeedStateApi {
        @GET
        Observable<PopupStateResult> requestState(@QueryMap Map<String, String> param);
    }

    public Observable<PopupActionResult> allowPopupAction(String action) {
        FeedAllowApi mzApi = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create()).a(new String[]{"http://feedservice.example/v4/user/feeds/allow"})
                .a(i.a()).b("mz").a().b().a(FeedAllowApi.class);
        String appId = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_ID_KEY);
        String appSecret = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_SECRET_KEY);
        int clientVer = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        long clientTime = System.currentTimeMillis() / 1000;
        String key = Md5Utils.md5(DisplayUtils.createSign(appId, appSecret, clientVer, clientTime));
        String mid = StringUtils.toMid(DisplayUtils.getMid(KGCommonApplication.getContext()));

        Map<String, String> map = new HashMap<>();
        map.put("appid", appId);
        map.put("clientver", "" + clientVer);
        map.put("userid", "" + UserPrefs.getValidUserId());
        map.put("token", UserPrefs.getLoginAccountName());
        map.put("clienttime", "" + clientTime);
        map.put("mid", mid);
        map.put("key", key);
        // This is the only parameter beyond the shared set; the action string is passed through
        // unchecked.
        map.put("action", action);
        return mzApi.requestAllow(map);
    }

    interface FeedAllowApi {
        @GET
        Observable<PopupActionResult> requestAllow(@QueryMap Map<String, String> param);
    }

    /**
     * Gson leaves data null when the reply has no data object.
     */
    public class PopupStateResult implements PtcBaseEntity {
        public int status;
        public int error_code;
        public Data data;

        public class Data implements PtcBaseEntity {
            public int display;
            public String bg_img;
        }
    }

    public class PopupActionResult implements PtcBaseEntity {
        public int status;
        public int error_code;
    }

}
