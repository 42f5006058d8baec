package com.zaltatro.common.permission;

import java.util.List;

/** A grant handler that also receives the token of the request: its first permission. */
public abstract class GrantAction implements Action<List<String>> {

    private String token;

    void setToken(String token) {
        this.token = token;
    }

    public abstract void onTokenAction(String permissionToken, Object data);

    @Override
    public void onAction(List<String> data) {
        onTokenAction(token, data);
    }
}
