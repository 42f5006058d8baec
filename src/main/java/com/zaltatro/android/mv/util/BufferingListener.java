package com.zaltatro.android.mv.util;

/** Hears how far the MV player has buffered, in percent. */
public interface BufferingListener {
    void onBufferingUpdate(int percent);
}
