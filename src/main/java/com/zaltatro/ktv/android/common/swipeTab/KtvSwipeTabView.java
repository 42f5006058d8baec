package com.zaltatro.ktv.android.common.swipeTab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.swipeTab.SwipeTabView;

import java.util.List;

/**
 * The tab strip of the K-song pages: the common strip, whose K-song variants build their own tab
 * views ({@link #populateTabs()}) and draw their own indicator from the pager's place. It keeps
 * the tab row, the tabs, the selected tab and the pager's scroll place under the names those
 * variants use, and the colour and sizes they draw the indicator with.
 */
public class KtvSwipeTabView extends SwipeTabView {

    // No initial values below: initView, which sets them, runs from the strip's constructor,
    // before this class's field initialisers would.

    /** The row of tab views. */
    protected LinearLayout songNameView;
    /** The tabs, in order. */
    protected List<SwipeTabView.TabItem> insertPlayIcon;
    /** Selects the tapped tab; every tab view has it as its click listener. */
    protected View.OnClickListener singerNameView;
    /** The line along the bottom of the strip. */
    protected View MainTaskRunner;
    /** The indicator's paint and bounds. */
    protected Paint playlistType;
    protected RectF EffectSelector;
    /** The selected tab. */
    protected int songRecLayout;
    /** The tab the pager stands on, and how far (0 to 1) it has moved on to the next. */
    protected int songItemView;
    protected float RequestPacket;
    /** The indicator's colour, its height, its corner radius, a tab's least width and the gap under it. */
    protected int SECONDARY_COLOR;
    protected int HEIGHT;
    protected int INDICATOR_HEIGHT;
    protected int MIN_TAB_WIDTH;
    protected int IN_HEIGHT;

    private boolean hideLastTab;

    public KtvSwipeTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KtvSwipeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getTabContent() == null) {
            // A variant set up its own fields in initView without the strip's: the strip's views
            // are made here.
            super.initView();
            bindStrip();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        bindStrip();
    }

    /** The strip's views exist from here on; bound now, as the strip's updateSkin at the end of initView uses them. */
    @Override
    protected void inflateLayout() {
        bindStrip();
    }

    private void bindStrip() {
        songNameView = getTabContent();
        insertPlayIcon = tabs;
        singerNameView = tabClickListener;
        MainTaskRunner = bottomLine;
        playlistType = indicatorPaint;
        EffectSelector = indicatorRect;
        float density = getResources().getDisplayMetrics().density;
        SECONDARY_COLOR = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        HEIGHT = Math.round(3 * density);
        INDICATOR_HEIGHT = Math.round(1.5f * density);
        IN_HEIGHT = Math.round(4 * density);
        initTextPaint();
    }

    /** Makes the indicator's paint plain again: smooth edges, filled. */
    protected void initTextPaint() {
        if (playlistType != null) {
            playlistType.reset();
            playlistType.setAntiAlias(true);
            playlistType.setStyle(Paint.Style.FILL);
        }
    }

    /** Takes the titles and builds the tab views again. */
    @Override
    public void setTabArray(List<?> titles) {
        tabs.clear();
        for (int i = 0; titles != null && i < titles.size(); i++) {
            Object title = titles.get(i);
            tabs.add(new SwipeTabView.TabItem(i, title instanceof CharSequence ? (CharSequence) title : String.valueOf(title)));
        }
        populateTabs();
    }

    @Override
    public void refreshTabs() {
        populateTabs();
    }

    /** Builds a view for each tab and selects the selected one; variants build their own views. */
    protected void populateTabs() {
        if (songRecLayout >= insertPlayIcon.size()) {
            songRecLayout = 0;
        }
        songNameView.removeAllViews();
        for (SwipeTabView.TabItem tab : insertPlayIcon) {
            addTab(tab);
        }
        updateTabSelection(songRecLayout);
        refreshTabStyle();
    }

    /** Puts a tab's view, with its title, into the row; a tab is at least MIN_TAB_WIDTH wide. */
    protected void addTab(View tabView, TextView title) {
        if (MIN_TAB_WIDTH > 0) {
            tabView.setMinimumWidth(MIN_TAB_WIDTH);
        }
        addTabView(tabView, title);
        if (hideLastTab) {
            for (int i = 0; i < songNameView.getChildCount(); i++) {
                songNameView.getChildAt(i).setVisibility(i == songNameView.getChildCount() - 1 ? GONE : VISIBLE);
            }
        }
    }

    /** Whether the last tab is shown; a variant whose last tab is an entry of its own hides it. */
    public void setLastTabShow(boolean show) {
        hideLastTab = !show;
        int count = songNameView == null ? 0 : songNameView.getChildCount();
        if (count > 0) {
            songNameView.getChildAt(count - 1).setVisibility(show ? VISIBLE : GONE);
        }
    }

    /** Restyles the tab views after they were built. */
    protected void refreshTabStyle() {
    }

    /** Takes away the strip's background. */
    protected void clearBackground() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setTabTitleTextColor(ColorStateList colors) {
        if (colors != null) {
            setTabItemColor(colors);
        }
    }

    @Override
    public void setCurrentItem(int index) {
        songRecLayout = index;
        songItemView = index;
        RequestPacket = 0f;
        super.setCurrentItem(index);
    }

    @Override
    public void selectTab(int position) {
        songRecLayout = position;
        songItemView = position;
        RequestPacket = 0f;
        super.selectTab(position);
    }

    @Override
    protected void onTabClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            songRecLayout = (Integer) tag;
            songItemView = songRecLayout;
            RequestPacket = 0f;
        }
        super.onTabClick(v);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        setScrollOffset(position, offset);
    }

    /** The pager stands on the tab at position and has moved on by offset (0 to 1). */
    protected void setScrollOffset(int position, float offset) {
        songItemView = position;
        RequestPacket = offset;
        invalidate();
    }
}
