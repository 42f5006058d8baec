/*
 * Builds the update-check request. checkUpdate creates an UpdateService, packs the user's tags
 * into a JSON extra and gathers app, device and account values into a signed query map. It returns
 * the Observable for a POST carrying that map, with the extra as the JSON body.
 */
package com.zaltatro.android.update;

import c.a.a.i;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.android.usertag.UserTagProvider;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    /**
     * requestUpdate pairs the query map with a raw request body; the POST annotation names no
     * path.
     */
    interface UpdateService {

        @POST
        rx.Observable<CheckUpdateEntity> requestUpdate(@retrofit2.http.QueryMap Map<String, String> map,
                                                @retrofit2.http.Body RequestBody body);
    }

    public static rx.Observable<CheckUpdateEntity> checkUpdate() {
        // The chain's last call takes UpdateService.class and yields the service used in the
        // return statement; the check URL is passed as a one-element array.
        UpdateService updateService = new t.a_2()
                .b("remix")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(new String[]{"https://update.example/v2/v/ck"})
                .a()
                .b()
                .a(UpdateService.class);

        JSONArray arr = new JSONArray();
        for (String tag :
                UserTagProvider.getUserTags(KGCommonApplication.getContext())) {
            arr.put(tag);
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("user_tags", arr);
        } catch (JSONException e) {
            // If the put fails, extra stays empty, and {} is what gets signed and sent.
            e.printStackTrace();
        }

        if (DebugLog.isDebug) {
            DebugLog.debug("MiracleUpdateResponse", "viptype:" + getVipType());
        }
        int usertype = PreferenceManager2.getInstance()
                .getUserType();

        String operator_info = DisplayUtils.getOperator();

        // Every value goes into the map before signWithExtra, which receives the same extra string
        // that later becomes the body. biztype turns the boolean helper check into 1 or 0, and
        // viptype comes from getVipType below. screen joins the two entries of getScreenSize with
        // an x, e.g. {1080, 1920} gives 1080x1920. int_time divides the stored install date by
        // 1000, e.g. 5000 gives 5.
        Map<String, String> param = ApiParams
                .create()
                .putParamObject("type", 2)
                .put("plat", "1191")
                .putParamObject("version", DisplayUtils
                        .getVersionCode(KGCommonApplication.getContext()))
                .put("channel", DisplayUtils
                        .getChannel(KGCommonApplication.getContext()))
                .put("imei", StringUtils
                        .encode(DisplayUtils
                                .getImei(KGCommonApplication.getContext())))
                .put("model", DisplayUtils.normalize(DisplayUtils.getDeviceModel()))
                .put("screen", DisplayUtils
                        .getScreenSize(KGCommonApplication.getContext())[0]
                        + "x"
                        + DisplayUtils
                        .getScreenSize(KGCommonApplication.getContext())[1])
                .put("osver", DisplayUtils.getOsVersion())
                .put("operator", operator_info)
                .putParamObject("biztype", UnicomFlowHelper.isUnicom() ? 1 : 0)
                .putParamObject("viptype", getVipType())
                .putParamObject("apilevel", DisplayUtils.getApiLevel())
                .putParamObject("usertype", usertype)
                .putParamObject("uid", PreferenceManager2.getInstance().getUid())
                .put("gitversion", DeviceInfoUtils.getGitVersion())
                .put("ori_gitversion", DeviceInfoUtils.getVersionName())
                .putParamObject("int_time", SettingPreferences.getInstance().getInstallDate() / 1000L)
                .signWithExtra(extra.toString())
                .getParams();
        return updateService.requestUpdate(param, RequestBody.create(MediaType.parse("application/json"), extra.toString()));
    }


    /**
     * Maps the user's VIP type to the value sent as "viptype".
     */
    private static int getVipType() {
        int vipType = UserPrefs.getVipType();
        // E.g. 0 gives 1, any of 1 to 4 gives 2, and 5 or a negative type gives 0.
        switch (vipType) {
            case 0:
                return 1;
            case 1:
            case 2:
            case 3:
            case 4:
                return 2;
            default:
                return 0;
        }
    }
}
