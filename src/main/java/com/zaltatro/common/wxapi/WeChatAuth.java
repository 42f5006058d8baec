/*
 * Runs the WeChat OAuth login. sendAuthRequest asks the installed WeChat client for authorization;
 * the code it returns goes to requestAccessToken, whose token and open id then go to
 * requestUserInfo. Each request method builds a request object and passes it, with a parser
 * callback, to NetworkManager. It then reads the parser right away to fill a fresh result object
 * from the callback's responseString. An exception, or an errcode in the response, sets hasError
 * on the result instead of propagating.
 */
package com.zaltatro.common.wxapi;

import android.content.Context;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.R;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信平台授权登录
 *
 */
public class WeChatAuth {

    private Context context;
    private IWXAPI api;

    public WeChatAuth(Context context) {
        this.context = context;
        // The third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 向微信客户端发送请求
     */
    public void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The app name string is sent as the OAuth state, which WeChat echoes back with the code.
        req.state = context.getResources().getString(R.string.app_name);
        // Tag that marks this request in the response.
        req.transaction = "weixin_login";
        api.sendReq(req);
    }

    /**
     * 根据授权返回的CODE请求access_token
     *
     * @param code
     */
    public WxAccessToken requestAccessToken(String code) {
        WxAccessToken accessToken = new WxAccessToken();
        try {
            AccessTokenRequest tokenRequest = new AccessTokenRequest(code);
            ResponseHandler handler = new AccessTokenParser();
            NetworkManager.getInstance().request(tokenRequest, handler);
            // The parser writes into accessToken; parse problems set hasError there instead of
            // throwing.
            handler.getResponseData(accessToken);
        } catch (Exception e) {
            DebugLog.error(e);
            // Any failure, including a network error, leaves the token fields null with hasError
            // true.
            accessToken.hasError = true;
        }
        return accessToken;
    }

    /**
     * 获取用户个人信息（UnionID机制）
     */
    public WxUserInfo requestUserInfo(String accessToken, String openId) {
        WxUserInfo userInfo = new WxUserInfo();
        try {
            UserInfoRequest userInfoRequest = new UserInfoRequest(accessToken
                    , openId);
            ResponseHandler handler = new UserInfoParser();
            NetworkManager.getInstance().request(userInfoRequest, handler);
            handler.getResponseData(userInfo);
        } catch (Exception e) {
            DebugLog.error(e);
            userInfo.hasError = true;
        }
        return userInfo;
    }

    public boolean isWxInstalled() {
        return api.isWXAppInstalled();
    }

    /*********************************************
     * 返回的数据对象集合封装
     *********************************************/

    public static class WxAccessToken {
        /**
         * Filled by AccessTokenParser: the token fields on success, or errorCode and errorMsg when
         * the response carries errcode; hasError is true on either failure path.
         */
        public String accessToken;
        public String refreshToken;
        public String scope;
        public String openId;

        public String errorCode;
        public String errorMsg;
        public boolean hasError;

    }

    /**
     * Filled by UserInfoParser; sex stays 0 when the response omits it, because optInt defaults to
     * 0.
     */
    public static class WxUserInfo {
        public String nickname;//用户昵称
        public int sex;//用户的性别
        public String province;//用户个人资料填写的省份
        public String city;//用户个人资料填写的城市
        public String country;//国家
        public String headImgUrl;//用户头像地址
        public String unionId;//用户统一标识
        public String openId;//用户的标识
        public boolean hasError;//标识数据对象是否含有错误信息
        public String errorMsg;//errmsg错误描述信息
        public String errorCode;//errcode错误编码

    }

    /*************************************************
     * 网络请求参数封装
     *************************************************/

    class AccessTokenRequest extends BaseRequest {

        String code;

        public AccessTokenRequest(String code) {
            this.code = code;

            // params, inherited from BaseRequest, is replaced with an empty table and registered.
            // The credentials are added only when getGetRequestParams runs, just before the
            // superclass builds the query from it.
            params = new Hashtable<String, Object>();
            setParams(params);
        }

