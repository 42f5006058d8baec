/*
 * Runs a filter panel of four option groups, each tied to one sortOrder slot: 0 for the first
 * group, 1 for the second (tags), 2 for the third and 3 for the fourth (price). A tap reaches the
 * SelectionCallback. It stores the option in the shared ItemInfo, rebuilds the groups that depend
 * on a tag change, forwards the option to every registered FilterChangeListener and sends a
 * statistics event. Clicking the container opens or closes the panel and tells listeners the new
 * state. Call setContext, setFragment and setTags before bindView, because the views and the
 * second group's visibility are built from them there.
 */
package com.zaltatro.android.audiobook.category.filter.attrsFilter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.category.CategoryTypeUtil;
import com.zaltatro.android.audiobook.category.filter.ProgramFilterUtils;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterOption;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterOptionExtended;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterSelection;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.view.FilterListView;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class AttrsFilterController implements FilterChangeListener, View.OnClickListener {

    private DelegateFragment fragment;
    private Context context;

    protected ViewGroup filterContainer;
    protected ViewGroup filterPanel;
    private TextView toggleText;

    private FilterListView firstGroupView;
    private FilterListView thirdGroupView;
    private FilterListView secondGroupView;
    private FilterListView fourthGroupView;

    private List<FilterOption> firstGroupItems = new ArrayList<>();
    private List<FilterOption> thirdGroupItems = new ArrayList<>();
    private List<FilterOption> secondGroupItems = new ArrayList<>();
    private List<FilterOption> fourthGroupItems = new ArrayList<>();

    /**
     * Supplies index (tab type), enabled (third group shown) and checked (price multi-select);
     * read through getTagModel, which creates a default when this is null.
     */
    private FilterSelection tagModel;
    /**
     * Caller-owned selection state, changed in place: each chosen option is put under its
     * sortOrder, replacing the previous one.
     */
    protected ItemInfo selection;

    /**
     * Shared by all four group views, so a tap on any group ends here.
     */
    private SelectionCallback listener = new SelectionCallback() {
        @Override
        public void onItemSelected(FilterOption item) {
            // Null taps, re-taps of the option already in its slot, and taps while offline are
            // ignored, so nothing is stored, dispatched or reported.
            if (item == null || isCurrentSelection(item) || !MusicStoreUtils
                    .isNetworkAvailable(context)) {
                return;
            }
            selection.putItem(item.getSortOrder(), item);
            // Only a tag choice (slot 1) changes other groups; the cast below requires every
            // slot-1 option to be a FilterOptionExtended, or it throws ClassCastException.
            if (item.getSortOrder() == 1) {
                FilterOptionExtended data = (FilterOptionExtended) item;
                boolean isCompact = ProgramFilterUtils.isCompactMode(data.getTotal());
                boolean thirdVisible = thirdGroupView.isViewVisible();

                // Rebuild the third group only when its visibility has to change
                if (thirdVisible ^ isCompact) {
                    // Example: the third group is visible but the new tag's total is not compact,
                    // so it is hidden, refilled with fresh status items and its slot reset; a
                    // stale status choice then no longer filters.
                    thirdGroupView.setVisible(isCompact);
                    thirdGroupView.setData(AttrsItemFactory.createStatusItems());
                    AttrsItemFactory.resetStatusFilter(selection);
                    thirdGroupView.refreshAdapter();
                }

                boolean isNormal = ProgramFilterUtils.isNormalMode(data.getCount());
                boolean priceHasFull = fourthGroupView.hasFullSelection();
                // The price group is rebuilt only when offering a full selection no longer matches
                // the tag's normal mode, e.g. a full option is shown but the count is not normal.
                if (priceHasFull ^ isNormal) {
                    // The new items are built around the pay value already chosen, so a choice
                    // that is still valid stays selected; if none matches, the pay slot is reset.
                    List<FilterOption> items = AttrsItemFactory.createPriceItems(isNormal,
                            AttrsItemFactory.getPayFilterValue(selection));
                    FilterOption founded = AttrsItemFactory.findSelectedItem(items);
                    if (founded != null) {
                        selection.putItem(founded.getSortOrder(), founded);
                    } else {
                        AttrsItemFactory.resetPayFilter(selection);
                    }
                    fourthGroupView.setData(items);
                    fourthGroupView.refreshAdapter();
                }
                // The toggle is recomputed because the third group's visibility may have just
                // changed.
                secondGroupView.refreshAdapter();
                refreshToggle();
            }
            // Listeners are told only after the slot and dependent groups are updated, so they
            // read the new state.
            dispatchItem(item);
            reportStatistics(item.getName());
        }

        @Override
        public boolean isCurrentSelection(FilterOption itemData) {
            if (itemData == null) {
                return false;
            }
            // An option counts as current when its slot holds an option with the same tagId, even
            // if it is a different object.
            return selection.getItem(itemData.getSortOrder()) != null
                    && itemData.getTagId() == selection.getItem(itemData.getSortOrder()).getTagId();
        }

        @Override
        public boolean isFilterEnabled() {
            // Filtering counts as enabled only on VIP-type tabs.
            return CategoryTypeUtil.isVipType(getTagModel().index);
        }
    };

    private List<FilterChangeListener> listeners = new ArrayList<>();

    public AttrsFilterController(ItemInfo selection, FilterSelection tagModel) {
        this.selection = selection;
        this.tagModel = tagModel;
    }

    public void bindView(View view) {
        initViews(view);
        bindToggleClick();
    }

    /**
     * Refills the list the second group view is built from; calling it after bindView does not
     * recompute that group's visibility.
     */
    public void setTags(List<ProgramPartitionsContentBean.ProgramTagsBean> items) {
        secondGroupItems.clear();
        secondGroupItems.addAll(AttrsItemFactory.createTagItems(items));
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }


    private void initViews(View view) {
        filterPanel = view.findViewById(R.id.gor);
        // The first, third and fourth lists are replaced with fresh ones here, while the second
        // keeps the list filled by setTags.
        firstGroupItems = AttrsItemFactory.createSortItems();
        thirdGroupItems = AttrsItemFactory.createStatusItems();

        fourthGroupItems = AttrsItemFactory.createDefaultPriceItems(isMultiSelectAllowed());

        firstGroupView = new FilterListView(view.findViewById(R.id.goo), fragment,
                firstGroupItems,
                listener);
        secondGroupView = new FilterListView(view.findViewById(R.id.gos), fragment,
                secondGroupItems, listener);
        thirdGroupView = new FilterListView(view.findViewById(R.id.got), fragment,
                thirdGroupItems, listener);
        fourthGroupView = new FilterListView(view.findViewById(R.id.gou),
                fragment, fourthGroupItems, listener);

        thirdGroupView.setVisible(getTagModel().enabled);

        // The tag group is shown only when there are two or more tags.
        secondGroupView
                .setVisible(CollectionUtils.isNotEmpty(secondGroupItems)
                        && secondGroupItems.size() > 1);

        fourthGroupView.setVisible(!CategoryTypeUtil.isVipType(getTagModel().index)
                && !CategoryTypeUtil.isFreeType(getTagModel().index));

        firstGroupView.updateItems();
        secondGroupView.updateItems();
        thirdGroupView.updateItems();
        fourthGroupView.updateItems();

        filterContainer = view.findViewById(R.id.gop);
        toggleText = view.findViewById(R.id.goq);
        resetToggle();
    }

    /**
     * Sets the starting state: with fewer than two visible groups, container and panel are hidden;
     * otherwise the panel starts collapsed. While isLocked returns true, nothing changes.
     */
    private void resetToggle() {
        if (isLocked()) {
            return;
        }
        boolean isShow = hasMultipleGroupsSelected();
        if (!isShow) {
            PlayerUtils.hideViews(filterContainer, filterPanel);
        } else {
            filterPanel.setVisibility(View.GONE);
            toggleText.setText("筛选");
        }
    }

    /**
     * Unlike resetToggle, keeps the panel open or closed and shows the container again, since a
     * tag change can raise the visible count from one to two.
     */
    private void refreshToggle() {
        if (isLocked()) {
            return;
        }
        boolean isShow = hasMultipleGroupsSelected();
        if (!isShow) {
            PlayerUtils.hideViews(filterContainer, filterPanel);
        } else {
            PlayerUtils.showViews(new View[]{filterContainer});
            if (filterPanel.getVisibility() == View.VISIBLE) {
                toggleText.setText("收起");
            } else {
                toggleText.setText("筛选");
            }
        }
    }

    /**
     * Counts visible groups, not selections; e.g. only the first and fourth visible gives 2, so
     * the toggle is needed.
     */
    private boolean hasMultipleGroupsSelected() {
        int count = 0;

        if (firstGroupView.isViewVisible()) {
            count++;
        }
        if (secondGroupView.isViewVisible()) {
            count++;
        }
        if (thirdGroupView.isViewVisible()) {
            count++;
        }
        if (fourthGroupView.isViewVisible()) {
            count++;
        }
        return count > 1;
    }


    private boolean isMultiSelectAllowed() {
        return getTagModel().checked;
    }

    protected FilterSelection getTagModel() {
        if (tagModel == null) {
            tagModel = new FilterSelection();
        }
        return tagModel;
    }

    private void bindToggleClick() {
        filterContainer.setOnClickListener(this);
    }

    public void handleClick(View v) {
        // The panel is toggled before listeners are notified so they receive its new visibility.
        if (v.getId() == R.id.gop) {
            toggleFilterPanel();
            notifyListeners();
        }
    }

    protected void toggleFilterPanel() {
        if (filterPanel.getVisibility() == View.VISIBLE) {
            filterPanel.setVisibility(View.GONE);
            toggleText.setText("筛选");
        } else {
            filterPanel.setVisibility(View.VISIBLE);
            toggleText.setText("收起");
        }
    }

    /**
     * Joins chosen names with "·": slot 0 always, slots 1 to 3 only when their group is visible
     * and a choice exists. Slot 0 must hold an option or getName throws. E.g. slot 0 "A", second
     * group visible with "B", third hidden with "C" gives "A·B". Null input gives an empty string.
     */
    public String buildSummary(ItemInfo info) {
        if (info == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(info.getItem(0).getName());
        if (secondGroupView.isViewVisible() && info.getItem(1) != null) {
            sb.append("·");
            sb.append(info.getItem(1).getName());
        }
        if (thirdGroupView.isViewVisible() && info.getItem(2) != null) {
            sb.append("·");
            sb.append(info.getItem(2).getName());
        }
        if (fourthGroupView.isViewVisible() && info.getItem(3) != null) {
            sb.append("·");
            sb.append(info.getItem(3).getName());
        }
        return sb.toString();
    }

    /**
     * Sends the summary, the selection's tagId and the tab name for the tag model's index as one
     * click event.
     */
    private void reportStatistics(String label) {
        String summary = buildSummary(selection);
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.FILTER_ATTRS_CLICK);
        event.setSvar1(summary)
                .setSvar2(String.valueOf(selection.tagId))
                .setAbsSvar3(CategoryTypeUtil.getTabName(tagModel.index));
        StatisticsReporter.report(event);
    }

    @Override
    public void onItemChanged(FilterOption item) {
        if (item == null) {
            return;
        }
        if (item.getSortOrder() == 0) {
            firstGroupView.refreshAdapter();
        } else if (item.getSortOrder() == 2) {
            thirdGroupView.refreshAdapter();
        } else if (item.getSortOrder() == 3) {
            fourthGroupView.refreshAdapter();
        } else if (item.getSortOrder() == 1) {
            thirdGroupView.refreshAdapter();
            fourthGroupView.refreshAdapter();
            secondGroupView.refreshAdapter();
        }
    }

    @Override
    public void onPanelStateChanged(boolean visible) {
    }

    protected boolean isLocked() {
        return false;
    }

    private void notifyListeners() {
        boolean status = filterPanel.getVisibility() == View.VISIBLE;
        for (FilterChangeListener listener : listeners) {
            if (listener != null) {
                listener.onPanelStateChanged(status);
            }
        }
    }

    public void reset() {

    }

    public void clearState() {

    }


    /**
     * A listener equal to one already registered is not added again; null entries are skipped when
     * notifying.
     */
    public void addListener(FilterChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void dispatchItem(FilterOption item) {
        for (FilterChangeListener listener : listeners) {
            if (listener != null) {
                listener.onItemChanged(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Any failure while collecting the click is swallowed so that handleClick still runs.
            DataCollector.getInstance().collect(v);
        } catch (Throwable ignore) {
        }
        handleClick(v);
    }
}
