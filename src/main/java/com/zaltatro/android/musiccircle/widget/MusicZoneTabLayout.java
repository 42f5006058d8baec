/*
 * Draws a tab strip background that switches between a shape with 15dp rounded top corners and a
 * flat fill, and reports each switch to an optional listener. Both forms use Color.TRANSPARENT
 * when the transparent flag is set and night mode is on, and the MusicZoneUtils background colour
 * otherwise. The backgroundApplied flag makes applyBackground and clearBackground act only when
 * the state actually changes.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class MusicZoneTabLayout extends LinearLayout implements SkinAware {

    /**
     * True while the rounded shape is the background; it guards both toggles so repeated calls do
     * nothing and fire no callback.
     */
    private boolean backgroundApplied = false;
    private boolean transparent = false;
    public MusicZoneTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MusicZoneTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        applyBackground();
    }

    /**
     * Only stores the flag; the colour changes at the next applyBackground or clearBackground
     * call, and init has already run before this can be called.
     */
    public MusicZoneTabLayout setTransparent(boolean transparent) {
        this.transparent = transparent;
        return this;
    }

    /**
     * Runs apply then clear, so the view always ends with the flat fill and backgroundApplied
     * false; if the shape was not yet applied, the listener hears true and then false.
     */
    @Override
    public void updateSkin() {
        applyBackground();
        clearBackground();
    }

    public void applyBackground() {
        if (backgroundApplied) {
            return;
        }
        GradientDrawable d = new GradientDrawable();
        d.setColor((transparent && SkinUtils.isNightMode()) ? Color.TRANSPARENT
                : MusicZoneUtils.getBackgroundColor());
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // top edge is rounded.
        d.setCornerRadii(new float[]{
                DisplayUtils.dp(15), DisplayUtils.dp(15),
                DisplayUtils.dp(15), DisplayUtils.dp(15),
                0, 0, 0, 0});
        setBackgroundDrawable(d);
        backgroundApplied = true;
        if (callback != null) {
            callback.onStateChanged(backgroundApplied);
        }
    }

    public void clearBackground() {
        if (!backgroundApplied) {
            return;
        }
        setBackgroundColor((transparent && SkinUtils.isNightMode()) ? Color.TRANSPARENT
                : MusicZoneUtils.getBackgroundColor());
        backgroundApplied = false;
        if (callback != null) {
            callback.onStateChanged(backgroundApplied);
        }
    }

    /**
     * Can only be set after construction, so it never hears the rounded background applied by
     * init.
     */
    private OnStateChangeListener callback = null;
    public void setCallback(OnStateChangeListener callback) {
        this.callback = callback;
    }

    public interface OnStateChangeListener {
        public void onStateChanged(boolean selected);
    }
}
