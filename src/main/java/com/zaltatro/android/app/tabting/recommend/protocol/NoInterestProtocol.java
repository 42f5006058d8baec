/*
 * Sends a song dislike to a fixed endpoint as a signed GET request and returns the raw reply.
 * dislike gathers device, app and user values, the song identifiers and the key given to the
 * constructor, signs a copy of those parameters, then adds the URL-encoded names and a timestamp
 * to the parameters actually sent. NoInterestRequest supplies the URL and GET method with no extra
 * headers, and NoInterestResponse turns an empty reply into null.
 */
package com.zaltatro.android.app.tabting.recommend.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongParamHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.senter.DeviceInfo2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class NoInterestProtocol {
    private final String encodedKey;

    /**
     * Passed through NewSongParamHelper.getKeyValue to form one request parameter whose name comes
     * from NewSongParamHelper.getKeyName.
     */
    private String dislikeKey;
    public NoInterestProtocol(String key) {
        encodedKey = "OTA1MTA2NjI5NmEzYmMxN2ZiOTc0YWE4";
        dislikeKey = key;
    }

    /**
     * Returns the reply text, or null when the reply is empty or the request throws; context is
     * not read here.
     */
    public String dislike(Context context, int songid, int mixSongId,
                        String hash, String singerName, String songName, int isListened) {

        NoInterestRequest request = new NoInterestRequest();
        NoInterestResponse response = new NoInterestResponse();

        long userId = UserPrefs.getValidUserId();
        String token = UserPrefs.getLoginAccountName();
        long appid = StringUtils.parseLong(ConfigManager.getInstance().getString(ConfigKeys.APP_ID), 1005L);
        // The user string has the form "kguid=...&token=...&appid=...", encoded with EncodeUtils.
        // 1005 is the fallback passed to parseLong for appid.
        String user = "kguid=" + userId + "&token=" + token + "&appid=" + appid;

        Hashtable<String, Object> tParams = new Hashtable<String, Object>(16);
        tParams.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        tParams.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        tParams.put("uuid", PreferenceManager2.getInstance().getUuid());
        tParams.put("device_id", DeviceInfo2.getInstance()
                .getDeviceId());
        tParams.put("user", EncodeUtils.encode(user.getBytes()));
        tParams.put("songid", songid);
        tParams.put("mixsongid", mixSongId);
        tParams.put("hash", hash);
        tParams.put(NewSongParamHelper.getKeyName(), NewSongParamHelper.getKeyValue(dislikeKey));
        // A value of 0 leaves is_listened out of both the sent and the signed parameters, since
        // the clone is taken after this point.
        if(isListened != 0){
            tParams.put("is_listened", isListened);
        }

        // The signature is computed over the unencoded names
        Hashtable<String, Object> sign_params = (Hashtable<String, Object>) tParams.clone();
        // Null or empty names are left out of both tables; otherwise the signed table gets the
        // plain text and the sent table the URL-encoded form.
        if (!"".equals(singerName) && singerName != null) {
            sign_params.put("singer_name", singerName);
            tParams.put("singer_name", URLEncoder.encode(singerName));
        }
        if (!"".equals(songName) && songName != null) {
            sign_params.put("song_name", songName);
            tParams.put("song_name", URLEncoder.encode(songName));
        }
        // The sign is the MD5 of sign_params joined by ApiParams.joinSorted, so it covers every
        // value put before the clone plus the plain names.
        tParams.put("sign", Md5Utils.md5(ApiParams.joinSorted(sign_params)));
        // The timestamp, in seconds, is added after signing and so is not part of the sign.
        tParams.put("_t", System.currentTimeMillis()/1000);

        request.setRequestParams(tParams);

        try {
            // Force-request is set on the shared NetworkManager instance before this request is
            // made.
            NetworkManager.getInstance().setForceRequest(true);
            NetworkManager.getInstance().request(request, response);
            return response.getResponse();
        } catch (Exception e) {
            if (DebugLog.isDebug()){
                DebugLog.printException(e);
            }
        }

        return null;
    }

    public class NoInterestResponse extends BaseHttpCallback {

        public String getResponse() {
            if (TextUtils.isEmpty(responseText)) {
                return null;
            }

            return responseText;
        }
    }

    public class NoInterestRequest extends BaseRequest {

        @Override
        public String getUrl() {
            return "https://newsong.music-service.example/api/v1/user/dislike";
        }

        @Override
        public String getRequestModuleName() {
            return "NoInterest";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public Header[] getHttpHeaders() {
            return new Header[0];
        }

        @Override
        public String getGetRequestParams() {
            return super.getGetRequestParams();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }
}
