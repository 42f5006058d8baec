/*
 * Fetches an authorization code over HTTP. fetchAuthCode builds an AuthRequest2 whose state is the
 * MD5 of its creation time and sends it through NetworkManager into a ResponseHolder. It then
 * parses the JSON body held there and returns the code only when status is 1, a data object exists
 * and its state matches the sent one. An empty body, malformed JSON or any other reply yields
 * null, while an exception from the network call itself becomes a SplashException.
 */
package com.zaltatro.android.ugc.wusing.oauth;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.splash.exception.SplashException;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.utils.Md5Utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthCodeFetcher {

    public String fetchAuthCode() throws SplashException {
        AuthRequest2 request = new AuthRequest2();
        ResponseHolder responseHolder = new ResponseHolder();
        try {
            // The body is read right after this call returns, so the code depends on request
            // having filled responseHolder by then.
            NetworkManager.getInstance().request(request, responseHolder);
        } catch (Exception e) {
            throw new SplashException("");
        }

        String responseBody = responseHolder.getResponseBody();
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                JSONObject rootJson = new JSONObject(responseBody);
                if (rootJson.optInt("status") == 1) {
                    JSONObject dataJson = rootJson.optJSONObject("data");
                    if (dataJson != null) {
                        String state = dataJson.optString("state");
                        // the code is only accepted when the response echoes the state that was sent
                        if (!TextUtils.isEmpty(state) && state.equals(request.getState())) {
                            return dataJson.optString("code");
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

    private class ResponseHolder extends BaseHttpCallback {

        @Override
        public void getResponseData(Object data) {
            // fetchAuthCode reads the body itself, through getResponseBody
        }

        public String getResponseBody() {
            // The body comes from indicatorView, a member not declared in this class;
            // getResponseData does not touch it.
            return indicatorView;
        }
    }

    private class AuthRequest2 extends BaseRequest  {

        private String state = "12345678123456781234567812345678";

        public AuthRequest2(){
            // This replaces the field's initial value, so every instance carries the MD5 of the
            // millisecond it was built; two requests built in the same millisecond get the same
            // state.
            this.state = Md5Utils.md5(""+System.currentTimeMillis());
        }
        @Override
        public HttpEntity getPostRequestEntity() {
            StringBuffer params = new StringBuffer();
            String appId = ConfigManager.getInstance().getString(AppConstants.OAUTH_APP_ID);
            // The form body is appid, userid and token joined with &, e.g.
            // appid=A&userid=42&token=name; values are appended without URL encoding.
            params.append("appid=").append(appId)
                    .append("&")
                    .append("userid=").append(UserPrefs.getValidUserId())
                    .append("&")
                    .append("token=").append(UserPrefs.getLoginAccountName());

            try {
                return new StringEntity(params.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            // Every Java platform must support UTF-8, so this null return is not reached in
            // practice.
            return null;
        }
        @Override
        public String getUrl() {
            // The state in this query string is the same value getState hands back for the echo
            // check.
            return "https://api.example/v1/authorize?appid=YOUR_APP_ID&redirect_uri=http%3a%2f%2fmusic.example&state=" + state;
        }

        public String getState() {
            return state;
        }

        @Override
        public String getRequestModuleName() {
            return "KGInsideOAuthProtocol";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }



}
