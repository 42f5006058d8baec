package com.zaltatro.framework.lyric2.core;

import com.zaltatro.framework.lyric.LyricManager;

/** The lyric manager under the name that the second lyric pieces use: release() lets go of LyricManager's lyric views. */
public class Lyric2Manager {

    public static void release() {
        LyricManager.getInstance().release();
    }
}
