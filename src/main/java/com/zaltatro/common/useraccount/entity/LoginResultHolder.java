package com.zaltatro.common.useraccount.entity;

/** The server's answer to a code request, and whether the screen's code dialog is to be updated by it (handleDialog). */
public class LoginResultHolder {
    public final ServerResponse response;
    public final boolean handleDialog;

    public LoginResultHolder(ServerResponse response, boolean handleDialog) {
        this.response = response;
        this.handleDialog = handleDialog;
    }
}
