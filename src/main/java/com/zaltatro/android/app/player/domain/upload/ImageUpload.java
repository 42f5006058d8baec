/*
 * Sends a form-encoded POST that describes an image (author id and name, local and cloud file
 * names) to the configured image-upload URL, and turns the JSON reply into an UploadResult. upload
 * first stores its arguments in fields, which UploadRequest reads when it builds the form, so the
 * request always carries the latest parameters. networkManager.execute then runs the request with
 * an UploadResponseHandler, and getResponseData parses the handler's response text into the result
 * and sets the inherited uploaded flag or resultCode.
 */
package com.zaltatro.android.app.player.domain.upload;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.ugc.upload.BaseUploadTask;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUpload extends BaseUploadTask {

    private String cloudFileName;
    private String localFileName;
    private String authorName;
    private long authorId;

    public ImageUpload() {
        super(NetworkManager.getInstance());
    }

    /**
     * Stores the parameters so uploadStored can send them later.
     */
    public ImageUpload(long authorId, String authorName, String cloudFileName, String localFileName) {
        this();
        setParams(authorId, authorName, cloudFileName, localFileName);
    }

    /**
     * Returns null when execute or parsing throws anything other than a JSON error; JSON errors
     * are caught in parseResponse, so a partly filled result is still returned.
     */
    public UploadResult upload(long authorId, String authorName, String cloudFileName, String localFileName) {
        setParams(authorId, authorName, cloudFileName, localFileName);
        ResponseHandler handler = new UploadResponseHandler();
        UploadRequest request = new UploadRequest();
        UploadResult data = null;
        try {
            data = new UploadResult();
            networkManager.execute(request, handler);
            // Reads the response text the handler holds once execute has returned.
            handler.getResponseData(data);
        } catch (Exception e) {
            DebugLog.e(e);
            data = null;
        }
        return data;
    }

    private void setParams(long authorId, String authorName, String cloudFileName, String localFileName) {
        this.authorId = authorId;
        this.authorName = authorName;
        this.cloudFileName = cloudFileName;
        this.localFileName = localFileName;
    }

    /**
     * Reuses the last stored parameters; before any were set, names are null and authorId is 0.
     */
    public UploadResult uploadStored() {
        return upload(authorId, authorName, cloudFileName, localFileName);
    }

    class UploadRequest extends RequestPackage {

        @Override
        public HttpEntity getPostRequestEntity() {
            // clienttime is in seconds; the checksum is the MD5 of text starting with
            // upload:image: and that number, so a clienttime of 1234 hashes text starting with
            // upload:image:1234.
            long clienttime = System.currentTimeMillis() / 1000L;
            String checksum = "upload:image:" + clienttime + "";
            checksum = Md5Utils.getMd5(checksum);

            String appid = ConfigManager.getInstance().getConfig(ConfigKeys.UGC_APPID);
            // Falls back to a fixed app id when the config value is null or empty.
            if (TextUtils.isEmpty(appid)) {
                appid = "1005";
            }
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("clienttime", "" + clienttime));
            params.add(new BasicNameValuePair("checksum", checksum));
            params.add(new BasicNameValuePair("kg_user_id", UserPrefs.getValidUserId() + ""));
            params.add(new BasicNameValuePair("token", UserPrefs.getLoginAccountName()));
            params.add(new BasicNameValuePair("appid", appid));

            params.add(new BasicNameValuePair("kg_author_id", String.valueOf(authorId)));
            // Names go through EncodeUtils here and are URL-encoded again by the form entity.
            params.add(new BasicNameValuePair("author_name", EncodeUtils.encode(authorName)));
            params.add(new BasicNameValuePair("filename_local", EncodeUtils.encode(localFileName)));
            params.add(new BasicNameValuePair("filename_cloud", EncodeUtils.encode(cloudFileName)));
            params.add(new BasicNameValuePair("device_id", DisplayUtils.getDeviceId(KGCommonApplication.getContext())));

            params.add(new BasicNameValuePair("device_type", "2"));

            UrlEncodedFormEntity entity = null;
            try {
                // An unsupported encoding yields a null entity.
                entity = new UrlEncodedFormEntity(params);
            } catch (UnsupportedEncodingException e) {
                return null;
            }
            return entity;
        }

        @Override
        public String getUrl() {
            String host = ConfigManager.getInstance().getConfig(AppConstants.IMAGE_UPLOAD_URL);

            return host + "?m=image&a=upload";
        }

        @Override
        public String getGetRequestParams() {
            return null;
        }

        @Override
        public Header[] getHttpHeaders() {
            // No extra headers; an empty array rather than null.
            return new Header[0];
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }

    class UploadResponseHandler extends BaseHttpCallback {

        @Override
        public void getResponseData(Object object) {
            UploadResult result = (UploadResult) object;
            parseResponse(result);
        }

        public void parseResponse(UploadResult result) {
            try {
                // status and error_code are required, and a missing one jumps to the catch with
                // later fields left at their defaults; message falls back to empty.
                JSONObject jsonObject = new JSONObject(responseString);
                result.status = jsonObject.getInt("status");
                result.errorCode = jsonObject.getInt("error_code");
                result.message = jsonObject.optString("message", "");
                if (result.isSuccess()) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    result.data = dataObj.getInt("");
                    // Set only after data parsed, so a reply without it never marks the task
                    // uploaded.
                    uploaded = true;
                } else {
                    // server error 20001 is reported as result code 10
                    if (result.errorCode == 20001) {
                        resultCode = 10;
                    } else {
                        // Any other error code passes through unchanged, for example 20002 stays
                        // 20002.
                        resultCode = result.errorCode;
                    }
                }
            } catch (JSONException e) {
                // The failure is only logged; upload still returns the result with whatever fields
                // were set before it.
                DebugLog.e(e);
            }
        }
    }

}
