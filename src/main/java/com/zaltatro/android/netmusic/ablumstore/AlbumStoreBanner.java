package com.zaltatro.android.netmusic.ablumstore;

/**
 * The banners at the top of the album store, shown in turn.
 */
public class AlbumStoreBanner {

    /** One banner: the address of its picture. */
    public static class BannerItem {
        public String imageUrl;
    }
}
