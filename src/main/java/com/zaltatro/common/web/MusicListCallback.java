/*
 * Receives the list of songs once it has been loaded.
 */
package com.zaltatro.common.web;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.List;

public interface MusicListCallback {
    void onMusicListLoaded(List<KGMusic> musics);
}
