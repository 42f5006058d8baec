package com.zaltatro.android.app.fanxing.live.bean;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

/** The floating web view of the live hall: the page it shows and its size in dp. */
public class FloatViewConfig implements PtcBaseEntity {
    public String url;
    public int width;
    public int height;
}
