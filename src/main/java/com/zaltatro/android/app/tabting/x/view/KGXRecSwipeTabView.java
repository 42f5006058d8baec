/*
 * A tab strip where each tab is one fifth of the screen width minus the outer margins. A rounded
 * pill in the LINE skin colour slides between tabs as the pager scrolls. Each tab view is tagged
 * with its Integer position. Clicks go through ItemClickHelper, which updates the selection and
 * then asks OnXTabSelectedListener whether the selection request is handled. If it is not handled,
 * or no listener is set, ScrollTopCallback fires.
 */
package com.zaltatro.android.app.tabting.x.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.KGXMineCornerTextView;
import com.zaltatro.android.app.tabting.layout.ItemClickHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;

public class KGXRecSwipeTabView extends SwipeMonitorLayoutTabView {

    /**
     * Left margin of the first tab and right margin of the last. It is also taken twice off the
     * screen width in tabWidth.
     */
    private int outMargin;

    private int textViewHeight; // the text title height
    /**
     * Computed once in the constructor: screen 1080 and margin 30 give (1080 − 60) / 5 = 204 px.
     */
    private int tabWidth; // 每个tab的宽度

    private ScrollTopCallback scrollTopCallback;
    private OnXTabSelectedListener onXTabSelectedListener;

    public void setScrollTopCallback(ScrollTopCallback scrollTopCallback) {
        this.scrollTopCallback = scrollTopCallback;
    }

    public void setOnXTabSelectedListener(OnXTabSelectedListener onXTabSelectedListener) {
        this.onXTabSelectedListener = onXTabSelectedListener;
    }

    public KGXRecSwipeTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Base indicator and background are turned off; onDraw paints the pill instead.
     */
    public KGXRecSwipeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHScrollTab(true);
        setHideIndicator(true);
        setForbiddenSetBackground(true);
        setAutoSetBg(false);
        setBackgroundDrawable(null);

        outMargin = getResources().getDimensionPixelSize(R.dimen.kg_new_x_ui_out_margin);

