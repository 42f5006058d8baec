package com.zaltatro.android.userCenter.newest.entity;

/**
 * One fan badge (achievement) of a user toward a singer: whether the user holds it, its small and
 * big pictures, and the singer it belongs to. A badge chosen on a web page carries its image.
 */
public class AchievementEntity {
    public int status;
    public String smallPic;
    public String bigPic;
    public int singerId;
    public String image;
}
