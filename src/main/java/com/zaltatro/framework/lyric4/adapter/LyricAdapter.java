package com.zaltatro.framework.lyric4.adapter;

import com.zaltatro.framework.lyric4.view.LyricElement;

/**
 * Hands a lyric view the elements it draws, one a lyric line, from data of type T per line.
 */
public interface LyricAdapter<T> {
    int getCount();

    LyricElement createElement(int position);
}
