package com.zaltatro.common.useraccount.api;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.entity.UserStatus;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Asks the account service for the state of a phone number's account (campus card, VIP and music
 * package); the address is the config key "useraccount.phone_status_url", unset by default.
 */
public class UserStatusApi {
    private static final ConfigKey PHONE_STATUS_URL = new ConfigKey("useraccount.phone_status_url");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** The status, or null without an address, on a failed request or an answer with status other than 1. */
    public UserStatus fetchStatus(String phone, long userId) {
        String url = NetworkUtils.getConfigUrl(PHONE_STATUS_URL, "");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        FormBody body = new FormBody.Builder()
                .add("mobile", phone == null ? "" : phone)
                .add("userid", String.valueOf(userId))
                .build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            UserStatus status = new UserStatus();
            status.status = json.optInt("status");
            if (status.status != 1) {
                return null;
            }
            status.userId = String.valueOf(userId);
            status.data = json.optJSONObject("data");
            return status;
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
    }
}
