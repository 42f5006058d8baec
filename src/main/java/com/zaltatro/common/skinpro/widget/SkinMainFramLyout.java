package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * A frame that shows the part of the skin's main picture that lies behind it on screen, so a
 * header or a pinned bar over a page looks like the page's own background. Collapsed (for example
 * as a pinned title) it shows the skin's TITLE colour instead.
 */
public class SkinMainFramLyout extends FrameLayout implements SkinAware {

    private boolean collapsed;
    /** The height the page's header takes, kept for the page; 0 while unknown. */
    private int lyHg;
    private String shownSkin;
    /** Where on screen the shown part was cut for; -1 while none is shown. */
    private int shownTop = -1;
    private int shownHeight = -1;

    public SkinMainFramLyout(Context context) {
        this(context, null);
    }

    public SkinMainFramLyout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinMainFramLyout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    @Override
    public void updateSkin() {
        reset();
        update();
    }

    /** Shows the picture (or colour) for the frame's place on screen, when that place changed. */
    public void update() {
        shownSkin = SkinManager2.getInstance().getSkinPath();
        if (collapsed) {
            setBackgroundDrawable(new ColorDrawable(SkinManager2.getInstance().getColor(SkinColorType.TITLE)));
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        int height = getHeight();
        if (location[1] == shownTop && height == shownHeight) {
            return;
        }
        Bitmap main = SkinManager2.getInstance().getBitmap(com.zaltatro.common.skinpro.color.SkinResourceType.MAIN);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenW = Math.max(1, dm.widthPixels);
        int screenH = Math.max(1, dm.heightPixels);
        int top = Math.max(0, Math.min(location[1], screenH - 1));
        if (main == null || height <= 0) {
            setBackgroundDrawable(SkinManager2.getInstance().getBackgroundDrawable());
        } else {
            Bitmap screen = Bitmap.createScaledBitmap(main, screenW, screenH, true);
            int rows = Math.min(height, screenH - top);
            setBackgroundDrawable(new BitmapDrawable(getResources(), Bitmap.createBitmap(screen, 0, top, screenW, rows)));
        }
        shownTop = location[1];
        shownHeight = height;
    }

    /** Forgets the part shown, so the next {@link #update()} cuts it anew. */
    public void reset() {
        shownTop = -1;
        shownHeight = -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    /** Called before the frame's size or place is changed. */
    public void prepareLayoutChange() {
        reset();
    }

    /** Called when the page comes back: catches up with a skin set while it was hidden. */
    public void onShow() {
        if (!SkinManager2.getInstance().getSkinPath().equals(shownSkin)) {
            updateSkin();
        }
    }

    public void onShown() {
        reset();
        update();
    }

    public void onHidden() {
        release();
    }

    public void refreshTransparentSkin() {
        updateSkin();
    }

    public void setExpandedStyle() {
        collapsed = false;
        updateSkin();
    }

    public void setCollapsedStyle() {
        collapsed = true;
        updateSkin();
    }

    public int getLyHg() {
        return lyHg;
    }

    public void setLyHg(int height) {
        lyHg = height;
        requestLayout();
    }

    /** Lets go of the picture when the page goes away. */
    public void release() {
        setBackgroundDrawable(null);
        reset();
    }
}
