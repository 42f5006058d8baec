package com.zaltatro.ktv.android.kroom.entity;

/** The karaoke room settings the app holds: the room config last received from the room service, null until then. */
public class KTVConfigure {
    public static KRoomConfig kRoomConfig;

    /** The kind of ticket that opens a karaoke room, as the ticket service numbers it. */
    public static final int KTV_KROOM_CREATE_ROOM_TICKET_ID = 1;
}
