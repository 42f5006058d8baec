/*
 * A horizontally scrolling tab strip that hides the base indicator and paints its own rounded pill
 * behind the tabs. Each tab is inflated from a configurable layout, tagged with its TabItem, and
 * given margins and a width so that about 5.6 tabs span the screen. Clicks go through one shared
 * listener: it sets selectedIndex, restyles every tab text and forwards the TabItem to an
 * OnTabClickListener. onPageScrolled blends text colour between neighbouring tabs while a pager
 * moves. onDraw slides the pill between scrollPosition and the next tab by scrollOffset, and skin
 * changes re-pick the pill's colour type.
 */
package com.zaltatro.android.audiobook.mainv2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.KGXMineCornerTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;
import com.zaltatro.common.utils.DisplayUtil;

public class KGXVipSwipeTabView extends SwipeMonitorLayoutTabView {

    private SkinColorType indicatorSkinType;
    private OnTabClickListener tabClickListener;
    private int itemInterval;

    /**
     * Divisor for the tab width. With a 1080 px screen and a 40 px start margin, each tab is (1080
     * - 40) / 5.6 ≈ 185 px.
     */
    private final float visibleTabCount = 5.6f; // tab显示的个数

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any failure in click tracking is swallowed so that the tab click itself still runs.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
                // 统计失败不影响点击处理
            }
            onItemClicked(v);
        }

        private void onItemClicked(View v) {
            // When the view is disabled, clicks change nothing and the listener is not called.
            if (!isEnabled()) {
                return;
            }
            // Only item views tagged with a TabItem in addTab react to clicks.
            if (v.getTag() instanceof TabItem) {
                TabItem item = (TabItem) v.getTag();
                // selectedIndex is stored before restyling so that updateSkin later restores the
                // same selection.
                selectedIndex = item.getIndex();
                updateTabSelection(selectedIndex);
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(item);
                }
            }
        }
    };
    /**
     * 0 means getItemView falls back to R.layout.bl3.
     */
    private int itemViewResId = 0;
    private int startMargin;
    private int endMargin;
    private int indicatorHeight;

    public KGXVipSwipeTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGXVipSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHScrollTab(true);
        setHideIndicator(true);
        setForbiddenSetBackground(true);
        setAutoSetBg(false);
        setBackgroundColor(getResources().getColor(R.color.a44));
        // Picks the pill colour type from the current skin; updateSkin picks it again, which
        // replaces any value given through setIndicatorSkinColorType.
        updateIndicatorSkinType();

        // Start and end margins begin with the same dimension; setEndMargin changes only the end
        // margin, and only for margins applied afterwards.
        startMargin = getResources().getDimensionPixelSize(R.dimen.a6c);
        endMargin = getResources().getDimensionPixelSize(R.dimen.a6c);
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.a6d);
    }

    public void setIndicatorSkinColorType(SkinColorType indicatorSkinType) {
        this.indicatorSkinType = indicatorSkinType;
    }

    public void setOnTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * 设置item的资源文件
     * 布局文件的textview的id必须为："dt1"
     */
    public void setItemViewResId(int layoutResId) {
        // Takes effect only for tabs added after the call. The layout's dt1 view must be a
        // KGXMineCornerTextView, because the selection and scroll code casts it to that type.
        itemViewResId = layoutResId;
    }

    /**
     * 设置Item与Item之间的间隔
     */
    public void setItemInterval(int interval) {
        if (itemInterval == interval) {
            return;
        }
        itemInterval = interval;
        // Margins are re-applied only when the child count matches tabItems, so child i pairs with
        // item i. requestLayout is needed so that edited layout params take effect.
        if (tabContent.getChildCount() == tabItems.size()) {
            for (int i = 0; i < tabContent.getChildCount(); i++) {
                applyMargins(tabContent.getChildAt(i), tabItems.get(i).getIndex());
            }
        }
        requestLayout();
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.bl3, this);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getItemView() {
        if (itemViewResId == 0) {
            // Inflated without a parent, so the view has no layout params until it is added to a
            // container. applyMargins skips views whose params are not MarginLayoutParams.
            return LayoutInflater.from(getContext()).inflate(R.layout.bl3, null);
        }
        return LayoutInflater.from(getContext()).inflate(itemViewResId, null);
    }

    /**
     * Same loop as updateTabSelection, but it calls setIsSelectedOnly and neither notifies the
     * click listener nor invalidates.
     */
    public void setCurrentItemOnly(int pos) {
        selectedIndex = pos;
        for (int index = 0; index < tabContent.getChildCount(); index++) {
            KGXMineCornerTextView title = tabContent.getChildAt(index).findViewById(R.id.dt1);
            title.setIsSelectedOnly(index == pos);
        }
    }

    @Override
    protected void updateTabSelection(int pos) {
        for (int index = 0; index < tabContent.getChildCount(); index++) {
            KGXMineCornerTextView title = tabContent.getChildAt(index).findViewById(R.id.dt1);
            title.setIsSelected(index == pos);
        }
    }

    @Override
    protected void addTab(TabItem tabItem) {
        View itemView = getItemView();
        TextView title = itemView.findViewById(R.id.dt1);
        itemView.setOnClickListener(itemClickListener);
        // Puts the icon on the left; an iconResId of 0 shows no drawable.
        title.setCompoundDrawablesWithIntrinsicBounds(tabItem.iconResId, 0, 0, 0);
        title.setText(tabItem.text);
        // The tag is what the shared click listener reads back.
        itemView.setTag(tabItem);
        bindTabView(itemView, title, tabItem.getIndex());
    }

    @Override
    public void updateSkin() {
        // The selection is restyled, then the colour type is re-picked, and invalidate makes
        // onDraw use the new colour.
        updateTabSelection(selectedIndex);
        updateIndicatorSkinType();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the pill is painted here; super.onDraw is not called.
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
            // The compound assignment truncates to int. For example, current width 100 at left 40
            // and next width 140 at left 160 with offset 0.5 give width 100 + 40*0.5 = 120 and
            // left 40 + 120*0.5 = 100.
            indicatorWidth += (nextTabItem.getWidth() - selectedTabItem.getWidth()) * scrollOffset;
        }
        int indicatorLeft = selectedTabItem.getLeft();
        if (nextTabItem != null) {
            indicatorLeft += (nextTabItem.getLeft() - selectedTabItem.getLeft()) * scrollOffset;
        }

        indicatorPaint.setColor(SkinManager2.getInstance().getColor(indicatorSkinType));
        indicatorPaint.setStyle(Paint.Style.FILL);
        // The pill has a fixed height and is centred vertically in this view.
        int indicatorTop = (getHeight() - indicatorHeight) / 2;
        indicatorRect.set(indicatorLeft, indicatorTop,
                indicatorLeft + indicatorWidth, indicatorTop + indicatorHeight);
        // The corner radius is half the title view's height, not half the pill's.
        int radius = selectedTabItem.findViewById(R.id.dt1).getHeight() / 2;
        canvas.drawRoundRect(indicatorRect, radius, radius, indicatorPaint);
    }

    private void bindTabView(View itemView, TextView titleTextView, int index) {
        super.addItemView(itemView, titleTextView);
        applyMargins(itemView, index);
    }

    private int getItemWidth() {
        // The division is truncated to whole pixels; the screen width is used rather than this
        // view's width.
        return (int)((DisplayUtil.getScreenWidth(getContext()) - startMargin) / visibleTabCount);
    }

    /**
     * 设置item的leftMargin、rightMargin和宽度
     */
    private void applyMargins(View itemView, int index) {
        if (!(itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        // The first tab gets startMargin and the last gets endMargin; every other tab gets
        // itemInterval on its right. Which tab counts as last depends on getItemCount() at the
        // moment this runs, and the width is overwritten each time.
        params.leftMargin = index == 0 ? startMargin : 0;
        params.rightMargin = index == getItemCount() - 1 ? endMargin : itemInterval;
        params.width = getItemWidth();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int pixelPitch) {
        super.onPageScrolled(position, positionOffset, pixelPitch);
        // An offset of 0 means the pager rests on a page, so there is nothing to blend.
        if (positionOffset <= 0) {
            return;
        }
        // Both checks ensure that the tab at position and the one after it exist before they are
        // fetched.
        if (position >= getTabContent().getChildCount()
                || position < 0) {
            return;
        }
        if (position + 1 >= getTabContent().getChildCount()
                || position + 1 < 0) {
            return;
        }
        View from = getTabContent().getChildAt(position);
        View to = getTabContent().getChildAt(position + 1);

        KGXMineCornerTextView dt1_from = from.findViewById(R.id.dt1);
        KGXMineCornerTextView dt1_to = to.findViewById(R.id.dt1);

        // The two shares always sum to 1; for example, offset 0.3 gives 0.7 to the current tab and
        // 0.3 to the next.
        dt1_from.setProgressColor(1 - positionOffset);
        dt1_to.setProgressColor(positionOffset);
    }

    /**
     * 设置最后item的右边距margin
     */
    public void setEndMargin(int endMargin) {
        this.endMargin = endMargin;
    }

    public interface OnTabClickListener {
        void onTabClick(TabItem tabItem);
    }

    @Override
    public void updateTabState(int position) {
        // Does nothing; tab styling happens in updateTabSelection and setCurrentItemOnly instead.
        return;
    }

    private void updateIndicatorSkinType () {
        // Custom, solid-colour and gradient skins use GRADIENT_COLOR for the pill; any other skin
        // uses COMMON_WIDGET.
        if (SkinUtils.isCustomSkin() || SkinUtils.isSolidColorSkin() || SkinUtils.isGradientSkin()) {
            indicatorSkinType = SkinColorType.GRADIENT_COLOR;
        } else {
            indicatorSkinType = SkinColorType.COMMON_WIDGET;
        }
    }
}
