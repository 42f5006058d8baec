/*
 * Builds the shared parts of every ad request and parses the ad response. The shared parts are a
 * base JSON body of device and user fields, and a query map of device ids signed over both itself
 * and that body. A caller builds the body with buildBaseObject, adds its own fields, and then
 * passes the same finished object to buildParams, because the signature covers the body's text.
 * The response converter turns a raw body into a status plus an AdTimelineList.
 */
package com.zaltatro.android.ads.api;

import android.content.Context;

import c.f_2;
import c.t;

import com.zaltatro.android.ads.api.comment.AdTimelineList;
import com.zaltatro.android.ads.net.response.CommonAdResponse;
import com.zaltatro.android.ads.feev4.AdSignatureUtil;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.session.UserLabelManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.RequestParams;
import com.zaltatro.common.youngmode.YoungModeManager;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBaseService {


    /**
     * The signature source is buildSignSource over the six params, followed by the exact text of
     * the JSON body. A null body counts as empty text, and any change to the body after this call
     * leaves the sent body different from the signed one.
     */
    public static Map<String, Object> buildParams(Context context, JSONObject jsonObject) {
        Map<String, Object> mapRequest = new HashMap<>();
        mapRequest.put("dfid", PreferenceManager2.getInstance().getAdDfid());
        mapRequest.put("appid", DisplayUtils.getAppId());
        mapRequest.put("mid", DisplayUtils.getMid(context));
        mapRequest.put("uuid", PreferenceManager2.getInstance().getUuid());
        mapRequest.put("clientver", UserAccountUtils.getClientVersion(context));
        // Seconds rather than milliseconds: a clock reading of 12345678 ms becomes 12345.
        mapRequest.put("clienttime", System.currentTimeMillis() / 1000);

        //sign stuff
        String sign = AdSignatureUtil.buildSignSource(mapRequest);
        String requestBody = jsonObject == null ? "" : jsonObject.toString();
        sign += requestBody;
        sign = AdSignatureUtil.sign(sign);

        // Added only after signing, so the signature is not part of its own source.
        mapRequest.put("signature", sign);
        return mapRequest;
    }


    /**
     *  基础信息
     */
    protected JSONObject buildBaseObject(Context context) {
        // A JSONException stops filling at the failing key and returns whatever was put before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("plat", 0);
            jsonObject.put("channel", DisplayUtils.getChannel(context));
            jsonObject.put("operator", DisplayUtils.getOperator());
            jsonObject.put("networktype", DisplayUtils.getNetworkType(context));
            jsonObject.put("userid", UserPrefs.getValidUserId());
            jsonObject.put("vip_type", UserPrefs.getVipType());
            jsonObject.put("m_type", UserPrefs.getMusicVipType());
            jsonObject.put("tags", UserLabelManager.getInstance().getUserLabelEncoded());
            RequestParams.putDeviceInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean isYoungMode() {
        return YoungModeManager.hasPasswordSet();
    }


    // 列表转为JSONArray
    protected JSONArray toJsonArray(List<Integer> showedAdIds) {
        // A null list gives an empty array rather than null, so callers can put the result without
        // a null check.
        JSONArray arrays = new JSONArray();
        if (showedAdIds != null) {
            for (Integer id : showedAdIds) {
                arrays.put(id);
            }
        }
        return arrays;
    }


    //负责api调用方辅助性能监测信息初始化
    public static ApmRecord buildApmRecord(String compring, int serviceInput) {
        // Every record built here gets category E2; only the component and the service input vary.
        ApmRecord apmRecord = new ApmRecord();
        apmRecord.setCategory("E2");
        apmRecord.setComponent(compring);
        apmRecord.setServiceInput(serviceInput);
        return apmRecord;
    }


    /**
     * Status is read with optInt, so a missing status becomes 0, and data is parsed only when
     * isSuccess accepts that status. Malformed JSON is logged and yields a response with the
     * default status and no data instead of a JSONException.
     */
    public static class AdResponseConverter implements f_2<ResponseBody, CommonAdResponse<AdTimelineList>> {

        @Override
        public CommonAdResponse<AdTimelineList> a(ResponseBody responseBody) throws IOException {
            CommonAdResponse<AdTimelineList> bean = new CommonAdResponse<>();
            try {
                JSONObject jsonObject = new JSONObject(responseBody.string());
                bean.setStatus(jsonObject.optInt("status"));
                if (bean.isSuccess()) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        // Passes false for the ting-page flag, so an ad is kept only if the server
                        // itself sent adClassifyType 1, 2 or 3.
                        bean.setData(AdTimelineList.parseList(data, false));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }
    }

    /**
     * Hands out a new AdResponseConverter for every request, whatever type and annotations it is
     * asked about.
     */
    public static class AdResponseConverterFactory extends f_2.a_2 {

        public static AdResponseConverterFactory create() {
            return new AdResponseConverterFactory();
        }

        @Override
        public f_2<ResponseBody, CommonAdResponse<AdTimelineList>> a(Type type, Annotation[] annotations, t retrofit) {
            return new AdResponseConverter();
        }
    }
}
