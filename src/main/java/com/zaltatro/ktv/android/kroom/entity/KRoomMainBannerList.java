package com.zaltatro.ktv.android.kroom.entity;

import java.util.List;

/**
 * The banners of the singing rooms' main page as the server sends them.
 */
public class KRoomMainBannerList {

    private List<KRoomMainBanner> list;

    public List<KRoomMainBanner> getList() {
        return list;
    }
}
