package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The view that a video player draws on: a TextureView, so that it can be sized, clipped and
 * moved like any view.
 */
public class KGTextureView extends TextureView {

    public KGTextureView(Context context) {
        super(context);
    }

    public KGTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
