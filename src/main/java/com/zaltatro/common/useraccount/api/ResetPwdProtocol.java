/*
 * Resets the login password for a mobile number. It builds a client for ResetPwdApi, signs the
 * common query parameters together with a JSON body, posts them, and converts the JSON reply into
 * a ResetPwdResult. buildRequestBody wraps the sensitive fields in two layers: they are encrypted
 * with a freshly generated key, and that key is encrypted with the configured sign key. The
 * signature covers the finished body, so the body must not change after signing.
 */
package com.zaltatro.common.useraccount.api;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.MobileEncryptor;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.PasswordCrypto;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码协议
 * 1. 使用Retrofit发起网络请求
 * 2. 对请求响应进行适配
 * 3. 包含处理加密参数的逻辑
 */
public class ResetPwdProtocol {
    private String protocolName = "ResetPwdMobileProtocolV2"; //请勿擅自修改

    /**
     * 发起重置密码请求
     * @param mobile 手机号
     * @param newPwd 重设的登录密码
     * @param code 验证码
     * @param sessionId 未使用
     * @param businessId 业务id
     */
    public ResetPwdResult resetPassword(String mobile, String newPwd, String code, String sessionId, int businessId) {
        // A new client is assembled on every call from protocolName, the converter factory below
        // and the URL that NetworkUtils.buildUrl derives from AppConstants.RESET_PWD_MOBILE_URL
        // and a second address.
        ResetPwdApi api = new c.t.a_2()
                .b(protocolName)
                .a(new ResetPwdConverterFactory())
                .a(NetworkUtils.buildUrl(AppConstants.RESET_PWD_MOBILE_URL, "https://update.example/v3/reset_pwd_mobile"))
                .a(c.a.a.i.a())
                .b()
                .a(ResetPwdApi.class);
        Map<String, String> params = ApiParams.create().putCommonParams().getParams();
        // clienttime comes from the common params, with 0L passed to parseLong as the default. The
        // same value goes into clienttime_ms in the body and in pk.
        long clientTime = StringUtils.parseLong(params.get("clienttime"), 0L);
        String body = buildRequestBody(clientTime, mobile, newPwd, code, businessId);
        // The signature covers params and the finished body. It is added to params only after it
        // is computed, so it is not part of its own input.
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, body));
        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), body);
        try {
            // Returns the converted result only when the response passes both checks. An exception
            // or a failed check yields null.
            c.s<ResetPwdResult> response = api.submitResetPwd(params, requestBody).a();
            if (response.c() && response.d() != null)
                return response.d();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class ResetPwdResult {
        public int status;
        /** 统一错误码 */
        public int errorCode;
        /** 接口返回提示 */
        public String data;
    }

    /**
     * 构造请求体：params部分用随机key加密，key随客户端时间加密后放在pk字段
     */
    private static String buildRequestBody(long clientTime, String mobile, String newPwd, String code, int businessId) {

        JSONObject requestObj = new JSONObject();

        JSONObject paramsObj = new JSONObject();

        try{
            requestObj.put("plat", "1");
            requestObj.put("userid", UserPrefs.getValidUserId());
            // The outer object carries the mobile through MobileEncryptor, while the inner params
            // object carries it plainly before the whole inner object is encrypted.
            requestObj.put("mobile", MobileEncryptor.encrypt(mobile));
            requestObj.put("clienttime_ms", clientTime);
            requestObj.put("businessid", businessId);


            // A fresh key is generated per request. It encrypts the params object and is itself
            // sent in pk, encrypted with PARAM_SIGN_KEY together with the client time.
            String key = PasswordCrypto.generateKey();

            JSONObject keyObj = new JSONObject();
            keyObj.put("clienttime_ms", clientTime);
            keyObj.put("key", key);

            requestObj.put("pk", ParamEncryptor.encrypt(keyObj.toString(), ConfigManager.getInstance().
                    getValue(ConfigKeys.PARAM_SIGN_KEY)));

            paramsObj.put("code", code);
            paramsObj.put("token", UserPrefs.getLoginAccountName());
            paramsObj.put("mobile", mobile);
            paramsObj.put("pwd", newPwd);

            requestObj.put("params", PasswordCrypto.encrypt(paramsObj.toString(), key));

        }catch (Exception e){
            // If any step throws, the error is logged and the fields already put are still
            // returned. For example, a failure in generateKey leaves the body without pk and
            // params.
            DebugLog.e(e);
        }

        return requestObj.toString();
    }

    //定义接口
    interface ResetPwdApi{
        // 提交重置密码请求
        @retrofit2.http.POST
        c.b_2<ResetPwdResult> submitResetPwd(@retrofit2.http.QueryMap Map<String, String> baseParams, @retrofit2.http.Body okhttp3.RequestBody body);
    }


    //定义响应结果适配或转换器
    public static class ResetPwdConverterFactory extends c.f_2.a_2 {
        /**
         * Returns the same converter whatever type and annotations are asked for.
         */
        @Override
        public c.f_2<okhttp3.ResponseBody, ResetPwdResult> a(Type type, Annotation[] annotations, c.t retrofit) {
            return new c.f_2<okhttp3.ResponseBody, ResetPwdResult>() {

                @Override
                public ResetPwdResult a(okhttp3.ResponseBody responseBody) throws IOException {
                    // The whole body is read as text, and an IOException here propagates. A
                    // JSONException is logged and the result keeps status 0, errorCode 0 and null
                    // data, so the converter never returns null.
                    String data = responseBody.string();
                    ResetPwdResult result = new ResetPwdResult();
                    try{
                        JSONObject responseObj = new JSONObject(data);
                        result.status = responseObj.optInt("status");
                        result.errorCode = responseObj.optInt("error_code");
                        result.data = responseObj.optString("data");
                    } catch (JSONException e) {
                        DebugLog.e(e);
                    }
                    return result;
                }
            };
        }
    }
}
