/*
 * A tab strip that paints its own rounded pill behind the tabs and colours it per tab from a list
 * of integer flags. Tabs are inflated from R.layout.b68, tagged with their Integer index and given
 * margins; clicks go to the base tabItemClickListener. Selection styling hands the flags, the
 * selected state and the index to each tab's KGRadioVipTextView. onDraw slides the pill between
 * scrollPosition and the next tab by scrollOffset. It uses a fixed colour when the flag at
 * scrollPosition is 1 and the skin's LINE colour otherwise, and horizontal scrolling is turned on
 * when a second tab is added.
 */
package com.zaltatro.android.audiobook.mainv2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.audiobook.widget.KGRadioVipTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RadioMSwipeTabView extends SwipeMonitorLayoutTabView {

    private int itemInterval;
    private int startMargin;
    private int endMargin;
    private int indicatorHeight;

    /**
     * setIdsList stores the given list itself and triggers no redraw; the next updateTabSelection
     * or onDraw reads it. A null list, or one shorter than the tab count, makes the pill fall back
     * to the skin colour.
     */
    private List<Integer> highlightFlags = new ArrayList<>();

    public void setIdsList(List<Integer> ids) {
        this.highlightFlags = ids;
    }

    public RadioMSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    private void initDimensions() {
        // The background is cleared here and again in every updateBackground call.
        setHideIndicator(true);
        setForbiddenSetBackground(true);
        setAutoSetBg(false);
        setBackgroundDrawable(null);

        startMargin = getResources().getDimensionPixelSize(R.dimen.a6c);
        // The end margin is 13.5 dp converted to pixels; the start margin, tab gap and pill height
        // come from dimension resources.
        endMargin = DisplayUtils.dip2px(13.5f);
        itemInterval = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.float_task_left_padding);
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.a6d);
    }


    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.b69, this);
    }

    @Override
    protected void updateBackground() {
        setBackgroundDrawable(null);

    }

    protected void addTabView(View tabView, int index) {
        // Margins are applied after addView because the view, inflated without a parent, only gets
        // layout params once it is added.
        tabContent.addView(tabView);
        applyMargins(tabView, index);
    }

    public void setItemInterval(int interval) {
        if (itemInterval == interval) {
            return;
        }
        itemInterval = interval;
        // Indexes tabItems by child position, so it needs at least as many items as there are
        // children.
        for (int i = 0; i < tabContent.getChildCount(); i++) {
            applyMargins(tabContent.getChildAt(i), tabItems.get(i).getIndex());
        }
        requestLayout();
    }

    private void applyMargins(View itemView, int index) {
        if (!(itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        params.leftMargin = index == 0 ? startMargin : 0;
        // No width is set here, so each tab keeps the width from its layout.
        params.rightMargin = index == getItemCount() - 1 ? endMargin : itemInterval;
    }

    @Override
    protected View getItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.b68, null);
    }

    @Override
    public void updateTabSelection(int pos) {
        for (int index = 0; index < tabContent.getChildCount(); index++) {
            KGRadioVipTextView dt1 = tabContent.getChildAt(index).findViewById(R.id.dt1);
            // Every tab receives the full flag list, and setDrawTabBg(false) is applied on every
            // pass.
            dt1.setTabData(highlightFlags, index == pos, index);
            dt1.setDrawTabBg(false);
        }
    }

    @Override
    protected void addTab(SwipeTabView.TabItem tabItem) {
        // The count is checked before this tab is added, so scrolling turns on when the second tab
        // arrives; a single tab leaves the setting unchanged.
        if (tabContent != null && tabContent.getChildCount() >= 1) {
            setHScrollTab(true);
        }
        View itemView = getItemView();
        TextView title = itemView.findViewById(R.id.dt1);
        title.setText(tabItem.text);
        // Tagged with its Integer index rather than the TabItem.
        itemView.setTag(Integer.valueOf(tabItem.getIndex()));
        addTabView(itemView, tabItem.getIndex());
        itemView.setOnClickListener(tabItemClickListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base drawing runs first, and the pill is painted over it.
        super.onDraw(canvas);
        int itemCount = tabContent.getChildCount();
        if (itemCount <= 0) {
            return;
        }
        View selectedTabItem = tabContent.getChildAt(scrollPosition);
        View nextTabItem = null;
        if (scrollPosition + 1 < itemCount) {
            nextTabItem = tabContent.getChildAt(scrollPosition + 1);
        }
        int indicatorWidth = selectedTabItem.getWidth();
        if (nextTabItem != null) {
            indicatorWidth += (nextTabItem.getWidth() - selectedTabItem.getWidth()) * scrollOffset;
        }
        int indicatorLeft = selectedTabItem.getLeft();
        if (nextTabItem != null) {
            indicatorLeft += (nextTabItem.getLeft() - selectedTabItem.getLeft()) * scrollOffset;
        }

        indicatorPaint.setStyle(Paint.Style.FILL);
        int indicatorTop = (getHeight() - indicatorHeight) / 2;
        indicatorRect.set(indicatorLeft, indicatorTop,
                indicatorLeft + indicatorWidth, indicatorTop + indicatorHeight);
        int radius = selectedTabItem.findViewById(R.id.dt1).getHeight() / 2;

        // The Integer flag is unboxed to compare with 1. For example, flags [0, 1, 0] with
        // scrollPosition 1 give colour a5d; with scrollPosition 2, or a list of only two flags,
        // the LINE colour is used. The colour follows scrollPosition only, so during a swipe it
        // switches only when scrollPosition changes.
        if (highlightFlags != null && highlightFlags.size() > scrollPosition
                && highlightFlags.get(scrollPosition) == 1) {
            indicatorPaint.setColor(getResources().getColor(R.color.a5d));
        } else {
            indicatorPaint.setColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
        }
        canvas.drawRoundRect(indicatorRect, radius, radius, indicatorPaint);
    }

    @Override
    public void updateSkin() {
        // Restyles the tabs and redraws, so onDraw reads the current LINE colour again.
        updateTabSelection(selectedIndex);
        invalidate();
    }

    @Override
    public void updateTabState(int position) {
        // Does nothing; styling goes through updateTabSelection instead.
        return;
    }
}
