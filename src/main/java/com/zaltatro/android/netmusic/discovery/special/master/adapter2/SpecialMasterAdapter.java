/*
 * Backs a list made of a tab header, at most five SpecialMasterInfo rows and a footer button, with
 * a follow button on each row. The rows are always a prefix of up to five entries from whichever
 * list is current: the constructor's list, a refreshData song list, or the list stored in tabSongs
 * under the selected tab. The selected tab lives in a StringBuilder passed in by the caller and is
 * edited in place when a tab is tapped, so the caller sees the new selection without a callback.
 * Follow state is read from two sets, followedIds and the optional followStateIds. Follow clicks
 * go to an external listener, and tab clicks come back through the adapter's own onClick.
 */
package com.zaltatro.android.netmusic.discovery.special.master.adapter2;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.adapter.HeaderFooterAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.SpecialMasterFragment;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.netmusic.discovery.ui.PlaylistTagParser;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpecialMasterAdapter extends HeaderFooterAdapter<SpecialMasterInfo, RecyclerView.ViewHolder>
        implements View.OnClickListener {
    /**
     * These values must match what the base adapter's getItemViewType reports for rows, header and
     * footer, because onBindViewHolder picks its branch by comparing against them.
     */
    private static final int TYPE_SONG_LIST = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_MORE_BUTTON = 3;
    /**
     * A row shows as followed if its timestamp is in this set or in followStateIds.
     */
    protected Set<Long> followedIds = new HashSet<>();
    protected DelegateFragment fragment;
    protected View.OnClickListener clickListener;
    private Map<String, List<SpecialMasterInfo>> tabSongs = new HashMap<>();
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Shared with the caller and changed in place by onTabClicked; it stays null when the first
     * constructor is used.
     */
    private StringBuilder selectedTab;
    private Set<Long> followStateIds;

    public SpecialMasterAdapter(ArrayList<SpecialMasterInfo> data, DelegateFragment fragment) {
        // Only the first five entries are kept, so a list of 8 becomes entries 0 to 4. The subList
        // is copied into a new ArrayList, so later changes to data do not reach the adapter.
        super(new ArrayList<>(data.subList(0, Math.min(data.size(), 5))), true, true);
        this.fragment = fragment;
    }

    public SpecialMasterAdapter(List<SpecialMasterInfo> songList,
                                Map<String, List<SpecialMasterInfo>> tabSongs,
                                List<String> titles,
                                StringBuilder selectedTab,
                                DelegateFragment fragment,
                                View.OnClickListener clickListener,
                                Set<Long> followedIds) {
        // A null songList gives an empty list, but titles and tabSongs must not be null because
        // addAll and putAll below copy them.
        super(songList == null ? new ArrayList<SpecialMasterInfo>() : new ArrayList<>(songList.subList(0, Math.min(songList.size(), 5))), true, true);
        this.fragment = fragment;
        this.clickListener = clickListener;
        this.followedIds = followedIds;
        if (this.followedIds == null) {
            this.followedIds = new HashSet<>();
        }
        tabTitles = new ArrayList<>();
        tabTitles.addAll(titles);
        // LinkedHashMap keeps the copied tabs in the iteration order of the given map.
        this.tabSongs = new LinkedHashMap<>();
        this.tabSongs.putAll(tabSongs);
        this.selectedTab = selectedTab;
    }

    public void clearFollowedIds() {
        // This can empty the caller's own set, because the constructors and refreshData keep the
        // passed reference rather than a copy.
        this.followedIds.clear();
    }

    /**
     * 刷新数据
     *
     * @param songList     达人列表
     * @param tabSongs     各分类下的达人
     * @param allTabs      分类
     * @param selectedTab  选中分类
     * @param clickListener 点击事件监听
     * @param followedIds   已关注的Id
     */
    public void refreshData(List<SpecialMasterInfo> songList,
                            Map<String, List<SpecialMasterInfo>> tabSongs,
                            List<String> allTabs,
                            StringBuilder selectedTab,
                            View.OnClickListener clickListener,
                            Set<Long> followedIds) {
        // The listener and follow set are replaced even when the call returns early below.
        this.clickListener = clickListener;
        this.followedIds = followedIds;
        if (this.followedIds == null) {
            this.followedIds = new HashSet<>();
        }
        // With no tabs or no selected tab, nothing else changes: rows, tab map and titles keep
        // their old contents.
        if (allTabs == null || TextUtils.isEmpty(selectedTab)) {
            return;
        }
        if (tabSongs != null) {
            this.tabSongs.clear();
            this.tabSongs.putAll(tabSongs);
        }
        if (songList != null) {
            // A new song list resets the follow marks, and since followedIds was just set to the
            // passed set, that set itself is emptied.
            this.followedIds.clear();
            this.dataList.clear();
            this.dataList.addAll(songList.subList(0, Math.min(songList.size(), 5)));
        }
        this.tabTitles.clear();
        this.tabTitles.addAll(allTabs);
        this.selectedTab = selectedTab;
        if (tabSongs != null) {
            // When the map holds a list for the selected tab, it replaces the songList prefix set
            // above. A missing key leaves the rows taken from songList.
            setPreviewSongs(tabSongs.get(selectedTab.toString()));
        }
    }

    /**
     * Replaces the shown rows with the first five entries of songInfos. A null list leaves the
     * current rows untouched, which is what happens when a tab has no entry in tabSongs.
     */
    private void setPreviewSongs(List<SpecialMasterInfo> songInfos) {
        if (songInfos == null) {
            return;
        }
        this.dataList.clear();
        dataList.addAll(songInfos.subList(0, Math.min(songInfos.size(), 5)));
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.aei, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.aeh, parent, false);
        return new TabsViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.aeg, parent, false);
        return new MoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER && holder instanceof TabsViewHolder) {
            TabsViewHolder holder1 = (TabsViewHolder) holder;
            // 当列表为空时隐藏tab栏目
            holder1.tabBar.setVisibility(dataList.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            // INVISIBLE rather than GONE keeps the header's space in the layout while the list is
            // empty.
            int i = 0;
            // Tabs appear only with at least two titles, and then only the first three. The
            // selected one gets the headline color, and each tab after the first also shows the
            // divider before it.
            if (tabTitles.size() > 1) {
                for (String title : tabTitles) {
                    if (i >= 3) {
                        break;
                    }
                    holder1.tabViews[i].setVisibility(View.VISIBLE);
                    holder1.tabViews[i].setText(title);
                    if (TextUtils.equals(title, selectedTab.toString())) {
                        holder1.tabViews[i].setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                    } else {
                        holder1.tabViews[i].setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                    }
                    if (i > 0) {
                        holder1.dividers[i - 1].setVisibility(View.VISIBLE);
                    }
                    i++;
                }
            }
            // Hides the unused slots, working back from the last one. With two tabs shown,
            // needMoveCount is 1, so tab 2 and divider 1 are hidden. With none shown it is 3,
            // which hides tabs 2, 1 and 0 and, because the index is clamped at 0, dividers 1, 0
            // and 0.
            int needMoveCount = 3 - i;
            for (int j = 0; j < needMoveCount; j++) {
                holder1.tabViews[Math.max(0, Math.min(holder1.tabViews.length - 1, (3 - j) - 1))].setVisibility(View.GONE);
                holder1.dividers[Math.max(0, Math.min(holder1.dividers.length - 1, (3 - j) - 2))].setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == TYPE_MORE_BUTTON && holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).moreButton.setVisibility(dataList.isEmpty() ? View.GONE : View.VISIBLE);
        } else if (getItemViewType(position) == TYPE_SONG_LIST && holder instanceof ItemViewHolder) {
            ItemViewHolder holder1 = (ItemViewHolder) holder;

            SpecialMasterInfo item = getItem(position);
            // The cover image address is read from getDesc(); one drawable is shown both while
            // loading and on error.
            Glide.with(holder1.cover.getContext()).load(item.getDesc()).placeholder(R.drawable.c82)
                    .error(R.drawable.c82).into(holder1.cover);
            // The bound entry is stored as a tag, so the click handler reads the entry of the
            // latest bind.
            holder1.container.setTag(position);
            holder1.container.setTag(R.id.dtk, item);
            holder1.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    // Clicks on a view whose tag holds no entry are ignored.
                    if (!(v.getTag(R.id.dtk) instanceof SpecialMasterInfo)) {
                        return;
                    }
                    SpecialMasterInfo info = (SpecialMasterInfo) v.getTag(R.id.dtk);
                    // An entry whose timestamp is 0 counts as invalid: a toast is shown and no
                    // page opens.
                    if (info.getTimestamp() == 0L) {
                        ToastUtils.show(fragment.getContext(), "数据异常");
                        return;
                    }
                    // The host fragment's arguments are tagged with the entry's title before
                    // navigation, which needs getArguments() to be non-null.
                    fragment.getArguments().putString("key_custom_identifier", "关注/推荐达人/" + info.getTitle());
                    NavigationUtils.openSpecialMasterPlaylist(fragment, info, 40);
                }
            });

            holder1.titleText.setText(item.getTitle());
            // The subtitle is composed from summary and URL. When the result is empty the view is
            // removed from the layout instead of showing blank text.
            String tag = PlaylistTagParser.composeTitle(item.getSummary(), item.getUrl());
            if (!TextUtils.isEmpty(tag)) {
                holder1.subtitleText.setVisibility(View.VISIBLE);
                holder1.subtitleText.setText(tag);
            } else {
                holder1.subtitleText.setVisibility(View.GONE);
            }

            // The row's timestamp is the follow button's tag, so the one shared clickListener can
            // tell the rows apart.
            holder1.followButton.setTag(getItem(position).getTimestamp());
            holder1.followButton.setOnClickListener(clickListener);
            holder1.followButton.setFollowed(followedIds.contains(item.getTimestamp()) ||
                            (followStateIds != null && followStateIds.contains(item.getTimestamp())),
                    false);
        }
    }

    /**
     * A tab's text is also its key into tabSongs. Tapping the selected tab does nothing. Otherwise
     * the shared StringBuilder is overwritten, the rows switch to that tab's list if the map has
     * one, and the whole list is redrawn so the header recolors its tabs.
     */
    public void onTabClicked(View view) {
        if (view instanceof TextView) {
            CharSequence newTab = ((TextView) view).getText();
            if (TextUtils.equals(newTab, selectedTab.toString())) {
                return;
            }
            if (selectedTab != null) {
                selectedTab.delete(0, selectedTab.length());
                selectedTab.append(newTab.toString());
                setPreviewSongs(tabSongs.get(selectedTab.toString()));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The second follow set is kept by reference, so later changes by its owner show on the next
     * bind.
     */
    public void setFollowedIds(Set<Long> followedIds) {
        this.followStateIds = followedIds;
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {
        View moreButton;

        MoreViewHolder(View itemView) {
            super(itemView);

            moreButton = itemView.findViewById(R.id.h6a);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    Bundle bundle = new Bundle();
                    // Opens SpecialMasterFragment with a fixed tag title and tag id selected by
                    // default, then reports a follow-more click event.
                    bundle.putBoolean("default_select_recommend_tag", true);
                    bundle.putString("KEY_DEFAULT_SELECTED_TAG_TITLE", "推荐");
                    bundle.putInt("KEY_DEFAULT_SELECTED_TAG_ID", 27);
                    fragment.startFragment(SpecialMasterFragment.class, bundle);
                    StatisticsReporter.report(EasyTraceTask.create(KGApplication.getContext(), EasyTraceEvent.FOLLOW_MORE_CLICK, "关注更多"));
                }
            });
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView cover;
        TextView titleText;
        TextView subtitleText;
        FollowTextView followButton;

        ItemViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.gga);
            cover = (ImageView) itemView.findViewById(R.id.h72);
            titleText = (TextView) itemView.findViewById(R.id.h73);
            subtitleText = (TextView) itemView.findViewById(R.id.h76);
            followButton = (FollowTextView) itemView.findViewById(R.id.h75);
        }
    }

    class TabsViewHolder extends RecyclerView.ViewHolder {
        View tabBar;
        TextView[] tabViews;
        View[] dividers;

        TabsViewHolder(View itemView) {
            super(itemView);

            tabBar = itemView.findViewById(R.id.h6t);
            tabViews = new TextView[3];
            dividers = new View[2];

            tabViews[0] = (TextView) itemView.findViewById(R.id.h6u);
            // All three tabs share the adapter as their click listener, which routes them to
            // onTabClicked.
            tabViews[0].setOnClickListener(SpecialMasterAdapter.this);
            tabViews[1] = (TextView) itemView.findViewById(R.id.h6w);
            tabViews[1].setOnClickListener(SpecialMasterAdapter.this);
            tabViews[2] = (TextView) itemView.findViewById(R.id.h6y);
            tabViews[2].setOnClickListener(SpecialMasterAdapter.this);
            dividers[0] = itemView.findViewById(R.id.h6v);
            dividers[1] = itemView.findViewById(R.id.h6x);
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are ignored so the tab click is still handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        onTabClicked(v);
    }
}
