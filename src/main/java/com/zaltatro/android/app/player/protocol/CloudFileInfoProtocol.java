/*
 * Asks a server whether the cloud file named by a hash is available and returns the answer as a
 * CloudFileResult. fetchCloudFileInfo builds a GET request carrying the hash, the user id and an
 * MD5 key, and passes it with a response handler to NetworkManager. In the same call it then has
 * the handler parse the stored reply into the result. The handler keeps the reply text from
 * setContext until getResponseData, so getResponseData only has something to read once the request
 * has delivered bytes.
 */
package com.zaltatro.android.app.player.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.utils.Md5Utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class CloudFileInfoProtocol {

    public CloudFileInfoProtocol() {

    }

    /**
     * Any exception from the request or from parsing is printed and swallowed, so the caller
     * always gets a result. That result stays available (true) unless the reply carries a code
     * other than 0 or -1 for the key.
     */
    public CloudFileResult fetchCloudFileInfo(String key) {
        CloudFileResult result = new CloudFileResult();
        CloudFileInfoRequest request = new CloudFileInfoRequest(key);
        CloudFileResponseHandler handler = new CloudFileResponseHandler(key);
        try {
            NetworkManager.getInstance().request(request, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    class CloudFileInfoRequest extends AbstractNetRequest {

        private String hash;

        public CloudFileInfoRequest(String hash) {
            this.hash = hash;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.CLOUD_FILE_INFO_URL;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "GET_CLOUD_FILE_INFO";
        }

        @Override
        public String getGetRequestParams() {
            // Builds ?cmd=1&hash=<hash>&uid=<valid user id>&key=<MD5 of the hash followed by a
            // fixed text>, with the hash placed in the query as given.
            int cmd = 1;
            String key = String.format("%sSALT_PLACEHOLDER", hash);
            Md5Utils md5 = new Md5Utils();
            String keyMD5 = md5.getMd5(key);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("?")
                    .append("cmd")
                    .append("=")
                    .append(cmd)
                    .append("&")
                    .append("hash")
                    .append("=")
                    .append(hash)
                    .append("&")
                    .append("uid")
                    .append("=")
                    .append(UserPrefs.getValidUserId())
                    .append("&")
                    .append("key")
                    .append("=")
                    .append(keyMD5);

            return stringBuffer.toString();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // No body is sent because the request type is GET.
            return null;
        }

    }

    class CloudFileResponseHandler implements ResponseHandler {

        private String key;
        private String responseText;

        public CloudFileResponseHandler(String key) {
            this.key = key;
        }

        @Override
        public void setContext(byte[] bytes) {
            // Null or empty bytes leave responseText as it was, which is null for a new handler;
            // getResponseData treats that as no reply.
            if (bytes != null && bytes.length > 0) {
                try {
                    this.responseText = new String(bytes, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        @Override
        public void getResponseData(Object okJsonEntity) {
            CloudFileResult result = (CloudFileResult) okJsonEntity;
            if (result == null || TextUtils.isEmpty(responseText)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(responseText);
                if (jsonObject.optJSONObject("data") != null) {
                    // Expects {"data": {"<KEY>": code}} with the key upper-cased, so hash "ab12"
                    // is read as "AB12". Code 0 sets available and any other number sets
                    // unavailable. A code of -1, which optInt also returns for a missing or
                    // non-numeric entry, keeps the default.
                    int code = jsonObject.optJSONObject("data").optInt(key.toUpperCase(), -1);
                    if (code != -1) {
                        result.available = code == 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onHeaderException(int i, String s, int i1, Header[] headers) {

        }

        @Override
        public void onContentException(int i, String s, int i1, byte[] bytes) {

        }
    }

    /**
     * This is a non-static inner class, so each instance belongs to an enclosing
     * CloudFileInfoProtocol; available starts true and only the handler changes it.
     */
    public class CloudFileResult {
        public boolean available = true;
    }

}
