package com.zaltatro.ktv.android.kroom.entity;

/**
 * The user's karaoke room state from the room service: whether they may open a room
 * (privilege 1, else pri_msg says why), the room they hold (room_id -1 for none) and whether it
 * is live (room_status 1), its mic mode, a ban flag, and their free rooms and tickets left.
 */
public class RoomStatus {
    public int privilege;
    public String pri_msg;
    public int room_id;
    public int room_status;
    public int mic_type;
    public int forbidden;
    public int free_room_amount;
    public int ticket_amount;
}
