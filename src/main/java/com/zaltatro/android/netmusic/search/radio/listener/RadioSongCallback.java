package com.zaltatro.android.netmusic.search.radio.listener;

import com.zaltatro.framework.netmusic.loader.RadioSongLoader;

/** The song loader's listener under the name the radio jumps give it: hears the radio's songs. */
public interface RadioSongCallback extends RadioSongLoader.RadioSongLoadListener {
}
