/*
 * Sends one photo's identity to the URL configured as USER_PHOTO_DELETE_URL and reads back a
 * status and an error code. loadPhotoInfo builds the request, runs it synchronously through
 * NetworkManager and lets the handler fill a PhotoInfoResult. PhotoManager calls it on an io
 * thread and treats status 1 as a completed delete.
 */
package com.zaltatro.android.userCenter.photo.request;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PhotoInfoLoader {

    /**
     * Never throws: a network or parsing exception is logged and the result keeps status 0, which
     * callers read as failure.
     */
    public PhotoInfoResult loadPhotoInfo(PhotoInfo photoItem) {
        PhotoInfoResult result = new PhotoInfoResult();
        PhotoInfoRequest request = new PhotoInfoRequest(photoItem);
        ResponseHandler handler = new PhotoInfoResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return result;
    }

    public class PhotoInfoRequest extends BaseUserInfoRequest {
        private PhotoInfo photoItem;

        public PhotoInfoRequest(PhotoInfo photoItem) {
            this.photoItem = photoItem;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                String account = UserPrefs.getLoginAccountName();
                JSONObject params = new JSONObject();
                params.put("userid", getServerTime());
                // Prefers the raw server path. url is used only when originUrl is empty, for
                // example for a locally inserted placeholder.
                String photo = photoItem.getOriginUrl();
                if (TextUtils.isEmpty(photo)) {
                    photo = photoItem.getUrl();
                }

                // Strips the size suffixes the list loader may append, to get back the stored
                // path. For the 160 variant the folder is also switched back, e.g.
                // .../sing_img/a.jpg_160x160.jpg becomes .../sing_album/a.jpg.
                if (photo.contains("_200x200.jpg")) {
                    photo = photo.replace("_200x200.jpg", "");
                }
                if (photo.contains("_400x400.jpg")) {
                    photo = photo.replace("_400x400.jpg", "");
                }
                if (photo.contains("_160x160.jpg")) {
                    photo = photo.replace("_160x160.jpg", "").replace("/sing_img/", "/sing_album/");
                }
                params.put("photo", photo);
                params.put("pid", photoItem.getPid());
                params.put("source", photoItem.getSource());
                params.put("addtime", photoItem.getAddTime());
                // Common parameters are copied in last, so they would overwrite a same-named field
                // set above.
                for (Map.Entry<String, Object> entity : dragIcon.entrySet()) {
                    params.put(entity.getKey(), entity.getValue());
                }

                JSONObject p = new JSONObject();
                // The checksum covers the lower-cased final photo path followed by pid, so it has
                // to be computed after the suffix stripping.
                p.put("md5", Md5Utils.md5((photo + photoItem.getPid()).toLowerCase()));
                p.put("token", account);

                // The md5 and the login token travel only inside the encrypted p field, using the
                // key configured as USERINFO_ENCRYPT_KEY.
                params.put("p", ParamEncryptor.encrypt(p.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.USERINFO_ENCRYPT_KEY)));
                String paramsStr = params.toString();

                return new StringEntity(paramsStr);
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.logException(e);
                }
                return null;
            }
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getConfig(ConfigKeys.USER_PHOTO_DELETE_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "UserPhoto";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    public class PhotoInfoResponseHandler extends BaseHttpCallback {

        @Override
        public void getResponseData(Object output) {
            parseResponse((PhotoInfoResult) output);
        }

        /**
         * Leaves the result untouched when indicatorView is null. A missing status or error_code
         * reads as 0.
         */
        public void parseResponse(PhotoInfoResult result) {
            if (indicatorView == null) {
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(indicatorView);
                int status = jsonObj.optInt("status");
                int error_code = jsonObj.optInt("error_code");
                result.setStatus(status);
                result.setErrorCode(error_code);
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.logException(e);
                }
            }
        }
    }

    public class PhotoInfoResult {
        private int status, errorCode;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }
}
