package com.zaltatro.android.app.player.domain.soclip;

/**
 * The answer of the photo-clip sync service: its code and message, and the sync data as text.
 */
public class SoclipEntity {

    public int code;
    public String msg;
    public String data;
}
