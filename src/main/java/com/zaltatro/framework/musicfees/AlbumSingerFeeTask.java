package com.zaltatro.framework.musicfees;

import android.content.Context;

import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

/** The fee check of one album of a singer's page; the cache key names the page's album list. */
public class AlbumSingerFeeTask extends AlbumFeeTask {
    private final String cacheKey;

    public AlbumSingerFeeTask(Context context, String cacheKey, SingerAlbum album) {
        super(context, new SingerAlbum[]{album});
        this.cacheKey = cacheKey;
        setKey(cacheKey);
    }

    public String getCacheKey() {
        return cacheKey;
    }
}
