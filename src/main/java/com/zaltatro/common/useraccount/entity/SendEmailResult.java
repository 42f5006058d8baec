package com.zaltatro.common.useraccount.entity;

import org.json.JSONObject;

/**
 * The account server's answer to sending a verification e-mail: status 1 with the tries left
 * today, the phone and code of the check (encrypted with the page's key) and the address it went
 * to; status 0 a refusal with its error code.
 */
public class SendEmailResult {
    private int status;
    private int errorCode;
    private int remainTimes;
    private String mobile;
    private String code;
    private String mail;

    /** Reads {"status":1,"data":{...}} or {"status":0,"error_code":..}; text that is no JSON is a refusal. */
    public static SendEmailResult parse(String text) {
        SendEmailResult result = new SendEmailResult();
        try {
            JSONObject json = new JSONObject(text);
            result.status = json.optInt("status");
            result.errorCode = json.optInt("error_code");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.remainTimes = data.optInt("remain_times");
                result.mobile = data.optString("mobile");
                result.code = data.optString("code");
                result.mail = data.optString("mail");
            }
        } catch (Exception e) {
            result.status = 0;
        }
        return result;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getRemainTimes() {
        return remainTimes;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCode() {
        return code;
    }

    public String getMail() {
        return mail;
    }
}
