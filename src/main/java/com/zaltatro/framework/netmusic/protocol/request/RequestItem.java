package com.zaltatro.framework.netmusic.protocol.request;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;

import java.util.List;

/**
 * The daily-recommend songs, reached through the service registry: the module that loads the
 * daily list registers its object under this type; while it isn't loaded there is none.
 */
public interface RequestItem {

    /**
     * Today's recommended songs for the signed-in user, fetched on the calling thread (not the
     * main one); null or empty when they can't be had.
     */
    List<KGSong> getDailySongs(Context context);
}
