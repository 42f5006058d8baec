package com.zaltatro.common.useraccount.entity;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

/**
 * Reads the account server's user-info answer ({"status":1,"error_code":0,"data":{...}}) and fills
 * a UserData from its data object. An answer whose status is not 1 fills nothing, so the record
 * keeps user id 0 and no caller takes it for a signed-in user.
 */
public class UserDataParser {
    private int status;
    private int errorCode;
    private JSONObject data;

    /** Parses the answer text; false when it is empty, not JSON or not a success. */
    public boolean parse(String json) {
        status = 0;
        errorCode = 0;
        data = null;
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject root = new JSONObject(json);
            status = root.optInt("status");
            errorCode = root.optInt("error_code");
            data = root.optJSONObject("data");
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return status == 1 && data != null;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void fillUserData(UserData userData) {
        if (userData == null || status != 1 || data == null) {
            return;
        }
        userData.setUserId(data.optLong("userid"));
        userData.setUserName(data.optString("username"));
        userData.setNickname(data.optString("nickname"));
        userData.setBoundPhone(data.optString("mobile"));
        userData.setToken(data.optString("token"));
        userData.setVipType(data.optInt("vip_type"));
        userData.setVipPackageType(data.optInt("m_type"));
        userData.setMusicVipType(data.optInt("y_type"));
        userData.setAvatarUrl(data.optString("pic"));
        userData.setAvatarLargeUrl(data.optString("pic_big"));
        userData.setAuthExpireTime(data.optString("expire_time"));
        userData.setLastLoginTime(data.optString("last_login_time"));
        userData.setUserLevel(data.optInt("grade"));
        userData.setVipEndTime(data.optString("vip_end_time"));
        userData.setMusicVipEndTime(data.optString("m_end_time"));
        userData.setSvipEndTime(data.optString("svip_end_time"));
    }
}
