package com.zaltatro.framework.lyric.display.mode;

/** Which text of a lyric line shows: the original, its translation or its transliteration. */
public enum LyricTextType {
    Origin, Translation, Transliteration
}
