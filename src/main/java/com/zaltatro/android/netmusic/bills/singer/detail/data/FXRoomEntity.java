package com.zaltatro.android.netmusic.bills.singer.detail.data;

/** The live service's answer for a singer's live room: code 0 on success, with the room id in data (0 for none). */
public class FXRoomEntity {
    public int code;
    public long data;
}
