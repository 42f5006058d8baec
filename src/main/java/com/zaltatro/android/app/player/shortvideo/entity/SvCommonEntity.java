package com.zaltatro.android.app.player.shortvideo.entity;

/**
 * The plain reply of the short-video actions: status 1 on success, else the server's message.
 */
public class SvCommonEntity {
    public int status;
    public int error_code;
    public String error_msg;
}
