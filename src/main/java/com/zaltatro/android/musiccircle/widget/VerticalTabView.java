/*
 * Builds a vertical column of tabs from a list of FluentOptions and tracks which one is selected.
 * setData resets the tab list, the child views and the holder list together, then buildTabs
 * inflates one row per option and stores a TabHolder both in tabHolders and as the row's tag. The
 * enabled flag of each FluentOptions doubles as the selection marker: bindTab shows the
 * COMMON_WIDGET colour and the side indicator for an enabled tab, and the SECONDARY_TEXT colour
 * without the indicator otherwise. A row click updates the selection and then notifies the
 * listener.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class VerticalTabView extends LinearLayout {

    public VerticalTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOrientation();
    }

    public VerticalTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOrientation();
    }

    private void initOrientation() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * tabData and tabHolders share indices, so tabHolders.get(i) describes tabData.get(i).
     */
    private List<FluentOptions> tabData = new ArrayList<>();
    private List<TabHolder> tabHolders = new ArrayList<>();

    public void setData(List<FluentOptions> nextData) {
        // All three are cleared before the empty check, so passing an empty list removes every
        // tab.
        tabData.clear();
        removeAllViews();
        tabHolders.clear();

        if (CollectionUtils.isEmpty(nextData)) {
            return;
        }
        tabData.addAll(nextData);
        buildTabs();
    }

    /**
     * Returns the live list, so changes made by the caller affect this view's data.
     */
    public List<FluentOptions> getData() {
        return tabData;
    }

    /**
     * Enables the tab at position and disables any other enabled tab, rebinding only rows whose
     * state changes. If the target is already enabled the loop ends at once. A position outside
     * the list disables every tab.
     */
    public void setSelection(int position) {
        if (tabData.size() < 1) {
            return;
        }
        int size = this.tabHolders.size();
        for (int i = 0; i < size; i++) {
            TabHolder tabHolderAt = this.tabHolders.get(i);
            if (position == i) {
                if (tabHolderAt.tab.isEnabled()) {
                    return;
                }
                tabHolderAt.tab.setEnabled(true);
                bindTab(tabHolderAt.tab, tabHolderAt);
            } else {
                if (tabHolderAt.tab.isEnabled()) {
                    tabHolderAt.tab.setEnabled(false);
                    bindTab(tabHolderAt.tab, tabHolderAt);
                }
            }
        }
    }

    private void buildTabs() {
        if (tabData.size() < 1 ) {
            return;
        }
        int size = tabData.size();

        for (int i = 0; i < size; i++) {
            final FluentOptions tabAt = this.tabData.get(i);

            final TabHolder tabHolder = new TabHolder();

            View itemWrapper = LayoutInflater.from(getContext()).inflate(R.layout.cqt,
                    this, false);
            tabHolder.titleView = (TextView) itemWrapper.findViewById(R.id.e38);
            tabHolder.indicator = itemWrapper.findViewById(R.id.mnj);
            tabHolder.indicator.setVisibility(View.GONE);
            // The indicator drawable is created once and the same instance is set on every row, so
            // its colour comes from the skin at the time the first tab was built.
            ensureIndicator();
            tabHolder.indicator.setBackground(indicatorDrawable);
            tabHolder.tab = tabAt;
            tabHolder.position = i;
            bindTab(tabAt, tabHolder);
            // The tag carries the holder so the click handler can find the tab's position.
            itemWrapper.setTag(tabHolder);
            this.addView(itemWrapper);
            this.tabHolders.add(tabHolder);
            itemWrapper.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (v.getTag() == null) {
                        return;
                    }
                    if (!(v.getTag() instanceof TabHolder) ) {
                        return;
                    }

                    // Without a selection listener a click changes nothing, not even the
                    // highlight.
                    if (selectionListener == null) {
                        return;
                    }
                    // The selection is updated before the listener runs, so the listener sees the
                    // new state.
                    VerticalTabView.this.setSelection(((TabHolder) v.getTag()).position);
                    selectionListener.onTabSelected(((TabHolder) v.getTag()).position);
                }

                @Override
                public void onClick(View v) {
                    // Click tracking sits in a try block that catches Throwable, so a failure
                    // there never stops the click from being handled.
                    try {
                        DataCollector.getInstance().trackClick(v);

                    } catch (Throwable t) {
                    }
                    handleClick(v);
                }
            });
        }
    }

    private GradientDrawable indicatorDrawable = null;
    private void ensureIndicator() {
        if (indicatorDrawable == null) {
            indicatorDrawable = new GradientDrawable();
            indicatorDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
            // the right side is rounded by 2dp.
            indicatorDrawable.setCornerRadii(new float[]{
                    0, 0,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    0, 0});
        }
    }

    private static final int cornerRadius = DisplayUtils.dp(2);

    private void bindTab(FluentOptions tabAt, TabHolder placeHolder) {
        placeHolder.titleView.setText(tabAt.getText());
        // Both branches use text size 15 in the default scaled-pixel unit; only the colour and the
        // indicator differ.
        if (tabAt.isEnabled()) {
            placeHolder.titleView.setTextSize(15);
            placeHolder.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            placeHolder.indicator.setVisibility(View.VISIBLE);
        } else {
            placeHolder.titleView.setTextSize(15);
            placeHolder.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            placeHolder.indicator.setVisibility(View.GONE);
        }
    }

    private OnTabSelectedListener selectionListener = null;
    public VerticalTabView setSelectionListener(OnTabSelectedListener callback) {
        this.selectionListener = callback;
        return this;
    }

    public interface OnTabSelectedListener {
        public void onTabSelected(int position);
    }

    /**
     * position is the row's index in both lists, fixed at build time.
     */
    private static class TabHolder {
        TextView titleView = null;
        View indicator = null;
        FluentOptions tab = null;
        int position;
    }

}
