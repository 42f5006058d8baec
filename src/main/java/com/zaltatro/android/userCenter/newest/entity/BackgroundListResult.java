package com.zaltatro.android.userCenter.newest.entity;

import java.util.List;

/**
 * The backgrounds the user center offers: the status (and error code of a failed answer), when the
 * list was made, how many there are, each background with a picture, and the third-page setting
 * that comes with them.
 */
public class BackgroundListResult {
    public int status;
    public int errorCode;
    public long addTime;
    public int total;
    public List<SectionEntry> sections;
    /** How the third page of the user center is set up, as the answer gives it ("" without one). */
    public String thirdPageSetting = "";

    /** One background: its picture's url (which also names it as the one in use), name and id. */
    public class SectionEntry {
        public String pic;
        public String name;
        public int id;
    }
}
