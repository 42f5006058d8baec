/*
 * Fetches a list of moment videos for a uniq key and a type. requestVideoList builds a
 * VideoListRequest, whose POST body is a signed JSON object with an encrypted token part, and
 * sends it through NetworkManager with a VideoListResponseHandler. It then has the handler turn
 * the stored response text into VideoBean entries on a fresh MomentVideoListResult. Items are
 * parsed one by one, so a malformed item is skipped without losing the rest. Failures while
 * sending or parsing are caught, and the result is returned with whatever was filled.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.MomentVideoListResult;
import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.config.AppConstants;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentVideoListRequest {

    /**
     * The body is built from the uniq key and type passed to the constructor.
     */
    class VideoListRequest extends AbstractNetRequest {
        private String type = "";
        private String uniqKey = "";

        @Override
        public String getRequestModuleName() {
            return "FlowMoment";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        public VideoListRequest(String str, String str2) {
            this.uniqKey = str;
            this.type = str2;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.FLOW_MOMENT_VIDEO_LIST_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Default appid, kept when the configured value can't be parsed as a number.
            long j = 1005;
            StringEntity stringEntity = null;
            try {
                // Falls back to the default appid when the configured one can't be read
                try {
                    j = Long.valueOf(ConfigManager.getInstance().getConfigString(ConfigKeys.USER_APP_ID)).longValue();
                } catch (Exception e) {
                    if (DebugLog.DEBUG) {
                        DebugLog.logDebug("AbsUserInfoRequestPackage", "get appid error");
                    }
                }
                String configString = ConfigManager.getInstance().getConfigString(ConfigKeys.USER_APP_KEY);
                String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
                int clientVersion = UserAccountUtils.getClientVersion(KGCommonApplication.getContext());
                // Client time in seconds as an int; e.g. 12,345,678 ms gives 12,345.
                int currentTimeMillis = (int) (System.currentTimeMillis() / 1000);
                UserInfo2 loginUserInfo = UserPrefs.getLoginUserInfo();
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("appid", j);
                jSONObject.put("clientver", clientVersion);
                jSONObject.put("mid", mid);
                jSONObject.put("clienttime", currentTimeMillis);
                // The signature uses the same clienttime value that is sent in the body.
                jSONObject.put("key", UserAccountUtils.createSignature(j, configString, clientVersion, "" + currentTimeMillis));
                // A null login user throws here; the catch below then makes the method return
                // null.
                jSONObject.put("userid", loginUserInfo.userId);
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("clienttime", currentTimeMillis);
                jSONObject2.put("token", loginUserInfo.token);
                // p is the clienttime and login token as JSON, encrypted with the configured key.
                jSONObject.put("p", ParamEncryptor.encrypt(jSONObject2.toString(), ConfigManager.getInstance().getConfigString(ConfigKeys.USER_P_ENCRYPT_KEY)));
                jSONObject.put("uniqkey", this.uniqKey);
                jSONObject.put("type", this.type);
                stringEntity = new StringEntity(jSONObject.toString());
            } catch (Exception e2) {
                if (DebugLog.isLoggable()) {
                    DebugLog.logError(e2);
                }
            }
            return stringEntity;
        }
    }

    /**
     * Only setContext and parseVideoList do work; the APM and exception callbacks are empty.
     */
    public class VideoListResponseHandler extends ApmResponseHandler {
        private String responseBody;

        @Override
        public void onApmRecord(ApmRecord apmRecord) {
        }

        @Override
        public void onContentException(int i, String str, int i2, byte[] bArr) {
        }

        @Override
        public void onHeaderException(int i, String str, int i2, Header[] headerArr) {
        }

        @Override
        public void setContext(byte[] bArr) {
            // Null or empty bytes leave responseBody unchanged. The text is decoded with the
            // platform default charset.
            if (bArr != null && bArr.length > 0) {
                this.responseBody = new String(bArr);
            }
        }

        @Override
        public void getResponseData(Object obj) {
            parseVideoList((MomentVideoListResult) obj);
        }

        public void parseVideoList(MomentVideoListResult momentVideoListResult) {
            try {
                // A missing status or error_code throws JSONException, which is caught at the end;
                // fields set before that stay in the result.
                JSONObject jSONObject = new JSONObject(this.responseBody);
                momentVideoListResult.status = jSONObject.getInt("status");
                momentVideoListResult.errorCode = jSONObject.getInt("error_code");
                // Only status 1 with a data object goes on. Any other response leaves only status
                // and errorCode filled.
                if (momentVideoListResult.status != 1 || !jSONObject.has("data")) {
                    return;
                }
                JSONArray optJSONArray = jSONObject.getJSONObject("data").optJSONArray("list");
                if (optJSONArray.length() > 0) {
                    int length = optJSONArray.length();
                    // The 5 is only the starting capacity; the list grows to hold every parsed
                    // item.
                    ArrayList<VideoBean> arrayList = new ArrayList<>(5);
                    for (int i = 0; i < length; i++) {
                        // Each item has its own try. A missing or non-numeric type or commentid
                        // makes getInt throw, so that item is dropped and the loop continues. The
                        // opt reads give "" or 0 for missing fields instead of failing.
                        try {
                            JSONObject jSONObject2 = optJSONArray.getJSONObject(i);
                            VideoBean videoBean = new VideoBean();
                            videoBean.uniqKey = jSONObject2.optString("uniq_key");
                            videoBean.type = jSONObject2.getInt("type");
                            videoBean.commentId = jSONObject2.getInt("commentid");
                            videoBean.userId = jSONObject2.optLong("userid");
                            videoBean.nickname = jSONObject2.optString("nickname");
                            videoBean.pic = jSONObject2.optString("pic");
                            videoBean.title = jSONObject2.optString("title");
                            videoBean.fileName = jSONObject2.optString("filename");
                            videoBean.videoHash = jSONObject2.optString("video_hash");
                            videoBean.duration = jSONObject2.optInt("duration");
                            videoBean.cover = jSONObject2.optString("cover");
                            videoBean.playCount = jSONObject2.optInt("play_count");
                            arrayList.add(videoBean);
                        } catch (Exception e) {
                            if (DebugLog.DEBUG) {
                                DebugLog.logError(e);
                            }
                        }
                    }
                    // videoList is set only when the list has entries. With an empty list it keeps
                    // MomentVideoListResult's own default.
                    momentVideoListResult.videoList = arrayList;
                }
            } catch (JSONException e2) {
                DebugLog.logError(e2);
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }
    }

    /**
     * str is the uniq key and str2 the type. The response is parsed right after sendRequest
     * returns, and the returned result is never null.
     */
    public MomentVideoListResult requestVideoList(String str, String str2) {
        MomentVideoListResult momentVideoListResult = new MomentVideoListResult();
        VideoListRequest videoListRequest = new VideoListRequest(str, str2);
        ResponseHandler videoListResponseHandler = new VideoListResponseHandler();
        try {
            NetworkManager.getInstance().sendRequest(videoListRequest, videoListResponseHandler);
            videoListResponseHandler.getResponseData(momentVideoListResult);
        } catch (Exception e) {
            // Errors from sending or parsing are swallowed and logged only in debug builds.
            if (DebugLog.DEBUG) {
                DebugLog.logError(e);
            }
        }
        return momentVideoListResult;
    }
}
