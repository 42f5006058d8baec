package com.zaltatro.common.useraccount.entity;

import org.json.JSONObject;

/**
 * The account server's answer to a status query of a binding: status 1 for success, else the
 * error code and the data that explains it. The data is either a plain message or a JSON object
 * naming the account that already holds the binding ("username", "userid") and a "message".
 */
public class StatusResult {
    private int status;
    private int errorCode;
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** The data as the server sent it. */
    public String getErrorDetail() {
        return data;
    }

    /** The message of the data, or the data itself when it is a plain message. */
    public String getMessage() {
        JSONObject json = dataObject();
        return json == null ? data : json.optString("message", "");
    }

    public String getAccountName() {
        JSONObject json = dataObject();
        return json == null ? "" : json.optString("username", "");
    }

    public String getUserId() {
        JSONObject json = dataObject();
        return json == null ? "" : json.optString("userid", "");
    }

    private JSONObject dataObject() {
        if (data == null || !data.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }
}
