package com.zaltatro.common.useraccount.entity;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The account server's plain answer ({"status":1} or {"status":0,"error_code":...,"error_msg":...})
 * and the text a screen shows for a refusal: the server's own message, else a general one with the
 * code. Codes 20020 (the text-message code has expired) and 20021 (it is wrong) have their own.
 */
public class ServerResponse {
    public static final int CODE_EXPIRED = 20020;
    public static final int CODE_WRONG = 20021;

    public int status;
    public int errorCode;
    public String errorMsg;

    /** The answer's text read; a text that is no JSON gives status 0 and no code. */
    public static ServerResponse parse(String text) {
        ServerResponse response = new ServerResponse();
        try {
            JSONObject json = new JSONObject(text);
            response.status = json.optInt("status");
            response.errorCode = json.optInt("error_code");
            response.errorMsg = json.optString("error_msg");
        } catch (Exception e) {
            response.status = 0;
        }
        return response;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public static String getErrorMessage(Context context, int errorCode, String serverMessage) {
        if (!TextUtils.isEmpty(serverMessage) && !"null".equals(serverMessage)) {
            return serverMessage;
        }
        return "操作失败，请稍后再试(" + errorCode + ")";
    }

    /** The tip for an error code the server gave without a message (getVerifyErrorMessage's text). */
    public static String getErrorTip(Context context, int errorCode) {
        return getVerifyErrorMessage(context, errorCode, null);
    }

    /** As getErrorMessage, with the code's own text for an expired or wrong text-message code. */
    public static String getVerifyErrorMessage(Context context, int errorCode, String serverMessage) {
        if (errorCode == CODE_EXPIRED) {
            return "验证码已过期，请重新获取";
        }
        if (errorCode == CODE_WRONG) {
            return "验证码错误，请重新输入";
        }
        return getErrorMessage(context, errorCode, serverMessage);
    }
}
