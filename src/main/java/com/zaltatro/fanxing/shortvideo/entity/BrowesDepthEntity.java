package com.zaltatro.fanxing.shortvideo.entity;

/** One video a short-video list showed, as its browse-depth report names it. */
public class BrowesDepthEntity {
    public String videoId;
    /** Where the video came from (the recommendation's source). */
    public String videoFrom;
    /** The list that showed it. */
    public int keyFrom;
    public String recommendId;
}
