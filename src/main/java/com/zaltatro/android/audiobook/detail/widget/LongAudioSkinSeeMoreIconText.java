package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "see more" button under a collapsed long-audio intro; its text is set by the owning widget.
 */
public class LongAudioSkinSeeMoreIconText extends TextView {

    public LongAudioSkinSeeMoreIconText(Context context) {
        super(context);
    }

    public LongAudioSkinSeeMoreIconText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongAudioSkinSeeMoreIconText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
