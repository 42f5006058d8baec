package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab strip above a ViewPager: one text tab per title, an indicator line under the selected tab that
 * follows the pager while it scrolls, and a divider line along the bottom. A tap selects a tab and tells the
 * {@link OnTabSelectedListener}; the pager's scrolling comes in through {@link #onPageScrolled}. Subclasses
 * give their own tab views through {@link #getItemView()} and {@link #addTab(TabItem)}.
 */
public class SwipeTabView extends HorizontalScrollView {

    /**
     * Told when a tab is tapped: onTabSelected(index) hands on to onTabSelected(index, true) and that to
     * onTabChanged(index), so a listener implements the one it needs; onTabReselected when the tab tapped
     * was already selected.
     */
    public interface OnTabSelectedListener {
        default void onTabSelected(int index) {
            onTabSelected(index, true);
        }

        default void onTabSelected(int index, boolean byUser) {
            onTabChanged(index);
        }

        default void onTabChanged(int index) {
        }

        default void onTabReselected(int index) {
        }

        /** The item at index became the selected one; byUser: by the user's own gesture. */
        default void onItemSelected(int index, boolean byUser) {
        }
    }

    /** Sees touches of the strip first; returning true consumes them. */
    public interface OnLayoutTouchListener {
        boolean onLayoutTouch(MotionEvent ev);
    }

    /** A tab: its index and title. */
    public static class TabItem {
        public int index;
        public int position;
        public CharSequence title;
        public CharSequence text;
        public int iconResId;

        public TabItem(int index, CharSequence title) {
            this.index = index;
            this.position = index;
            this.title = title;
            this.text = title;
        }

        /** A tab with an icon before its title (a drawable resource; 0 for none). */
        public TabItem(int index, CharSequence title, int iconResId) {
            this(index, title);
            this.iconResId = iconResId;
        }

        public int getIndex() {
            return index;
        }

        public int getPosition() {
            return position;
        }

        public int getTabId() {
            return index;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    /** The row holding the tab views. */
    protected LinearLayout tabContainer;
    protected LinearLayout tabContent;
    protected LinearLayout tabLayout;
    /** The line along the bottom of the strip. */
    public View bottomDivider;
    protected View bottomLine;
    protected final List<TabItem> tabs = new ArrayList<>();
    protected List<TabItem> tabItems = tabs;
    protected OnTabSelectedListener onTabSelectedListener;
    protected OnLayoutTouchListener onLayoutTouchListener;
    protected final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTabClick(v);
        }
    };
    protected View.OnClickListener tabItemClickListener = tabClickListener;
    protected View.OnClickListener onTabClickListener = tabClickListener;

    // selection and scroll state
    protected int currentItem;
    protected int currentIndex;
    protected int currentPosition;
    protected int selectedIndex;
    protected int selectedPosition;
    protected int lastSelectedIndex;
    protected int scrollPosition;
    protected float positionOffset;
    protected float scrollOffset;

    // the indicator
    protected final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF indicatorRect = new RectF();
    protected int indicatorColor;
    protected int indicatorHeight;
    protected int indicatorWidth;
    protected int indicatorRadius;
    protected int indicatorBottomMargin;
    protected int indicatorOffsetX;
    protected int indicatorMarginTop;
    protected boolean indicatorReady;
    protected boolean interpolateIndicator = true;
    private boolean hideIndicator;
    private final java.util.Set<Integer> redDots = new java.util.HashSet<>();
    private int indicatorPaddingLeft;
    private int indicatorPaddingBottom;

    private ColorStateList tabItemColor;
    private ColorStateList skinTabColor;
    private ColorStateList tabTextColors;
    private int[] tabTextIds;
    private float tabItemSize = 15f;
    private int tabItemBackground;
    private int customWidth;
    private int customHeight;
    private boolean wrapWidth;
    private boolean autoSetBg = true;
    private boolean showBg = true;
    private boolean forbiddenSetBackground;
    private boolean hasTitleNumHint;
    private int tabMode;
    private boolean inCategory;
    private int cateSwipeId;
    private boolean hideLastTab;

    public SwipeTabView(Context context) {
        this(context, null);
    }

    public SwipeTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /** Builds the row and the bottom line, and reads the skin's colours. */
    protected void initView() {
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = Math.round(2 * density);
        indicatorRadius = indicatorHeight / 2;
        FrameLayout frame = new FrameLayout(getContext());
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setGravity(Gravity.CENTER_VERTICAL);
        tabContent = tabContainer;
        tabLayout = tabContainer;
        frame.addView(tabContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bottomDivider = new View(getContext());
        bottomLine = bottomDivider;
        frame.addView(bottomDivider, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, Math.round(0.5f * density)), Gravity.BOTTOM));
        inflateLayout();
        inflateTabLayout();
        if (getChildCount() > 0) {
            // a subclass's own layout goes under the tab row
            View own = getChildAt(0);
            removeView(own);
            frame.addView(own, 0);
        }
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initIndicatorParams();
        updateSkin();
    }

    /** Sets the indicator's size and colour once the strip is built; a subclass sets its own. */
    protected void initIndicatorParams() {
    }

    /** A subclass inflates its own layout into the strip here; the tab row itself is built in code. */
    protected void inflateLayout() {
    }

    /** The same as {@link #inflateLayout()}, under the name some subclasses use. */
    protected void inflateTabLayout() {
    }

    /** The colours of the current skin: indicator, tab texts, background and bottom line. */
    public void updateSkin() {
        SkinManager2 skin = SkinManager2.getInstance();
        indicatorColor = skin.getColor(SkinColorType.COMMON_WIDGET);
        updateTabTextColor();
        updateTabBackground();
        bottomDivider.setBackgroundColor(skin.getColor(SkinColorType.LINE));
        invalidate();
    }

    /** Tab texts in the skin's colours, unless a colour was set for them. */
    protected void updateTabTextColor() {
        if (tabItemColor == null || tabItemColor == skinTabColor) {
            SkinManager2 skin = SkinManager2.getInstance();
            applyTabColors(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{skin.getColor(SkinColorType.PRIMARY_TEXT), skin.getColor(SkinColorType.SECONDARY_TEXT)}));
            skinTabColor = tabItemColor;
        }
    }

    protected void updateTabBackground() {
        applyBackground();
        updateBackground();
        resetBackground();
    }

    /** Called after the skin's background was applied; a subclass sets its own here. */
    protected void updateBackground() {
    }

    /** The same as {@link #updateBackground()}, under the name some subclasses use. */
    protected void resetBackground() {
    }

    /** A new tab view; subclasses give their own layout. */
    protected View getItemView() {
        if (inCategory && cateSwipeId != 0) {
            View view = android.view.LayoutInflater.from(getContext()).inflate(cateSwipeId, tabContainer, false);
            if (findTitle(view) != null) {
                return view;
            }
        }
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /** Adds the view of a tab to the row. */
    protected void addTab(TabItem item) {
        addTabItem(item);
    }

    /** Builds the view of a tab and adds it to the row; a subclass may build its own. */
    protected void addTabItem(TabItem item) {
        View view = getItemView();
        TextView title = findTitle(view);
        if (title != null) {
            title.setText(item.title);
        }
        view.setTag(Integer.valueOf(item.getIndex()));
        view.setOnClickListener(tabClickListener);
        setupTabItem(view, title);
    }

    /**
     * Gives a tab's title the strip's size and colours, the tab its background, and puts it into
     * the tab row. The caller has set the title's text and the tab's tag and click listener.
     */
    protected void setupTabItem(View view, TextView title) {
        if (title != null) {
            setTabContentDescription(title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tabItemSize);
            if (tabItemColor != null) {
                title.setTextColor(tabItemColor);
            }
        }
        if (tabItemBackground != 0) {
            view.setBackgroundResource(tabItemBackground);
        }
        applyTabTextColor(view);
        addTabView(view, title);
    }

    /** Puts a tab's view, with its title, into the tab row. */
    protected void addTabView(View view, TextView title) {
        int height = customHeight > 0 ? customHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams params = customWidth > 0
                ? new LinearLayout.LayoutParams(customWidth, height)
                : wrapWidth || tabMode == 1
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)
                : new LinearLayout.LayoutParams(0, height, 1f);
        tabContainer.addView(view, params);
        int itemVisibility = getItemVisibility(tabContainer.getChildCount() - 1);
        if (itemVisibility != VISIBLE) {
            view.setVisibility(itemVisibility);
        }
        if (hideLastTab) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                tabContainer.getChildAt(i).setVisibility(i == tabContainer.getChildCount() - 1 ? GONE : VISIBLE);
            }
        }
    }

    /** The same as {@link #addTabView(View, TextView)}, under the name some subclasses use. */
    protected void addItemView(View view, TextView title) {
        addTabView(view, title);
    }

    /** Whether the last tab is shown; a strip whose last tab is an entry of its own hides it. */
    public void setLastTabShow(boolean show) {
        hideLastTab = !show;
        int count = tabContainer == null ? 0 : tabContainer.getChildCount();
        if (count > 0) {
            tabContainer.getChildAt(count - 1).setVisibility(show ? VISIBLE : GONE);
        }
    }

    private static TextView findTitle(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTitle(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setTabArray(List<?> titles) {
        tabs.clear();
        tabContainer.removeAllViews();
        for (int i = 0; titles != null && i < titles.size(); i++) {
            Object title = titles.get(i);
            TabItem item = new TabItem(i, title instanceof CharSequence ? (CharSequence) title : String.valueOf(title));
            tabs.add(item);
            addTab(item);
        }
        updateTabSelection(Math.min(currentItem, Math.max(0, tabs.size() - 1)));
    }

    public void setTabTitles(List<? extends CharSequence> titles) {
        setTabArray(titles);
    }

    /** Tabs titled by string resources. */
    public void setTabArrays(int[] titleResIds) {
        List<CharSequence> titles = new ArrayList<>();
        for (int id : titleResIds) {
            titles.add(getContext().getString(id));
        }
        setTabArray(titles);
    }

    public void setTabArrays(List<Integer> titleResIds) {
        List<CharSequence> titles = new ArrayList<>();
        for (Integer id : titleResIds) {
            titles.add(getContext().getString(id));
        }
        setTabArray(titles);
    }

    /** Takes the given tabs and rebuilds the tab views from them. */
    public void refreshTabs(List<TabItem> items) {
        if (items != tabs) {
            List<TabItem> copy = new ArrayList<>(items);
            tabs.clear();
            tabs.addAll(copy);
        }
        refreshTabs();
    }

    /** Rebuilds the tab views from the current tabs. */
    public void refreshTabs() {
        updateTabViews();
    }

    /** Makes the tab views again from the current tabs; a tab strip with its own item views overrides it. */
    protected void updateTabViews() {
        tabContainer.removeAllViews();
        for (TabItem item : tabs) {
            addTab(item);
        }
        updateTabSelection(currentItem);
    }

    /** Gives each of the count tabs an equal share of the strip's width (fill), or its own width. */
    public void setTabCount(int count, boolean fill) {
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View view = tabContainer.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = fill ? getWidth() / count : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.weight = 0;
            view.setLayoutParams(params);
        }
    }

    /** Shows each tab's count after its title (as its hint), in the tabs' order. */
    public void setTabCounts(List<? extends CharSequence> counts) {
        for (int i = 0; counts != null && i < counts.size(); i++) {
            CharSequence count = counts.get(i);
            setTabHint(i, count == null ? null : count.toString());
        }
    }

    /** The visibility that the tab at position gets when it is put into the row; a subclass may hide tabs, VISIBLE leaves the tab as it is. */
    public int getItemVisibility(int position) {
        return VISIBLE;
    }

    /** Shows (flag) the count len on the tab at position, or hides it; the plain tabs have none, a strip with counts overrides it. */
    public void setTabMarkCount(int position, boolean flag, int len) {
    }

    /** Shows or hides the red dot of the tab at index; the plain tabs have none, a strip with dots overrides it. */
    public void setTabRedDot(int index, boolean show) {
    }

    /** Shows or hides the red dot of the tab at index (offset: the dot's horizontal shift in px), and remembers it. */
    public void setRedDot(int index, boolean show, int offset) {
        if (show) {
            redDots.add(index);
        } else {
            redDots.remove(index);
        }
        setTabRedDot(index, show);
    }

    /** Whether the tab at index shows its red dot (set through setRedDot). */
    public boolean hasRedDot(int index) {
        return redDots.contains(index);
    }

    public int getItemCount() {
        return tabContainer.getChildCount();
    }

    public LinearLayout getTabContent() {
        return tabContainer;
    }

    public View getTabItemView(int index) {
        return index >= 0 && index < tabContainer.getChildCount() ? tabContainer.getChildAt(index) : null;
    }

    public View getItemView(int index) {
        return getTabItemView(index);
    }

    public TextView getTabView(int index) {
        View view = getTabItemView(index);
        return view == null ? null : findTitle(view);
    }

    public TextView getTabTextView(int index) {
        return getTabView(index);
    }

    public TextView getTabTitleView(int index) {
        return getTabView(index);
    }

    public TextView getTabItem(int index) {
        return getTabView(index);
    }

    /** The index of the tab under the given x of the strip, or -1. */
    public int getTabIndexAt(int x) {
        int contentX = x + getScrollX();
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);
            if (child.getVisibility() == VISIBLE && contentX >= child.getLeft() && contentX < child.getRight()) {
                return i;
            }
        }
        return -1;
    }

    public void setTabTitle(int index, CharSequence title) {
        if (index >= 0 && index < tabs.size()) {
            tabs.get(index).title = title;
            tabs.get(index).text = title;
        }
        TextView view = getTabView(index);
        if (view != null) {
            view.setText(title);
        }
    }

    /** A title that carries a count, as given. */
    public void setTabTitleWithCount(int index, String title) {
        setTabTitle(index, title);
    }

    /** A hint after the title of a tab, shown when count hints are on. */
    public void setTabHint(int index, String hint) {
        if (index >= 0 && index < tabs.size()) {
            CharSequence title = tabs.get(index).title;
            TextView view = getTabView(index);
            if (view != null) {
                view.setText(hasTitleNumHint && hint != null && hint.length() > 0 ? title + " " + hint : title);
            }
        }
    }

    public void setHasTitleNumHint(boolean hasTitleNumHint) {
        this.hasTitleNumHint = hasTitleNumHint;
    }

    public boolean isTabVisible(int index) {
        View view = getTabItemView(index);
        return view != null && view.getVisibility() == VISIBLE;
    }

    /** Shows or hides a tab; a hidden one is given the visibility passed (GONE when 0 is passed). */
    public void setTabVisible(int index, boolean visible, int hiddenVisibility) {
        View view = getTabItemView(index);
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : (hiddenVisibility == INVISIBLE ? INVISIBLE : GONE));
            invalidate();
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    public OnTabSelectedListener getOnTabSelectedListener() {
        return onTabSelectedListener;
    }

    public void setOnLayoutTouchListener(OnLayoutTouchListener listener) {
        this.onLayoutTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onLayoutTouchListener != null && onLayoutTouchListener.onLayoutTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Marks the tab at index as selected, moves the indicator there and scrolls it into view. */
    protected void updateTabSelection(int index) {
        lastSelectedIndex = selectedIndex;
        currentItem = currentIndex = currentPosition = selectedIndex = selectedPosition = scrollPosition = index;
        positionOffset = scrollOffset = 0f;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(i == index);
        }
        scrollToTab(index);
        onTabSelected(index);
        updateTabState(index);
        updateTabTextStyle(index);
        invalidate();
    }

    /** Called after the tab at position became the selected one; a subclass restyles its tabs. */
    public void updateTabState(int position) {
    }

    /** Called after the tab at position became the selected one; a subclass sets the texts' style. */
    public void updateTabTextStyle(int position) {
    }

    /** Called once the tab at position is shown as the selected one; a subclass restyles it here. */
    protected void onTabSelected(int position) {
    }

    /**
     * A tab was tapped; the tab's view holds its index as an Integer tag. Selects it and tells the
     * listener, as a reselection when it already was the selected one. A subclass may handle taps
     * its own way.
     */
    protected void onTabClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int index = (Integer) tag;
            boolean reselected = index == currentItem;
            updateTabSelection(index);
            if (onTabSelectedListener != null) {
                if (reselected) {
                    onTabSelectedListener.onTabReselected(index);
                } else {
                    onTabSelectedListener.onTabSelected(index);
                }
            }
        }
    }

    /**
     * Called by a subclass's own tap handling once a tap moved the selection to index and the
     * listener was told; a subclass follows the change here. By default nothing more happens.
     */
    protected void onTabChanged(int index) {
    }

    /** Gives a new tab's title its content description; by default it keeps none. */
    protected void setTabContentDescription(TextView title) {
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        updateTabSelection(index);
    }

    public void setSelectedPosition(int index) {
        setCurrentItem(index);
    }

    public void setCurrentTab(int index) {
        updateTabSelection(index);
    }

    protected void selectTab(int index) {
        updateTabSelection(index);
    }

    public void selectTab(int index, boolean smoothScroll) {
        updateTabSelection(index);
    }

    protected void updateSelectedTab(int index) {
        updateTabSelection(index);
    }

    public void setTabSelected(int index, boolean smoothScroll) {
        updateTabSelection(index);
    }

    /** Scrolls the strip so that the tab at index stands in its middle. */
    public void scrollToTab(int index) {
        View tab = getTabItemView(index);
        if (tab != null && tab.getWidth() > 0) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /** The pager settled on the page at position: its tab becomes the selected one. */
    public void onPageSelected(int position) {
        updateTabSelection(position);
    }

    /** The pager scrolled: the indicator moves between tab position and the next by the offset. */
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        updateIndicatorOffset(position, offset);
        indicatorReady = true;
        invalidate();
    }

    /** Moves the indicator to between tab position and the next by the offset. */
    protected void updateIndicatorOffset(int position, float offset) {
        scrollPosition = currentPosition = position;
        positionOffset = scrollOffset = offset;
    }

    public void syncScroll(int position, float offset, int offsetPixels) {
        onPageScrolled(position, offset, offsetPixels);
    }

    public void scrollIndicator(int position, float offset, int offsetPixels) {
        onPageScrolled(position, offset, offsetPixels);
    }

    /** Puts the indicator under the tab at index. */
    public void updateIndicator(int index) {
        onPageScrolled(index, 0f, 0);
    }

    public void updateIndicator(int position, float offset, int offsetPixels) {
        onPageScrolled(position, offset, offsetPixels);
    }

    public void setScrollPosition(int position, float offset, int offsetPixels) {
        onPageScrolled(position, offset, offsetPixels);
    }

    public void scrollToPage(int position, float offset, int offsetPixels) {
        onPageScrolled(position, offset, offsetPixels);
        if (offset == 0f) {
            updateTabSelection(position);
        }
    }

    protected int getTabLeft(View tab) {
        return tab.getLeft() + indicatorPaddingLeft;
    }

    protected int getTabRight(View tab) {
        return tab.getRight() - indicatorPaddingLeft;
    }

    protected int getIndicatorLeft(View tab) {
        return getTabLeft(tab);
    }

    protected int getIndicatorRight(View tab) {
        return getTabRight(tab);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = getTabItemView(scrollPosition);
        if (hideIndicator || current == null) {
            return;
        }
        float left = getIndicatorLeft(current);
        float right = getIndicatorRight(current);
        View next = getTabItemView(scrollPosition + 1);
        if (interpolateIndicator && next != null && positionOffset > 0f) {
            left += (getIndicatorLeft(next) - left) * positionOffset;
            right += (getIndicatorRight(next) - right) * positionOffset;
        }
        if (indicatorWidth > 0) {
            float center = (left + right) / 2;
            left = center - indicatorWidth / 2f;
            right = center + indicatorWidth / 2f;
        }
        float bottom = getHeight() - indicatorBottomMargin - indicatorPaddingBottom;
        indicatorRect.set(left + indicatorOffsetX, bottom - indicatorHeight, right + indicatorOffsetX, bottom);
        indicatorPaint.setColor(indicatorColor);
        canvas.drawRoundRect(indicatorRect, indicatorRadius, indicatorRadius, indicatorPaint);
    }

    public void setTabIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setTabIndicatorVisible(boolean visible) {
        setHideIndicator(!visible);
    }

    /**
     * How far the indicator's left edge has moved towards the next tab at a page offset: it starts
     * slowly, so the indicator stretches before it shrinks onto the next tab.
     */
    protected float getLeftFraction(float offset) {
        return offset * offset;
    }

    /** How far the indicator's right edge has moved towards the next tab: it leads the left edge. */
    protected float getRightFraction(float offset) {
        return 1f - (1f - offset) * (1f - offset);
    }

    public void setHideIndicator(boolean hide) {
        hideIndicator = hide;
        invalidate();
    }

    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    /** The radius of the indicator's rounded corners. */
    public void setIndicatorConerRadius(int radius) {
        indicatorRadius = radius;
        invalidate();
    }

    public void setIndicatorPaddingLeft(int padding) {
        indicatorPaddingLeft = padding;
        invalidate();
    }

    public void setIndicatorPaddingBottom(int padding) {
        indicatorPaddingBottom = padding;
        invalidate();
    }

    public void setBottomLineVisible(boolean visible) {
        bottomDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The page above the strip scrolled to scrollY: from maxOffset on the strip sits pinned under
     * the title bar and shows its bottom line (faded in when animate), above it the line hides.
     */
    public void updateScrollOffset(int scrollY, int maxOffset, boolean animate) {
        boolean pinned = maxOffset > 0 && scrollY >= maxOffset;
        if (animate && pinned && bottomDivider.getVisibility() != VISIBLE) {
            bottomDivider.setAlpha(0f);
            bottomDivider.animate().alpha(1f).setDuration(200).start();
        }
        setBottomLineVisible(pinned);
    }

    public void setTabItemColor(int color) {
        setTabItemColor(ColorStateList.valueOf(color));
    }

    /**
     * Colours the text views with the two ids inside each tab, now and in tabs built later; for
     * tabs whose layout holds more texts than the title.
     */
    public void setTabTextColor(ColorStateList colors, int firstTextId, int secondTextId) {
        tabTextColors = colors;
        tabTextIds = new int[]{firstTextId, secondTextId};
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            applyTabTextColor(tabContainer.getChildAt(i));
        }
    }

    private void applyTabTextColor(View tab) {
        if (tabTextColors == null || tab == null) {
            return;
        }
        for (int id : tabTextIds) {
            View text = tab.findViewById(id);
            if (text instanceof TextView) {
                ((TextView) text).setTextColor(tabTextColors);
            }
        }
    }

    public void setTabItemColor(ColorStateList colors) {
        applyTabColors(colors);
        tabItemColor = colors;
    }

    private void applyTabColors(ColorStateList colors) {
        tabItemColor = colors;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView view = getTabView(i);
            if (view != null) {
                view.setTextColor(colors);
            }
        }
    }

    public void setTabItemSize(float sizeDp) {
        tabItemSize = sizeDp;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView view = getTabView(i);
            if (view != null) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
            }
        }
    }

    /**
     * The look of the tabs: their text colours (a colour or colour list resource), the background of
     * each tab (a drawable resource) and the text size in dp; a resource of 0 keeps what is set.
     */
    public void setTabStyle(int textColorRes, int tabBackgroundRes, int textSizeDp) {
        if (textColorRes != 0) {
            setTabItemColor(getResources().getColorStateList(textColorRes));
        }
        if (tabBackgroundRes != 0) {
            tabItemBackground = tabBackgroundRes;
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                tabContainer.getChildAt(i).setBackgroundResource(tabBackgroundRes);
            }
        }
        setTabItemSize(textSizeDp);
    }

    /** Each tab gets this fixed width (rebuilt at once). */
    public void setCustomWidth(int width) {
        customWidth = width;
        refreshTabs();
    }

    /** Each tab gets this fixed height instead of the row's (rebuilt at once). */
    public void setCustomHeight(int height) {
        customHeight = height;
        refreshTabs();
    }

    /** On a category page the tabs are built from the category's tab layout (setCateSwipeId). */
    public void setmIsInCategory(boolean inCategory) {
        this.inCategory = inCategory;
    }

    public void setCateSwipeId(int layoutId) {
        this.cateSwipeId = layoutId;
    }

    /** Tabs that wrap their titles may be widened to fill the strip when they are fewer than it holds. */
    public boolean isAdjustTabWidthEnabled() {
        return wrapWidth || tabMode == 1;
    }

    /** Tabs as wide as their titles instead of sharing the strip's width. */
    public void setWrapWidth(boolean wrapWidth) {
        this.wrapWidth = wrapWidth;
        refreshTabs();
    }

    public void setHScrollTab(boolean scrollable) {
        setWrapWidth(scrollable);
    }

    /** 0: tabs share the width; 1: tabs are as wide as their titles and the strip scrolls. */
    public void setTabMode(int mode) {
        tabMode = mode;
        refreshTabs();
    }

    /** Whether the strip paints the skin's background itself. */
    public void setAutoSetBg(boolean autoSetBg) {
        this.autoSetBg = autoSetBg;
        applyBackground();
    }

    public void setShowBg(boolean showBg) {
        this.showBg = showBg;
        applyBackground();
    }

    public void setForbiddenSetBackground(boolean forbidden) {
        this.forbiddenSetBackground = forbidden;
    }

    private void applyBackground() {
        if (!forbiddenSetBackground) {
            super.setBackgroundColor(autoSetBg && showBg
                    ? SkinManager2.getInstance().getColor(SkinColorType.TAB) : 0);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (!forbiddenSetBackground) {
            super.setBackgroundColor(color);
        }
    }

    /** The bar's background and its indicator, as colour resources. */
    public void setTabColors(int backgroundColorRes, int indicatorColorRes) {
        setBackgroundColor(getResources().getColor(backgroundColorRes));
        setTabIndicatorColor(getResources().getColor(indicatorColorRes));
    }
}
