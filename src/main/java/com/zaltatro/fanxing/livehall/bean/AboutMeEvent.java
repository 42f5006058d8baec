package com.zaltatro.fanxing.livehall.bean;

/** The user followed (isAboutme true) or unfollowed the star of room roomid. */
public class AboutMeEvent {
    public long roomid;
    public boolean isAboutme;

    public AboutMeEvent(long roomid, boolean isAboutme) {
        this.roomid = roomid;
        this.isAboutme = isAboutme;
    }
}
