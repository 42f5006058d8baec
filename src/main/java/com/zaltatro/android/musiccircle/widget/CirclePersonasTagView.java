/*
 * A tag chip that flips its selected state on each tap and restyles itself on every drawable-state
 * refresh. Selected chips are white text on a blue pill, unselected ones dark text on a white pill
 * with a faint 1dp outline.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

public class CirclePersonasTagView extends TextView {

    /**
     * Converted once, when the class loads, to pixels shared by every instance.
     */
    private static final int strokeWidth = DisplayUtils.dpToPx(1.0f);
    private static final int cornerRadius = DisplayUtils.dpToPx(20.5f);
    private GradientDrawable selectedBackground = null;
    private GradientDrawable normalBackground = null;

    public CirclePersonasTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CirclePersonasTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setWillNotDraw(false);
        // The tap toggles selection after reporting the click. A collector failure is swallowed so
        // that toggling still happens.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                }
                catch (Throwable ignored) {
                }
                toggleSelected(v);
            }
        });
    }

    private void toggleSelected(View v) {
        setSelected(!isSelected());
    }

    /**
     * Selection changes reach here through the framework's drawable-state refresh. The drawables
     * are made first so that setBackground never receives null.
     */
    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();

        updateDrawables();

        if (isSelected()) {
            setTextColor(0xffffffff);
            setBackground(selectedBackground);
        }
        else {
            setTextColor(0xff333333);
            setBackground(normalBackground);
        }
    }

    /**
     * Creates each background at most once and reuses it. Lazy creation means they exist whenever
     * refreshDrawableState first runs.
     */
    private void updateDrawables() {
        if (selectedBackground == null) {
            selectedBackground = new GradientDrawable();
            selectedBackground.setColor(0xff0090ff);
            selectedBackground.setCornerRadius(cornerRadius);
        }

        if (normalBackground == null) {
            normalBackground = new GradientDrawable();
            normalBackground.setColor(0xffffffff);
            normalBackground.setStroke(strokeWidth, 0x08333333);
            normalBackground.setCornerRadius(cornerRadius);
        }
    }
}
