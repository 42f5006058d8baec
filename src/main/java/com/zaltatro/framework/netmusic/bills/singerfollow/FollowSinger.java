/*
 * Follows a singer for the current user with one encrypted POST. followSinger builds a
 * FollowSingerRequest and a FollowSingerRequestor that share the request's AES key and IV. It
 * sends them through NetworkManager with one retry, then has the handler parse its decrypted reply
 * into a FollowResult2. On success it posts a follow event and, when a song wrapper matches the
 * singer, reports that song. Between setContext and getResponseData the handler holds the
 * decrypted reply text.
 */
package com.zaltatro.framework.netmusic.bills.singerfollow;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PersonalRecommendUtil;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class FollowSinger {

    private Context context;

    public FollowSinger(Context context) {
        this.context = context;
    }

    /**
     * Always returns a result, even when both attempts fail; if no reply was decrypted, parsing
     * adds nothing, and only the singer id set below is filled.
     */
    public FollowResult2 followSinger(long singerId) {
        // ... 用户信息 ...
        long userId = UserPrefs.getValidUserId();
        // ... 请求 ... 
        FollowSingerRequest request = new FollowSingerRequest(singerId);
        // The handler gets the request's key and IV, so the reply is decrypted with the same pair
        // that encrypts the request body.
        ResponseHandler responseHandler = new FollowSingerRequestor(request.getCryptKey(), request.getCryptIv());
        // ... 结果 ...
        FollowResult2 result = new FollowResult2();
        // On an exception the same request object is reset and sent once more; a second failure is
        // only printed, the request is reset again, and the method goes on to read whatever the
        // handler holds.
        try {
            NetworkManager.getInstance().request(request, responseHandler);
        } catch (Exception e) {
            DebugLog.logException(e);
            // 失败后重置请求再试一次
            request.reset();
            try {
                NetworkManager.getInstance().request(request, responseHandler);
            } catch (Exception e2) {
                e2.printStackTrace();
                request.reset();
            }
        }

        // Set before parsing, so the result names the singer even when no reply text could be
        // parsed.
        result.setSingerId(singerId);
        // Parsing happens only here, after the request call returns. It fills status and error
        // code from the decrypted JSON, or status 0 and a generic message when that JSON cannot be
        // read.
        responseHandler.getResponseData(result);
        
        if (FollowResult2.isSuccess(result)) {
            // userId was read before the request, so the event names the user who was current when
            // the follow started.
            UserRelationEvent.postFollowEvent(userId, singerId, true);
            // ... for data report ...
            KGMusicWrapper wrapper = PersonalRecommendUtil.findWrapperByAvatarId(singerId);
            // A song is reported only when a wrapper is found for this singer id; with no wrapper
            // the follow still counts as a success.
            if (wrapper != null) {
                PersonalRecommendUtil.reportSong(wrapper.getSource(), 7, wrapper, new StatisticsEvent.SongInfo(wrapper));
            }
        }
        
        return result;
    }

    public class FollowSingerRequestor extends BaseResponseHandler {

        /**
         * Stays null until setContext decrypts a non-empty reply, and stays null if decryption
         * throws.
         */
        private String responseText = null;

        public FollowSingerRequestor(String cryptKey, String cryptIv) {
            super(cryptKey, cryptIv);
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            // Asks for the reply as raw bytes, which setContext then decrypts.
            return NetworkResponseTypes.ResponseType.BYTES;
        }

        @Override
        public void setContext(byte[] data) {
            // Null or empty data leaves responseText unchanged, and a decryption error is
            // swallowed; either way parseResponse later finds no text and leaves the result
            // untouched.
            if (data != null && data.length > 0) {
                try {
                    responseText = AesCipher.decrypt(data, "utf-8",
                            key, iv);
                } catch (Exception e1) {
                }
            }
        }

        /**
         * Does nothing for a null result or empty text. If status parses but error_code is
         * missing, getInt throws after status was already set, and the catch then sets status to
         * 0: a reply of {"status":1} ends as status 0 with the generic message.
         */
        public void parseResponse(FollowResult2 result) {
            if (result != null && !TextUtils.isEmpty(responseText)) {
                if (DebugLog.debugEnabled) {
                    DebugLog.log("MyFocusSingerListRequestor", "关注：" + responseText);
                }
                try {
                    JSONObject jsonObj = new JSONObject(responseText);
                    result.setStatus(jsonObj.getInt("status"));
                    result.setErrorCode(jsonObj.getInt("error_code"));
                } catch (Exception e) {
                    DebugLog.logException(e);
                    result.setStatus(0);
                    result.setErrorMessage("未知错误");
                }
            }
        }

        /**
         * Header and content errors are ignored here, so a failed reply shows up only as missing
         * response text.
         */
        @Override
        public void onHeaderException(int errorState, String errorString, int responseCode, Header[] headers) {
        }

        @Override
        public void onContentException(int errorState, String errorString, int responseCode, byte[] entityBytes) {
        }

        /**
         * Casts its argument, so callers must pass a FollowResult2 or get a ClassCastException.
         */
        @Override
        public void getResponseData(Object obj) {
            parseResponse((FollowResult2) obj);
        }

    }
    
    private class FollowSingerRequest extends BaseCloudRequest {

        private long singerId;

        public FollowSingerRequest(long singerId) {
            this.singerId = singerId;
        }

        @Override
        public String getUrl() {
            // Reads the endpoint from ConfigManager each time the URL is requested.
            return ConfigManager.getInstance().getConfig(
                    ConfigKeys.FOCUS_SINGER_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The body is the JSON {"singerid": id}, encrypted with the inherited key and IV. The
            // buffer's 16 is only a starting capacity that grows to fit the encrypted bytes. Any
            // exception returns null instead of an entity.
            try {
                JSONObject json = new JSONObject();
                json.put("singerid", singerId);
                byte[] encryptedBytes = AesCipher.encrypt(json.toString(), "UTF-8",
                        key, iv);
                ByteArrayBuffer baf = new ByteArrayBuffer(16);
                baf.append(encryptedBytes, 0,
                        encryptedBytes.length);
                ByteArrayEntity entity = new ByteArrayEntity(
                        baf.toByteArray());
                return entity;
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logException(e);
                }
                return null;
            }
        }

        @Override
        public String getRequestModuleName() {
            return "FocusSinger";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }
}
