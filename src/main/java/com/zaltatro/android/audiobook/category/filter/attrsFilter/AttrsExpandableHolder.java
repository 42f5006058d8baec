/*
 * Adds a collapsible summary header to the attribute filter controller. bindView finds a header, a
 * collapsed bar and an expanded panel, and it gives the expanded panel to the superclass as
 * filterPanel so that superclass toggling acts on it. Scrolling the surrounding list, clicks and
 * superclass toggles switch between two states: expanded, with the header hidden, and collapsed,
 * with the header shown and a one-line summary of the current selection. The summary is rebuilt
 * from the four selection slots whenever the view collapses or an item changes. reset recolors the
 * summary and the arrow for VIP categories.
 */
package com.zaltatro.android.audiobook.category.filter.attrsFilter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.audiobook.category.CategoryTypeUtil;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterOption;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterSelection;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class AttrsExpandableHolder extends AttrsFilterController {
    private ViewGroup headerLayout;
    private ViewGroup collapsedLayout;
    private ViewGroup expandedLayout;
    private TextView summaryView;
    private ImageView arrowView;
    private Animation animation = null;
    private KGRecyclerView listView;

    public AttrsExpandableHolder(ItemInfo defState, FilterSelection callback) {
        super(defState, callback);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        headerLayout = (ViewGroup) view.findViewById(R.id.gow);
        collapsedLayout = (ViewGroup) view.findViewById(R.id.goi);
        expandedLayout = (ViewGroup) view.findViewById(R.id.gol);
        // Pointing the inherited filterPanel at the expanded layout makes toggleFilterPanel below
        // check and switch this layout.
        filterPanel = expandedLayout;
        summaryView = (TextView) view.findViewById(R.id.goj);
        arrowView = (ImageView) view.findViewById(R.id.gok);
        // The list is looked up through the parent, so bindView must run after this view is
        // attached to a parent that contains android.R.id.list.
        listView = (KGRecyclerView) ((ViewGroup) view.getParent()).findViewById(android.R.id.list);
        collapsedLayout.setOnClickListener(this);
        headerLayout.setOnClickListener(this);

        listView.addOnScrollListener(scrollListener);

        filterContainer.setVisibility(View.GONE);
        // reset runs last so that the summary and arrow views it colors have already been found.
        reset();
    }

    @Override
    protected boolean isLocked() {
        return true;
    }

    /**
     * The superclass handles the click first, and a tap on the collapsed bar then also expands the
     * panel.
     */
    public void handleClick2(View v) {
        super.onClick(v);
        if (v.getId() == R.id.goi) {
            refreshToggle();
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so they can never stop the click from being handled.
        try { DataCollector.getInstance().trackClick(v);} catch (Throwable thr) {}
        handleClick2(v);
    }

    @Override
    protected void toggleFilterPanel() {
        super.toggleFilterPanel();
        // filterPanel is the expanded layout, so when it is open the header is hidden, and when it
        // is closed the header is shown and the view collapses, which refreshes the summary.
        if (filterPanel.getVisibility() == View.VISIBLE) {
            bindToggleClick();
        } else {
            isMultiSelectAllowed();
        }
    }

    @Override
    public void onItemChanged(FilterOption selected) {
        super.onItemChanged(selected);
        notifyListeners();
    }

    public void collapseIfShown() {
        // The null checks let this run before bindView, and it collapses only when both the header
        // and the expanded layout are on screen.
        if (headerLayout != null &&
                headerLayout.getVisibility() == View.VISIBLE && expandedLayout != null
                && expandedLayout.getVisibility() == View.VISIBLE) {
            isMultiSelectAllowed();
        }
    }

    private void refreshToggle() {
        collapsedLayout.setVisibility(View.GONE);
        expandedLayout.setVisibility(View.VISIBLE);

        setHeaderAlpha(1f);
    }

    private void hasMultipleGroupsSelected() {
        expandedLayout.setVisibility(View.GONE);
        collapsedLayout.setVisibility(View.VISIBLE);
        notifyListeners();

        // 0.9f gives (int)(0.9f * 255) = 229, a slightly translucent header background while
        // collapsed, against 255 when expanded.
        setHeaderAlpha(0.9f);
    }

    private void setHeaderAlpha(float alpha) {
        if (headerLayout != null && headerLayout.getBackground() != null) {
            headerLayout.getBackground().setAlpha((int) (alpha * 255));
        }
    }

    /**
     * Shows the header and then collapses, so the summary text is rebuilt each time this runs.
     */
    private void isMultiSelectAllowed() {
        headerLayout.setVisibility(View.VISIBLE);

        hasMultipleGroupsSelected();
    }

    private void bindToggleClick() {
        headerLayout.setVisibility(View.GONE);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // When the first item is the top visible one, the header is hidden. Once the list
            // scrolls past it, the header returns and the panel collapses. This runs on every
            // scroll step, so the views are set again and again while scrolling.
            int firstVisibleItemPosition = listView.getLinearLayoutManager().findFirstVisibleItemPosition();
            if (firstVisibleItemPosition == 0) {
                bindToggleClick();
            } else {
                isMultiSelectAllowed();
            }
        }
    };

    /**
     * 刷新收起状态下的筛选摘要文本
     */
    private void notifyListeners() {
        // Slot 0 is always printed and must never be empty here. Slots 1 to 3 are appended after a
        // "·" only when their id is above 0, and slot 1 also needs ItemInfo.isChecked to be false.
        // For example, sort "播放最多", status id 1 "连载中" and price id 0 give "播放最多·连载中".
        StringBuilder sb = new StringBuilder();


        sb.append(selection.getItem(0).getName());

        if (ItemInfo.getIdOrNegative(selection.getItem(1)) > 0 && !ItemInfo.isChecked(selection.getItem(1))) {
            sb.append("·");
            sb.append(selection.getItem(1).getName());
        }
        if (ItemInfo.getIdOrNegative(selection.getItem(2)) > 0) {
            sb.append("·");
            sb.append(selection.getItem(2).getName());

        }

        if (ItemInfo.getIdOrNegative(selection.getItem(3)) > 0) {
            sb.append("·");
            sb.append(selection.getItem(3).getName());
        }
        summaryView.setText(sb.toString());
    }

    @Override
    public void reset() {
        super.reset();
        // summaryView is null until bindView. VIP categories use a fixed color resource and others
        // use the skin's common widget color, and the chosen color is applied to both the text and
        // the arrow tint.
        if (summaryView != null) {
            if (CategoryTypeUtil.isVipType(getTagModel().index)) {
                summaryView.setTextColor(KGCommonApplication.getContext().getResources().getColor(R.color.ag));
                arrowView.setColorFilter(KGCommonApplication.getContext().getResources().getColor(R.color.ag));

            } else {
                summaryView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
                arrowView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            }
        }


    }

    @Override
    public void clearState() {
        super.clearState();
    }
}
