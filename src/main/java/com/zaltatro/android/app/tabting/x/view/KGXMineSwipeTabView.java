/*
 * A horizontally scrolling tab strip that inflates one item view per tab and sizes and spaces each
 * item through its margin layout params. It draws a filled rounded pill behind the current tab
 * instead of the base indicator. setTabs rebuilds tabItems and calls refreshTabs. Each view built
 * in addTab is tagged with its TabItem, so tabClickHandler can recover the position, update
 * selection and notify OnTabClickListener. While the pager scrolls, onPageScrolled cross-fades the
 * two neighbouring titles and onDraw slides the pill between them using the base class's
 * scrollPosition and scrollOffset.
 */
package com.zaltatro.android.app.tabting.x.view;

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
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class KGXMineSwipeTabView extends SwipeMonitorLayoutTabView {
    /**
     * Divisor for tab width: width = (screen width − startMargin) / 5.6, truncated. For example,
     * 1080 px and 40 px give 1040 / 5.6 = 185.7, so 185 px.
     */
    private final float itemWidthRatio = 5.6f;
    /**
     * Paint colour type for the pill in onDraw. updateSkinColorType overwrites it in the
     * constructor and on every updateSkin, so a value from setIndicatorSkinColorType only lasts
     * until the next skin update.
     */
    private SkinColorType skinColorType;// skin color type

    /**
     * Right margin of every tab except the last, which gets endMargin instead.
     */
    private int itemInterval;
    /**
     * Zero means getItemView uses the default kg_x_mine_swipe_tabview_item layout.
     */
    private int itemViewResId = 0;
    private int startMargin;
    private int endMargin;
    private OnTabClickListener onTabClickListener;

    /**
     * Height of the pill in onDraw; the pill is centred vertically in this view.
     */
    private int titleHeight; // the text title height

    public KGXMineSwipeTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The base is told to scroll horizontally, hide its own indicator and leave the background
     * alone, because onDraw paints the pill itself. endMargin reads the same dimension as
     * startMargin, so both ends match until setEndMargin is called.
     */
    public KGXMineSwipeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHScrollTab(true);
        setHideIndicator(true);
        setForbiddenSetBackground(true);
        setAutoSetBg(false);
        setBackgroundColor(getResources().getColor(R.color.transparent));
        updateSkinColorType();

        startMargin = getResources().getDimensionPixelSize(R.dimen.kg_common_x_flexible_popup_swipe_tab_start_margin);
        endMargin = getResources().getDimensionPixelSize(R.dimen.kg_common_x_flexible_popup_swipe_tab_start_margin);
        titleHeight = getResources().getDimensionPixelSize(R.dimen.kg_common_x_flexible_popup_swipe_tab_title_height);
    }

    public void setIndicatorSkinColorType(SkinColorType skinColorType) {
        this.skinColorType = skinColorType;
    }


    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Read at inflation time in getItemView, so it must be set before tabs are added to take
     * effect.
     */
    public void setItemViewResId(int itemViewResId) {
        this.itemViewResId = itemViewResId;
    }

    /**
     * When every tab view exists (child count equals tabItems size, so child i matches item i),
     * margins are re-applied at once. Otherwise the new value only reaches tabs added later.
     * applyTabMargins also resets each width to getItemWidth.
     */
    public void setItemInterval(int itemInterval) {
        if (this.itemInterval == itemInterval) {
            return;
        }
        this.itemInterval = itemInterval;

        if (tabLayout.getChildCount() == tabItems.size()) {
            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                View childItemView = tabLayout.getChildAt(i);
                SwipeTabView.TabItem tabItemInfo = tabItems.get(i);
                applyTabMargins(childItemView, tabItemInfo.getPosition());
            }
        }
        requestLayout();
    }

    /**
     * Ignored when either list is empty or the sizes differ. Each TabItem takes its list index as
     * its position, and the whole list is replaced, not merged.
     */
    public void setTabs(final List<? extends CharSequence> tabTextList, final List<Integer> tabValueList) {
        if (CollectionUtils.isEmpty(tabTextList) || CollectionUtils.isEmpty(tabValueList) || tabTextList.size() != tabValueList.size()) {
            return;
        }

        tabItems = new ArrayList<>();
        for (int i = 0; i < tabTextList.size(); i++) {
            tabItems.add(new SwipeTabView.TabItem(i, tabTextList.get(i), tabValueList.get(i)));
        }
        refreshTabs();
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.kg_x_mine_swipe_tabview_item, this);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getItemView() {
        // With a null parent the inflated view has no layout params yet. applyTabLayoutParams
        // changes nothing until the view carries MarginLayoutParams.
        if (itemViewResId == 0) {
            return LayoutInflater.from(getContext()).inflate(R.layout.kg_x_mine_swipe_tabview_item, null);
        }
        return LayoutInflater.from(getContext()).inflate(itemViewResId, null);
    }

    /**
     * Marks the title through setIsSelectedOnly instead of setIsSelected and fires no listener.
     * Every item layout must hold a KGXMineCornerTextView with id tab_title, or the cast throws.
     */
    public void setCurrentItemOnly(int position) {
        currentIndex = position;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View itemView = tabLayout.getChildAt(i);
            ((KGXMineCornerTextView) itemView.findViewById(R.id.tab_title)).setIsSelectedOnly(i == position);
        }
    }

    @Override
    protected void updateTabSelection(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View itemView = tabLayout.getChildAt(i);
            ((KGXMineCornerTextView) itemView.findViewById(R.id.tab_title)).setIsSelected(i == position);
        }
    }

    /**
     * The tag stores the whole TabItem for the click handler. An iconResId of 0 means no start
     * drawable.
     */
    @Override
    protected void addTab(SwipeTabView.TabItem item) {
        View itemView = getItemView();
        TextView titleTv = (TextView) itemView.findViewById(R.id.tab_title);
        itemView.setOnClickListener(tabClickHandler);

        titleTv.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, 0, 0);
        titleTv.setText(item.title);

        itemView.setTag(item);
        bindTabItem(itemView, titleTv, item.getPosition());
    }

    /**
     * Tracking errors are swallowed so a failure in data collection never blocks the tab switch.
     * This handler moves only the selection and the listener, not any pager.
     */
    private View.OnClickListener tabClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            onTabViewClick(view);
        }

        // Clicks are dropped while the view is disabled. Views whose tag is not a TabItem are also
        // ignored.
        public void onTabViewClick(View view) {
            if (!isEnabled()) {
                return;
            }
            if (view.getTag() instanceof SwipeTabView.TabItem) {
                SwipeTabView.TabItem tabItemInfo = (SwipeTabView.TabItem) view.getTag();
                currentIndex = tabItemInfo.getPosition();
                updateTabSelection(currentIndex);
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(tabItemInfo);
                }
            }
        }
    };

    /**
     * Re-applying the selection lets titles take the new skin colours. The invalidate repaints the
     * pill with the recomputed colour type.
     */
    @Override
    public void updateSkin() {
        updateTabSelection(currentIndex);
        updateSkinColorType();
        invalidate();
    }

    /**
     * The pill is interpolated from the tab at scrollPosition toward the next one by scrollOffset.
     * Example: current width 100 and left 40, next width 140 and left 160, offset 0.5 gives width
     * 120 and left 100. On the last tab nextTab is null, so the pill stays put.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int N = tabLayout.getChildCount();
        if (N <= 0) {
            return;
        }
        View selectTab = tabLayout.getChildAt(scrollPosition);
        View nextTab = null;
        if (scrollPosition + 1 < N) {
            nextTab = tabLayout.getChildAt(scrollPosition + 1);
        }
        int indexWidth = selectTab.getWidth();
        int indexWidth2 = nextTab != null ? nextTab.getWidth() : indexWidth;

        int curX = (int) (((indexWidth2 - indexWidth) * scrollOffset) + indexWidth);
        int indexX = selectTab.getLeft();
        int indexX2 = nextTab != null ? nextTab.getLeft() : indexX;
        int curLeft = (int) (((indexX2 - indexX) * scrollOffset) + indexX);

        indicatorPaint.setColor(SkinManager2.getInstance().getColor(skinColorType));
        indicatorPaint.setStyle(Paint.Style.FILL);

        int top = (getHeight() - titleHeight) / 2;
        int bottom = top + titleHeight;
        indicatorRect.set(curLeft, top, curLeft + curX, bottom);
        // Corner radius is half the selected title's height, which rounds the ends fully when that
        // height equals titleHeight.
        int radius = selectTab.findViewById(R.id.tab_title).getHeight()/2;

        canvas.drawRoundRect(indicatorRect, radius, radius, indicatorPaint);
    }

    /**
     * Left empty, so a page change alone does not alter the tab selection here.
     */
    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Titles longer than three characters skip the fixed width and keep their own size. A first
     * tab with exactly three characters also loses its padding.
     */
    private void bindTabItem(View itemView, TextView titleTv, int tabIndex) {
        super.setupTabItem(itemView, titleTv);
        applyTabLayoutParams(itemView, tabIndex, titleTv.getText().length()>3);

        if(tabIndex == 0 && titleTv.getText().length() == 3) {
            titleTv.setPadding(0, 0, 0, 0);
        }
    }

    private int getItemWidth() {
        float width = (DisplayUtil.getScreenWidth(getContext()) - startMargin) / itemWidthRatio;
        return (int) width;
    }

    /**
     * Passes false, so the fixed item width is always re-applied along with the margins.
     */
    private void applyTabMargins(View itemView, int position) {
        applyTabLayoutParams(itemView, position, false);
    }

    /**
     * Only the first tab gets startMargin on the left. The last gets endMargin on the right, and
     * the others get itemInterval. With one tab, position 0 is also the last, so it gets both
     * ends.
     */
    private void applyTabLayoutParams(View itemView, int adapterPos, boolean isColumnName) {
        ViewGroup.LayoutParams itemLayoutParams = itemView.getLayoutParams();
        if (itemLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            int leftMarginPx = 0;
            if(adapterPos == 0) {
                leftMarginPx  = startMargin;
            }

            int rightMarginPx = 0;
            if (adapterPos == getItemCount() - 1) {
                rightMarginPx = endMargin;
            } else {
                rightMarginPx = this.itemInterval;
            }

            ((ViewGroup.MarginLayoutParams) itemLayoutParams).leftMargin = leftMarginPx;
            ((ViewGroup.MarginLayoutParams) itemLayoutParams).rightMargin = rightMarginPx;

            if (!isColumnName) {
                ((ViewGroup.MarginLayoutParams) itemLayoutParams).width = getItemWidth();
            }
        }

    }

    /**
     * Offsets of 0 or less mean the pager has settled, and the titles keep their last colour
     * progress. Both pos and pos + 1 must be existing children before either title is touched.
     */
    @Override
    public void onPageScrolled(int pos, float posOffset, int posOffsetPix) {
        super.onPageScrolled(pos, posOffset, posOffsetPix);
        if (posOffset <= 0) {
            return;
        }

        if (pos >= getTabContent().getChildCount() || pos < 0) {
            return;
        }

        if (pos + 1 >= getTabContent().getChildCount() || pos + 1 < 0) {
            return;
        }

        View currTab = getTabContent().getChildAt(pos);
        View nextTab = getTabContent().getChildAt(pos+1);

        KGXMineCornerTextView currTabTitle = currTab.findViewById(R.id.tab_title);
        KGXMineCornerTextView nextTabTitle = nextTab.findViewById(R.id.tab_title);

        // Cross-fade: at offset 0.3 the current title gets 0.7 and the next gets 0.3.
        currTabTitle.setProgressColor(1-posOffset);
        nextTabTitle.setProgressColor(posOffset);
    }

    /**
     * Only affects margins applied afterwards; tabs already laid out keep their old right margin.
     */
    public void setEndMargin(int endMargin) {
        this.endMargin = endMargin;
    }

    /**
     * Any of the three gradient skin kinds selects GRADIENT_COLOR; every other skin uses
     * COMMON_WIDGET.
     */
    private void updateSkinColorType() {
        if (SkinUtils.isGradientSkin() || SkinUtils.isGradientCustomSkin() || SkinUtils.isGradientThemeSkin()) {
            skinColorType = SkinColorType.GRADIENT_COLOR;
        } else {
            skinColorType = SkinColorType.COMMON_WIDGET;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(SwipeTabView.TabItem item);
    }
}
