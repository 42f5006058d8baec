package com.zaltatro.common.useraccount.api;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.entity.LoginInfo;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a picture of the user (the avatar of a profile change or of a registration) to the
 * picture server (setting user_image_upload_url) with the signed-in user's id and token. Blocking.
 */
public class UserInfoReader {
    static final ConfigKey USER_IMAGE_UPLOAD_URL = new ConfigKey("user_image_upload_url");

    /** The server's key and address of the picture at path, or why it was not kept. */
    public LoginInfo read(String path) {
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.isFile()) {
            return new LoginInfo(false, null, null, "no picture");
        }
        try {
            Map<String, String> params = ApiParams.create().putCommonParams().getParams();
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("userid", String.valueOf(UserPrefs.getValidUserId()))
                    .addFormDataPart("token", String.valueOf(UserPrefs.getToken()))
                    .addFormDataPart("pic", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
            }
            String url = NetworkUtils.getKeyValuesOrDefault(USER_IMAGE_UPLOAD_URL, "http://upload.user.example/v1/upload_image")[0];
            // the setting that points the app's requests at another server points this one at it too
            String base = System.getProperty(NetworkManager.BASE_URL_SETTING);
            HttpUrl override = TextUtils.isEmpty(base) ? null : HttpUrl.parse(base);
            if (override != null) {
                url = HttpUrl.parse(url).newBuilder().scheme(override.scheme()).host(override.host()).port(override.port()).toString();
            }
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build()).execute();
            String answer = response.body() == null ? "" : response.body().string();
            response.close();
            JSONObject json = new JSONObject(answer);
            if (json.optInt("status") == 1) {
                JSONObject data = json.optJSONObject("data");
                return new LoginInfo(true, data == null ? null : data.optString("key"),
                        data == null ? null : data.optString("url"), null);
            }
            return new LoginInfo(false, null, null, "error_code:" + json.optInt("error_code") + " " + json.optString("error_msg"));
        } catch (Exception e) {
            DebugLog.e(e);
            return new LoginInfo(false, null, null, "");
        }
    }
}
