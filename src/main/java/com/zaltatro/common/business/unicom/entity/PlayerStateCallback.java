package com.zaltatro.common.business.unicom.entity;

/**
 * The base of the carrier server's answers (UnicomNumberInfo adds the number): the result code
 * and message that the server sends; toString shows both, for the logs.
 */
public class PlayerStateCallback {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "code:" + code + ",message:" + message;
    }
}
