/*
 * Builds the shown rows from two sources, dataList and displayList, merged in that order, sorted
 * by sequence with the highest first, cut to 200 entries and followed by an optional header row.
 * Every change to the data or the header rebuilds the whole list through rebuildList. View type 16
 * gets the header holder with the stored header view; every other type gets a program row holder.
 */
package com.zaltatro.android.audiobook.asset.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.ListHeaderView;
import com.zaltatro.android.audiobook.PlaceholderRadioItem;
import com.zaltatro.android.audiobook.asset.main.ChannelListItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProgramListAdapter extends AbstractKGRecyclerAdapter<RadioItem> {

    protected DelegateFragment fragment;
    protected Context context;
    protected LayoutInflater inflater;
    private ListHeaderView header;

    /**
     * Program data set by setDataList; it is merged ahead of displayList.
     */
    protected ArrayList<RadioItem> dataList = new ArrayList<>();
    protected ArrayList<RadioItem> displayList = new ArrayList<>();
    /**
     * Reused across rebuilds and cleared by mergeLists; limitList may replace it with a trimmed
     * copy.
     */
    private ArrayList<RadioItem> mergedList = new ArrayList<>();
    private RadioItem placeholderItem = new PlaceholderRadioItem();

    public ProgramListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.inflater = fragment.getLayoutInflater(null);
    }

    public ArrayList<RadioItem> getDataList() {
        return dataList;
    }

    public List<RadioItem> getDisplayList() {
        return displayList;
    }

    public void setHeaderView(View headerView) {
        this.header = new ListHeaderView(headerView);
        rebuildList();
    }

    public void clearHeaderView() {
        header = null;
        rebuildList();
    }


    public void setDataList(List<ChannelListItem> data) {
        // Null or empty data clears the list and still rebuilds, which leaves only the header if
        // one is set.
        dataList.clear();
        if (CollectionUtils.isNotEmpty(data)) {
            dataList.addAll(data);
        }
        rebuildList();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // 16: 头部视图
        if (viewType == 16) {
            // Needs a header to be set; with type 16 and no header this call fails.
            return new HeaderViewHolder(header.getView(), fragment);
        } else if (viewType == 4) {
            return new ProgramItemViewHolder(inflater.inflate(R.layout.b3s, parent, false), fragment);
        } else {
            // Type 4 and all other types share one layout and one holder.
            return new ProgramItemViewHolder(inflater.inflate(R.layout.b3s, parent, false), fragment);
        }
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }

    protected void rebuildList() {
        // The base data is cleared before re-adding so rows do not pile up across rebuilds.
        clearData();
        mergeLists(dataList, displayList);
        sortIfNeeded(mergedList);
        // 250 merged rows keep the first 200 after sorting; 150 rows are kept as they are.
        mergedList = (ArrayList<RadioItem>) limitList(mergedList);
        addData(mergedList);

        if (header != null) {
            // The header item is added after the data rows.
            addData(header);
        }
    }

    private void sortIfNeeded(List<RadioItem> list) {
        if (list != null && list.size() > 0) {
            sortByTime(list);
        }
    }

    private List<RadioItem> limitList(ArrayList<RadioItem> list) {
        if (list != null && list.size() > 200) {
            return new ArrayList<>(list.subList(0, 200));
        } else {
            return list;
        }
    }

    public static void sortByTime(List<RadioItem> list) {
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }
        Collections.sort(list, new Comparator<RadioItem>() {
            @Override
            public int compare(RadioItem lhs, RadioItem rhs) {
                // Only two channel items are ordered, higher sequence first (9 before 4); any pair
                // involving another item type compares as equal.
                if (lhs instanceof ChannelListItem
                        && rhs instanceof ChannelListItem) {
                    return Long.signum(((ChannelListItem) rhs).getSequence()
                            - ((ChannelListItem) lhs).getSequence());
                } else {
                    return 0;
                }
            }
        });
    }

    private void mergeLists(ArrayList<RadioItem> topList, ArrayList<RadioItem> bottomList) {
        mergedList.clear();
        // Null or empty sources are skipped.
        if (topList != null && topList.size() > 0) {
            mergedList.addAll(topList);
        }
        if (bottomList != null && bottomList.size() > 0) {
            mergedList.addAll(bottomList);
        }
    }
}
