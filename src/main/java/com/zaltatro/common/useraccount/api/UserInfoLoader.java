/*
 * Fetches the user's profile as a UserData through a typed HTTP client whose only converter parses
 * every response body with UserDataParser. fetchUserInfo stores the id and token in fields and
 * gathers common query parameters. buildRequestBody then reads those fields to produce a JSON body
 * with an encrypted inner part. A signature over the query parameters and that body is added to
 * the query, and then the call runs on the calling thread; any failure yields null.
 */
package com.zaltatro.common.useraccount.api;

import android.content.Context;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserDataParser;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class UserInfoLoader {

    private String requestName = "GetUserInfo";
    private Context context;
    private long userId;
    private String token;

    /**
     * Must run before buildRequestBody, which reads the userId and token stored here; these fields
     * are overwritten on every call.
     */
    public UserData fetchUserInfo(Context context, long userId, String token) {
        this.context = context;
        this.token = token;
        this.userId = userId;

        //配置url
        c.t retrofit = new c.t.a_2()
                .b("getUserInfo")
                .a(new UserDataConverterFactory())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.USER_INFO_URL, "http://relation.user.example/v2/get_my_userinfo"))
                .a(c.a.a.i.a())
                .b();
        UserInfoService userInfoService = retrofit.a(UserInfoService.class);
        //构造参数
        Map<String, String> params = ApiParams.create()
                .putCommonParams()
                .putParam("plat", "1")
                .getParams();
        //进行加密
        String body = buildRequestBody(StringUtils.parseLong(params.get("clienttime"), 0));
        // The body reuses the query's clienttime, or 0 if it is absent or unparsable, so both
        // carry the same time; signing happens only after the body exists because the signature
        // covers the parameters together with the body.
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getAppKey(), params, body));
        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), body);

        try {
            // A value is returned only when result.c() holds and result.d() is non-null;
            // otherwise, and on any exception, the method returns null.
            c.s<UserData> result = userInfoService.requestUserInfo(params, requestBody).a();
            if (result.c() && result.d() != null) {
                return result.d();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns JSON with userid, source 0 and field p, the encrypted JSON of clienttime and token;
     * any exception is logged and gives null.
     */
    protected String buildRequestBody(long clientTime) {
        String jsonBuilder = null;
        Map<String, Object> rawParams = new HashMap<>();
        try {
            rawParams.put("userid", userId);

            Map<String, Object> internalParams = new HashMap<String, Object>();
            internalParams.put("clienttime", clientTime);
            internalParams.put("token", token);

            String keyEn = ConfigManager.getInstance().getConfig(ConfigKeys.USER_ENCRYPT_KEY);
            String tempParams = "p";
            String encryptParams = ParamEncryptor.encrypt(UserAccountUtils.toJson(internalParams), keyEn);
            rawParams.put(tempParams, encryptParams);
            rawParams.put("source", 0);
            jsonBuilder = UserAccountUtils.toJson(rawParams);
            return jsonBuilder;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return null;
    }

    /**
     * Declares a POST with no relative path, the query taken from the map and the body sent as
     * given.
     */
    interface UserInfoService {
        @retrofit2.http.POST
        c.b_2<UserData> requestUserInfo(@retrofit2.http.QueryMap Map<String, String> options, @retrofit2.http.Body okhttp3.RequestBody userInfo);
    }

    /**
     * Returns the same parsing converter whatever type is asked for, so every response of this
     * client is read as UserData.
     */
    public static class UserDataConverterFactory extends c.f_2.a_2 {
        @Override
        public c.f_2<okhttp3.ResponseBody, ?> a(Type type, Annotation[] annotations, c.t retrofit) {
            return new c.f_2() {
                @Override
                public Object a(Object value) throws IOException {
                    return parseUserData((okhttp3.ResponseBody) value);
                }

                public UserData parseUserData(okhttp3.ResponseBody responseBody) throws IOException {
                    // Reads the whole body as one string, which consumes it, then fills a new
                    // UserData from what the parser extracted.
                    String userDataStr = responseBody.string();
                    UserData userData = UserData.newInstance();
                    UserDataParser userParser = new UserDataParser();
                    userParser.parse(userDataStr);
                    userParser.fillUserData(userData);
                    return userData;
                }
            };
        }
    }
}
