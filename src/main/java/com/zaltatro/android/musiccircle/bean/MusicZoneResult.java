package com.zaltatro.android.musiccircle.bean;

import java.util.ArrayList;

/** The music zone's followed dynamics: status, error, counts and the items. */
public class MusicZoneResult {
    public int status;
    public int error_code;
    public int follow_total;
    public int newdynamic_num;
    public ArrayList<MusicZoneBean> beanList = new ArrayList<>();
}
