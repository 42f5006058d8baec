/*
 * Holds two small callbacks, one for a float progress and one for an int pair.
 */
package com.zaltatro.android.common.uikit.songlist;

public interface SongListListeners {
    interface FloatListener {
        void onProgress(float progress);
    }

    interface IntPairListener {
        void onPairChanged(int left, int right);
    }
}
