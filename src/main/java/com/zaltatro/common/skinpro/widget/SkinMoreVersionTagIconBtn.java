package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;

/**
 * The icon that opens a song's other versions. Small as it is, it can take the touches of a
 * larger parent (see {@link #setTouchDelegateParent(View)}).
 */
public class SkinMoreVersionTagIconBtn extends SkinBasicTransIconBtn {

    public SkinMoreVersionTagIconBtn(Context context) {
        super(context);
    }

    public SkinMoreVersionTagIconBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows whether the other versions are open: the icon turns over while they are. */
    public void setOpenVersion(boolean open) {
        setSelected(open);
        setRotation(open ? 180f : 0f);
    }

    /** The words that the icon stands for, read out to the user. */
    public void setMoreAudioText(String text) {
        setContentDescription(text);
    }

    /** Has touches anywhere on {@code parent} reach this icon, once the parent is laid out. */
    public void setTouchDelegateParent(final View parent) {
        parent.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                parent.setTouchDelegate(new TouchDelegate(new Rect(0, 0, right - left, bottom - top),
                        SkinMoreVersionTagIconBtn.this));
            }
        });
    }
}