        @Override
        public String getGetRequestParams() {
            // Each call puts the same four keys, so repeated calls overwrite rather than duplicate
            // them.
            params.put("appid", "YOUR_WECHAT_APP_ID");
            params.put("secret", "YOUR_WECHAT_APP_SECRET");
            params.put("code", code);
            // Standard OAuth 2.0 grant for exchanging an authorization code.
            params.put("grant_type", "authorization_code");

            return super.getGetRequestParams();
        }

        @Override
        public String getUrl() {
            return "https://api.weixin.qq.com/sns/oauth2/access_token";
        }

        /**
         * Request type, module name and POST entity are all null; only the URL and GET parameters
         * are supplied.
         */
        @Override
        public String getRequestType() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }

    class UserInfoRequest extends BaseRequest {

        String accessToken;
        String openId;

        public UserInfoRequest(String accessToken, String openId) {
            this.openId = openId;
            this.accessToken = accessToken;

            // Unlike AccessTokenRequest, the parameters are filled in the constructor rather than
            // lazily.
            params = new Hashtable<String, Object>();
            // A null accessToken or openId makes Hashtable.put throw here. requestUserInfo catches
            // it and returns a WxUserInfo with hasError set.
            params.put("access_token", accessToken);
            params.put("openid", openId);
            setParams(params);


        }

        @Override
        public String getGetRequestParams() {
            return super.getGetRequestParams();
        }

        @Override
        public String getUrl() {
            return "https://api.weixin.qq.com/sns/userinfo";
        }

        @Override
        public String getRequestType() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }

    /*************************************************
     * 网络解析结果封装
     *************************************************/

    class AccessTokenParser extends BaseHttpCallback {
        @Override
        public void getResponseData(Object object) {
            // The cast requires a WxAccessToken; a ClassCastException is caught by
            // requestAccessToken.
            WxAccessToken accessToken = (WxAccessToken) object;
            parseAccessToken(accessToken);
        }

        public void parseAccessToken(WxAccessToken accessToken) {
            try {
                // responseString, inherited from BaseHttpCallback, must be a JSON object; anything
                // else throws JSONException and sets hasError.
                JSONObject jo = new JSONObject(responseString);
                // Any errcode key, whatever its value, marks the response as an error.
                if (jo.has("errcode")) {
                    accessToken.errorCode = jo.optString("errcode");
                    accessToken.errorMsg = jo.optString("errmsg");
                    accessToken.hasError = true;
                } else {
                    // optString gives "" for a missing key, so a success reply without
                    // access_token leaves an empty token with hasError false.
                    accessToken.accessToken = jo.optString("access_token");
                    accessToken.openId = jo.optString("openid");
                    accessToken.scope = jo.optString("scope");
                    accessToken.refreshToken = jo.optString("refresh_token");
                    accessToken.hasError = false;
                }
            } catch (JSONException e) {
                DebugLog.error(e);
                accessToken.hasError = true;
            }
        }

    }

    class UserInfoParser extends BaseHttpCallback {
        @Override
        public void getResponseData(Object object) {
            WxUserInfo userInfo = (WxUserInfo) object;
            parseUserInfo(userInfo);
        }

        public void parseUserInfo(WxUserInfo userInfo) {
            try {
                JSONObject jo = new JSONObject(responseString);
                // Same rule as the token parser: the presence of errcode alone decides the error
                // path.
                if (jo.has("errcode")) {
                    userInfo.errorCode = jo.optString("errcode");
                    userInfo.errorMsg = jo.optString("errmsg");
                    userInfo.hasError = true;
                } else {
                    userInfo.nickname = jo.optString("nickname");
                    userInfo.openId = jo.optString("openid");
                    // Missing or non-numeric sex yields 0.
                    userInfo.sex = jo.optInt("sex");
                    userInfo.province = jo.optString("province");
                    userInfo.city = jo.optString("city");
                    userInfo.country = jo.optString("country");
                    userInfo.headImgUrl = jo.optString("headimgurl");
                    userInfo.unionId = jo.optString("unionid");
                    userInfo.hasError = false;
                }
            } catch (JSONException e) {
                DebugLog.error(e);
                userInfo.hasError = true;
            }


        }

    }


}
