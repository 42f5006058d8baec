package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;

/** The text and icon of the song that is playing in a list, both in the skin's COMMON_WIDGET colour. */
public class SongItemPlayingIconText extends SkinDrawableTextView {

    public SongItemPlayingIconText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SongItemPlayingIconText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextColorType(SkinColorType.COMMON_WIDGET);
    }

    /** The row's song is playing: the widget colour; otherwise the secondary text colour. */
    public void setPlaying(boolean playing) {
        setTextColorType(playing ? SkinColorType.COMMON_WIDGET : SkinColorType.SECONDARY_TEXT);
    }
}
