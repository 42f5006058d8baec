package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;

/** The new-songs module's answer: the songs it lists. */
public class NewSongResponse extends BaseResponse {

    public AlbumSongsResult data;
}
