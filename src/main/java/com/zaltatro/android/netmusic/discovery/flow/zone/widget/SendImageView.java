package com.zaltatro.android.netmusic.discovery.flow.zone.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.widget.SkinCustomImageView;

/**
 * The icon of one way to publish (a song, pictures, a video): tinted with the skin colour like the
 * other icons, unless it is set to keep its own colours whatever the skin.
 */
public class SendImageView extends SkinCustomImageView {
    private boolean canNotChange;

    public SendImageView(Context context) {
        super(context);
    }

    public SendImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** True: the icon keeps its own colours and the skin no longer tints it. */
    public void setCanNotChange(boolean canNotChange) {
        this.canNotChange = canNotChange;
        updateSkin();
    }

    @Override
    public void updateSkin() {
        if (canNotChange) {
            clearColorFilter();
        } else {
            super.updateSkin();
        }
    }
}
