package com.zaltatro.android.userCenter.newest.entity;

import java.util.List;

/**
 * The backgrounds the user center offers: the status (and error code of a failed answer), when the
 * list was made, how many there are, and each background with a picture.
 */
public class BackgroundListResult {
    public int status;
    public int errorCode;
    public long addTime;
    public int total;
    public List<SectionEntry> sections;

    /** One background: its picture's url (which also names it as the one in use), name and id. */
    public class SectionEntry {
        public String pic;
        public String name;
        public int id;
    }
}
