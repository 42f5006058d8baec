/*
 * Requests photo upload target data from a configured endpoint. upload builds an UploadRequest and
 * has NetworkManager execute it with an UploadResponseCallback. Right after execute returns, it
 * parses the callback's raw response text into an UploadResult with Gson. Any exception, or an
 * empty response, makes upload return null, so callers must check for null before reading status
 * or URLs. The POST body is a JSON object holding the bucket, the request's inherited params and
 * an encrypted "p" field.
 */
package com.zaltatro.android.userCenter.photo.upload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.userCenter.photo.request.BaseUserInfoRequest;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PhotoUploader {

    /**
     * 获取图片上传地址
     */
    public static UploadResult upload(String bucket) {
        UploadRequest request = new UploadRequest(bucket);
        UploadResponseCallback callback = new UploadResponseCallback();
        try {
            NetworkManager.getInstance().execute(request, callback);
            return callback.parseResult();
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return null;
    }

    public static class UploadResult {
        @SerializedName("status")
        public int status;

        @SerializedName("data")
        public UploadData data;

        /**
         * Only status 1 counts as success; the data fields can still be read for other statuses.
         */
        public boolean isSuccess() {
            return status == 1;
        }

        /**
         * Returns the response's code field, or null when data is absent.
         */
        public String getDownloadUrl() {
            return data != null ? data.code : null;
        }

        /**
         * Returns the dl field, or null when data is absent.
         */
        public String getUploadUrl() {
            return data != null ? data.dl : null;
        }

        public String getUploadBaseUrl() {
            return data != null ? data.ul + "upload" : null;
        }

        public static class UploadData {
            @SerializedName("code")
            public String code;
            @SerializedName("ul")
            public String ul;
            @SerializedName("dl")
            public String dl;
        }
    }

    private static class UploadResponseCallback extends BaseHttpCallback {
        /** upload reads the answer through parseResult. */
        @Override
        public void getResponseData(Object data) {
        }

        /**
         * Null or empty text yields null. Malformed JSON makes Gson throw, which upload catches
         * and turns into null.
         */
        public UploadResult parseResult() {
            if (TextUtils.isEmpty(responseText)) {
                return null;
            }

            return new Gson().fromJson(responseText, UploadResult.class);
        }
    }

    /**
     * 获取图片上传地址的请求
     */
    private static class UploadRequest extends BaseUserInfoRequest {

        private String bucket;

        public UploadRequest(String bucket) {
            this.bucket = bucket;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity entity;
            try {
                final String userName = UserPrefs.getLoginAccountName();
                final JSONObject params = new JSONObject();
                params.put("userid", getServerTime());
                params.put("bucket", bucket);
                // Inherited params are copied after userid and bucket, and JSONObject.put replaces
                // existing keys, so a same-named inherited entry overrides them.
                for (Map.Entry<String, Object> next : this.params.entrySet()) {
                    params.put(next.getKey(), next.getValue());
                }

                // The inner object carries the inherited timestamp and the login account name. Its
                // JSON text is encrypted with the configured key and sent as "p".
                final JSONObject pObject = new JSONObject();
                pObject.put("clienttime", timestamp);
                pObject.put("token", userName);

                params.put("p", ParamEncryptor.encrypt(pObject.toString(),
                        ConfigManager.getInstance().getConfig(ConfigKeys.PHOTO_UPLOAD_ENCRYPT_KEY)));

                String paramStr = params.toString();
                entity = new StringEntity(paramStr);
                return entity;
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.printException(e);
                }
            }

            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getConfig(ConfigKeys.PHOTO_UPLOAD_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "PHOTO_UPLOAD";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }
}
