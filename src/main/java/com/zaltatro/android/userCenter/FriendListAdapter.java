/*
 * Feeds a ListView of followed users split into singer, anchor and user groups, followed by a
 * block of recommended friends. setUserCenterData runs three steps in order: rebuildFriendList
 * turns the friend list into rows, rebuildGroups sorts them into the three groups, and
 * rebuildDisplayItems assembles displayItems from the group headers and rows, a blank spacer, and
 * either the recommendation rows or a prompt to turn recommendations on. refresh() repeats only
 * the last step and then notifies the list. Each row is a DynamicItem, and its extra decides how
 * the row is drawn: null for a friend, an Integer for the spacer or the prompt, or an
 * EmptyStateInfo, HeaderItem or recommendation item. While searching, getCount and getItem read
 * visibleItems instead of displayItems. Header clicks toggle the group collapse states and the
 * recommendation switch, which are saved in PreferenceManager2, and recommendation actions go to
 * an OnFriendActionListener.
 */
package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.adapter.BaseUserListAdapter;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.android.userCenter.event.GroupToggleEvent;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.msgcenter.entity.RecommendFriendInfo;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.DynamicItem;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.StarVipApi.StarVipResult;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All row kinds share one ArrayList. removeItemAt takes an index into displayItems, while getView
 * positions index whichever list getActiveItems returns. allItems, the group lists and
 * displayItems hold the same DynamicItem instances, so a field set on a row through one list is
 * visible through the others.
 */
public class FriendListAdapter extends BaseUserListAdapter {

    /**
     * Friends from the last setUserCenterData call. rebuildFriendList turns each one into a row,
     * and findFriendById scans this list when the map lookup fails.
     */
    private ArrayList<RoomUser> friends = new ArrayList<>();
    /**
     * Keyed by getUserIdNum and rebuilt together with the rows. getFriendView looks up a row's
     * RoomUser here by the row's owner id and gets null when that id is not a key.
     */
    private HashMap<Long, RoomUser> friendById = new HashMap<>();
    /**
     * Rows shown outside search, in this order: group headers and rows followed by a spacer (extra
     * Integer 0), or an empty-state row; then the recommendation header with its rows, or the
     * prompt row (extra Integer 1). rebuildDisplayItems clears and refills this list, so changes
     * made to it elsewhere last only until the next refresh.
     */
    private ArrayList<DynamicItem> displayItems = new ArrayList<>();
    /**
     * 全量好友条目，作为分组的数据源
     */
    private ArrayList<DynamicItem> allItems = new ArrayList<>();
    /**
     * 歌手分组数据
     */
    private ArrayList<DynamicItem> singerItems = new ArrayList<DynamicItem>();
    /**
     * 主播分组数据
     */
    private ArrayList<DynamicItem> anchorItems = new ArrayList<DynamicItem>();
    /**
     * 用户分组数据
     */
    private ArrayList<DynamicItem> userItems = new ArrayList<DynamicItem>();
    /**
     * 分组后的展示数据（包含标题+条目）
     */
    private ArrayList<DynamicItem> groupedItems = new ArrayList<DynamicItem>();
    /**
     * Membership sets for isSinger and isAnchor, filled alongside singerItems and anchorItems;
     * users have no set. Lookups rely on DynamicItem's equals and hashCode.
     */
    private HashSet<DynamicItem> singerSet = new HashSet<>();
    private HashSet<DynamicItem> anchorSet = new HashSet<>();
    /**
     * 可见数据子集，供搜索过滤使用
     */
    private ArrayList<DynamicItem> visibleItems = new ArrayList<>();
    /**
     * 推荐开关是否打开
     */
    private boolean recommendExpanded = true;
    /**
     * 歌手分组展开状态
     */
    private boolean singerExpanded = true;
    /**
     * 主播分组展开状态
     */
    private boolean anchorExpanded = true;
    /**
     * 用户分组展开状态
     */
    private boolean userExpanded = true;
    /**
     * View type numbers returned by getItemViewType. All five are below viewTypeCount (5), as
     * ListView recycling requires. Spacer and prompt rows both use viewTypeOption, so the list
     * recycles those two views into each other.
     */
    private final int viewTypeFriend = 0;
    private final int viewTypeOption = 1;
    private final int viewTypeEmpty = 2;
    private final int viewTypeHeader = 3;
    private final int viewTypeRecommend = 4;
    /**
     * Maps owner id to a status value. It sets the selected index on rows and the position index
     * on remote friends. The map is kept by reference and applied again on every
     * rebuildFriendList.
     */
    private Map<Long, Integer> userStatusMap;
    /**
     * A second friend list, separate from friends. It only receives filter and status updates and
     * feeds getRemoteFriendItems; it never becomes shown rows.
     */
    private ArrayList<RoomUser> remoteFriends = new ArrayList<>();
    private DelegateFragment fragment;
    private View.OnClickListener itemClickListener;
    /**
     * Per-user VIP, star, talent and live data. The first setFilterConfig stores it and later
     * calls merge into it; applyFilterToItems copies it onto rows whenever the friend rows are
     * rebuilt.
     */
    private StarVipResult userCenterFilter;
    /**
     * Chooses groups in rebuildGroups: 0 shows all three, 1 users only, 2 anchors only, 4 singers
     * only, and 3 none. getView and getItemViewType handle rows only for values 0 to 4.
     */
    private int listMode;
    /**
     * Number of recommendation rows in displayItems. It is set when they are built and lowered by
     * removeItemAt, never below 0; reaching 0 also removes the recommendation header.
     */
    private int recommendCount;
    private OnFriendActionListener actionListener;
    /**
     * Source of the recommendation rows. Every rebuildDisplayItems rebuilds the rows from its
     * items, so removeItemAt also deletes the matching item here; otherwise the row would come
     * back on the next refresh.
     */
    private MsgFilterConfig recommendData;
    /**
     * Non-null after showEmptyState, and while it is set, rebuildDisplayItems recreates the empty
     * row whenever there are no grouped rows. setUserCenterData and setDisplayItems set it back to
     * null.
     */
    private EmptyStateInfo emptyState;
    /**
     * Returned by getViewTypeCount, so it must stay greater than the largest view type constant.
     */
    private int viewTypeCount = 5;
    /**
     * Limits the recommendation exposure event to one report per adapter instance; nothing resets
     * it.
     */
    private boolean recommendReported = false;

