package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric4.FixLineLyricView;

/**
 * The short-video page's small lyric: the playing line (and the next one) at a fixed height, under
 * the video, that opens the lyric page when tapped.
 */
public class SvFixLineLyricView extends FixLineLyricView {

    public SvFixLineLyricView(Context context) {
        super(context);
    }

    public SvFixLineLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvFixLineLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
