/*
 * Posts a multipart picture upload and turns the JSON reply into a PicUploadResult. uploadPic
 * builds an UploadRequest, whose URL comes from configuration with a timestamp, key, MD5
 * signature, mid and version appended. It sends the request through NetworkManager with an
 * UploadResponseHandler, then has the handler fill a new result. An empty strUrl or an exception
 * thrown by the request yields null.
 */
package com.zaltatro.android.app.flexowebview.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 照片上传协议层
 */
public class UploadPicProtocol {
    public PicUploadResult uploadPic(String strUrl, Context context, CustomMultiPartEntity entity) {
        if (TextUtils.isEmpty(strUrl)) return null;

        UploadRequest req = new UploadRequest(strUrl, context, entity);
        UploadResponseHandler resp = new UploadResponseHandler();
        PicUploadResult result = new PicUploadResult();

        // The result is filled only after request returns; an exception thrown there is logged and
        // becomes a null return instead of a failed result.
        try {
            NetworkManager.getInstance().request(req, (ResponseHandler) resp);
            resp.parseResult(result);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
        return result;
    }

    private static class UploadRequest extends BaseRequest {
        private Context context;
        private CustomMultiPartEntity entity;
        private String url;
        private String apiKey = "YOUR_API_KEY";
        private String signSecret = "YOUR_SIGN_SECRET";
        /**
         * Captured once at construction, so the signature and the URL carry the same _t value.
         */
        private String timestamp = "" + System.currentTimeMillis();
        private String sign;
        private String mid;
        private int version;

        public UploadRequest(String url, Context context, CustomMultiPartEntity entity) {
            this.url = url;
            this.context = context;
            this.entity = entity;
            // Version and mid are read here and signed together with the key and timestamp; getUrl
            // sends these same fields, so the signature matches the query.
            this.version = DisplayUtils.getVersionCode(this.context);
            this.mid = DisplayUtils.getMid(this.context);
            HashMap<String, String> map = new HashMap<>();
            map.put("apikey", apiKey);
            map.put("mid", mid);
            map.put("ver", "" + version);
            map.put("_t", timestamp);
            sign = buildSign(map);
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return entity;
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

        @Override
        public String getUrl() {
            // The base address comes from configuration under getConfigKey(), and the query
            // appends _t, apikey, sign, mid and ver in that order.
            final String strUrl = ConfigManager.getInstance().getConfig(getConfigKey());
            return new StringBuilder(strUrl)
                    .append("?_t=")
                    .append(timestamp)
                    .append("&apikey=")
                    .append(apiKey)
                    .append("&sign=")
                    .append(sign)
                    .append("&mid=" + mid)
                    .append("&ver=" + version)
                    .toString();
        }

        public ConfigKey getConfigKey() {
            return AppConstants.FLEX_WEB_UPLOAD_PIC_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "FlexWebview";
        }

        /**
         * Keys are sorted in String order and each key is followed by its value, then the secret
         * is appended before hashing. For the four keys built here the order is _t, apikey, mid,
         * ver, since '_' sorts before lowercase letters, giving
         * "_t<time>apikey<key>mid<mid>ver<version>" plus the secret; the MD5 is returned in
         * lowercase.
         */
        private String buildSign(HashMap<String, String> session) {
            StringBuilder signBuilder = new StringBuilder();
            Object[] keys = session.keySet().toArray();
            Arrays.sort(keys);
            for (Object key : keys) {
                signBuilder.append(key);
                signBuilder.append(session.get(key));
            }
            return new Md5Utils().getMd5(signBuilder + this.signSecret)
                    .toLowerCase();
        }
    }

    private static class UploadResponseHandler extends BaseHttpCallback {
        @Override
        public void getResponseData(Object result) {
            parseResult((PicUploadResult) result);
        }

        public void parseResult(PicUploadResult result) {
            // indicatorView is parsed as a JSON object with a "status" field: "1" means success
            // and copies "url" when present, and "0" means failure.
            if ((result != null) && !TextUtils.isEmpty(indicatorView)) {
                try {
                    JSONObject jsStatus = new JSONObject(indicatorView);
                    if (jsStatus.getString("status") == null) {
                        return;
                    }

                    if ("1".equalsIgnoreCase((jsStatus.getString("status")))) {
                        result.setUploadSuceed(true);
                        if (jsStatus.has("url")) {
                            result.setImageUrl(jsStatus.getString("url"));
                        }
                        return;
                    }
                    if ("0".equalsIgnoreCase((jsStatus.getString("status")))) {
                        result.setUploadSuceed(false);
                        return;
                    }
                } catch (Exception e) {
                    // A missing status key or bad JSON throws inside the try and is recorded as
                    // failure.
                    result.setUploadSuceed(false);
                    return;
                }
            }
            // Reached when indicatorView is empty or status is neither "1" nor "0"; both count as
            // failure.
            result.setUploadSuceed(false);
        }
    }

    /**
     * Starts as not succeeded with no URL until parseResult sets the fields.
     */
    public static class PicUploadResult {
        private boolean isUploadSuceed;  //上传结果
        private String imageUrl;         //上传图片返回的url

        public boolean isUploadSuceed() {
            return isUploadSuceed;
        }

        public void setUploadSuceed(boolean uploadSuceed) {
            isUploadSuceed = uploadSuceed;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

}
