/*
 * Callback that reads a token response and fills a Result2 with its status, error code and
 * decrypted mid token. The token is decrypted with the key given at construction.
 */
package com.zaltatro.common.token;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.useraccount.utils.PasswordCrypto;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class MidTokenRequest extends BaseHttpCallback {

    private String key;

    /**
     * The response object is cast to Result2, so any other type throws ClassCastException.
     */
    @Override
    public void getResponseData(Object o) {
        parseResponse((Result2) o);
    }

    public MidTokenRequest(String key) {
        this.key = key;
    }

    public void parseResponse(Result2 result) {
        try {
            // responseJson comes from the base callback and must already be set when this runs.
            JSONObject jsonObject = new JSONObject(responseJson);
            // Missing status or error_code values become -1.
            int status = jsonObject.optInt("status", -1);
            int errorCode = jsonObject.optInt("error_code", -1);
            String decMidToken = null;
            JSONObject data = jsonObject.optJSONObject("data");
            // Without a "data" object the token is set to null.
            if (data != null) {
                // A missing mid_token makes getString throw; the catch then skips all three
                // setters, so the result keeps its earlier values.
                String encMidToken = data.getString("mid_token");
                decMidToken = PasswordCrypto.decrypt(encMidToken, key);
            }
            result.setStatus(status);
            result.setErrorCode(errorCode);
            result.setToken(decMidToken);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Result2 is an inner class, so creating one needs an enclosing MidTokenRequest instance.
     */
    public class Result2 {

        private int status;
        private int errorCode;
        private String token;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

    }

}
