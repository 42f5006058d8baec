package com.zaltatro.fanxing.base.entity;

/** The extra live-service details of a user (wealth and star levels), loaded apart from the profile. */
public class ExtUserInfo {
    public int richLevel;
    public int starLevel;
    /** Whether the user counts as a deep (frequent) user of the live service. */
    public boolean depthUseStatus;

    public boolean isDepthUseStatus() {
        return depthUseStatus;
    }
}
