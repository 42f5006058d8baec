package com.zaltatro.fanxing.entity;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.io.Serializable;

/**
 * One cell of a short video list. itemType tells the kind of cell (5: the drafts waiting to be
 * published, with videoCount drafts and gif as the cover of the newest one).
 */
public class ShortVideoItemEntity implements PtcBaseEntity, Serializable {
    public int itemType;
    public int videoCount;
    public String gif;
}
