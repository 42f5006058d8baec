package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The top part of a player page that follows the page's scrolling: its children move together
 * (setChildTranslationY), its top margin keeps it below the title bar, and it may hold a footer
 * view (e.g. a recommendation list) under its content.
 */
public class FakeTopFrameLayout extends FrameLayout {
    private View footerView;

    public FakeTopFrameLayout(Context context) {
        super(context);
    }

    public FakeTopFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeTopFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Moves every child by y, leaving this layout in place. */
    public void setChildTranslationY(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(y);
        }
    }

    /** Keeps the layout x pixels below the top of its parent. */
    public void setTopMargin(int x) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = x;
            requestLayout();
        }
        onTopMarginChanged();
    }

    /** Called after the top margin changed. */
    protected void onTopMarginChanged() {
    }

    /** Puts content at the foot of the layout, in place of the footer it had. */
    public void setFooterContent(View content) {
        if (footerView != null && footerView != content) {
            removeView(footerView);
        }
        footerView = content;
        if (content != null && content.getParent() != this) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.BOTTOM);
            addView(content, params);
        }
    }

    /** The footer, or the first child when none was set. */
    public View getFooterView() {
        return footerView != null ? footerView : getChildAt(0);
    }
}