    /**
     * Restores the recommendation switch and the three group collapse flags from
     * PreferenceManager2, so they carry over to new adapter instances; the click listeners write
     * each change back. The inherited context field is taken from the fragment's activity.
     */
    public FriendListAdapter(DelegateFragment fragment, View.OnClickListener itemClickListener) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.itemClickListener = itemClickListener;
        this.recommendExpanded = PreferenceManager2.getInstance().getRecommendExpanded();
        // 恢复各分组的展开状态
        this.singerExpanded = PreferenceManager2.getInstance().getSingerExpanded();
        this.anchorExpanded = PreferenceManager2.getInstance().getAnchorExpanded();
        this.userExpanded = PreferenceManager2.getInstance().getUserExpanded();
    }

    /**
     * 刷新整个列表：重建展示数据并通知适配器刷新。
     */
    public void refresh() {
        // Groups are not recomputed here, so code that changes a collapse flag or listMode calls
        // rebuildGroups first. The rebuild also resets visibleItems to the full list.
        rebuildDisplayItems();
        notifyDataSetChanged();
    }

    /**
     * 判断指定数据项是否来自"歌手"分组。
     *
     * @param dynamicItem 要判断的数据项
     * @return 若该数据项属于歌手分组则返回 true，否则返回 false
     */
    public boolean isSinger(DynamicItem dynamicItem) {
        // Reflects the last rebuildGroups; before any data has arrived the set is empty and this
        // returns false.
        return singerSet.contains(dynamicItem);
    }

    /**
     * 判断指定数据项是否来自"主播"分组。
     *
     * @param dynamicItem 要判断的数据项
     * @return 若该数据项属于主播分组则返回 true，否则返回 false
     */
    public boolean isAnchor(DynamicItem dynamicItem) {
        return anchorSet.contains(dynamicItem);
    }

    /**
     * 设置好友列表中操作回调监听器。
     *
     * @param actionListener 回调监听器实现，用于处理关注、聊天、删除等操作
     */
    public void setActionListener(OnFriendActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Only stored and handed back; nothing in this adapter reads it.
     */
    private Bundle pageConfig;

    /** The arguments of the page that shows the list: its load type and where it was opened from. */
    public void setPageConfig(Bundle pageConfig) {
        this.pageConfig = pageConfig;
    }

    public Bundle getPageConfig() {
        return pageConfig;
    }

    /**
     * 设置当前列表展示模式。
     *
     * @param listMode 列表模式，决定显示哪些分组
     */
    public void setListMode(int listMode) {
        // Takes effect on the next rebuildGroups, which setUserCenterData and the group toggles
        // run; refresh() alone does not regroup.
        this.listMode = listMode;
    }

    /**
     * 刷新可见列表数据，将当前展示数据同步到可见列表子集（用于搜索过滤）。
     */
    public void refreshVisibleItems() {
        // Ends a filtered view by copying displayItems; getCount reads this copy only while
        // searching.
        visibleItems.clear();
        visibleItems.addAll(displayItems);
    }

    /**
     * 获取“歌手”分组的数量。
     *
     * @return 歌手分组下的条目数
     */
    public int getSingerCount() {
        // The count comes from the last rebuildGroups and includes rows of a collapsed group or a
        // group hidden by listMode.
        return singerItems.size();
    }

    /**
     * 获取“主播”分组的数量。
     *
     * @return 主播分组下的条目数
     */
    public int getAnchorCount() {
        return anchorItems.size();
    }

    /**
     * 获取“普通用户”分组的数量。
     *
     * @return 普通用户分组下的条目数
     */
    public int getUserCount() {
        return userItems.size();
    }

    /**
     * 返回展示条目，并追加被折叠分组中的条目。
     */
    public ArrayList<DynamicItem> getExpandedItems() {
        // Copies displayItems and then appends each collapsed group's rows after the
        // recommendation block, whether or not listMode shows that group. Example: singers
        // collapsed with 3 rows and anchors expanded gives displayItems followed by those 3 singer
        // rows.
        ArrayList<DynamicItem> dynamicItems = new ArrayList<>(displayItems);
        if (!singerExpanded) {
            dynamicItems.addAll(singerItems);
        }
        if (!anchorExpanded) {
            dynamicItems.addAll(anchorItems);
        }
        if (!userExpanded) {
            dynamicItems.addAll(userItems);
        }
        return dynamicItems;
    }

    /**
     * 手动刷新“可见条目”集合：以给定列表替换 visibleItems。
     *
     * @param items 要设置为可见集合的数据列表
     */
    public void setVisibleItems(ArrayList<DynamicItem> items) {
        // Copies the entries, so later changes to the caller's list do not change the shown
        // subset; the next rebuildDisplayItems replaces it.
        visibleItems.clear();
        visibleItems.addAll(items);
    }

    /**
     * 根据好友用户 ID（long 形式）在好友缓存/列表中查找对应的 RoomUser。
     *
     * @param userId 好友用户的数字 ID
     * @return 找到时返回对应的 RoomUser 对象，未找到返回 null
     */
    public RoomUser findFriendById(long userId) {
        // Tries the map first, then falls back to a linear scan of friends that compares
        // getUserIdNum and returns the first match.
        if (friendById.containsKey(userId)) {
            RoomUser roomUser = friendById.get(userId);
            if (roomUser != null) {
                return roomUser;
            }
        }
        for (RoomUser user : friends) {
            if (user.getUserIdNum() == userId) {
                return user;
            }
        }
        return null;
    }

    /**
     * 在好友列表中查找 getListenCount() 与给定值相等的 RoomUser。
     *
     * @param friendUid 要匹配的数值
     * @return 找到时返回对应的 RoomUser 对象，未找到返回 null
     */
    public RoomUser findFriendByUserId(long friendUid) {
        // Compares each friend's getListenCount with the argument and returns the first match, or
        // null.
        for (RoomUser user : friends) {
            if (user.getListenCount() == friendUid) {
                return user;
            }
        }
        return null;
    }


    /**
     * 从末尾开始查找推荐好友 uid 匹配的推荐条目并移除；遇到非推荐条目即停止查找。
     *
     * @param noticeUid 推荐好友的 uid
     */
    public void removeMessageById(long noticeUid) {
        // rebuildDisplayItems appends recommendation rows last, so the backward scan stops at the
        // first row whose extra is not a recommendation item, because that row is outside the
        // block. Example: for rows [header, friend, spacer, recHeader, r1, r2] and r1's uid, the
        // scan checks r2, then removes r1; an unknown uid stops at recHeader.
        if (displayItems != null) {
            for (int i = displayItems.size() - 1; i >= 0; i--) {
                DynamicItem dynamicItem = displayItems.get(i);
                if (dynamicItem == null || !(dynamicItem.getExtra() instanceof MsgFilterConfig.MsgFilterItem)) {
                    return;
                }
                MsgFilterConfig.MsgFilterItem msgFilterItem = (MsgFilterConfig.MsgFilterItem) dynamicItem.getExtra();
                RecommendFriendInfo recommendFriendInfo = msgFilterItem.getNext();
                if (recommendFriendInfo != null && recommendFriendInfo.getUid() == noticeUid) {
                    // removeItemAt also lowers the count, drops the header when needed, removes
                    // the item from recommendData and notifies the list.
                    removeItemAt(i);
                    return;
                }
            }
        }
    }

    private boolean contactsEnabled;

    /**
     * Chooses the inflater for friend rows and whether getFriendView calls setDftSkinColor(0.6f)
     * on their selector tip; it applies only to rows bound after it is set.
     */
    public void setContactsEnabled(boolean enabled) {
        this.contactsEnabled = enabled;
    }

    /**
     * 设置用户中心数据：将远端返回的好友结果转换为本地好友列表并重建展示数据。
     *
     * @param data 云端返回的好友列表数据
     */
    public void setUserCenterData(FriendListResult data) {
        // The order matters: rebuildFriendList fills allItems, rebuildGroups splits allItems, and
        // rebuildDisplayItems reads groupedItems. A null result or a null friend list leaves zero
        // friends, so only the recommendation part remains. Nothing here notifies the list.
        this.friends.clear();
        // After this, showEmptyState must be called again for the placeholder row to appear.
        this.emptyState = null;
        if (data != null && data.getFriends() != null) {
            this.friends.addAll(data.getFriends());
        }
        rebuildFriendList();
        rebuildGroups();
        rebuildDisplayItems();
    }

    /**
     * 重新构建最终展示列表（displayItems）：
     * - 若存在分组数据，则放入分组数据并在末尾追加空白占位项；否则若有空状态信息，则在首位插入空状态项；
     * - 推荐开关打开且有推荐数据时，追加推荐标题及推荐条目；开关关闭时追加推荐标题与“打开推荐”提示项；
     * - 最后将 displayItems 同步到可见集合。
     */
    private void rebuildDisplayItems() {
        displayItems.clear();
        // groupedItems is empty when there are no friends or when listMode is 3; only then can the
        // empty-state row appear, and it goes first.
        if (!groupedItems.isEmpty()) {
            displayItems.addAll(groupedItems);
            // 列表非空时在末尾追加一个空白项。
            if (displayItems.size() > 0) {
                DynamicItem emptyDynamicItem = new DynamicItem();
                // Integer 0 marks the spacer, which getView draws with getBlankView.
                emptyDynamicItem.setExtra(0);
                displayItems.add(emptyDynamicItem);
            }
        } else if (emptyState != null) {
            DynamicItem emptyItem = new DynamicItem();
            emptyItem.setExtra(emptyState);
            displayItems.add(0, emptyItem);
        }
        // Recommendations are shown only when the switch is on and data exists. With the switch on
        // but no data, nothing follows the friend part.
        if (recommendExpanded && recommendData != null && recommendData.getItems() != null) {
            ArrayList<DynamicItem> dynamicFriends = new ArrayList<DynamicItem>();
            Iterator<MsgFilterConfig.MsgFilterItem> iterator = recommendData.getItems().iterator();
            while (iterator.hasNext()) {
                MsgFilterConfig.MsgFilterItem next = iterator.next();
                // Items of type 1 and 2 never become rows; every other type does, including the
                // contact types 5 and 6.
                if (next.getType() == 1 || next.getType() == 2) {
                    continue;
                }
                DynamicItem newDynamicItem = new DynamicItem();
                newDynamicItem.setExtra(next);
                dynamicFriends.add(newDynamicItem);
            }
            // Example: 4 items of types 0, 1, 5 and 0 give 3 rows, so a header and 3 rows are
            // added and recommendCount becomes 3. When no row survives, neither the header nor the
            // count is touched.
            if (dynamicFriends.size() > 0) {
                // The header's type is viewTypeHeader (3), which getHeaderView and
                // ruleClickListener treat as the recommendation header rather than a group header.
                FriendListAdapter.HeaderItem headerItem = new FriendListAdapter.HeaderItem("为你推荐更多好友", viewTypeHeader);
                DynamicItem headerDynamicItem = new DynamicItem();
                headerDynamicItem.setExtra(headerItem);
                displayItems.add(headerDynamicItem);
                int size = dynamicFriends.size();
                displayItems.addAll(dynamicFriends);
                recommendCount = size;
                // Because of this flag, later refreshes and group toggles do not send the exposure
                // event again.
                if (!this.recommendReported) {
                    this.recommendReported = true;
                    EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.RECOMMEND_EXPOSE);
                    task.setFo("我的好友-关注tab");
                    if (task.getmItem() != null) {
                        task.getmItem().setFo("我的好友-关注tab");
                    }
                    StatisticsReporter.report(task);
                }
            }
        } else if (!recommendExpanded) {
            FriendListAdapter.HeaderItem headerItem = new FriendListAdapter.HeaderItem("为你推荐更多好友", viewTypeHeader);
            DynamicItem headerDynamicItem = new DynamicItem();
            headerDynamicItem.setExtra(headerItem);
            displayItems.add(headerDynamicItem);
            // 生成“打开推荐”提示项。
            DynamicItem optionDynamicItem = new DynamicItem();
            optionDynamicItem.setExtra(1);
            displayItems.add(optionDynamicItem);
        }
        // 将 displayItems 同步到 visibleItems（搜索时的可见集合）。
        visibleItems.clear();
        // Any search filter is replaced here by the full list.
        visibleItems.addAll(displayItems);
    }

    /**
     * 移除指定位置的条目，并返回被移除推荐好友的 uid。
     * 处理要点：
     * - 索引非法或被移除条目为 null 时返回 0；
     * - 通讯录类推荐项（类型 5、6）：从推荐数据中移除第一个同类条目，并减少推荐计数；
     * - 普通推荐项：减少推荐计数，并从推荐数据中移除同 uid 的条目；
     * - 推荐计数归零时移除紧邻其前的推荐标题。
     *
     * @param i 要移除的条目在 displayItems 中的索引
     * @return 被移除条目关联的推荐对象 uid（若有），否则返回 0
     */
    public long removeItemAt(int i) {
        if (i < 0)
            return 0;
        if (displayItems == null)
            return 0;
        if (i >= displayItems.size())
            return 0;
        long uid = 0;
        // The row is removed before its kind is checked. Friend rows, headers and spacers are
        // removed as well, and the call returns 0 after notifying.
        DynamicItem theItem = displayItems.remove(i);
        if (theItem == null) {
            return 0;
        }
        MsgFilterConfig.MsgFilterItem filterItem = null;
        if (theItem.getExtra() instanceof MsgFilterConfig.MsgFilterItem) {
            filterItem = (MsgFilterConfig.MsgFilterItem) theItem.getExtra();
            if (filterItem == null) {
                notifyDataSetChanged();
                return 0;
            }
        }
        // Contact prompt rows carry no uid: the first type 5 or 6 item found in recommendData is
        // removed, and the method returns 0.
        if (filterItem != null && (filterItem.getType() == 5 || filterItem.getType() == 6)) {
            if (recommendData != null && recommendData.getItems() != null) {
                ArrayList<MsgFilterConfig.MsgFilterItem> items = recommendData.getItems();
                for (int j = 0; j < items.size(); j++) {
                    MsgFilterConfig.MsgFilterItem targetItem = items.get(j);
                    if (targetItem == null)
                        continue;
                    if (targetItem.getType() == 5 || targetItem.getType() == 6) {
                        items.remove(j);
                        recommendCount--;
                        if (recommendCount < 0) {
                            recommendCount = 0;
                        }
                        // The row at i is already gone, so i - 1 is the row that came before it;
                        // once the count is 0, that row is the recommendation header. Example: for
                        // [spacer, recHeader, r1] with count 1, removeItemAt(2) drops r1, then
                        // drops recHeader at index 1.
                        if (recommendCount == 0 && i >= 1) {
                            DynamicItem headItem = displayItems.get(i - 1);
                            if (headItem != null && headItem.getExtra() instanceof HeaderItem) {
                                displayItems.remove(i - 1);
                            }
                        }
                        break;
                    }
                }
            }
        } else if (filterItem != null && filterItem.getNext() != null) {
            RecommendFriendInfo next = filterItem.getNext();
            uid = next.getUid();
            recommendCount--;
            if (recommendCount < 0) {
                recommendCount = 0;
            }
            if (recommendCount == 0 && i >= 1) {
                DynamicItem headItem = displayItems.get(i - 1);
                if (headItem != null && headItem.getExtra() instanceof HeaderItem) {
                    displayItems.remove(i - 1);
                }
            }
        }
        // Only the first item with this uid is removed.
        if (uid != 0) {
            if (recommendData != null && recommendData.getItems() != null) {
                ArrayList<MsgFilterConfig.MsgFilterItem> items = recommendData.getItems();
                for (int j = 0; j < items.size(); j++) {
                    MsgFilterConfig.MsgFilterItem targetItem = items.get(j);
                    if (targetItem == null)
                        continue;
                    if (targetItem.getNext() == null)
                        continue;
                    if (targetItem.getNext().getUid() == uid) {
                        items.remove(j);
                        break;
                    }
                }
            }
        }
        // Every call that removed a non-null row ends here with a notify; the bounds checks above
        // return without one.
        notifyDataSetChanged();
        return uid;
    }

    /**
     * 显示空状态占位项。
     *
     * @param showAddFriend 为 true 时隐藏“找朋友”按钮
     * @param showOnlySearch 为 true 时隐藏“找朋友”按钮
     */
    public void showEmptyState(boolean showAddFriend, boolean showOnlySearch) {
        // Inserts the row at once without notifying, and also keeps the info so later rebuilds
        // recreate the row while there are no grouped rows. Each call adds another row at index 0
        // until the next rebuild replaces them.
        this.emptyState = new EmptyStateInfo(showAddFriend, showOnlySearch);
        DynamicItem emptyItem = new DynamicItem();
        emptyItem.setExtra(this.emptyState);
        displayItems.add(0, emptyItem);
    }

    /**
     * 设置推荐数据并保存，用于构建推荐分组项。
     *
     * @param recommendInfo 推荐过滤配置结果
     */
    public void setRecommendInfo(MsgFilterConfig recommendInfo) {
        // Only stores the data; the rows appear on the next rebuildDisplayItems, for example from
        // refresh().
        this.recommendData = recommendInfo;
    }

    /**
     * 设置展示项
     * @param items 新的展示项
     */
    public void setDisplayItems(List<DynamicItem> items) {
        // items must be non-null. Clearing emptyState stops later rebuilds from adding the
        // placeholder, and neither visibleItems nor the list is updated here.
        if (displayItems != null) {
            this.emptyState = null;
            this.displayItems.clear();
            this.displayItems.addAll(items);
        }
    }

    /**
     * friendList and its friend list must be non-null. Filter and status data already held are not
     * applied here; they reach these users on the next setFilterConfig or setUserStatusMap call.
     */
    public void setRemoteFriends(FriendListResult friendList) {
        this.remoteFriends.clear();
        this.remoteFriends.addAll(friendList.getFriends());
    }

    /**
     * Rows go into displayItems first because applyFilterToItems and applyUserStatus work on that
     * list; only then are they sorted and copied into allItems. visibleItems is appended to
     * without clearing, and the rebuildDisplayItems that follows in setUserCenterData replaces it.
     */
    private void rebuildFriendList() {
        displayItems.clear();
        allItems.clear();
        friendById.clear();
        for (RoomUser roomUser : this.friends) {
            DynamicItem entity = toDbEntity(roomUser);
            displayItems.add(entity);
            friendById.put((roomUser.getUserIdNum()), roomUser);
        }
        applyFilterToItems();
        applyUserStatus();
        // Uses DynamicItem's natural ordering, and every group later keeps this order.
        Collections.sort(displayItems);
        allItems.addAll(displayItems);
        visibleItems.addAll(displayItems);
    }

    /**
     * 重新构建分组展示数据。
     * 根据每个条目的字段分为歌手、主播和普通用户，
     * 再根据 listMode 决定展示哪些分组，并根据展开状态决定是否展示分组条目。
     */
    private void rebuildGroups() {
        // Every group list and set is cleared first, so each call classifies allItems from
        // scratch.
        singerItems.clear();
        anchorItems.clear();
        userItems.clear();
        groupedItems.clear();
        singerSet.clear();
        anchorSet.clear();

        // Example: listMode 2 shows only the anchor group, and listMode 3 shows no group, which
        // leaves groupedItems empty.
        boolean showSinger = listMode == 0 || listMode == 4;
        boolean showAnchor = listMode == 0 || listMode == 2;
        boolean showUser = listMode == 0 || listMode == 1;

        for (DynamicItem item : allItems) {
            // 播放数不大于 0 且类型不为 1
            boolean noPlayCount = item.getPlayCount() <= 0 && item.getType() != 1;
            // Checked in this order: likeCount 1 with no play count goes to anchors; any other
            // likeCount goes to users when there is no play count and to singers otherwise;
            // likeCount 1 with a play count or type 1 goes to singers when state is 1 and to
            // anchors otherwise. Example: playCount 0, type 0, likeCount 0 ends up in users.
            if (noPlayCount || item.getLikeCount() != 1) {
                if (item.getLikeCount() == 1) {
                    int size = anchorItems.size() + 1;
                    // The sequence is the row's 1-based position within its group; the third
                    // anchor gets 3.
                    item.setSequence(size);
                    anchorItems.add(item);
                    anchorSet.add(item);
                    continue;
                }
                if (noPlayCount) {
                    int size = userItems.size() + 1;
                    item.setSequence(size);
                    userItems.add(item);
                    continue;
                }
                int size = singerItems.size() + 1;
                item.setSequence(size);
                singerItems.add(item);
                singerSet.add(item);
                continue;
            }
            // likeCount 为 1 时按 state 区分歌手与主播
            if (item.getState() == 1) {
                int size = singerItems.size() + 1;
                item.setSequence(size);
                singerItems.add(item);
                singerSet.add(item);
                continue;
            }
            {
                int size = anchorItems.size() + 1;
                item.setSequence(size);
                anchorItems.add(item);
                anchorSet.add(item);
            }
        }

        // Header titles show the full group size even when the group is collapsed. Header types 0,
        // 1 and 2 tell ruleClickListener which flag to flip.
        if (!singerItems.isEmpty()) {
            HeaderItem headerItem = new HeaderItem("歌手 " + singerItems.size(), 0);
            DynamicItem headerDynamicItem = new DynamicItem();
            headerDynamicItem.setExtra(headerItem);
            // A collapsed group keeps its header so it can be expanded again, but its rows are
            // left out.
            if (showSinger) {
                groupedItems.add(headerDynamicItem);
                if (singerExpanded) {
                    groupedItems.addAll(singerItems);
                }
            }
        }

        if (!anchorItems.isEmpty()) {
            HeaderItem headerItem = new HeaderItem("主播 " + anchorItems.size(), 1);
            DynamicItem headerDynamicItem = new DynamicItem();
            headerDynamicItem.setExtra(headerItem);
            if (showAnchor) {
                groupedItems.add(headerDynamicItem);
                if (anchorExpanded) {
                    groupedItems.addAll(anchorItems);
                }
            }
        }
        if (!userItems.isEmpty()) {
            HeaderItem headerItem = new HeaderItem("用户 " + userItems.size(), 2);
            DynamicItem headerDynamicItem = new DynamicItem();
            headerDynamicItem.setExtra(headerItem);
            if (showUser) {
                groupedItems.add(headerDynamicItem);
                if (userExpanded) {
                    groupedItems.addAll(userItems);
                }
            }
        }

    }

    // 列表数量取决于是否处于搜索模式（visibleItems）或完整展示集合（displayItems）
    @Override
    public int getCount() {
        // isSearching comes from the base class. getItem reads the same list through
        // getActiveItems, so the count and the items always match.
        if (isSearching()) {
            return visibleItems.size();
        }
        return displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null, which getView and getItemViewType handle.
        if (position < getActiveItems().size()) {
            return getActiveItems().get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View targetView = null;
        // For modes outside 0 to 4 the recycled view is returned as it is, which may be null.
        if (listMode == 0
                || listMode == 1
                || listMode == 2
                || listMode == 3
                || listMode == 4) {
            DynamicItem dynamicItem = getItem(position) != null ? (DynamicItem) getItem(position) : null;
            if (dynamicItem != null) {
                Object extra = dynamicItem.getExtra();
                if (extra == null) {
                    // 返回好友对应的 View
                    targetView = getFriendView(position, convertView, parent);
                } else if (extra instanceof Integer) {
                    // Integers other than 0 and 1 produce no view, and null is returned.
                    int num = ((Integer) extra).intValue();
                    if (num == 0) {
                        // 占位空白项的视图
                        targetView = getBlankView(position, convertView, parent);
                    } else if (num == 1) {
                        // “打开推荐”提示视图
                        targetView = getOpenMoreView(position, convertView, parent);
                    }
                } else if (extra instanceof FriendListAdapter.EmptyStateInfo) {
                    FriendListAdapter.EmptyStateInfo emptyStateInfo = (FriendListAdapter.EmptyStateInfo) extra;
                    targetView = getEmptyStateView(position, convertView, emptyStateInfo);
                } else if (extra instanceof HeaderItem) {
                    targetView = getHeaderView(position, convertView);
                } else if (extra instanceof MsgFilterConfig.MsgFilterItem) {
                    targetView = getMessageView(position, convertView, parent);
                }
                if (targetView != null) {
                    // Clears any horizontal translation left on a reused view, so every row starts
                    // in place.
                    targetView.setTranslationX(0);
                }
                return targetView;
            }
        }
        if (convertView != null) {
            convertView.setTranslationX(0);
        }
        return convertView;
    }

    /**
     * 构建空状态视图（无关注的人时的占位提示）。
     *
     * @param i 当前索引
     * @param v 可复用的视图
     * @param emptyStateInfo  空状态信息
     * @return 返回对应的空状态 View
     */
    private View getEmptyStateView(int i, View v, EmptyStateInfo emptyStateInfo) {
        // The two flags are read only when a view is inflated; a reused empty view keeps the
        // button visibility it got when it was created.
        FriendListAdapter.EmptyViewHolder viewHolder = null;
        if (v != null) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof FriendListAdapter.EmptyViewHolder) {
                viewHolder = (FriendListAdapter.EmptyViewHolder) tag;
            }
        }
        if (viewHolder == null) {
            View emptyView = LayoutInflater.from(context).inflate(com.zaltatro.common.R.layout.kg_userinfo_empty_layout, null);
            v = emptyView;
            viewHolder = new FriendListAdapter.EmptyViewHolder(emptyView, emptyStateInfo.showAddButton, emptyStateInfo.showSearchHint);
            viewHolder.rootView = v;
            v.setTag(viewHolder);
        }
        if (i >= getCount()) {
            return v;
        }
        return v;
    }

    /**
     * Shared by the recommendation header's rule icon and the group headers' click area. Both set
     * the holder as the view's tag, and its itemType chooses the action.
     */
    private final OnClickListener ruleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Click tracking is wrapped so that a failure there never stops the click from
                // being handled.
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }
            FriendListAdapter.SectionViewHolder viewHolder = null;
            if (v != null) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof FriendListAdapter.SectionViewHolder) {
                    viewHolder = (FriendListAdapter.SectionViewHolder) tag;
                }
            }
            if (viewHolder != null) {
                if (viewHolder.itemType == 3) {
                    // The rules page address comes from configuration, with a built-in address
                    // used when that value is empty.
                    final String intefaceStr = ConfigManager.getInstance().getConfigValue(AppConstants.RECOMMEND_FRIEND_RULE_URL);
                    String webUrl = "https://activity.example/vo-activity/5d1d59e0-a59b-11ea-b438-390480cf5234/index.html";
                    if (!TextUtils.isEmpty(intefaceStr)) {
                        webUrl = intefaceStr;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("web_title", "推荐好友规则");
                    bundle.putString("web_url", webUrl);
                    bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                    fragment.startFragment(KGFelxoWebFragment.class, bundle);
                } else if (viewHolder.itemType == 0) {
                    // rebuildGroups must run before refresh, because refresh only rebuilds
                    // displayItems from groupedItems, and groupedItems depends on this flag.
                    singerExpanded = !singerExpanded;
                    PreferenceManager2.getInstance().setSingerExpanded(singerExpanded);
                    rebuildGroups();
                    refresh();
                    // The event carries the type of the toggled group, 0 to 2.
                    EventBus.getDefault().post(new GroupToggleEvent(viewHolder.itemType));
                } else if (viewHolder.itemType == 1) {
                    anchorExpanded = !anchorExpanded;
                    PreferenceManager2.getInstance().setAnchorExpanded(anchorExpanded);
                    rebuildGroups();
                    refresh();
                    EventBus.getDefault().post(new GroupToggleEvent(viewHolder.itemType));
                } else if (viewHolder.itemType == 2) {
                    userExpanded = !userExpanded;
                    PreferenceManager2.getInstance().setUserExpanded(userExpanded);
                    rebuildGroups();
                    refresh();
                    EventBus.getDefault().post(new GroupToggleEvent(viewHolder.itemType));
                }
            }
        }
    };

    /**
     * Attached to the recommendation header's expand button. The switch is looked up inside the
     * clicked view, so nothing changes when it is not found there.
     */
    private final OnClickListener expandClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }
            KGSlideMenuSkinLayout toggle = (KGSlideMenuSkinLayout) v.findViewById(R.id.js5);

            if (toggle != null) {
                // Unlike a group toggle, this needs no regrouping, because refresh rebuilds the
                // recommendation part itself.
                recommendExpanded = !recommendExpanded;
                String lable = recommendExpanded ? "打开" : "关闭";
                StatisticsReporter.report(new EasyTraceTask(context, EasyTraceKeys.FOLLOW_TAB_SWITCH)
                        .setFo("我的好友-关注tab").setSvar1(lable));
                updateToggleSwitch(toggle);
                PreferenceManager2.getInstance().setRecommendExpanded(recommendExpanded);
                refresh();
            }
        }
    };

    /**
     * Keeps the switch in step with recommendExpanded; it runs on every recommendation header bind
     * and on every toggle.
     */
    private void updateToggleSwitch(KGSlideMenuSkinLayout toggle) {
        if (toggle == null) {
            return;
        }
        toggle.setChecked(recommendExpanded);
        toggle.updateSkin();
    }

    /**
     * One layout serves the recommendation header (type 3) and the three group headers (types 0 to
     * 2). Each bind sets the visibility of every part, so a recycled header shows only its own
     * controls.
     */
    private View getHeaderView(int position, View convertView) {
        FriendListAdapter.SectionViewHolder viewHolder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof FriendListAdapter.SectionViewHolder) {
                viewHolder = (FriendListAdapter.SectionViewHolder) tag;
            }
        }
        if (viewHolder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bik, null);
            viewHolder = new SectionViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.js1);
            viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.js2);
            viewHolder.clickArea = (RelativeLayout) convertView.findViewById(R.id.jrz);
            viewHolder.enterIcon = (ImageView) convertView.findViewById(R.id.js3);
            viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.js0);
            viewHolder.expandButton = (FrameLayout) convertView.findViewById(R.id.js4);
            // Set once at inflation; the listener reads only fields, so it stays correct when the
            // view is reused.
            viewHolder.expandButton.setOnClickListener(expandClickListener);
            viewHolder.toggleLayout = (KGSlideMenuSkinLayout) convertView.findViewById(R.id.js5);
            viewHolder.toggleLayout.setSpecialPagePaletteEnable(true);
            convertView.setTag(viewHolder);
        }
        if (position >= getCount()) {
            return convertView;
        }
        DynamicItem dynamicItem = (DynamicItem) getItem(position);
        if (dynamicItem.getExtra() instanceof FriendListAdapter.HeaderItem) {
            FriendListAdapter.HeaderItem headerItem = (FriendListAdapter.HeaderItem) dynamicItem.getExtra();
            // Recommendation header: rules icon and switch shown, the title placed in the subtitle
            // view, and no arrow.
            if (headerItem.type == viewTypeHeader) {
                viewHolder.enterIcon.setVisibility(View.VISIBLE);
                viewHolder.enterIcon.setOnClickListener(ruleClickListener);
                viewHolder.enterIcon.setTag(viewHolder);
                viewHolder.arrowIcon.setVisibility(View.GONE);
                viewHolder.expandButton.setVisibility(View.VISIBLE);
                viewHolder.titleView.setVisibility(View.GONE);
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
                viewHolder.subtitleView.setText(headerItem.title);
                updateToggleSwitch(viewHolder.toggleLayout);
            } else {
                viewHolder.enterIcon.setVisibility(View.GONE);
                viewHolder.expandButton.setVisibility(View.GONE);
                viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(headerItem.title);
                viewHolder.subtitleView.setVisibility(View.GONE);
                viewHolder.clickArea.setOnClickListener(ruleClickListener);
                viewHolder.clickArea.setTag(viewHolder);
                // The arrow rotation shows the state: 0 degrees when the group is expanded and -90
                // when it is collapsed.
                if (headerItem.type == 0) {
                    // 歌手分组，根据展开状态调整箭头旋转角度
                    if (singerExpanded) {
                        viewHolder.arrowIcon.setRotation(0);
                    } else {
                        viewHolder.arrowIcon.setRotation(-90);
                    }
                } else if (headerItem.type == 1) {
                    // 主播分组，根据展开状态调整箭头旋转角度
                    if (anchorExpanded) {
                        viewHolder.arrowIcon.setRotation(0);
                    } else {
                        viewHolder.arrowIcon.setRotation(-90);
                    }
                } else if (headerItem.type == 2) {
                    // 用户分组，根据展开状态调整箭头旋转角度
                    if (userExpanded) {
                        viewHolder.arrowIcon.setRotation(0);
                    } else {
                        viewHolder.arrowIcon.setRotation(-90);
                    }
                }
            }
            // Stored so that ruleClickListener knows which header was clicked.
            viewHolder.itemType = headerItem.type;
        }
        return convertView;
    }

    /**
     * Shares layout bij and MoreViewHolder with the spacer, and both use viewTypeOption, so a
     * recycled spacer can arrive here. Setting the 290dp height and the message on every bind
     * undoes the spacer's settings.
     */
    private View getOpenMoreView(int i, View convertView, ViewGroup parent) {
        FriendListAdapter.MoreViewHolder moreViewHolder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof FriendListAdapter.MoreViewHolder) {
                moreViewHolder = (FriendListAdapter.MoreViewHolder) tag;
            }
        }
        if (moreViewHolder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bij, null);
            moreViewHolder = new FriendListAdapter.MoreViewHolder();
            moreViewHolder.container = (LinearLayout) convertView.findViewById(R.id.jrx);
            convertView.setTag(moreViewHolder);
        }
        if (i >= getCount()) {
            return convertView;
        }
        ViewGroup.LayoutParams layoutParams = moreViewHolder.container.getLayoutParams();
        layoutParams.height = DisplayUtil.dp2px(context, 290.0F);
        moreViewHolder.container.setLayoutParams(layoutParams);
        moreViewHolder.container.requestLayout();
        moreViewHolder.messageText = (TextView) convertView.findViewById(R.id.jry);
        moreViewHolder.messageText.setText("打开推荐,关注更多好友");
        return convertView;
    }

    /**
     * The spacer uses the same layout with a 36dp height from resources and empty text, both reset
     * on every bind for the same recycling reason.
     */
    private View getBlankView(int position, View convertView, ViewGroup parent) {
        FriendListAdapter.MoreViewHolder moreViewHolder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof FriendListAdapter.MoreViewHolder) {
                moreViewHolder = (FriendListAdapter.MoreViewHolder) tag;
            }
        }
        if (moreViewHolder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bij, null);
            moreViewHolder = new FriendListAdapter.MoreViewHolder();
            moreViewHolder.container = (LinearLayout) convertView.findViewById(R.id.jrx);
            moreViewHolder.messageText = (TextView) convertView.findViewById(R.id.jry);
            convertView.setTag(moreViewHolder);
        }
        if (position >= getCount()) {
            return convertView;
        }
        ViewGroup.LayoutParams layoutParams = moreViewHolder.container.getLayoutParams();
        layoutParams.height = context.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_common_36dp);
        moreViewHolder.container.setLayoutParams(layoutParams);
        moreViewHolder.container.requestLayout();
        moreViewHolder.messageText = (TextView) convertView.findViewById(R.id.jry);
        moreViewHolder.messageText.setText("");
        return convertView;
    }

    /**
     * Friend rows have a null extra. The row's RoomUser comes from friendById by owner id and may
     * be null; both bind steps are base-class methods that also receive the filter data.
     */
    private View getFriendView(int position, View convertView, ViewGroup parent) {
        BaseUserListAdapter.ViewHolder viewHolder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof BaseUserListAdapter.ViewHolder) {
                viewHolder = (BaseUserListAdapter.ViewHolder) tag;
            }
        }
        if (viewHolder == null) {
            convertView = MiniGameUtils.getLayoutInflater(context, contactsEnabled).inflate(R.layout.bif, null);
            viewHolder = new BaseUserListAdapter.ViewHolder(convertView);
        }
        if (position >= getCount()) {
            return convertView;
        }
        // Only when contacts are enabled and the tip is a SkinBasicTransBtn does it get
        // setDftSkinColor(0.6f).
        if (contactsEnabled && viewHolder.selectorTip instanceof SkinBasicTransBtn) {
            ((SkinBasicTransBtn) viewHolder.selectorTip).setDftSkinColor(0.6f);
        }
        DynamicItem dynamicItem = (DynamicItem) getItem(position);
        viewHolder.divider.setVisibility(View.GONE);
        bindCachedUser(fragment, viewHolder, dynamicItem);
        RoomUser roomUser = friendById.get(dynamicItem.getOwnerId());
        bindCachedStatusWithUser(viewHolder, dynamicItem, userCenterFilter, roomUser);
        // The selector tip is shown only when the base class's clickListener is set, and its tag
        // is the row's DynamicItem.
        if (clickListener != null) {
            viewHolder.holderBar.setVisibility(View.GONE);
            viewHolder.selectorTip.setVisibility(View.VISIBLE);
            viewHolder.selectorTip.setOnClickListener(clickListener);
            viewHolder.selectorTip.setTag(dynamicItem);
        }
        viewHolder.moreButton.setVisibility(View.GONE);
        try {
            // Stores the owner id under a fixed tag key, the same key recommendation rows use for
            // their uid. View.setTag with an int key throws for keys that are not application
            // resource ids, and the catch keeps the bind going.
            convertView.setTag(1879048189, Long.valueOf(dynamicItem.getOwnerId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Binds a recommendation row from its MsgFilterItem: types 5 and 6 are contact prompts with a
     * built-in icon, and other types are people with a remote avatar. Each bind attaches new
     * listeners that capture this row's type, item and position.
     */
    private View getMessageView(int position, View convertView, ViewGroup parent) {
        FriendListAdapter.FollowItemHolder followItemHolder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof FriendListAdapter.FollowItemHolder) {
                followItemHolder = (FriendListAdapter.FollowItemHolder) tag;
            }
        }
        if (followItemHolder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bia, null);
            followItemHolder = new FriendListAdapter.FollowItemHolder(convertView);
            convertView.setTag(followItemHolder);
        }
        if (position >= getCount()) {
            return convertView;
        }
        DynamicItem dynamicItem = (DynamicItem) getItem(position);
        MsgFilterConfig.MsgFilterItem filterItem = dynamicItem == null ? null
                : ((dynamicItem.getExtra() == null || !(dynamicItem.getExtra() instanceof MsgFilterConfig.MsgFilterItem)) ? null
                : (MsgFilterConfig.MsgFilterItem) dynamicItem.getExtra());
        if (filterItem != null) {
            int type = filterItem.getType();
            RecommendFriendInfo next = filterItem.getNext();
            if (next == null) {
                // 没有推荐好友信息时直接返回视图，不继续填充。
                return convertView;
            }
            CircleImageView avatarImage = followItemHolder.avatar;
            TextView titleView = followItemHolder.titleView;
            TextView tagView = followItemHolder.subtitleView;
            SkinSelectorTextView actionText = followItemHolder.actionButton;
            ImageView deleteButton = followItemHolder.deleteButton;
            View actionLayout = followItemHolder.actionContainer;
            if (avatarImage == null || titleView == null || tagView == null || actionText == null || deleteButton == null || actionLayout == null) {
                // 关键子视图缺失时直接返回，避免空指针异常。
                return convertView;
            }
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(next.getContent());
            // 根据不同类型展示不同头像资源或远端图片
            if (type == 5) {
                avatarImage.setImageResource(com.zaltatro.common.R.drawable.icon_open_contact_permission);
            } else if (type == 6) {
                avatarImage.setImageResource(com.zaltatro.common.R.drawable.icon_enable_match_contact);
            } else {
                // Glide loads getMessage() as the avatar address and shows a placeholder while
                // loading.
                com.bumptech.glide.Glide.with(context).load(next.getMessage()).placeholder(R.drawable.e72).into(avatarImage);
            }

            if (type == 6) {
                // 匹配通讯录类型，显示开启操作
                actionText.setCurrType(8);
                actionText.setText("开启");
                actionLayout.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.COMMON_WIDGET));
                deleteButton.setVisibility(View.VISIBLE);
            } else if (type == 5) {
                // 通讯录权限类型，显示上传操作
                actionText.setCurrType(8);
                actionText.setText("上传");
                actionLayout.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.COMMON_WIDGET));
                deleteButton.setVisibility(View.VISIBLE);
            } else if (next.isActive()) {
                // isActive 为真时显示私聊
                actionText.setCurrType(1);
                actionText.setText("私聊");
                actionLayout.setBackgroundDrawable(SkinDrawableFactory.getCommonStrokeDrawable(context));
                // INVISIBLE hides the delete button but keeps its space in the layout.
                deleteButton.setVisibility(View.INVISIBLE);
            } else {
                // 否则显示关注操作
                actionText.setCurrType(2);
                actionText.setText(RecommendFriendInfo.getFollowText2(next.getPriority()));
                actionLayout.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.COMMON_WIDGET));
                deleteButton.setVisibility(View.VISIBLE);
            }
            tagView.setText(next.getTag());
            final MsgFilterConfig.MsgFilterItem filterItemRef = filterItem;
            // The action button opens contact permission for type 5, enables contact matching for
            // type 6 with the item's count, follows an inactive person and opens a chat with an
            // active one. Nothing happens without a listener.
            actionLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (actionListener != null) {
                        if (type == 5) {
                            actionListener.onOpenContactPermission();
                            StatisticsReporter.report(new EasyTraceTask(context, EasyTraceEvent.openContactPermission).setFo("我的好友-关注tab"));
                        } else if (type == 6) {
                            actionListener.onEnableMatchContact(filterItemRef.getCount());
                            EasyTraceTask enableTask = new EasyTraceTask(context, EasyTraceKeys.ENABLE_MATCH_CONTACT);
                            enableTask.setFo("我的好友-关注tab");
                            if (enableTask.getmItem() != null) {
                                enableTask.getmItem().setFo("我的好友-关注tab");
                            }
                            StatisticsReporter.report(enableTask);
                        } else if (!next.isActive()) {
                            actionListener.onFollow(next);
                            EasyTraceTask followTask = new EasyTraceTask(context, EasyTraceKeys.FOLLOW_CLICK);
                            followTask.setFo(next.getLink()).setSvar1("1");
                            if (followTask.getmItem() != null) {
                                followTask.getmItem().setFo("我的好友-关注tab");
                            }
                            StatisticsReporter.report(followTask);
                        } else {
                            actionListener.onChat(next);
                        }
                    }
                }
            });

            // For contact types, a row click does the same as the action button. For people it
            // calls onItemClick, and the click event is reported even when no listener is set.
            if (type == 5) {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        if (actionListener != null) {
                            actionListener.onOpenContactPermission();
                            StatisticsReporter.report(new EasyTraceTask(context, EasyTraceEvent.openContactPermission).setFo("我的好友-关注tab"));
                        }
                    }
                });
            } else if (type == 6) {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        if (actionListener != null) {
                            actionListener.onEnableMatchContact(filterItemRef.getCount());
                            EasyTraceTask enableTask = new EasyTraceTask(context, EasyTraceKeys.ENABLE_MATCH_CONTACT);
                            enableTask.setFo("我的好友-关注tab");
                            if (enableTask.getmItem() != null) {
                                enableTask.getmItem().setFo("我的好友-关注tab");
                            }
                            StatisticsReporter.report(enableTask);
                        }
                    }
                });
            } else {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        if (actionListener != null) {
                            actionListener.onItemClick(next);
                        }
                        EasyTraceTask clickTask = new EasyTraceTask(EasyTraceKeys.ITEM_CLICK);
                        clickTask.setFo("我的好友-关注tab");
                        if (clickTask.getmItem() != null) {
                            clickTask.getmItem().setFo("我的好友-关注tab");
                        }
                        StatisticsReporter.report(clickTask);
                    }
                });
            }

            // Deletion is left to the listener, which gets the position captured at bind time; the
            // event is reported only for people rows.
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (actionListener != null) {
                        actionListener.onDeleteItem(position);
                    }
                    if (type != 5 && type != 6 && filterItemRef.getNext() != null) {
                        EasyTraceTask deleteTask = new EasyTraceTask(context, EasyTraceKeys.DELETE_ITEM);
                        deleteTask.setFo("我的好友-关注tab").setSvar1(filterItemRef.getNext().getLink());
                        if (deleteTask.getmItem() != null) {
                            deleteTask.getmItem().setFo("我的好友-关注tab");
                        }
                        StatisticsReporter.report(deleteTask);
                    }
                }
            });
            try {
                // The uid goes under the same tag key that friend rows use for their owner id.
                convertView.setTag(1879048189, Long.valueOf(next.getUid()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * 设置过滤配置，首次直接保存，之后合并到已有配置
     * @param startResult 新的过滤配置
     */
    public void setFilterConfig(StarVipResult startResult) {
        // The first call stores the result, and later calls merge into it. The data is then copied
        // onto the current rows and the remote friends; rows of collapsed or hidden groups are not
        // in displayItems and get it only when the friend rows are rebuilt. In listMode 3 the list
        // is not notified.
        if (this.userCenterFilter == null) {
            this.userCenterFilter = startResult;
        } else {
            this.userCenterFilter.merge(startResult);
        }
        applyFilterToItems();
        applyFilterToFriends();
        if (listMode != 3) {
            notifyDataSetChanged();
        }
    }

    public void setUserStatusMap(Map<Long, Integer> statusMap) {
        // The map is applied at once to rows and remote friends and kept for later rebuilds; the
        // list is not notified here.
        this.userStatusMap = statusMap;
        applyUserStatus();
        applyUserStatusToFriends();
    }

    private void applyUserStatus() {
        // Does nothing when either the map or displayItems is empty; only rows whose owner id is a
        // key are changed.
        if (CollectionUtils.isNotEmpty(userStatusMap) && CollectionUtils.isNotEmpty(displayItems)) {
            for (DynamicItem item : displayItems) {
                if (userStatusMap.containsKey(item.getOwnerId())) {
                    item.setSelectedIndex(userStatusMap.get(item.getOwnerId()));
                }
            }
        }
    }

    private void applyUserStatusToFriends() {
        // Same rule for remote friends, keyed by getUserIdNum.
        if (CollectionUtils.isNotEmpty(userStatusMap) && CollectionUtils.isNotEmpty(remoteFriends)) {
            for (RoomUser user : remoteFriends) {
                if (userStatusMap.containsKey(user.getUserIdNum())) {
                    user.setPositionIndex(userStatusMap.get(user.getUserIdNum()));
                }
            }
        }
    }

    /**
     * 找到第一个匹配的条目：kind 不为 0 时标记为 -1 并移除，否则标记为 0 并保留。
     */
    public void removeFriendItem(int kind, long fanId) {
        DynamicItem dynamicItem;
        boolean findItem = false;
        int i;
        // Matches a row that is checked and whose getPlayCount equals fanId; only the first match
        // is used.
        for (i = 0; i < displayItems.size(); i++) {
            dynamicItem = displayItems.get(i);
            if (dynamicItem.isChecked() && dynamicItem.getPlayCount() == fanId) {
                findItem = true;
                break;
            }
        }
        if (!findItem) {
            i = -1;
        }
        if (i >= 0) {
            if (kind != 0) {
                displayItems.get(i).setViewCount(-1);
                displayItems.remove(i);
            } else {
                displayItems.get(i).setViewCount(0);
            }
        }
        // The list is notified even when no row matched.
        notifyDataSetChanged();
    }

    /**
     * 更新指定好友的关注状态，并通知列表刷新。
     *
     * @param aUid     好友 uid
     * @param aIsLike  状态码：3 记为 1，1 记为 0，其它记为 -1
     */
    public void updateFollowState(long aUid, int aIsLike) {
        // Only the first row with this owner id is changed, and the list is notified only when
        // such a row is found. Example: aIsLike 2 sets viewCount to -1.
        for (DynamicItem item : displayItems) {
            if (item.getOwnerId() == aUid) {
                if (aIsLike == 3) {
                    item.setViewCount(1);
                } else if (aIsLike == 1) {
                    item.setViewCount(0);
                } else {
                    item.setViewCount(-1);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Five kinds, matching the view type constants 0 to 4.
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Must classify each row exactly as getView does, so that ListView hands back a recycled
        // view only for rows of the same kind. Other modes and missing rows defer to the base
        // class.
        if (listMode == 0
                || listMode == 1
                || listMode == 2
                || listMode == 3
                || listMode == 4) {
            Object item = getItem(position);
            DynamicItem dynamicItem = null;
            if (item != null) {
                dynamicItem = (DynamicItem) item;
            }
            if (dynamicItem != null) {
                Object extra = dynamicItem.getExtra();
                if (extra == null) {
                    return viewTypeFriend;
                }
                if (extra instanceof Integer) {
                    return viewTypeOption;
                }
                if (extra instanceof EmptyStateInfo) {
                    return viewTypeEmpty;
                }
                if (extra instanceof HeaderItem) {
                    return viewTypeHeader;
                }
                if (extra instanceof MsgFilterConfig.MsgFilterItem) {
                    return viewTypeRecommend;
                }
            }
        }
        return super.getItemViewType(position);
    }

    // 搜索时使用可见子集，否则使用完整展示集合
    private ArrayList<DynamicItem> getActiveItems() {
        return isSearching() ? visibleItems : displayItems;
    }

    // 将过滤配置中的用户信息写入展示条目
    private void applyFilterToItems() {
        if (userCenterFilter != null) {
            for (DynamicItem item : displayItems) {
                // Only users the filter knows are updated; other rows keep their earlier values.
                if (userCenterFilter.hasUser(item.getOwnerId())) {
                    item.setVipType(userCenterFilter.getVipType(item.getOwnerId()));
                    item.setYearVipType(userCenterFilter.getYearVipType(item.getOwnerId()));
                    item.setStarInfo(userCenterFilter.getStarInfo(item.getOwnerId(), true));
                    item.setTalentType(userCenterFilter.getTalentType(item.getOwnerId()));
                    item.setLiveStatus(userCenterFilter.getLiveStatus(item.getOwnerId()));
                }
            }
        }
    }

    // 将过滤配置中的用户信息写入远端好友
    private void applyFilterToFriends() {
        if (userCenterFilter != null && remoteFriends != null) {
            new ArrayList<>();
            for (RoomUser user : remoteFriends) {
                if (userCenterFilter.hasUser(user.getUserIdNum())) {
                    user.setVipType(userCenterFilter.getVipType(user.getUserIdNum()));
                    user.setYearVipType(userCenterFilter.getYearVipType(user.getUserIdNum()));
                    user.setStarInfo(userCenterFilter.getStarInfo(user.getUserIdNum(), true));
                    user.setTalentType(userCenterFilter.getTalentType(user.getUserIdNum()));
                    user.setLiveStatus(userCenterFilter.getLiveStatus(user.getUserId()));
                }
            }
        }
    }

    /** Leaves search: no keyword, and the rows shown are the whole list again. */
    public void resetSearch() {
        setSearching(false);
        setKeyword(null);
        refreshVisibleItems();
    }

    /** A copy of every friend row, before grouping and search, that the caller may filter. */
    public List<DynamicItem> getOriginalList() {
        return new ArrayList<>(allItems);
    }

    public List<DynamicItem> getDisplayItems() {
        // Returns the live list, not a copy. Changes made through it alter the shown rows, and the
        // next rebuild overwrites them.
        return displayItems;
    }

    public List<DynamicItem> getRemoteFriendItems() {
        // Builds new rows from remoteFriends on every call with the base-class converter, and
        // returns an empty list when there are none.
        List<DynamicItem> items = new ArrayList<>();
        ArrayList<RoomUser> users = remoteFriends;
        if (users != null) {
            for (RoomUser user : users) {
                items.add(toDbEntity(user));
            }
        }
        return items;
    }

    /**
     * Holds a recommendation row's subviews. With a null view every field stays null, and
     * getMessageView then returns without binding.
     */
    public class FollowItemHolder {
        public CircleImageView avatar;
        public TextView titleView;
        public TextView subtitleView;
        public SkinSelectorTextView actionButton;
        public ImageView deleteButton;
        public View actionContainer;

        public FollowItemHolder(View v) {
            if (v != null) {
                avatar = (CircleImageView) v.findViewById(R.id.jqv);
                titleView = (TextView) v.findViewById(R.id.jra);
                subtitleView = (TextView) v.findViewById(R.id.jrb);
                actionButton = (SkinSelectorTextView) v.findViewById(R.id.gdd);
                deleteButton = (ImageView) v.findViewById(R.id.jqz);
                actionContainer = v.findViewById(R.id.jqy);
            }
        }
    }

    /**
     * Shared by the prompt row and the spacer, which differ only in height and text.
     */
    private class MoreViewHolder {
        public LinearLayout container;
        public TextView messageText;
    }

    /**
     * itemType holds the bound header's type: 0 to 2 for groups and 3 for the recommendation
     * header.
     */
    private class SectionViewHolder {
        public TextView titleView;
        public ImageView enterIcon;
        public TextView subtitleView;
        public ImageView arrowIcon;
        public FrameLayout expandButton;
        public RelativeLayout clickArea;
        public int itemType;
        private KGSlideMenuSkinLayout toggleLayout;
    }

    /**
     * Used as a row's extra; getItemViewType and getView recognize the empty row by this class.
     */
    private class EmptyStateInfo {
        public boolean showAddButton;
        public boolean showSearchHint;

        public EmptyStateInfo(boolean showAddButton, boolean showSearchHint) {
            this.showAddButton = showAddButton;
            this.showSearchHint = showSearchHint;
        }
    }

    /**
     * type is 0, 1 or 2 for the singer, anchor and user groups, and viewTypeHeader (3) for the
     * recommendation header.
     */
    private class HeaderItem {
        public String title;
        public int type;

        public HeaderItem(String title, int type) {
            this.title = title;
            this.type = type;
        }
    }

    /**
     * Fills the placeholder's texts and icon once, when it is created. The find-friends button is
     * shown only when both flags are false: a true showAddButton hides it, and a true
     * showSearchHint hides it afterwards.
     */
    private class EmptyViewHolder {
        public View rootView;
        public TextView primaryTitle;
        TextView secondaryTitle;
        TextView addFriendButton;
        ImageView emptyIcon;

        public EmptyViewHolder(View root, boolean showAddButton, boolean showSearchHint) {
            if (root == null)
                return;
            this.primaryTitle = (TextView) root.findViewById(com.zaltatro.common.R.id.empty_primary_title);
            this.secondaryTitle = (TextView) root.findViewById(com.zaltatro.common.R.id.empty_secondary_title);
            this.addFriendButton = (TextView) root.findViewById(com.zaltatro.common.R.id.empty_add_friend);
            this.emptyIcon = (ImageView) root.findViewById(com.zaltatro.common.R.id.empty_icon);
            this.primaryTitle.setVisibility(View.VISIBLE);
            this.secondaryTitle.setVisibility(View.VISIBLE);
            ((View) (root.findViewById(com.zaltatro.common.R.id.empty_icon))).setVisibility(View.VISIBLE);
            this.primaryTitle.setText("还没有关注的人");
            this.secondaryTitle.setText("关注感兴趣的朋友, 订阅ta的动态");
            this.addFriendButton.setText("找朋友");
            // An OutOfMemoryError while setting the icon is logged, and the placeholder stays up
            // without the icon.
            try {
                this.emptyIcon.setImageResource(com.zaltatro.common.R.drawable.unserinfo_main_empty_icon);
            } catch (OutOfMemoryError oom) {
                DebugLog.error(oom);
            }
            if (!showAddButton) {
                this.addFriendButton.setVisibility(View.VISIBLE);
            } else {
                this.addFriendButton.setVisibility(View.GONE);
            }
            // The button only forwards to the listener; nothing happens without one.
            this.addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (actionListener != null) {
                        actionListener.onOpenSearchFriendFragment();
                    }
                }
            });
            if (showSearchHint) {
                this.addFriendButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callbacks for recommendation and empty-state actions; none is called when no listener is
     * set. onDeleteItem receives the bound row position, and onEnableMatchContact receives the
     * item's count.
     */
    public interface OnFriendActionListener {
        void onFollow(RecommendFriendInfo info);

        void onChat(RecommendFriendInfo info);

        void onDeleteItem(int position);

        void onItemClick(RecommendFriendInfo info);

        void onOpenContactPermission();

        void onEnableMatchContact(int unmatchedCount);

        void onOpenSearchFriendFragment();
    }
}
