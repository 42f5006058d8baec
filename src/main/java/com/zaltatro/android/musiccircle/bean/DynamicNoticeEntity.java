package com.zaltatro.android.musiccircle.bean;

import java.util.ArrayList;

/** The dynamics posted recently by people the user follows, and the tip shown above them. */
public class DynamicNoticeEntity {

    public final ArrayList<DynamicEntity> list;
    public final String tip;

    public DynamicNoticeEntity(ArrayList<DynamicEntity> list, String tip) {
        this.list = list;
        this.tip = tip;
    }
}