        textViewHeight = getResources().getDimensionPixelSize(R.dimen.kg_x_rec_swipe_tab_textview_height);
        tabWidth = (DisplayUtils.getScreenWidth(getContext()) - outMargin * 2) / 5;
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.kg_x_flexible_popup_swipe_tab_view_layout, this);

    }

    /**
     * Indicator height equals the text view height with half that as radius. marginTop centres it:
     * a 48 tab and a 32 text give (48 − 32) / 2 = 8.
     */
    @Override
    protected void initIndicatorParams() {
        super.initIndicatorParams();
        indicatorColor = SkinManager2.getInstance().getColor(SkinColorType.LINE);
        indicatorHeight = (int) getResources().getDimension(R.dimen.kg_x_rec_swipe_tab_textview_height);
        indicatorRadius = (int) getResources().getDimension(R.dimen.kg_x_rec_swipe_tab_textview_height) / 2;
        indicatorWidth = (int) getResources().getDimension(R.dimen.kg_x_rec_swipe_tab_textview_width);
        indicatorMarginTop = (int) (getResources().getDimension(R.dimen.kg_common_x_rec_swipe_tab_height)
                - getResources().getDimension(R.dimen.kg_x_rec_swipe_tab_textview_height)) / 2;

    }

    @Override
    protected View getItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.kg_x_rec_swipe_tabview_item, null);
    }

    @Override
    protected void updateTabSelection(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View itemView = tabLayout.getChildAt(i);
            ((KGXMineCornerTextView) itemView.findViewById(R.id.tab_title)).setIsSelected(i == position);
        }
    }

    /**
     * Horizontal padding is 15 dp per side. The Integer tag is what the click handler casts back
     * to the index.
     */
    @Override
    protected void addTab(SwipeTabView.TabItem item) {
        View itemView = getItemView();
        TextView titleTv = (TextView) itemView.findViewById(R.id.tab_title);
        titleTv.setPadding(DisplayUtils.dip2px(15f), 0, DisplayUtils.dip2px(15f), 0);
        itemView.setOnClickListener(itemClickHelper);

        titleTv.setText(item.title);

        itemView.setTag(item.getPosition());
        addTabItem(itemView, item.getPosition());
    }

    /**
     * Example: if onTabSelectRequest returns false, onTabSelectChanged gets allowScrollTop true
     * and onScrollToTop runs. If it returns true, both the scroll and allowScrollTop are
     * suppressed. With no listener, select stays false and the scroll still runs.
     */
    protected ItemClickHelper itemClickHelper = new ItemClickHelper(new ItemClickHelper.OnItemClickListener() {
        @Override
        public void onItemClick(View view) {
            if (!isEnabled()) {
                return;
            }

            // The tag must be the Integer set in addTab, or the unboxing cast fails.
            currentIndex = (Integer) view.getTag();
            updateTabSelection(currentIndex);
            boolean select = false;
            if (onXTabSelectedListener != null) {
                select = onXTabSelectedListener.onTabSelectRequest(currentIndex);
                onXTabSelectedListener.onTabSelectChanged(currentIndex, !select);
            }

            if (scrollTopCallback != null && !select) {
                scrollTopCallback.onScrollToTop();
            }
        }

        @Override
        public void onItemReclick(View view) {
        }
    }, false);

    /**
     * tabItems must already be filled, since the last-tab test uses its size. With a single tab
     * the position-0 branch wins, so there is no right margin.
     */
    protected void addTabItem(View tabItem, int position) {
        int itemHeight  = getResources().getDimensionPixelSize(R.dimen.kg_common_x_rec_swipe_tab_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, itemHeight);
        if (position == 0) {
            params.setMargins(outMargin, 0, 0, 0);
        } else if (position == tabItems.size() - 1) {
            params.setMargins(0, 0, outMargin, 0);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        tabLayout.addView(tabItem, params);
    }

    @Override
    public void updateSkin() {
        updateTabSelection(currentIndex);
        invalidate();
    }

    /**
     * Stores the offset for onDraw's interpolation of pill width and left edge.
     */
    @Override
    protected void updateIndicatorOffset(int position, float offset) {
        super.updateIndicatorOffset(position, offset);
        this.scrollOffset = offset;
    }

    /**
     * Drawn after super.onDraw so the pill lands over the base drawing. Its colour is read on each
     * draw, so skin changes show after invalidate.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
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
        
        // Width blends linearly from the current tab to the next; with equal tab widths it stays
        // tabWidth.
        int curX = (int) (((indexWidth2 - indexWidth) * scrollOffset) + indexWidth);
        
        int indexX = selectTab.getLeft();
        
        int indexX2 = nextTab != null ? nextTab.getLeft() : indexX;
        int curLeft = (int) (((indexX2 - indexX) * scrollOffset) + indexX);

        indicatorPaint.setColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
        indicatorPaint.setStyle(Paint.Style.FILL);

        // Centres the pill vertically; its height is textViewHeight.
        int top = (getHeight() - textViewHeight)/2;
        int bottom = top + textViewHeight;
        indicatorRect.set(curLeft, top, curLeft + curX, bottom);
        int radius = selectTab.findViewById(R.id.tab_title).getHeight() / 2;
        canvas.drawRoundRect(indicatorRect, radius, radius, indicatorPaint);
    }

    /**
     * Empty, so pager page changes alone do not change the tab selection here.
     */
    @Override
    public void onPageSelected(int position) {

    }

    public interface ScrollTopCallback {
        void onScrollToTop();
    }

    /**
     * The boolean from onTabSelectRequest is negated to give allowScrollTop and to decide whether
     * ScrollTopCallback fires.
     */
    public interface OnXTabSelectedListener {
        boolean onTabSelectRequest(int tabIndex);

        void onTabSelectChanged(int tabIndex, boolean allowScrollTop);
    }
}
