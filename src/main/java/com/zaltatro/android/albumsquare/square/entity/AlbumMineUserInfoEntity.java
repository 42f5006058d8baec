package com.zaltatro.android.albumsquare.square.entity;

/** The head of a user's album page: who the user is and how many posts and likes they have. */
public class AlbumMineUserInfoEntity {
    public long userid;
    public String nickname;
    public String header;
    public int gender;
    public int age;
    public String city;
    public int total;
    public int normal_total;
    public int like_video_num;
}
