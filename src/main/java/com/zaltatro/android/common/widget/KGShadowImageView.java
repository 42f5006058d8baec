package com.zaltatro.android.common.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image (a card's cover) that can cast a shadow below it, as a raised cover does. */
public class KGShadowImageView extends ImageView {

    private boolean shadow;

    public KGShadowImageView(Context context) {
        super(context);
    }

    public KGShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGShadowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Raises the image so that it casts a shadow (true) or lays it flat (false). */
    public void setIsShadow(boolean shadow) {
        this.shadow = shadow;
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(shadow ? 4 * getResources().getDisplayMetrics().density : 0);
        }
    }

    public boolean isShadow() {
        return shadow;
    }
}
