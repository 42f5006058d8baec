/*
 * Sends a password change as one signed POST and returns the parsed reply, or null. modifyPassword
 * builds a client around the converter below, gathers the common query parameters and builds an
 * encrypted JSON body. It then signs the parameters together with that body into "signature" and
 * waits for the reply on the calling thread.
 */
package com.zaltatro.common.useraccount.api;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.PasswordCrypto;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordApi {


    public static class ModifyPasswordResultConverter extends c.f_2.a_2 {

        @Override
        public c.f_2<okhttp3.ResponseBody, ModifyPasswordResult> a(Type type, Annotation[] annotations, c.t retrofit) {
            // Ignores the type and annotations it is given and always returns a new Converter.
            return new Converter();
        }
    }

    static class Converter implements c.f_2<okhttp3.ResponseBody, ModifyPasswordResult> {
        @Override
        public ModifyPasswordResult a(okhttp3.ResponseBody responseBody) throws IOException{
            String indicatorView = responseBody.string();
            ModifyPasswordResult result = new ModifyPasswordResult();
            // Missing keys give 0 for the ints and an empty string for data, by org.json's opt
            // defaults. Text that is not valid JSON is only logged, and the result keeps status 0,
            // errorCode 0 and data null.
            try {
                JSONObject json = new JSONObject(indicatorView);
                result.status = json.optInt("status");
                result.errorCode = json.optInt("error_code");
                result.data = json.optString("data");
            } catch (JSONException e) {
                DebugLog.e(e);
            }

            return result;
        }
    }

    interface ModifyPasswordService {
        @retrofit2.http.POST
        c.b_2<ModifyPasswordResult> modifyPwd(@retrofit2.http.QueryMap Map<String, String> header, @retrofit2.http.Body okhttp3.RequestBody body);
    }

    public static class ModifyPasswordResult {
        public int status;
        public int errorCode;
        public String data;
    }

    public static ModifyPasswordResult modifyPassword(String oldpwd, String newpwd) {
        c.t retrofit = new c.t.a_2()
                .b("ModifyPwdProtocolV4")
                .a(new ModifyPasswordResultConverter())
                .a(NetworkUtils.getUrls(AppConstants.MODIFY_PWD_URL, "http://update.service.example/v4/modify_pwd"))
                .a(c.a.a.i.a())
                .b();

        ModifyPasswordService service = retrofit.a(ModifyPasswordService.class);
        final Map<String, String> params = ApiParams.create().putCommonParams().getParams();

        // The body's client time is parsed from the clienttime query parameter, with 0 as the
        // fallback, so body and query carry the same value.
        String json = buildModifyPasswordBody(StringUtils.parseLong(params.get("clienttime"), 0L), oldpwd, newpwd);

        // The signature covers both the query map and the exact json string sent as the body, so
        // json must not change after this point.
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, json));
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json);

        try {
            // A result is returned only when resp.c() holds and resp.d() is non-null; every other
            // outcome, including any exception, yields null.
            c.s<ModifyPasswordResult> resp = service.modifyPwd(params, body).a();
            if (resp.c() && resp.d() != null) {
                return resp.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // "pk" carries the generated key encrypted with the configured key; "params" is encrypted with the generated key.
    private static String buildModifyPasswordBody(long clientTime, String oldpwd, String newpwd) {
        JSONObject reqbody = new JSONObject();
        JSONObject info = new JSONObject();

        try {
            // plat, userid and clienttime_ms are sent unencrypted, while the token and both
            // passwords travel only inside the encrypted params field.
            reqbody.put("plat", "1");
            reqbody.put("userid", UserPrefs.getValidUserId());
            reqbody.put("clienttime_ms", clientTime);

            String pkn = PasswordCrypto.generateKey();
            JSONObject pk = new JSONObject();
            pk.put("clienttime_ms", clientTime);
            pk.put("key", pkn);
            reqbody.put("pk", ParamEncryptor.encrypt(pk.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.USER_PUBLIC_KEY)));

            info.put("token", UserPrefs.getToken());
            info.put("pwd", oldpwd);
            info.put("new_pwd", newpwd);

            reqbody.put("params", PasswordCrypto.encrypt(info.toString(), pkn));
        } catch (Exception e) {
            // Any exception is logged and the fields already put are still returned, so a failed
            // encryption step can give a body without pk or params.
            DebugLog.e(e);
        }

        return reqbody.toString();
    }

}
