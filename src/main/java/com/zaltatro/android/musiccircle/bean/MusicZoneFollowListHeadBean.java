package com.zaltatro.android.musiccircle.bean;

import android.text.TextUtils;

/** The four avatars shown at the head of the followed-users list, shared by the whole app. */
public class MusicZoneFollowListHeadBean {

    private static final MusicZoneFollowListHeadBean INSTANCE = new MusicZoneFollowListHeadBean();

    public String avatarUrl1;
    public String avatarUrl2;
    public String avatarUrl3;
    public String avatarUrl4;

    public static MusicZoneFollowListHeadBean getInstance() {
        return INSTANCE;
    }

    public void setUrl(String url1, String url2, String url3, String url4) {
        avatarUrl1 = url1;
        avatarUrl2 = url2;
        avatarUrl3 = url3;
        avatarUrl4 = url4;
    }

    /** The four avatars, in order. */
    public String[] getUrl() {
        return new String[]{avatarUrl1, avatarUrl2, avatarUrl3, avatarUrl4};
    }

    public void clearUrl() {
        setUrl(null, null, null, null);
    }

    public boolean hasFourUrl() {
        return hasThreeUrl() && !TextUtils.isEmpty(avatarUrl4);
    }

    public boolean hasThreeUrl() {
        return !TextUtils.isEmpty(avatarUrl1) && !TextUtils.isEmpty(avatarUrl2) && !TextUtils.isEmpty(avatarUrl3);
    }
}
