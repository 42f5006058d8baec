package com.zaltatro.common.loginreport;

/** Posted (sticky) when a sign-in handed the user back the music-pack VIP that this device had before. */
public class MusicPackVipGetEvent {
    public static final int TYPE_VIP_GOT = 1;

    private final int type;

    public MusicPackVipGetEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
