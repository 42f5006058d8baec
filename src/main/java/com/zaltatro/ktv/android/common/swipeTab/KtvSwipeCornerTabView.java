/*
 * Renders a row of equal-width tabs that share the screen width less 15dp on each side. It can
 * also draw a rounded, skin-coloured indicator behind the current tab. In the default normal
 * style, onDraw paints that indicator and slides it toward the next tab using the offset kept by
 * setScrollOffset, while selectTab calls are ignored. In fill style the indicator is skipped and
 * selectTab reaches the base. Selection is shown by toggling selected state on each tab's corner
 * title and optional background image.
 */
package com.zaltatro.ktv.android.common.swipeTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtil;

public class KtvSwipeCornerTabView extends KtvSwipeTabView {


    public static int styleNormal = 1;
    public static int styleFill = 2;

    private int indicatorStyle = styleNormal;

    /**
     * Pixels added to both sides of the drawn indicator; with 4, a tab spanning 100 to 200 gets an
     * indicator from 96 to 204, before indicatorOffsetX is added.
     */
    private int indicatorWidthExtra = 0;

    private GradientDrawable gradientDrawable;

    public KtvSwipeCornerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBottomLineVisible(false);
        gradientDrawable = new GradientDrawable();
    }

    public KtvSwipeCornerTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLastTabShow(false);
        setBottomLineVisible(false);
        gradientDrawable = new GradientDrawable();
    }

    @Override
    protected void initView() {
        super.initView();
        updateDimens();
    }

    /**
     * The indicator radius is half the text height, giving round ends. IN_HEIGHT is half the gap
     * between strip height and text height, so the indicator sits centred; a 40 px strip with 28
     * px text gives IN_HEIGHT 6.
     */
    private void updateDimens() {
        SECONDARY_COLOR = SkinManager2.getInstance().getColor(SkinColorType.LINE);

        HEIGHT = (int) getResources().getDimension(R.dimen.kg_x_rec_swipe_tab_textview_height);
        INDICATOR_HEIGHT = (int) getResources().getDimension(R.dimen.kg_x_rec_swipe_tab_textview_height) / 2;
        MIN_TAB_WIDTH = (int) getResources().getDimension(R.dimen.kg_x_rec_swipe_tab_textview_width);
        IN_HEIGHT = (int) (getResources().getDimension(R.dimen.kg_common_x_rec_swipe_tab_height) - getResources().getDimension(R.dimen.kg_x_rec_swipe_tab_textview_height)) / 2;
    }

    @Override
    protected void clearBackground() {
        setBackgroundDrawable(null);
    }

    /**
     * The field is set first so the guard in selectTab already sees fill style. Returning to
     * normal reloads the resource sizes, which also resets MIN_TAB_WIDTH to its resource value.
     */
    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        if (this.indicatorStyle == styleNormal) {
            updateDimens();
        } else if (this.indicatorStyle == styleFill) {
            initTextPaint();
            selectTab(songItemView);
        }
    }

    public void setBottomIndicatorWidthExtra(int extra) {
        this.indicatorWidthExtra = extra;
    }

    /**
     * Does nothing without tab items; otherwise it splits the screen width less 30dp among the
     * tabs, e.g. 1080 px with 15dp at 45 px and 4 tabs gives (1080 - 90) / 4 = 247.
     */
    public void updateTabWidth() {
        if (insertPlayIcon == null || insertPlayIcon.size() == 0) {
            return;
        }
        int count = insertPlayIcon.size();
        MIN_TAB_WIDTH = (DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 15.0F) * 2) / (count > 0 ? count : 1);
    }

    @Override
    protected View getItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.ktv_dynamic_swipe_tabview_item, null);
    }

    @Override
    protected void populateTabs() {
        songRecLayout = 0;
        songNameView.removeAllViews();
        int count = insertPlayIcon.size();
        setHideIndicator(true);
        // Same even split as updateTabWidth, set before any tab is added; an empty list divides by
        // 1 instead of 0.
        MIN_TAB_WIDTH = (DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 15.0F) * 2) / (count > 0 ? count : 1);
        for (int i = 0; i < count; i++) {
            SwipeTabView.TabItem tab = insertPlayIcon.get(i);
            bindTabView(i, tab);
        }
        updateTabSelection(songRecLayout);
    }

    protected void bindTabView(int pos, SwipeTabView.TabItem tab) {
        View tabItem = getItemView();

        TextView tabTitleView = (TextView) (tabItem.findViewById(R.id.tab_title));
        tabItem.setOnClickListener(singerNameView);

        tabTitleView.setText(tab.title);
        // The tag holds the item's own getIndex(), not pos, and all items share the singerNameView
        // click listener.
        tabItem.setTag(tab.getIndex());
        addTab(tabItem, tabTitleView);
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
        // Kept after the base handles the offset so onDraw can blend the indicator between the
        // current and next tab.
        RequestPacket = offset;
    }

    /**
     * Affects only the tab views present now; populateTabs creates new ones, so call this again
     * after a rebuild.
     */
    public void setTabPadding(int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        for (int i = 0; i < songNameView.getChildCount(); i++) {
            KGXRCornerTextView tabView = (KGXRCornerTextView) (songNameView.getChildAt(i).findViewById(R.id.tab_title));
            tabView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
    }

    /**
     * True turns off the title's own background and shows the tab_title_bg image; false does the
     * reverse. The loop returns at the first item without a tab_title, leaving later items
     * unchanged.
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

        View currentTabView = songNameView.getChildAt(songItemView);
        if (currentTabView == null) {
            return;
        }
        int left = getTabLeft(currentTabView);
        int right = getTabRight(currentTabView);

        // offset>0 时表示正在向下一个 tab 滑动，需要在两个 tab 之间插值
        if (RequestPacket > 0 && songItemView < tabCount - 1) {
            // With offset 0.25, a current tab at 100..200 and a next tab at 200..320 give left =
            // 0.25*200 + 0.75*100 = 125 and right = 0.25*320 + 0.75*200 = 230. The index check
            // makes sure a next tab exists.
            float targetOffset = RequestPacket;
            float selectOffset = 1 - RequestPacket;

            int childLayoutIndex = songItemView + 1;

            View targetView = songNameView.getChildAt(childLayoutIndex);
            int targetLeft = getTabLeft(targetView);
            int targetRight = getTabRight(targetView);
            left = (int) (targetOffset * targetLeft + selectOffset * left);
            right = (int) (targetOffset * targetRight + selectOffset * right);
        }

        playlistType.setColor(SECONDARY_COLOR);
        playlistType.setStyle(Paint.Style.FILL);

        float t_left = (left + indicatorOffsetX) - indicatorWidthExtra;
        float t_top = (getHeight() - IN_HEIGHT - HEIGHT);
        float t_right = (right + indicatorOffsetX) + indicatorWidthExtra;
        float t_bottom = getHeight() - IN_HEIGHT;
        EffectSelector.set(t_left, t_top, t_right, t_bottom);
        // Both radii are INDICATOR_HEIGHT, half of HEIGHT, so the ends are semicircles.
        canvas.drawRoundRect(EffectSelector, INDICATOR_HEIGHT, INDICATOR_HEIGHT, playlistType);
    }

    @Override
    protected void refreshTabStyle() {}
}
