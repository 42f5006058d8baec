package com.zaltatro.common.useraccount.entity;

/**
 * The answer to a picture upload of the signed-in user (UserInfoReader): valid when the server kept
 * the picture, with its key (token) and address (url); otherwise the server's message, which may
 * carry an error code such as 11107 (too large).
 */
public class LoginInfo {
    private final boolean valid;
    private final String token;
    private final String url;
    private final String message;

    public LoginInfo(boolean valid, String token, String url, String message) {
        this.valid = valid;
        this.token = token;
        this.url = url;
        this.message = message;
    }

    public boolean isValid() {
        return valid;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }
}
