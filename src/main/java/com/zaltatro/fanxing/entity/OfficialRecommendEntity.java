package com.zaltatro.fanxing.entity;

/** One room of the official picks: the room, its star (kugou id) and its picture. */
public class OfficialRecommendEntity {
    public long roomId;
    public long kugouId;
    public String imgPath;
}
