/*
 * Sends two playlist authorization requests, a status check and a special authorization, and turns
 * each JSON reply into an AuthResponse. Each public method builds a JSON body from the stored user
 * id and login account name. It signs that exact body string together with the query keys from
 * buildCommonParams, and hands the matching converter factory to the request chain it builds. Both
 * converters read the top-level status the same way and differ only in which data fields they
 * copy. An exception while building a request is logged and the method returns null, while an
 * empty or non-JSON reply yields status 0.
 */
package com.zaltatro.android.mymusic.playlist.auth;

import android.text.TextUtils;

import c.b_2;
import retrofit2.http.POST;
import c.f_2;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistAuthApi {

    /**
     * Both calls take the JSON body plus the signed query parameters; the reply type is
     * AuthResponse, produced by whichever converter factory the caller passes when building the
     * request.
     */
    private interface AuthService {
        @POST
        b_2<AuthResponse> postAuthCheck(@retrofit2.http.Body RequestBody body, @retrofit2.http.QueryMap Map<String, String> pairs);

        @POST
        b_2<AuthResponse> postSpecialAuth(@retrofit2.http.Body RequestBody body, @retrofit2.http.QueryMap Map<String, String> pairs);

    }

    /**
     * One result type shared by both endpoints, so some fields stay at their defaults depending on
     * which converter filled it.
     */
    public static class AuthResponse {
        /**
         * A value of 1 means the reply carried data; 0 also covers an empty body, unparsable JSON
         * and a status-1 reply without a data object.
         */
        private int status;
        /**
         * Copied from data.result by the special-auth converter and from data.auth_status by the
         * check converter; 0 when the key is missing.
         */
        private int authStatus;
        private String reason;
        private long authTime;
        private int errorCode;
        /**
         * Set before any parsing, so the unparsed text is kept even when status ends up 0.
         */
        private String rawBody;

        public AuthResponse() {

        }

        @Override
        public String toString() {
            JSONObject result = new JSONObject();
            if (DebugLog.isDebug) {
                DebugLog.logDebug("dev_auth", result.toString());
            }
            return result.toString();
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getAuthStatus() {
            return authStatus;
        }

        public void setAuthStatus(int authStatus) {
            this.authStatus = authStatus;
        }

        public void setAuthTime(long authTime) {
            this.authTime = authTime;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setRawBody(String rawBody) {
            this.rawBody = rawBody;
        }

        public String getRawBody() {
            return rawBody;
        }
    }

    /**
     * Wraps the special-auth reply parser, and requestSpecialAuth passes it to the request chain
     * it builds.
     */
    public static class SpecialAuthConverterFactory extends f_2.a_2 {
        @Override
        public f_2<ResponseBody, AuthResponse> a(Type type, Annotation[] annotations, t retrofit) {
            return new f_2<ResponseBody, AuthResponse>() {
                @Override
                public AuthResponse a(ResponseBody value) throws IOException {
                    return parseSpecialAuth(value);
                }

                // Example: {"status":1,"data":{"result":2,"reason":"ok"}} gives status 1,
                // authStatus 2, reason "ok"; {"status":3,"error_code":7} gives status 3 and
                // errorCode 7.
                public AuthResponse parseSpecialAuth(ResponseBody value) throws IOException {
                    AuthResponse response = new AuthResponse();
                    // Reads the whole body into one string, which is then both stored and parsed.
                    String rawBody = value.string();
                    response.setRawBody(rawBody);

                    if (TextUtils.isEmpty(rawBody)) {
                        response.setStatus(0);
                    } else {
                        try {
                            final JSONObject json = new JSONObject(rawBody);
                            // optInt returns 0 when the key is missing or not numeric, so a reply
                            // without status takes the error branch with status 0.
                            int status = json.optInt("status");
                            if (status == 1) {
                                final JSONObject data = json.optJSONObject("data");
                                // A status of 1 is kept only when a data object is present;
                                // otherwise it is reported as 0 so callers do not read empty
                                // result fields.
                                if (data != null && data.toString().length() > 0) {
                                    response.setAuthStatus(data.optInt("result"));
                                    response.setReason(data.optString("reason"));
                                    response.setStatus(status);
                                } else {
                                    response.setStatus(0);
                                }
                            } else {
                                // Any non-1 status is passed through unchanged, with error_code
                                // beside it for the caller to inspect.
                                response.setStatus(status);
                                response.setErrorCode(json.optInt("error_code"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is not rethrown; the caller just sees status 0 with
                            // the raw text still available.
                            e.printStackTrace();
                            response.setStatus(0);
                        }
                    }

                    return response;
                }
            };
        }
    }

    /**
     * Same flow as the special-auth factory, but on success it copies auth_status and auth_time
     * instead of result and reason.
     */
    public static class AuthCheckConverterFactory extends f_2.a_2 {
        @Override
        public f_2<ResponseBody, AuthResponse> a(Type type, Annotation[] annotations, t retrofit) {
            return new f_2<ResponseBody, AuthResponse>() {
                @Override
                public AuthResponse a(ResponseBody value) throws IOException {
                    return parseAuthCheck(value);
                }

                public AuthResponse parseAuthCheck(ResponseBody value) throws IOException {
                    AuthResponse response = new AuthResponse();
                    String rawBody = value.string();
                    response.setRawBody(rawBody);

                    if (TextUtils.isEmpty(rawBody)) {
                        response.setStatus(0);
                    } else {
                        try {
                            final JSONObject json = new JSONObject(rawBody);
                            int status = json.optInt("status");
                            if (status == 1) {
                                final JSONObject data = json.optJSONObject("data");
                                if (data != null && data.toString().length() > 0) {
                                    // Example:
                                    // {"status":1,"data":{"auth_status":1,"auth_time":1700}} gives
                                    // status 1, authStatus 1 and authTime 1700.
                                    response.setAuthStatus(data.optInt("auth_status"));
                                    response.setAuthTime(data.optLong("auth_time"));
                                    response.setStatus(status);
                                } else {
                                    response.setStatus(0);
                                }
                            } else {
                                response.setStatus(status);
                                response.setErrorCode(json.optInt("error_code"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            response.setStatus(0);
                        }
                    }

                    return response;
                }
            };
        }
    }

    /**
     * Returns null when building the request throws; otherwise returns whatever the built call
     * yields, parsed by SpecialAuthConverterFactory.
     */
    public AuthResponse requestSpecialAuth(int authType, int source) {
        ApiParams params = buildCommonParams();
        s<AuthResponse> apiCall = null;
        AuthResponse response = null;
        try {

            // Every field must be put before the body is serialized, since the same string is both
            // sent and signed below.
            JSONObject postBody = new JSONObject(  );
            postBody.put( "userid", UserPrefs.getValidUserId() );

            // The token field carries the login account name, not a separate token value.
            postBody.put( "token", UserPrefs.getLoginAccountName() );



            postBody.put( "auth", authType );

            postBody.put( "source", source );

            // postBody.toString() is called twice, here and for signing; the object is not changed
            // in between, so the body sent and the string signed match.
            RequestBody body = RequestBody.create(MediaType.parse( "application/json"), postBody.toString());
            String[] serverUrl = NetworkUtils.getKeyValuesOrDefault(AppConstants.PLAYLIST_AUTHORIZE_AUTH,"https://pubsongs.example/v1/authorizeauth");
            // The endpoint comes from the configuration key, with the literal address passed as
            // the default.
            apiCall = new t.a_2().b("playlist_auth").a(new SpecialAuthConverterFactory()).a(serverUrl).a().b().a(AuthService.class)
                    .postSpecialAuth(body, params.signWithSuffix( postBody.toString() ).getParams()).a();
        } catch (Exception e) {
            // Debug builds log only the message text; other builds pass the exception itself to
            // the error log.
            if (DebugLog.isDebug) {
                DebugLog.logDebug("dev_auth", "post special error : " + e.toString());
            } else {
                DebugLog.logError(e);
            }
        }

        // apiCall is null only if something above threw, and then the method returns null without
        // attempting a call.
        if (apiCall != null)
            response = apiCall.d();
        return response;

    }

    /**
     * Like requestSpecialAuth but the body has only userid and token, and the reply is parsed by
     * AuthCheckConverterFactory.
     */
    public AuthResponse checkAuth() {
        ApiParams params = buildCommonParams();
        AuthResponse response = null;
        s<AuthResponse> apiCall = null;
        try {
            JSONObject postBody = new JSONObject(  );
            postBody.put( "userid", UserPrefs.getValidUserId() );
            postBody.put( "token", UserPrefs.getLoginAccountName() );
            RequestBody body = RequestBody.create(MediaType.parse( "application/json"), postBody.toString());
            String[] serverUrl = NetworkUtils.getKeyValuesOrDefault(AppConstants.PLAYLIST_AUTHORIZE_CHECK,"https://pubsongs.example/v1/authorizecheck");

            // Uses the same request-chain label as requestSpecialAuth but a different configured
            // endpoint and converter.
            apiCall = new t.a_2().b("playlist_auth").a(new AuthCheckConverterFactory()).a(serverUrl).a().b().a(AuthService.class)
                    .postAuthCheck(body, params.signWithSuffix( postBody.toString() ).getParams()).a();
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("dev_auth", "post special error : " + e.toString());
            } else {
                DebugLog.logError(e);
            }
        }
        if (apiCall != null)
            response = apiCall.d();
        return response;
    }

    // Common request parameters that are signed together with the body
    private ApiParams buildCommonParams() {
        // Only the query key names are set here (appid, clientver, clienttime, mid, dfid); each
        // request builds its own instance before signing.
        ApiParams params = ApiParams.create()
                .appIdKeys(new String[]{"appid"})
                .clientVerKeys(new String[]{"clientver"})
                .clientTimeKey("clienttime")
                .midKey("mid")
                .dfidKey("dfid");
        return params;
    }

}
