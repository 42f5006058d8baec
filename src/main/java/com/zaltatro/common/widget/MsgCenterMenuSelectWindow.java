/*
 * Configures a title quick-action popup with 45 dp rows, horizontal centring, no indicator and no
 * separators. onMeasureAndLayout measures the content to fit, then places the window at the
 * anchor's bottom edge plus a vertical offset.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.common.utils.DisplayUtils;

public class MsgCenterMenuSelectWindow extends TitleQuickActionWindow {

    @Override
    protected int getMenuItemHeight() {
        return DisplayUtils.dip2px(45.0F);
    }

    public MsgCenterMenuSelectWindow(Context context, int menuResId, int width, TitleMenuItemClickListener itemClickListener) {
        super(context, menuResId, width, itemClickListener);
        setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    }


    private boolean showIndicator = false;

    @Override
    protected boolean isShowIndicator() {
        return showIndicator;
    }

    private int windowWidth = 0;

    @Override
    public int getWindowWidth() {
        // A zero width falls back to the parent's window width.
        return windowWidth == 0 ? super.getWindowWidth() : windowWidth;
    }

    private int yOffset = 0;

    /**
     * Offset in pixels added to the anchor's bottom edge when the window is placed.
     */
    public void setIndicatorOffset(int offset) {
        yOffset = offset;
    }

    @Override
    protected boolean isSepatator() {
        return false;
    }

    @Override
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(layoutParams);
        int targetWidth=ViewGroup.LayoutParams.WRAP_CONTENT;
        // isWrapMode returns true here, so the content is measured with WRAP_CONTENT width; the
        // screen-width-minus-50 width applies only when a subclass returns false.
        if(!isWrapMode()){
            //获取设备的宽度
            int deviceWidth  = getScreenWidth();
            targetWidth = View.MeasureSpec.makeMeasureSpec(deviceWidth-50, View.MeasureSpec.EXACTLY);
        }
        contentView.measure(targetWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        setGravity(Gravity.TOP | horizontalGravity);

        // The window's top is the anchor's bottom plus yOffset.
        setWidgetSpecs(anchorRect.bottom + yOffset, false);
    }

    @Override
    public boolean isWrapMode(){
        return true;
    }


}
