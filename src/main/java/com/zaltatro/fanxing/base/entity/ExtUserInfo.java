package com.zaltatro.fanxing.base.entity;

/** The extra live-service details of a user (wealth and star levels), loaded apart from the profile. */
public class ExtUserInfo {
    public int richLevel;
    public int starLevel;
}
