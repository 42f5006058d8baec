/*
 * Unfollows a singer for the current user; its steps mirror the follow path, with a different
 * endpoint. unfollowSinger pairs an UnfollowSingerRequest with an UnfollowSingerRequestor on the
 * request's key and IV and sends them with one retry. It then parses the decrypted reply into a
 * FollowResult2. Only on success does it post a follow event with false; there is no song report.
 * Between setContext and getResponseData the handler keeps the decrypted reply text.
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
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class UnfollowSinger {

    private Context context;

    public UnfollowSinger(Context context) {
        this.context = context;
    }

    /**
     * Always returns a result; when no reply could be decrypted, it carries only the singer id set
     * below.
     */
    public FollowResult2 unfollowSinger(long singerId) {
        // ... 用户信息 ...
        long userId = UserPrefs.getValidUserId();
        // ... 请求 ... 
        UnfollowSingerRequest request = new UnfollowSingerRequest(singerId);
        // Sharing the request's key and IV lets the handler decrypt a reply with the pair that
        // encrypts the body.
        ResponseHandler responseHandler = new UnfollowSingerRequestor(request.getCryptKey(), request.getCryptIv());
        // ... 结果 ...
        FollowResult2 result = new FollowResult2();
        // The first failure is logged, then the request is reset and sent once more. A second
        // failure is only printed and the request reset again; no third attempt follows.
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

        // Set before parsing, so the singer id is present even if the reply is missing or
        // unreadable.
        result.setSingerId(singerId);
        // Reads status and error code from the decrypted JSON; malformed JSON gives status 0 and a
        // generic message.
        responseHandler.getResponseData(result);
        
        if (FollowResult2.isSuccess(result)) {
            // The third argument false marks this as an unfollow; userId is the one read before
            // the request was sent.
            UserRelationEvent.postFollowEvent(userId, singerId, false);
        }

        return result;
    }

    public class UnfollowSingerRequestor extends BaseResponseHandler {

        /**
         * Null until a non-empty reply decrypts; a decryption error leaves it null.
         */
        private String responseText = null;

        public UnfollowSingerRequestor(String cryptKey, String cryptIv) {
            super(cryptKey, cryptIv);
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.BYTES;
        }

        @Override
        public void setContext(byte[] data) {
            // Empty or null data is skipped, and decryption errors are swallowed, so parseResponse
            // then leaves the result as it was.
            if (data != null && data.length > 0) {
                try {
                    responseText = AesCipher.decrypt(data, "utf-8",
                            key, iv);
                } catch (Exception e1) {
                }
            }
        }

        /**
         * Skips a null result or missing text. A reply with status but no error_code still ends as
         * status 0, because the catch overwrites the status already set.
         */
        public void parseResponse(FollowResult2 result) {
            if (result != null && !TextUtils.isEmpty(responseText)) {
                if (DebugLog.debugEnabled) {
                    DebugLog.log("MyFocusSingerListRequestor", "取消关注：" + responseText);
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
         * Both error callbacks do nothing, so a failed reply appears only as absent response text.
         */
        @Override
        public void onHeaderException(int errorState, String errorString, int responseCode, Header[] headers) {
        }

        @Override
        public void onContentException(int errorState, String errorString, int responseCode, byte[] entityBytes) {
        }

        @Override
        public void getResponseData(Object obj) {
            // The cast needs a FollowResult2; any other object throws ClassCastException.
            parseResponse((FollowResult2) obj);
        }

    }
    
    private class UnfollowSingerRequest extends BaseCloudRequest {

        private long singerId;

        public UnfollowSingerRequest(long singerId) {
            this.singerId = singerId;
        }

        @Override
        public String getUrl() {
            // Reads the unfollow endpoint from ConfigManager each time the URL is requested.
            return ConfigManager.getInstance().getConfig(
                    ConfigKeys.UNFOCUS_SINGER_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Encrypts the JSON {"singerid": id} with the inherited key and IV; 16 is only the
            // buffer's starting size, which grows to fit. On any exception no entity is built and
            // null is returned.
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
            return "UnFocusSinger";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }
}
