/*
 * Builds a sideways-scrolling tab row whose item widths come from measured title text.
 * populateTabs first runs computeTabWidths, which measures every title with textPaint, sets
 * tabsOverflow when the titles no longer fit the screen, and picks horizontalPadding. Each bound
 * item then gets its width and margins from setTabLayoutParams. In normal style onDraw paints a
 * rounded indicator blended between the current and next tab by the stored scroll offset; fill
 * style skips it and lets selectTab reach the base. Measuring uses 13dp text from updateTabDimens
 * or 16dp from initTextPaint.
 */
package com.zaltatro.ktv.android.common.swipeTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.CollectionUtils;

public class KtvSwipeCornerTabView2 extends KtvSwipeTabView {


    public static int styleNormal = 1;
    public static int styleFill = 2;

    private int indicatorStyle = styleNormal;

    private int indicatorWidthExtra = 0;

    private int titleHeight;

    private int itemInterval;
    private int startMargin;
    private int startMarginBase;
    private TextPaint textPaint;

    private int horizontalPadding;
    private int smallPadding;

    /**
     * True when the titles, each padded by a fixed 15dp per side, plus both margins and all gaps
     * are wider than the screen.
     */
    private boolean tabsOverflow = false;

    public KtvSwipeCornerTabView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLastTabShow(false);
        setBottomLineVisible(false);
    }

    public KtvSwipeCornerTabView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void initView() {
        super.initView();
        updateTabDimens();
    }

    /**
     * Loads normal-style sizes. startMargin and startMarginBase read the same resource,
     * titleHeight sets the indicator height, and textPaint is rebuilt at 13dp with a 5dp
     * smallPadding, so later width calculations follow this style.
     */
    private void updateTabDimens() {
        SECONDARY_COLOR = SkinManager2.getInstance().getColor(SkinColorType.LINE);

        HEIGHT = (int) getResources().getDimension(R.dimen.kg_x_rec_swipe_tab_textview_height);
        INDICATOR_HEIGHT = (int) getResources().getDimension(R.dimen.kg_x_rec_swipe_tab_textview_height) / 2;
        MIN_TAB_WIDTH = (int) getResources().getDimension(R.dimen.kg_x_rec_swipe_tab_textview_width);
        IN_HEIGHT = (int) (getResources().getDimension(R.dimen.kg_common_x_rec_swipe_tab_height) - getResources().getDimension(R.dimen.kg_x_rec_swipe_tab_textview_height)) / 2;
        startMargin = getResources().getDimensionPixelSize(R.dimen.kg_common_x_flexible_popup_swipe_tab_start_margin);
        startMarginBase = getResources().getDimensionPixelSize(R.dimen.kg_common_x_flexible_popup_swipe_tab_start_margin);
        titleHeight = getResources().getDimensionPixelSize(R.dimen.kg_common_x_flexible_popup_swipe_tab_title_height);
        itemInterval = getResources().getDimensionPixelSize(R.dimen.kg_common_x_flexible_popup_swipe_tab_item_default_interval);
        textPaint = new TextPaint();
        horizontalPadding = DisplayUtil.dip2px(KGCommonApplication.getContext(), 15.0F);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()));
        smallPadding = DisplayUtil.dip2px(KGCommonApplication.getContext(), 5.0F);
        setHideIndicator(true);
        setHScrollTab(true);
    }

    /**
     * Returns early when unchanged. Margins and widths are reapplied only when every tab item has
     * a view, using each item's getIndex() as its position. horizontalPadding keeps the value from
     * the last populateTabs.
     */
    public void setItemInterval(int itemInterval) {
        if (this.itemInterval == itemInterval) return;

        this.itemInterval = itemInterval;
        int items = songNameView.getChildCount();
        if (items == insertPlayIcon.size()) {
            for (int i = 0; i < items; i++) {
                View item = songNameView.getChildAt(i);
                SwipeTabView.TabItem tab = insertPlayIcon.get(i);
                setTabLayoutParams(item, tab.getIndex(), items);
            }
        }
        requestLayout();
    }

    @Override
    protected void clearBackground() {
        setBackgroundDrawable(null);
    }

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        if (this.indicatorStyle == styleNormal) {
            updateTabDimens();
        } else if (this.indicatorStyle == styleFill) {
            initTextPaint();
            selectTab(songItemView);
        }
    }

    /**
     * Fill style measures at 16dp with no small padding; since this only replaces textPaint, tab
     * widths change at the next populateTabs.
     */
    @Override
    protected void initTextPaint() {
        super.initTextPaint();
        textPaint = new TextPaint();
        horizontalPadding = DisplayUtil.dip2px(KGCommonApplication.getContext(), 15.0F);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        smallPadding = DisplayUtil.dip2px(KGCommonApplication.getContext(), 0.0F);
    }

    @Override
    protected View getItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.ktv_song_main_swipe_tabview_item, null);
    }

    @Override
    protected void populateTabs() {
        // Rebuilds from scratch with the first tab selected. Widths are computed before binding
        // because setTabLayoutParams reads horizontalPadding.
        songRecLayout = 0;
        songNameView.removeAllViews();
        int count = insertPlayIcon.size();
        computeTabWidths(count);
        for (int i = 0; i < count; i++) {
            SwipeTabView.TabItem tab = insertPlayIcon.get(i);
            bindTabView(i, tab);
        }
        updateTabSelection(songRecLayout);
    }

    /**
     * Items that are null or have no title are skipped in the sums and in the fitting loop. The
     * overflow test uses a fixed 15dp padding, while the padding finally chosen may differ.
     */
    private void computeTabWidths(int count) {
        int idleLength = DisplayUtil.getScreenWidth(KGCommonApplication.getContext());
        int wrapLength = 0;
        int tabLength = 0;
        int basePadding = DisplayUtil.dip2px(KGCommonApplication.getContext(), 15.0F);
        for (int i = 0; i < insertPlayIcon.size(); i++) {
            SwipeTabView.TabItem tab = insertPlayIcon.get(i);
            if (tab == null || tab.getTitle() == null) continue;

            float textWidth = textPaint.measureText(tab.getTitle().toString());
            tabLength += textWidth;
            wrapLength += (int) (textWidth + basePadding * 2);
        }
        // tab 总宽度是否超出屏幕
        tabsOverflow = wrapLength + (startMargin + startMarginBase + itemInterval * (count - 1)) > idleLength;
        // When everything fits, the spare width becomes equal padding on both sides of every
        // title. A 1080 px screen, margins 20 and 20, titles totalling 300 and intervals of 10 for
        // 3 tabs give (1080 - (40 + 300 + 20)) / 6 = 120.
        if (!tabsOverflow && count > 0) {
            horizontalPadding = (DisplayUtil.getScreenWidth(KGCommonApplication.getContext())
                    - ( startMargin + startMarginBase + tabLength
                    + (count - 1) * itemInterval)) / (count * 2);
        } else if (tabsOverflow && count > 0) {
            // Walks the titles from the left, subtracting each title plus two small paddings and
            // one interval until the space runs out, so i ends on the first tab that does not fit.
            // With 10 titles of width 100, smallPadding 5, interval 10 and 980 px left after the
            // margin, each step takes 120 and the loop breaks at i = 8 with left = -100.
            int left = idleLength - startMargin;
            int i = 0;
            for (; i < insertPlayIcon.size(); i++) {
                SwipeTabView.TabItem tab = insertPlayIcon.get(i);
                if (tab == null || tab.getTitle() == null) continue;

                float textWidth = textPaint.measureText(tab.getTitle().toString());
                left = (int) (left - (textWidth + smallPadding * 2) - itemInterval);
                if (left <= 0) {
                    break;
                }
            }
            // 全部 tab 都放得下时从第一个 tab 开始计算
            if (i >= insertPlayIcon.size()) {
                i = 0;
            }

            SwipeTabView.TabItem tab = insertPlayIcon.get(i);
            SwipeTabView.TabItem tab2 = null;
            if (i > 0)
                tab2 = insertPlayIcon.get(i - 1);

            // Adds back the tab that did not fit, then half of the previous tab's text plus one
            // small padding and one interval.
            if (tab != null && tab.getTitle() != null) {
                float textWidth = textPaint.measureText(tab.getTitle().toString());
                left += textWidth + smallPadding * 2 + itemInterval;
            }

            if (tab2 != null && tab2.getTitle() != null) {
                float textWidth = textPaint.measureText(tab2.getTitle().toString()) / 2;
                left += textWidth + smallPadding + itemInterval;
            }

            // Continuing the example, left goes from -100 to 20 and then to 85, so
            // horizontalPadding = 85 / (7*2 + 1) + 5 = 10. The padding changes only when space
            // remains and i is at least 2.
            if (left > 0 && i > 1) {
                horizontalPadding = left / ((i-1)*2 + 1) + smallPadding;
            }
        }
    }

    protected void bindTabView(int pos, SwipeTabView.TabItem tab) {
        final View tabItem = getItemView();

        TextView tabTitleView = (TextView) (tabItem.findViewById(R.id.tab_title));
        tabItem.setOnClickListener(singerNameView);

        tabTitleView.setText(tab.title);
        tabItem.setTag(tab.getIndex());
        addTabItem(tabItem, tabTitleView, pos);
    }

    /**
     * A view inflated with a null parent has no layout params until it is attached, so addTab runs
     * before setTabLayoutParams. With an empty item list the params are left as they are.
     */
    private void addTabItem(final View tabItem, TextView tabTitleView, int position) {
        int count = CollectionUtils.sizeOf(insertPlayIcon);
        addTab(tabItem, tabTitleView);
        if (count > 0) {
            setTabLayoutParams(tabItem, position, count);
        }
    }

    /**
     * Title width plus horizontalPadding on each side, or 0 for an item without a title.
     */
    private int measureTabWidth(int count, int position) {
        int idleLength = DisplayUtil.getScreenWidth(getContext());
        SwipeTabView.TabItem tab = insertPlayIcon.get(position);
        int itemWidth = 0;
        if (tab != null && tab.getTitle() != null) {
            float textWidth = textPaint.measureText(tab.getTitle().toString());
            itemWidth = (int) (textWidth + horizontalPadding * 2);
        }
        return itemWidth;
    }

    /**
     * Only the first item gets startMargin on the left. The item at getItemCount() - 1 gets
     * startMarginBase on the right, and every other item gets itemInterval. Params that are not
     * MarginLayoutParams stay untouched, and the object is changed in place.
     */
    private void setTabLayoutParams(View tabItem, int position, int count) {
        ViewGroup.LayoutParams params = tabItem.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabItem.getLayoutParams();
            lp.leftMargin = position == 0 ?  startMargin : 0;
            lp.rightMargin = position == getItemCount() - 1 ? startMarginBase : itemInterval;
            lp.width = measureTabWidth(count, position);
        }
    }

    @Override
    protected void updateTabSelection(int selectedPosition) {

        for (int i = 0; i < songNameView.getChildCount(); i++) {
            // Every tab_title in the item layout must be a KGXRCornerTextView or this cast throws;
            // the background image is optional.
            KGXRCornerTextView tabView = (KGXRCornerTextView) (songNameView.getChildAt(i).findViewById(R.id.tab_title));
            tabView.setIsSelected(i == selectedPosition);
            KGXRCornerImageView imageView = (KGXRCornerImageView) (songNameView.getChildAt(i).findViewById(R.id.tab_title_bg));
            if (imageView != null)
                imageView.setIsSelected(i == selectedPosition);
        }
    }

    @Override
    public void selectTab(int position) {
        if (indicatorStyle == styleFill) {
            super.selectTab(position);
        }
    }

    @Override
    public void updateSkin() {
        SECONDARY_COLOR = SkinManager2.getInstance().getColor(SkinColorType.LINE);
        updateTabSelection(songRecLayout);
        clearBackground();
        invalidate();
    }


    @Override
    protected void setScrollOffset(int position, float offset) {
        super.setScrollOffset(position, offset);
        RequestPacket = offset;
    }

    /**
     * True turns off the title's own background and shows the tab_title_bg image; false does the
     * reverse. The loop returns at the first item without a tab_title.
     */
    public void setTitleBgShow(boolean isHide) {
        for (int i = 0; i < songNameView.getChildCount(); i++) {
            KGXRCornerTextView tabView = (KGXRCornerTextView) (songNameView.getChildAt(i).findViewById(R.id.tab_title));
            if (tabView == null) {
                return;
            }
            tabView.setIsShowBg(!isHide);
            KGXRCornerImageView imageView = (KGXRCornerImageView) (songNameView.getChildAt(i).findViewById(R.id.tab_title_bg));
            if (imageView != null) {
                if (isHide)
                    imageView.setVisibility(View.VISIBLE);
                else
                    imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorStyle == styleFill) return;

        int tabCount = songNameView.getChildCount();
        if (tabCount <= 0) {
            return;
        }

        // 按滑动偏移在当前 tab 与下一个 tab 之间插值指示器的位置和宽度
        View currentHeaderView = songNameView.getChildAt(songItemView);
        // The last tab has no neighbour, so it acts as its own target and the indicator stays put
        // whatever the offset.
        View targetHeaderView;
        if (songItemView + 1 < tabCount) {
            targetHeaderView = songNameView.getChildAt(songItemView + 1);
        } else {
            targetHeaderView = null;
        }

        int currentWidth;
        int targetWidth;
        currentWidth = currentHeaderView.getWidth();
        targetWidth = targetHeaderView != null ? targetHeaderView.getWidth() : currentWidth;

        // Current tab at left 20 with width 100, next at left 130 with width 140, offset 0.5:
        // width = 100 + 40*0.5 = 120 and offsetX = 20 + 110*0.5 = 75.
        int width = (int) (currentWidth + (targetWidth - currentWidth) * RequestPacket);
        int offsetLeft = currentHeaderView.getLeft();
        int targetOffsetLeft = targetHeaderView != null ? targetHeaderView.getLeft() : offsetLeft;
        int offsetX = (int) (offsetLeft + (targetOffsetLeft - offsetLeft) * RequestPacket);

        // The colour is read from the skin on every draw, not from SECONDARY_COLOR.
        playlistType.setColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
        playlistType.setStyle(Paint.Style.FILL);

        int t_top = (getHeight() - IN_HEIGHT - HEIGHT);

        // The top is placed as in the sibling view, but the height is titleHeight rather than
        // HEIGHT.
        EffectSelector.set(offsetX, t_top, offsetX + width, t_top + titleHeight);
        canvas.drawRoundRect(EffectSelector, INDICATOR_HEIGHT, INDICATOR_HEIGHT, playlistType);
    }

    @Override
    protected void refreshTabStyle() {}
}
