package com.zaltatro.common.youngmode;

/** Answer of the edit_teenager_status call, read by Gson: status 1 is success, data carries the server's message. */
public class EditYoungModeResponse {

    private int status;
    private int error_code;
    private String data;

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "EditYoungModeResponse{status=" + status + ", error_code=" + error_code + ", data=" + data + "}";
    }
}
