package com.zaltatro.ktv.android.song.listener;

/**
 * 歌曲实例特征值
 *
 */
public interface SongTag {

}
