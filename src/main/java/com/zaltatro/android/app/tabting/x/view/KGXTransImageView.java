package com.zaltatro.android.app.tabting.x.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.KGTransImageView;

/** The listen tab's image that turns translucent while pressed, as the app's other pressable images do. */
public class KGXTransImageView extends KGTransImageView {

    public KGXTransImageView(Context context) {
        super(context);
    }

    public KGXTransImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGXTransImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
