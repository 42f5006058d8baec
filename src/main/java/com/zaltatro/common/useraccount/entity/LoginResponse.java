package com.zaltatro.common.useraccount.entity;

/** An answer of the sign-in server: error_code 0 on success, and the data it carries. */
public class LoginResponse<T> {
    private int error_code;
    private T data;

    public int getCode() {
        return error_code;
    }

    public void setCode(int code) {
        this.error_code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
