package com.zaltatro.android.app.tabting.x.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs whose tab width a subclass sizes to the room the row has (calculateTabItemWidth),
 * with an optional "more" button at its end that opens all tabs in a popup list. Taps on a tab go
 * through onTabItemClick, so a subclass can veto or follow them.
 */
public class KGXFlexiblePopupSwipeTabViewGroup extends FrameLayout implements SkinAware {

    /** Told before the popup of all tabs opens; returns how far (dp) the popup is pushed down. */
    public interface PopupWindowOpenListener {
        int onPopupWindowOpen();
    }

    /** The tab row itself. */
    public class TabStrip extends SwipeTabView {

        private boolean keepSelectItemMiddle;
        /** The tabs the width was last worked out for. */
        private List<TabItem> measuredItems = new ArrayList<>();

        public TabStrip(Context context) {
            super(context);
        }

        /** Tabs share the row's width (true) or are as wide as their titles (false). */
        public void setTabNeedMatchParent(boolean needMatchParent) {
            setWrapWidth(!needMatchParent);
        }

        /** Scrolls the selected tab to the middle of the row when the selection changes. */
        public void setKeepSelectItemMiddle(boolean keepMiddle) {
            keepSelectItemMiddle = keepMiddle;
        }

        /** Takes the tabs the width is worked out for; does not rebuild the row. */
        public void setTabItems(List<TabItem> items) {
            measuredItems = new ArrayList<>(items);
        }

        @Override
        protected View getItemView() {
            int resId = getTabViewItemViewResId();
            if (resId != 0) {
                View view = LayoutInflater.from(getContext()).inflate(resId, tabContainer, false);
                if (hasTitle(view)) {
                    return view;
                }
            }
            return super.getItemView();
        }

        @Override
        protected void onTabClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int index = (Integer) tag;
                if (index >= 0 && index < tabs.size()) {
                    onTabItemClick(tabs.get(index));
                }
            }
        }

        @Override
        protected void updateTabSelection(int index) {
            super.updateTabSelection(index);
            if (keepSelectItemMiddle) {
                View tab = getTabItemView(index);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
                }
            }
        }

        void select(int index) {
            super.onTabClick(getTabItemView(index));
        }

        List<TabItem> getTabItems() {
            return tabs;
        }
    }

    /** Whether the room left after the tabs that fit is shared out less the next tab's width. */
    protected boolean showIncomeTag;
    /** The tab row. */
    protected TabStrip songItemContent;
    /** The row that the widths are worked out for (the same row). */
    protected TabStrip songNameView;
    /** Measures tab titles at the tab text size. */
    protected Paint incomeTagView = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The tab text size, in pixels. */
    protected float bottomLimitedFreeIcon;
    /** The space a tab takes beside its title, in pixels. */
    protected int bottomFlagIcon;
    /** The inset before the first tab, in pixels. */
    protected int startMargin;

    private TextView moreView;
    private boolean showMoreView = true;
    private PopupWindowOpenListener popupWindowOpenListener;

    public KGXFlexiblePopupSwipeTabViewGroup(Context context) {
        this(context, null);
    }

    public KGXFlexiblePopupSwipeTabViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGXFlexiblePopupSwipeTabViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        bottomLimitedFreeIcon = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics());
        bottomFlagIcon = Math.round(24 * density);
        startMargin = getResources().getDimensionPixelSize(
                com.zaltatro.common.R.dimen.kg_common_x_flexible_popup_swipe_tab_start_margin);
        songItemContent = new TabStrip(context);
        songNameView = songItemContent;
        LayoutParams stripParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        stripParams.leftMargin = startMargin;
        stripParams.rightMargin = getEndMargin();
        addView(songItemContent, stripParams);

        moreView = new TextView(context);
        moreView.setText("更多");
        moreView.setPadding(startMargin, 0, startMargin, 0);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTabPopup();
            }
        });
        LayoutParams moreParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.END);
        addView(moreView, moreParams);
    }

    /** The layout of one tab; 0 for a plain text tab. */
    protected int getTabViewItemViewResId() {
        return 0;
    }

    /** The inset after the last tab, in pixels. */
    protected int getEndMargin() {
        return 0;
    }

    /** A tab was tapped: it becomes the selected one. */
    protected void onTabItemClick(SwipeTabView.TabItem item) {
        songItemContent.select(item.index);
    }

    /** The width each tab gets; by default the row's width shared by the tabs. */
    protected int calculateTabItemWidth(List<SwipeTabView.TabItem> labelList) {
        int width = songItemContent.getMeasuredWidth();
        if (labelList == null || labelList.isEmpty() || width <= 0) {
            return width;
        }
        return width / labelList.size();
    }

    public TabStrip getTabView() {
        return songItemContent;
    }

    public void setTabArray(List<String> titles) {
        incomeTagView.setTextSize(bottomLimitedFreeIcon);
        songItemContent.setTabArray(titles);
        requestTabWidth();
    }

    public void setCurrentItem(int index) {
        songItemContent.setCurrentItem(index);
    }

    /** Follows the pager: position, offset to the next page and that offset in pixels. */
    public void a(int position, float positionOffset, int positionOffsetPixels) {
        songItemContent.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void setShowMoreView(boolean show) {
        showMoreView = show;
        moreView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setPopupWindowOpenListener(PopupWindowOpenListener listener) {
        this.popupWindowOpenListener = listener;
    }

    @Override
    public void updateSkin() {
        songItemContent.updateSkin();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            requestTabWidth();
        }
    }

    private void requestTabWidth() {
        post(new Runnable() {
            @Override
            public void run() {
                List<SwipeTabView.TabItem> items = new ArrayList<>(songItemContent.getTabItems());
                int width = calculateTabItemWidth(items);
                if (width > 0) {
                    songItemContent.setCustomWidth(width);
                }
            }
        });
    }

    private void openTabPopup() {
        if (!showMoreView) {
            return;
        }
        int offsetDp = popupWindowOpenListener != null ? popupWindowOpenListener.onPopupWindowOpen() : 0;
        final List<SwipeTabView.TabItem> items = new ArrayList<>(songItemContent.getTabItems());
        List<String> titles = new ArrayList<>();
        for (SwipeTabView.TabItem item : items) {
            titles.add(item.title == null ? "" : item.title.toString());
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        popup.setAnchorView(this);
        popup.setVerticalOffset(Math.round(offsetDp * getResources().getDisplayMetrics().density));
        popup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                onTabItemClick(items.get(position));
            }
        });
        popup.show();
    }

    private static boolean hasTitle(View view) {
        if (view instanceof TextView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasTitle(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
