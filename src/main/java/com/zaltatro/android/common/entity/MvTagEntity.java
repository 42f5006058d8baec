package com.zaltatro.android.common.entity;

/** A tag of an MV channel. */
public class MvTagEntity {


    public int name;
    public long channelId;
    public String tagName;
    public long tagId;
    public String songItemContent;
}
