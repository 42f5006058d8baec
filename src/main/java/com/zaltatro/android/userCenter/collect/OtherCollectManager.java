/*
 * Adds another user's song list to the current user's collection through an encrypted POST.
 * addOtherCollect builds an AddCollectRequest from the list fields, builds an AddCollectCallback
 * from that request's crypt key and iv, and runs the pair through NetworkManager. The callback
 * receives the reply as bytes and decrypts them into text in setContext. After execute returns,
 * deliverResult passes that text to parseAddResponse, which either marks the result failed with a
 * localized message or hands the data object to BaseResponseHandler.updateListVersion.
 */
package com.zaltatro.android.userCenter.collect;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.useraccount.utils.RequestEncoder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.SignedRequest;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 添加（收藏）其他用户的歌单
 */
public class OtherCollectManager {

    /**
     * 添加歌单
     */
    public OtherCollectResult addOtherCollect(int total_ver, String name, int type, String module, long listCreateUserId, int listCreateListId) {
        OtherCollectResult result = new OtherCollectResult();
        AddCollectRequest request = new AddCollectRequest(total_ver, name, type, module, listCreateUserId, listCreateListId);

        // The callback is constructed from the request's getCryptKey and getCryptIv values, so it
        // has to be created after the request.
        AddCollectCallback callback = new AddCollectCallback(request.getCryptKey(), request.getCryptIv());
        try {
            NetworkManager.getInstance().execute(request, callback);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        // Parsing runs even when execute threw, and reads whatever text setContext stored.
        callback.deliverResult(result);
        return result;
    }

    /**
     * A reply status of 0 marks the result failed and maps error_code to a message; any other
     * status counts as success and leaves failed false. An exception while parsing also marks the
     * result failed.
     */
    private void parseAddResponse(OtherCollectResult result, String str) {
        if (DebugLog.DEBUG) {
            DebugLog.log("ruwen_cloud", "add other collect response: " + str);
        }

        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(str);
            if (jsonObj.optInt("status") == 0) {
                result.status = 0;
                result.failed = true;
                result.errorCode = jsonObj.optInt("error_code");
                result.errorMessage = getErrorMessage(result.errorCode);
            } else {
                JSONObject dataJson = jsonObj.optJSONObject("data");
                if (dataJson != null) {
                    BaseResponseHandler.updateListVersion(dataJson);
                    // total_ver and pre_total_ver are only logged; the result object does not keep
                    // them.
                    int total = dataJson.optInt("total_ver");
                    int preTotal = dataJson.optInt("pre_total_ver");

                    if (DebugLog.DEBUG) {
                        DebugLog.log("ruwen_bills", "total : " + total + "   preTotal : " + preTotal);
                    }
                }
            }
        } catch (Exception e) {
            result.status = 0;
            result.failed = true;
            // errorCode is still 0 here unless error_code had already been read, so this usually
            // falls back to the generic fav_error text.
            result.errorMessage = getErrorMessage(result.errorCode);
        }
    }

    /**
     * 添加歌单的请求
     */
    private class AddCollectRequest extends SignedRequest {
        private int totalVer;
        private String name;
        private String module;
        private int type;
        private long listCreateUserId;
        private int listCreateListId;

        public AddCollectRequest(int totalVer, String name, int type, String module, long listCreateUserId, int listCreateListId) {
            this.totalVer = totalVer;
            this.name = name;
            this.type = type;
            this.module = module;
            this.listCreateUserId = listCreateUserId;
            this.listCreateListId = listCreateListId;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("total_ver", totalVer);
                requestJson.put("name", name);
                requestJson.put("module", module);
                requestJson.put("type", type);
                requestJson.put("list_create_userid", listCreateUserId);
                requestJson.put("list_create_listid", listCreateListId);

                if (DebugLog.DEBUG) {
                    DebugLog.log("ruwen_cloud", "add other collect request: " + requestJson.toString());
                }
                // The JSON is encrypted from its UTF-8 bytes and then turned into text by
                // RequestEncoder. Any failure is logged and a null entity is returned.
                byte[] arrayOfByte = AesCipher.encrypt(requestJson.toString(), "UTF-8", key, iv);

                return new StringEntity(RequestEncoder.encode(arrayOfByte), "utf-8");
            } catch (Exception localException) {
                DebugLog.printException(localException);
            }
            return null;
        }

        @Override
        public String getUrl() {
            // The endpoint is read from configuration under ADD_OTHER_COLLECT_URL.
            return ConfigManager.getInstance().getString(AppConstants.ADD_OTHER_COLLECT_URL);
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "GuestCloudMusicListFragment";
        }
    }

    private class AddCollectCallback extends BaseResponseHandler {
        private String responseText;

        public AddCollectCallback(String mUrl, String mSignKey) {
            super(mUrl, mSignKey);
        }

        @Override
        public void setContext(byte[] str) {
            // Null or empty bytes leave responseText unset, and a decryption error is logged and
            // also leaves it unset, so the later parse has no text to read.
            if ((str != null) && (str.length != 0)) {
                try {
                    this.responseText = AesCipher.decrypt(str, "utf-8", key, iv);

                    if (DebugLog.DEBUG)
                        DebugLog.log("ruwen_fav", "str : " + this.responseText);
                } catch (Exception localException) {
                    DebugLog.printException(localException);
                }
            }
        }

        /**
         * Must run after execute so that setContext has already stored the decrypted text.
         */
        public void deliverResult(OtherCollectResult result) {
            parseAddResponse(result, this.responseText);
        }

        /**
         * Header and content errors are ignored here; the outcome is decided only by
         * parseAddResponse.
         */
        @Override
        public void onHeaderException(int paramInt1, String paramString, int paramInt2, Header[] paramArrayOfHeader) {
        }

        @Override
        public void onContentException(int paramInt1, String paramString, int paramInt2, byte[] paramArrayOfByte) {
        }

        @Override
        public void getResponseData(Object response) {
            OtherCollectResult responseEntity = (OtherCollectResult) response;
            deliverResult(responseEntity);
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            // The reply is requested as a byte array, which matches setContext decrypting raw
            // bytes.
            return NetworkResponseTypes.ResponseType.BYTE_ARRAY;
        }
    }

    /**
     * 根据错误码得到错误提示
     * @param errorCode 错误码
     */
    public String getErrorMessage(int errorCode) {
        // Maps known codes to string resources: 30215 to fav_error_listisfull, 30226 to
        // fav_error_songsisfull, 30234 to fav_error_samename and 30235 to fav_error_privilege; any
        // other code, including 0, maps to fav_error.
        switch (errorCode) {
            case 30215:
                return KGCommonApplication.getContext().getString(R.string.fav_error_listisfull);
            case 30226:
                return KGCommonApplication.getContext().getString(R.string.fav_error_songsisfull);
            case 30234:
                return KGCommonApplication.getContext().getString(R.string.fav_error_samename);
            case 30235:
                return KGCommonApplication.getContext().getString(R.string.fav_error_privilege);
            default:
                return KGCommonApplication.getContext().getString(R.string.fav_error);
        }
    }

    /**
     * 添加歌单的结果
     */
    public class OtherCollectResult {
        /**
         * status is only ever set to 0, so failed is the field that separates success from
         * failure.
         */
        public int status;
        public int errorCode;
        public String errorMessage;
        public boolean failed;
    }
}
