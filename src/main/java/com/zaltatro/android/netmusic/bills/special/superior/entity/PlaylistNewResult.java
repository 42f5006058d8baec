package com.zaltatro.android.netmusic.bills.special.superior.entity;

import com.zaltatro.android.common.entity.PlaylistWithGlobal;

import java.util.List;

/**
 * The answer to a playlist-info request: status 1 on success with the playlists in data, else the
 * server's error code. Kept as JSON in the playlist cache.
 */
public class PlaylistNewResult {
    public int status;
    public int error_code;
    public List<PlaylistWithGlobal> data;
}
