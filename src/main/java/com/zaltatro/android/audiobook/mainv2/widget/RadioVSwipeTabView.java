/*
 * A horizontally scrolling tab strip on SwipeMonitorLayoutTabView that inflates its own container
 * and tab layouts, gives each tab a right margin and paints its own rounded indicator. addTabItem
 * inflates a tab, stores its index as the tag and hands it to addTabView, which applies the
 * margins; setItemInterval later reapplies them to every tab. Selection is shown by toggling each
 * tab's KGRadioVipTagsTextView, while onDraw moves the indicator between the current and next tab
 * using inherited scroll state (currentPosition, positionOffset) and inherited indicator fields.
 */
package com.zaltatro.android.audiobook.mainv2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.audiobook.widget.KGRadioVipTagsTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;

/**
 * 自定义swipeTabView,添加了自定义布局
 * Tab之间添加了item之间间隔.
 */
public class RadioVSwipeTabView extends SwipeMonitorLayoutTabView {

    /**
     * Right margin given to every tab except the last; starts at 0 and changes only through
     * setItemInterval.
     */
    private int itemSpacing;
    private int startMargin;
    /**
     * Right margin of the last tab, 0 after initialisation.
     */
    private int endMargin;
    private int tabHorizontalPadding;

    public RadioVSwipeTabView(
            Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initRadioTabView();
    }

    private void initRadioTabView() {
        setHideIndicator(true);
        setForbiddenSetBackground(true);
        setAutoSetBg(false);
        setHScrollTab(true);
        // The background is cleared here and again in resetBackground, so the base class cannot
        // restore one.
        setBackgroundDrawable(null);
        startMargin = 0;
        endMargin = 0;
        itemSpacing = 0;
        tabHorizontalPadding = getResources().getDimensionPixelSize(R.dimen.a6d);

        setTabIndicatorColor(Color.parseColor(""));
    }

    @Override
    protected void inflateTabLayout() {
        // Passing this as root attaches the inflated layout directly to the view.
        LayoutInflater.from(this.getContext()).inflate(R.layout.b69, this);
    }

    @Override
    protected void resetBackground() {
        setBackgroundDrawable(null);
    }

    /**
     * Margins are applied after addView because a view inflated without a root has no layout
     * params until the container assigns its defaults.
     */
    protected void addTabView(View tabView, int position) {
        tabContainer.addView(tabView);
        applyItemMargins(tabView, position);
    }

    /**
     * An unchanged value returns early and skips a relayout; otherwise each child is paired with
     * tabItems at the same index, so the two lists must stay in step.
     */
    public void setItemInterval(int itemInterval) {
        if (itemSpacing == itemInterval) {
            return;
        }
        itemSpacing = itemInterval;

        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View childAt = tabContainer.getChildAt(i);
            SwipeTabView.TabItem tab = tabItems.get(i);
            applyItemMargins(childAt, tab.getIndex());
        }

        // Requests a layout so the changed margins take effect.
        requestLayout();
    }

    /**
     * Has effect only when the tab's params are MarginLayoutParams; the left margin is always
     * zeroed. Example: with getItemCount() 4, positions 0 to 2 get itemSpacing and position 3 gets
     * endMargin.
     */
    private void applyItemMargins(View tabView, int position) {
        if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams =
                    (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();

            marginParams.leftMargin = 0;
            // the last tab takes the end margin, every other tab the item spacing
            marginParams.rightMargin =
                    position == getItemCount() - 1 ? endMargin : itemSpacing;
        }
    }

    @Override
    protected View getItemView() {
        // Inflating with a null root drops the layout params declared in the item layout, so the
        // tab later takes the container's defaults.
        return LayoutInflater.from(getContext()).inflate(R.layout.a53, null);
    }

    @Override
    public void updateTabSelection(int select_position) {

        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            KGRadioVipTagsTextView textView = (KGRadioVipTagsTextView) tabContainer.getChildAt(i)
                    .findViewById(R.id.dt1);
            textView.setTabSelected(i == select_position);
            textView.setDrawTabBg(false);
        }
    }

    @Override
    protected void addTabItem(SwipeTabView.TabItem tabBean) {
        View itemView = getItemView();
        TextView tabName = itemView.findViewById(R.id.dt1);
        tabName.setText(tabBean.text);
        // The index is stored as the view's tag and also used as the margin position.
        itemView.setTag(tabBean.getIndex());
        addTabView(itemView, tabBean.getIndex());
        itemView.setOnClickListener(tabClickListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabContainer.getChildCount();
        if (count <= 0) {
            return;
        }

        View current = tabContainer.getChildAt(currentPosition);
        // getChildAt returns null for an index outside the children, so a stale currentPosition
        // draws nothing.
        if (current == null) {
            return;
        }

        int left = getTabLeft(current);
        int right = getTabRight(current);

        // while scrolling, move the indicator towards the next tab
        if (positionOffset > 0 && currentPosition < count - 1) {
            View next = tabContainer.getChildAt(currentPosition + 1);
            float positionOffsetForAnim = positionOffset;
            float rightOffsetForAnim = positionOffset;
            // With interpolation the left and right edges use separate fractions, so the indicator
            // can stretch and shrink while moving.
            if (interpolateIndicator){
                positionOffsetForAnim = getLeftFraction(positionOffset);
                rightOffsetForAnim = getRightFraction(positionOffset);
            }
            // Linear blend between the two tabs: current left 0, next left 200 and positionOffset
            // 0.25 without interpolation give left = 200 * 0.25 + 0.75 * 0 = 50.
            left = (int) (getTabLeft(next) * positionOffsetForAnim
                    + (1f - positionOffsetForAnim) * left);
            right = (int) (getTabRight(next) * rightOffsetForAnim
                    + (1f - rightOffsetForAnim) * right);

        }

        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
        // The bar sits indicatorBottomMargin above the view's bottom: height 100, margin 4 and
        // indicatorHeight 6 give top 90 and bottom 96, both edges shifted right by
        // indicatorOffsetX.
        indicatorRect.set(left + indicatorOffsetX, getHeight() - indicatorBottomMargin - indicatorHeight,
                right + indicatorOffsetX, getHeight() - indicatorBottomMargin);
        canvas.drawRoundRect(indicatorRect, indicatorRadius, indicatorRadius, indicatorPaint);
    }

    @Override
    public void updateTabTextStyle(int position) {
    }

    @Override
    public void updateSkin() {
        updateTabSelection(selectedPosition);
        invalidate();
    }
}
