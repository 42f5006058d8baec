/*
 * Positions a title quick-action popup below an anchor. onMeasureAndLayout sizes the content, pins
 * it to the top with the horizontal gravity the constructor set to LEFT, and hands the anchor's
 * bottom edge plus verticalOffset to setWidgetSpecs; the overridden getters supply the width and
 * wrap mode.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MsgMenuSelectWindow extends TitleQuickActionWindow {
    private boolean isShowIndicator = false;

    public MsgMenuSelectWindow(Context context, TitleMenuItemClickListener tmil) {
        super(context, tmil);
        this.setHorizontalGravity(Gravity.LEFT);
    }

    private int mMenuWidth = 0;
    private int verticalOffset = 0;

    private boolean mIsWrapMode = true;
    @Override
    public boolean isWrapMode() {
        return mIsWrapMode;
    }

    @Override
    public int getWindowWidth() {
        // Zero means no menu width was chosen, so the inherited width applies.
        if(mMenuWidth != 0){
            return mMenuWidth;
        }
        return super.getWindowWidth();
    }

    @Override
    protected boolean isShowIndicator() {
        return isShowIndicator;
    }

    @Override
    protected void onMeasureAndLayout(Rect mAnchorRect, View contentView) {
        contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // In wrap mode the content chooses its own width; otherwise the width is fixed at the
        // screen width less 50 px, e.g. 1080 becomes 1030.
        int specWidth = isWrapMode() ? ViewGroup.LayoutParams.WRAP_CONTENT : View.MeasureSpec.makeMeasureSpec(getScreenWidth() - 50, View.MeasureSpec.EXACTLY);
        contentView.measure(specWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setGravity(Gravity.TOP | horizontalGravity);
        this.setWidgetSpecs(mAnchorRect.bottom + verticalOffset, false);
    }
}
