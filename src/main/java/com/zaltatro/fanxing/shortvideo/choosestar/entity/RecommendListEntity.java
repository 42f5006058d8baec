package com.zaltatro.fanxing.shortvideo.choosestar.entity;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.List;

/** The videos that the choose-star entry shows, and how often (seconds) it asks for them again. */
public class RecommendListEntity implements PtcBaseEntity {
    public List<VideoCardEntity> list;
    public int refresh;
}
