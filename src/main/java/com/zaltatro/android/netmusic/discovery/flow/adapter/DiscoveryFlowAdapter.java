/*
 * Backs a list view of the discovery flow with one ordered list of FlowZoneItem rows. The list
 * mixes content beans with three special rows: a placeholder, a recommended-follow row and an
 * address-follow row. The set, replace and append methods all funnel into insertItems, which
 * places the batch, moves the placeholder behind a new first batch and puts the follow rows back
 * at their stored indexes. getView picks a layout from each row's favView, and the query methods
 * pull BaseFlowBean rows out of the list. Several methods that read or reshape the list assert
 * that they run on the main thread.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.discovery.flow.core.item.PlaceholderItem;
import com.zaltatro.android.netmusic.discovery.flow.core.item.RecAddressFollowItem;
import com.zaltatro.android.netmusic.discovery.flow.core.item.RecFollowListItem;
import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.BaseZoneAdapter;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFlowAdapter extends BaseZoneAdapter implements AdProcessReleasable, SkinAware {

    /**
     * Rows in display order; getCount, getItemViewType and getView all index into this list, so
     * every structural change has to go through it.
     */
    private ArrayList<FlowZoneItem> items;
    private View headerView;
    private View loginTipView;
    private View footerView;

    private List<Long> unfollowIds;
    private List<Long> followIds;

    private PlaceholderItem placeholderItem;
    private BaseFlowBean selectedItem;
    private TimeCostMonitor logger;
    private int itemPadding;

    private BannerContract.PlayFlowListener callback;

    public DiscoveryFlowAdapter(BannerContract.PlayFlowListener callback, RequestManager glideRequestManager, View.OnClickListener clickListener) {
        super(clickListener, glideRequestManager, true);
        this.callback = callback;
        logger = new TimeCostMonitor("DiscoveryFlowAdapter");
        items = new ArrayList<>(100);

        followIds = new ArrayList<Long>();
        unfollowIds = new ArrayList<Long>();

        // Each special row is a single instance, so remove(Object) and indexOf can find and move
        // it by equals.
        recFollowListItem = new RecFollowListItem();
        placeholderItem = new PlaceholderItem();
        recAddressFollowItem = new RecAddressFollowItem();
        itemPadding = DisplayUtils.dip2px(KGApplication.getContext(), 6.0F);
        updateSkin();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public FlowZoneItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Twelve view types; the favView values returned by getItemViewType must stay between 0
        // and this count minus one, as ListView requires.
        return 7 + 5;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).favView;
    }

    /**
     * 设置头
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Inserts at the front without clearing, so existing rows follow the new batch and the
     * placeholder is placed right after the batch.
     */
    public void setItems(ArrayList<BaseFlowBean> flowBeans) {
        ArrayList<FlowZoneItem> _flowBeans = new ArrayList<>();
        for (BaseFlowBean item : flowBeans) {
            _flowBeans.add(item);
        }
        insertItems(0, _flowBeans, false, true);
    }

    public void setItems(ArrayList<BaseFlowBean> flowBeans, boolean needPlaceholder) {
        ArrayList<FlowZoneItem> _flowBeans = new ArrayList<>();
        for (BaseFlowBean item : flowBeans) {
            _flowBeans.add(item);
        }
        insertItems(0, _flowBeans, false, needPlaceholder);
    }

    /**
     * Returns at most the first requestSize BaseFlowBean items in list order.
     */
    public ArrayList<BaseFlowBean> getFlowBeans(int requestSize) {
        AppUtils.assertMainThread();
        ArrayList<BaseFlowBean> selectBanner = new ArrayList<>();
        int size = 0;

        // Rows that are not BaseFlowBean are skipped without counting, so requestSize 2 over
        // [bean, other, bean] returns both beans; a requestSize of 0 or less returns an empty
        // list.
        for (int i = 0; i < items.size() && size < requestSize; i++) {
            FlowZoneItem flowItem = items.get(i);
            if (flowItem instanceof BaseFlowBean) {
                selectBanner.add((BaseFlowBean) flowItem);
                size++;
            }
            if (size >= requestSize){
                break;
            }
        }

        return selectBanner;
    }


    public void replaceItems(ArrayList<BaseFlowBean> flowBeans) {
        ArrayList<FlowZoneItem> _flowBeans = new ArrayList<>();
        for (BaseFlowBean item : flowBeans) {
            _flowBeans.add(item);
        }
        // Clears the list first; because clearCaches is true, insertItems adds no placeholder.
        insertItems(0, _flowBeans, true, true);
    }

    public void appendItems(ArrayList<BaseFlowBean> flowBeans) {
        ArrayList<FlowZoneItem> _flowBeans = new ArrayList<>();
        for (BaseFlowBean item : flowBeans) {
            _flowBeans.add(item);
        }
        // Appends at the end; for a non-empty list the index is not 0, so the placeholder is not
        // moved.
        insertItems(getCount(), _flowBeans, false, true);
    }

    private RecFollowListItem recFollowListItem;

    private RecAddressFollowItem recAddressFollowItem;

    /**
     * Integer.MIN_VALUE means no position has been requested for the special row.
     */
    private int recFollowIndex = Integer.MIN_VALUE;

    private int recAddressIndex = Integer.MIN_VALUE;

    public boolean setRecFollowIndex(int index) {
        AppUtils.assertMainThread();
        // A negative index removes the row and refreshes the view.
        if (index < 0) {
            recFollowIndex = Integer.MIN_VALUE;
            items.remove(recFollowListItem);
            notifyDataSetChanged();
            return true;
        }

        // Moves the row to the index right away; this branch does not call notifyDataSetChanged.
        if (index < items.size()) {
            recFollowIndex = index;
            items.remove(recFollowListItem);
            items.add(index, recFollowListItem);
            return true;
        }
        // An index past the end is remembered, and insertItems applies it once the list grows
        // beyond it; false means the row is not in place yet.
        recFollowIndex = index;
        return false;
    }

    public void setSelectedItem(BaseFlowBean selectedItem) {
        this.selectedItem = selectedItem;
    }

    @SuppressWarnings("unchecked")
    public BaseFlowBean getSelectedItem() {
        AppUtils.assertMainThread();
        // An explicit selection wins; otherwise the first row whose favView is 4 or more is
        // returned.
        if (selectedItem != null) {
            return selectedItem;
        }

        final int size = getCount();

        for (int i = 0; i < size; i++) {
            if (getItemAt(i).favView >= 4) { // 跳过无效数据
                // The cast relies on rows with favView 4 or more being BaseFlowBean instances.
                return (BaseFlowBean) getItemAt(i);
            }
        }

        return null;
    }


    public BaseFlowBean getLastFlowBean() {
        AppUtils.assertMainThread();
        final int size = getCount();
        items.contains(placeholderItem);
        items.contains(recFollowListItem);
        items.contains(recAddressFollowItem);

        // Scans from the end so the last content bean is found first, past any trailing rows that
        // are not BaseFlowBean.
        for (int i = size - 1; i >= 0; --i) {
            if (getItemAt(i) instanceof BaseFlowBean) {
                return (BaseFlowBean) getItemAt(i);
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<BaseFlowBean> getFlowBeansFrom(int requestSize) {
        AppUtils.assertMainThread();
        ArrayList<BaseFlowBean> selectBanner = new ArrayList<>();
        int selectedIndex = 0;

        // Starts at the selected row when it is in the list, and at index 0 otherwise.
        if (selectedItem != null) {
            for (int i = 0; i < items.size(); i++) {
                if (selectedItem.equals(items.get(i))) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // The window covers requestSize rows from selectedIndex, cut at the list end; 10 rows, a
        // selection at 3 and requestSize 4 give rows 3 to 6.
        List<FlowZoneItem> selectedList = items.subList(selectedIndex,
                Math.min(requestSize + selectedIndex, items.size()));

        for (int i = 0; i < selectedList.size(); i++) {
            FlowZoneItem flowItem = selectedList.get(i);
            if (flowItem instanceof BaseFlowBean) {
                selectBanner.add((BaseFlowBean) flowItem);
            }
        }

        // Any special rows that passed the instanceof check are removed, so the result may hold
        // fewer than requestSize beans.
        selectBanner.remove(recFollowListItem);
        selectBanner.remove(placeholderItem);
        selectBanner.remove(recAddressFollowItem);
        return selectBanner;
    }

    public boolean removePlaceholder() {
        AppUtils.assertMainThread();
        // Returns false when no placeholder is present, and otherwise the result of removing it;
        // the view is not refreshed here.
        if (items.indexOf(placeholderItem) == -1) {
            return false;
        }

        return items.remove(placeholderItem);
    }

    /**
     * @param placeholder true 时在首批数据后追加占位项
     */
    private void insertItems(int index, ArrayList<FlowZoneItem> items, boolean clearCaches, boolean placeholder) {

        // The parameter items shadows the field: this.items is the adapter's list, and items is
        // the incoming batch.
        if (items == null) {
            return;
        }

        AppUtils.assertMainThread();
        // For a non-empty batch inserted at the front without clearing, the placeholder is
        // appended to the batch and taken out of the current list, so [x, p, c] plus batch [a, b]
        // becomes [a, b, p, x, c].
        if (index == 0 && items.size() > 0 && !clearCaches) {
            if (placeholder) {
                items.add(placeholderItem);
                this.items.remove(placeholderItem);
            }
        }

        if (clearCaches) {
            this.items.clear();
        }

        this.items.addAll(index, items);

        // After every insert the follow row is put back at its stored index once the list is long
        // enough, so it keeps its slot whatever was inserted before it.
        if (recFollowIndex != Integer.MIN_VALUE && this.items.size() > recFollowIndex) {
            if (this.items.indexOf(recFollowListItem) != recFollowIndex) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("DiscoveryFlowAdapter", "Add recFollowListItem index:" + recFollowIndex);
                }
                this.items.remove(recFollowListItem);
                this.items.add(recFollowIndex, recFollowListItem);
            }
        }

        // The address row is placed the same way, but only while a footer view is set.
        if (recAddressIndex != Integer.MIN_VALUE && this.items.size() > recAddressIndex) {
            if (this.items.indexOf(recAddressFollowItem) != recAddressIndex) {
                if (footerView != null) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("DiscoveryFlowAdapter", "Add recAddressFollowListItem index:" + recAddressIndex);
                    }
                    this.items.remove(recAddressFollowItem);
                    this.items.add(recAddressIndex, recAddressFollowItem);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        logger.start();
        final FlowZoneItem item = getItemAt(position);

        FlowZoneItem preItem = null;
        {
            int _preIdx = position - 1;
            if (_preIdx >= 0)
                preItem = getItemAt(_preIdx);
        }

        FlowZoneItem nextItem = null;

        {
            int _nextIdx = position + 1;

            if (_nextIdx < getCount())
                nextItem = getItemAt(_nextIdx);
        }

        // favView 1 and 3 return the shared header and footer views, 2 returns the cached login
        // tip, and 4 to 10 are built by the type helpers; any other value returns convertView as
        // given.
        switch (item.favView) {
            case 1:
                convertView = headerView;
                break;
            case 2:
                convertView = createLoginTipView(convertView, parent);
                break;
            case 3:
                convertView = footerView;
                break;
            case 4:
                convertView = createType4View(position, convertView, parent);
                break;
            case 5:
                convertView = createType5View(position, convertView, parent);
                break;
            case 6:
                convertView = createType6View(position, convertView, parent);
                break;
            case 7:
                convertView = createType7View(position, convertView, parent);
                break;
            case 8:
                convertView = createType8View(position, convertView, parent);
                break;
            case 9:
                convertView = createType9View(position, convertView, parent);
                break;
            case 10:
                convertView = createType10View(position, convertView, parent);
                break;
        }

        logger.logTotalCost("getView:" + position);
        return convertView;
    }

    private View createLoginTipView(View convertView, ViewGroup parent) {

        // The tip view is inflated once and reused for every row of this type; convertView is
        // ignored.
        if (loginTipView == null) {
            loginTipView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ac0, parent, false);
            loginTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking failures are swallowed so the login callback still runs.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable t) {
                    }
                    onTipClicked(v);
                }

                public void onTipClicked(View v) {
                    callback.onLoginTipClicked();
                }
            });
        }
        return loginTipView;
    }

    @Override
    public void updateSkin() {
        super.updateSkin();
    }

    // 获取所有的 BaseFlowBean 数据项
    @SuppressWarnings("unchecked")
    public ArrayList<BaseFlowBean> getAllFlowBeans() {
        ArrayList<BaseFlowBean> flowBeans = new ArrayList<>();
        for (FlowZoneItem flowItem : items) {
            if (flowItem instanceof BaseFlowBean) {
                flowBeans.add((BaseFlowBean) flowItem);
            }
        }

        return flowBeans;
    }

    /**
     * Drops only the header and footer references; the rows and follow ids stay.
     */
    @Override
    public void release() {
        headerView = null;
        footerView = null;
    }

    /**
     * Replaces the followed ids and also clears the unfollowed ids; null or empty input leaves
     * both lists empty.
     */
    public void setFollowIds(ArrayList<Long> ids) {
        followIds.clear();
        unfollowIds.clear();

        if (ids != null && ids.size() > 0) {
            followIds.addAll(ids);
        }
    }

    public void addFollowId(Long singerId) {
        if (!followIds.contains(singerId)) {
            followIds.add(singerId);
        }
    }

    public void removeFollowId(Long singerId) {
        if (followIds.contains(singerId)) {
            // singerId is a Long, so this calls remove(Object) and removes that value, not the
            // element at that index.
            followIds.remove(singerId);
        }
    }

    public void addUnfollowId(Long singerId) {
        if (!unfollowIds.contains(singerId)) {
            unfollowIds.add(singerId);
        }
    }

    public void removeUnfollowId(Long singerId) {
        if (unfollowIds.contains(singerId)) {
            unfollowIds.remove(singerId);
        }
    }

    @Override
    public List<Long> getUnfollowIds() {
        // Returns the live list, so callers see later changes and any change they make reaches the
        // adapter.
        return unfollowIds;
    }

    @Override
    public List<Long> getFollowIds() {
        return followIds;
    }
}
