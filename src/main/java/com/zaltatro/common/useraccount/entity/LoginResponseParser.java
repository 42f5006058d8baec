package com.zaltatro.common.useraccount.entity;

import android.text.TextUtils;

import com.zaltatro.common.useraccount.utils.PasswordCrypto;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

/**
 * Reads the account server's sign-in answer ({"status":1,"error_code":0,"data":{...}}) into a
 * UserData: the status, the error code and the data's text always; the account fields when the
 * sign-in succeeded. The data's "secure_params" part comes encrypted with the request's one-time key
 * (setDecryptKey) and holds the token.
 */
public class LoginResponseParser {
    private String decryptKey;
    private String response;

    public void setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void parse(UserData userData) {
        if (userData == null || TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(response);
            userData.setStatus(root.optInt("status"));
            userData.setErrorCode(root.optInt("error_code"));
            userData.setErrorMessage(root.optString("error_msg"));
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return;
            }
            userData.setResultData(data.toString());
            userData.setJumpUrl(data.optString("jump_url"));
            if (userData.getStatus() != 1) {
                return;
            }
            UserDataParser parser = new UserDataParser();
            parser.parse(response);
            parser.fillUserData(userData);
            String secure = data.optString("secure_params");
            if (!TextUtils.isEmpty(secure) && !TextUtils.isEmpty(decryptKey)) {
                String plain = PasswordCrypto.decrypt(secure, decryptKey);
                if (!TextUtils.isEmpty(plain)) {
                    JSONObject secu = new JSONObject(plain);
                    if (!TextUtils.isEmpty(secu.optString("token"))) {
                        userData.setToken(secu.optString("token"));
                    }
                }
            }
            userData.setRegisterState(data.optInt("new_register"));
            userData.setNativeToken(data.optString("native_token"));
            userData.setServerExtra(data.optString("server_extra"));
            userData.setLoginKey(data.optString("login_key"));
            userData.setLoginAttr(data.optInt("login_attr"));
            userData.setLoginExtra(data.optString("login_extra"));
            userData.setRegTime(data.optString("reg_time"));
            userData.setSignature(data.optString("signature"));
            userData.setMusicPackType(data.optInt("m_type"));
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
