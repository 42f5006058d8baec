/*
 * Abstract song store: query all song infos, sync one song for an int result, and update a file
 * hash by int key.
 */
package com.zaltatro.ktv.songstore;

import com.zaltatro.ktv.framework.common.entity.SongInfo;

import java.util.List;

public abstract class SongInfoStore {
    public abstract List<SongInfo> queryAllSong();

    public abstract int syncSongInfo(SongInfo songInfo);

    public abstract void updateFileHash(int i, String str);
}
