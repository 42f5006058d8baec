/*
 * Backs a list of the user's follows. RoomUser results become DynamicItem rows, which are sorted
 * and split into a top section (shown up to three at a time) and a normal section, and
 * recommendation rows and an empty-state row can be added to the same allItems list. Each row's
 * kind comes from the class of its extra object, and getView sends each row to one of four view
 * builders by that kind. Follow data normally arrives through updateFollows, and setRelationFilter
 * later patches the existing items in place as star data comes in. While the base adapter reports
 * a search, visibleItems is shown instead of allItems; otherwise getCount shows at most ten
 * recommendation rows. The relation data sits in a static field, so every instance shares it until
 * reset clears it.
 */
package com.zaltatro.android.app.tabting.follow.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.adapter.BaseUserListAdapter;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.msgcenter.entity.RecommendFriendInfo;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.DynamicItem;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.StarVipApi.StarVipResult;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.pressedLayout.KGPressedAlphaRelativeLayout;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendListAdapter extends BaseUserListAdapter {
    /**
     * Render mode: getView builds rows only for values 0 to 3 and otherwise hands back the
     * recycled view unchanged, and setRelationFilter skips its own refresh when the mode is 3.
     */
    private int mode;
    /**
     * Static, so the star/relation data is shared by every adapter instance and outlives any one
     * list. setRelationFilter merges new data into it, and reset sets it back to null.
     */
    private static StarVipResult relationFilter;
    /**
     * Selects how buildDisplayItems and getTabList shape the list. Only TAB_TYPE__FOLLOWING and
     * TAB_TYPE__FANS get their own handling; any other value builds an empty display list.
     */
    private int tabType;
    private DelegateFragment fragment;
    private View.OnClickListener clickListener3;
    private OnItemActionListener actionListener;
    private MsgFilterConfig messageData;
    private ArrayList<RoomUser> roomUsers = new ArrayList<>();
    /**
     * The non-top partition from the last buildDisplayItems call, kept with its full length.
     */
    private ArrayList<DynamicItem> normalItems = new ArrayList<>();
    /**
     * The top partition from the last buildDisplayItems call, kept with its full length even
     * though the following tab shows only three of these rows.
     */
    private ArrayList<DynamicItem> topItems = new ArrayList<>();
    /**
     * Converted and sorted follow rows from updateFollows. This is the source that rebuildItems
     * partitions, and the sort in buildDisplayItems reorders it in place.
     */
    private ArrayList<DynamicItem> followItems = new ArrayList<>();
    /**
     * Number of recommendation rows currently in allItems. addRecommendations sets it, removeItem
     * decrements it, and setAllItems and reset zero it; getCount uses it to cap the visible rows.
     */
    private int newCount;
    private List<MsgFilterConfig.MsgFilterItem> messageList = new ArrayList<>();
    /**
     * Rows shown while a search is active. Outside a search, rebuildItems and refreshVisibleList
     * fill it as a copy of allItems.
     */
    private ArrayList<DynamicItem> visibleItems = new ArrayList<>();
    private ArrayList<RoomUser> userList = new ArrayList<>();

    /**
     * Converts each entry of userList through the base adapter's toDbEntity into a new list. An
     * empty userList gives an empty list.
     */
    public List<DynamicItem> getRecentItems() {
        List<DynamicItem> infoList = new ArrayList<>();
        if (this.userList != null) {
            for (RoomUser user : this.userList) {
                infoList.add(toDbEntity(user));
            }
        }
        return infoList;
    }

    private final int TAB_TYPE__FOLLOWING = 0;
    private final int TAB_TYPE__FANS = 1;
    private final int TAB_TYPE__RECOMMEND = 2;
    private final int TAB_TYPE__ALL = 3;
    /**
     * Returned by getViewTypeCount. It must stay above the largest value getItemViewType returns,
     * which is 3, or ListView recycling can fail.
     */
    private int viewTypeCount = 4;
    /**
     * Main row list shown when no search is active. It mixes user rows (null extra), section
     * headers, recommendation rows and an optional empty-state row.
     */
    private ArrayList<DynamicItem> allItems = new ArrayList<>();

    /**
     * Takes the activity from the fragment for inflating and image loading. The fragment is also
     * used to start the follow list, the singer layer and the rules web page.
     */
    public FriendListAdapter(DelegateFragment fragment, View.OnClickListener clickListener) {
        super();
        context = fragment.getActivity();
        this.fragment = fragment;
        this.clickListener3 = clickListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    /**
     * Clears the built row lists, the shared static relation data and the recommendation count. It
     * leaves followItems as they are, so a later rebuildItems rebuilds from the old follows.
     */
    public void reset() {
        allItems.clear();
        visibleItems.clear();
        userList.clear();
        normalItems.clear();
        topItems.clear();
        relationFilter = null;
        newCount = 0;
    }

    public void setActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Drops search highlighting and makes visibleItems a plain copy of allItems, so a list that
     * was filtered shows every row again.
     */
    public void refreshVisibleList() {
        clearHighlights();
        visibleItems.clear();
        visibleItems.addAll(allItems);
    }

    /**
     * Passing null to bindStyledText removes any styled (highlighted) text left on the row by a
     * search.
     */
    private void clearHighlights() {
        for (DynamicItem entry : allItems) {
            if (entry != null) {
                entry.bindStyledText((SpannableString) null);
            }
        }
    }

    /**
     * Returns a copy, so callers can change it without touching the adapter. Following and any tab
     * other than fans give the follows; the fans tab gives the displayed rows instead.
     */
    public ArrayList<DynamicItem> getTabList() {
        if (tabType == TAB_TYPE__FOLLOWING) {
            return new ArrayList<>(followItems);
        } else if (tabType == TAB_TYPE__FANS) {
            return new ArrayList<>(allItems);
        }
        return new ArrayList<>(followItems);
    }

    public void setVisibleList(ArrayList<DynamicItem> items) {
        visibleItems.clear();
        visibleItems.addAll(items);
    }

    /**
     * Sorts the source in place, then splits it: a row is top when its like count is 1, it passes
     * isFiltered, or its weight is positive. For the following tab with 5 top and 2 normal rows,
     * the result is [top header, t0, t1, t2, normal header, n0, n1], 8 entries. The header's
     * show-all flag is true because 5 > 3. The fans tab gets only the top rows with no headers.
     */
    public ArrayList<DynamicItem> buildDisplayItems(ArrayList<DynamicItem> source) {
        if (source == null || source.size() <= 0) {
            return new ArrayList<>();
        }
        ArrayList<DynamicItem> result = new ArrayList<>();
        ArrayList<DynamicItem> top = new ArrayList<>();

        Collections.sort(source);
        // Collections.sort uses DynamicItem's natural ordering and changes the caller's list. When
        // rebuildItems calls this, followItems itself is reordered.
        for (int i = 0, size = source.size(); i < size; i++) {
            DynamicItem item = source.get(i);
            if (item.getLikeCount() == 1 || isFiltered(item) || item.getWeight() > 0) {
                top.add(item);
            } else {
                result.add(item);
            }
        }
        normalItems.clear();
        normalItems.addAll(result);
        topItems.clear();
        topItems.addAll(top);
        ArrayList<DynamicItem> displayItems = new ArrayList<>();
        if (tabType == TAB_TYPE__FOLLOWING) {
            TabItemInfo topTab = null;
            if (top.size() > 0) {
                topTab = createSection("歌手/主播", top.size(), "查看全部", top.size() > 3);
            }
            TabItemInfo section = null;
            if (result.size() > 0) {
                section = createSection("我关注的用户", result.size(), "", false);
            }

            if (topTab != null) {
                DynamicItem item = new DynamicItem();
                item.setExtra(topTab);
                displayItems.add(item);
                // Only the first three top rows are shown inline; the full set stays in topItems,
                // and the header's entry link leads to the full list.
                for (int i = 0; i < top.size(); i++) {
                    if (i >= 3) {
                        break;
                    }
                    displayItems.add(top.get(i));
                }

            }
            if (section != null) {
                // Header rows carry no user data of their own. The TabItemInfo extra is what
                // getItemViewType uses to map them to type 0.
                DynamicItem item = new DynamicItem();
                item.setExtra(section);
                displayItems.add(item);
                displayItems.addAll(result);
            }
        } else if (tabType == TAB_TYPE__FANS) {
            displayItems.addAll(top);
        }
        // All four row kinds can appear in allItems, so the type count is restored to 4 on every
        // build.
        setViewTypeCount(4);
        return displayItems;
    }


    public TabItemInfo createSection(String label, int size, String secondLabel, boolean visible) {
        return new TabItemInfo(label, size, secondLabel, visible);
    }

    /**
     * Same as createSection plus a click flag. bindSection uses the flag to hide the count and
     * open the recommendation rules page on a title tap.
     */
    public TabItemInfo createRecommendSection(String label, int size, String secondLabel, boolean visible, boolean click) {
        return new TabItemInfo(label, size, secondLabel, visible, click);
    }

    /**
     * A null result or user list leaves every list unchanged. Otherwise follows are replaced,
     * sorted, patched with any relation data already held, and rebuilt into allItems and
     * visibleItems.
     */
    public void updateFollows(FriendListResult result) {

        if (result == null || result.getUserList() == null) {
            return;
        }

        followItems.clear();
        for (RoomUser entry : result.getUserList()) {
            DynamicItem item = toDbEntity(entry);
            followItems.add(item);
        }

        Collections.sort(followItems);
        // Runs before rebuildItems because the patch sets each item's weight, and a positive
        // weight puts the row in the top section.
        applyRelationFilterToFollows();
        rebuildItems();
    }

    /**
     * Inserts the empty-state row at index 0, ahead of anything else in allItems, and then appends
     * recommendation rows after it. canGone and forceGone control whether the add-friend button is
     * hidden.
     */
    public void addEmptyItem(boolean canGone, boolean forceGone) {

        EmptyState state = new EmptyState(canGone, forceGone);
        DynamicItem item = new DynamicItem();
        item.setExtra(state);
        allItems.add(0, item);
        addRecommendations();
    }

    /**
     * Appends a clickable recommendation header and one row per config item at the end of
     * allItems, skipping items of type 1 and 2. It does nothing when messageData or its item list
     * is null, or when every item is skipped. newCount records how many rows were appended.
     */
    private void addRecommendations() {
        if (messageData == null || messageData.getItems() == null) {
            return;
        }

        ArrayList<DynamicItem> data = new ArrayList<>();
        for (MsgFilterConfig.MsgFilterItem itemData : messageData.getItems()) {
            if (itemData.getType() == 1 || itemData.getType() == 2) {
                continue;
            }
            DynamicItem item = new DynamicItem();
            item.setExtra(itemData);
            data.add(item);
        }

        if (data.size() > 0) {
            TabItemInfo tab = createRecommendSection("为你推荐更多好友", data.size(), "", false, true);
            DynamicItem item = new DynamicItem();
            item.setExtra(tab);
            allItems.add(item);


            allItems.addAll(data);
            // Recommendation rows always sit at the tail of allItems after this call. This lets
            // getCount hide the extras by trimming the count.
            newCount = data.size();
        }

    }

    /**
     * Removes only the first config item whose recommended user id matches, which stops the next
     * addRecommendations from adding that row again. It does not touch allItems or refresh the
     * list.
     */
    public void removeMessageById(long userId) {
        if (messageData == null) {
            return;
        }
        ArrayList<MsgFilterConfig.MsgFilterItem> items = messageData.getItems();
        for (int i = 0; i < items.size(); i++) {
            MsgFilterConfig.MsgFilterItem item = items.get(i);
            RecommendFriendInfo next = item.getNext();
            if (next != null && next.getUid() == userId) {
                items.remove(i);
                break;
            }
        }
    }

    /**
     * Returns 0 for an index out of range, for a removed row that is not a recommendation, and for
     * recommendation types 5 and 6 (the permission and match prompts). Otherwise it returns the
     * recommended user's id. The adapter is refreshed whenever a row was removed.
     */
    public long removeItem(int listIndex) {
        if (listIndex < 0 || allItems == null || listIndex >= allItems.size()) {
            return 0;
        }
        DynamicItem item = allItems.remove(listIndex);
        if (item == null) {
            return 0;
        }

        MsgFilterConfig.MsgFilterItem data = null;
        if (item.getExtra() instanceof MsgFilterConfig.MsgFilterItem) {
            data = (MsgFilterConfig.MsgFilterItem) item.getExtra();
        }
        if (data == null || data.getNext() == null) {
            notifyDataSetChanged();
            return 0;
        }

        // Only recommendation rows count toward newCount, so this stays in step with
        // addRecommendations.
        newCount--;

        // 推荐项全部移除后，一并移除其标题
        if (newCount == 0 && listIndex >= 1) {
            // The recommendation header sits just before the first recommendation row. For
            // example, with the header at 8 and the only recommendation at 9, removeItem(9) leaves
            // index 8 as the header, which is then removed.
            DynamicItem node = allItems.get(listIndex - 1);
            if (node != null && node.getExtra() != null && node.getExtra() instanceof TabItemInfo) {
                allItems.remove(listIndex - 1);
            }
        }

        notifyDataSetChanged();
        return data.getType() == 5 || data.getType() == 6 ? 0 : data.getNext().getUid();
    }

    /**
     * setAllItems zeros newCount, so the recommendations are added again at the end. They are
     * appended after visibleItems is copied, so during a search with a keyword visibleItems keeps
     * its filtered rows and never receives recommendation rows from here.
     */
    public void rebuildItems() {
        setAllItems(buildDisplayItems(followItems));

        if (!isSearching() || TextUtils.isEmpty(getKeyword())) {
            // 非搜索状态或关键字为空时，更新显示列表
            visibleItems.clear();
            visibleItems.addAll(allItems);
        }

        addRecommendations();
    }

    /**
     * Zeroing newCount is needed because the replacement list holds no recommendation rows until
     * addRecommendations runs again.
     */
    public void setAllItems(List<DynamicItem> data) {
        if (allItems != null) {
            allItems.clear();
            allItems.addAll(data);

            newCount = 0;
        }
    }

    /**
     * Replaces the raw user list read by getRecentItems and patched by setRelationFilter. It does
     * not change the displayed rows.
     */
    public void setUserList(FriendListResult result) {
        userList.clear();
        userList.addAll(result.getUserList());
    }

    @Override
    public int getCount() {
        // During a search every filtered row is shown with no cap on recommendations.
        if (isSearching()) {
            return visibleItems.size();
        }
        int count = allItems.size();

        // 推荐项最多展示10条
        if (newCount > 10) {
            count -= newCount - 10;
        }

        return count < 0 ? 0 : count;
    }

    /**
     * Counts the user rows in the list currently shown, meaning entries with no extra. Headers,
     * recommendations and the empty-state row are skipped.
     */
    public int countPlainItems() {
        ArrayList<DynamicItem> contentItems = getActiveList();
        if (contentItems == null || contentItems.size() <= 0) {
            return 0;
        }
        int count = 0;
        for (int index = 0; index < contentItems.size(); index++) {
            if (contentItems.get(index).getExtra() != null) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * Compares the argument against each follow's weight, not its owner id.
     * applyRelationFilterToFollows fills the weight with the relation record's star id, so this
     * finds a follow by that id and returns null when none matches.
     */
    public DynamicItem findFollowById(long userId) {
        for (DynamicItem item : followItems) {
            if (item.getWeight() == userId) {
                return item;
            }
        }
        return null;
    }

    public int getFollowCount() {
        return followItems.size();
    }

    /**
     * Returns the live list, so changes by the caller affect what rebuildItems uses next.
     */
    public List<DynamicItem> getFollowList() {
        return followItems;
    }

    /**
     * Returns the live list from the last buildDisplayItems call, with every top row rather than
     * the three shown.
     */
    public List<DynamicItem> getTopList() {
        return topItems;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Reads from the list that matches the search state, as getCount does, and gives null past
        // its end.
        if (position < getActiveList().size()) {
            return getActiveList().get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // For any mode outside 0 to 3 no row is built, and the recycled view, which may be null,
        // is returned after its offset is cleared.
        if (mode != 0
                && mode != 1
                && mode != 2
                && mode != 3) {
            if (convertView != null) {
                convertView.setTranslationX(0);
            }
            return convertView;
        }
        View retView = null;
        int type = getItemViewType(position);
        // Kinds come from getItemViewType: 0 is a section header, 1 a followed user, 2 a
        // recommendation, 3 the empty state.
        if (type == 1) {
            retView = getContactView(position, convertView, parent);
        } else if (type == 0) {
            retView = getSectionView(position, convertView);
        } else if (type == 2) {
            retView = getMessageView(position, convertView, parent);
        } else if (type == 3) {
            retView = getEmptyStateView(position, convertView, (EmptyState) ((DynamicItem) getItem(position)).getExtra());
        }
        if (retView != null) {
            // Clears any horizontal offset left on a recycled row, so each row is shown at its
            // normal position.
            retView.setTranslationX(0);
        }
        return retView;
    }

    /**
     * With relation data loaded, the star flag for the owner id decides the result; without it,
     * the item's own type-one flag does. This decides which rows buildDisplayItems puts in the top
     * section.
     */
    public boolean isFiltered(DynamicItem item) {
        if (relationFilter != null) {
            return relationFilter.isStar(item.getOwnerId());
        }
        return item != null && item.isTypeOne();
    }

    private View getSectionView(int position, View convertView) {
        HeaderViewHolder holder = null;
        // A recycled view is reused only when its tag is a HeaderViewHolder; any other view, or
        // none, leads to a fresh inflate.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof HeaderViewHolder) {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        if (holder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bkw, null);
            holder = new HeaderViewHolder(convertView);
        }
        DynamicItem item = (DynamicItem) getItem(position);
        if (item.getExtra() instanceof TabItemInfo) {
            holder.bindSection(position, (TabItemInfo) item.getExtra());
        }

        return convertView;
    }

    /**
     * Holds the views of a section header row. The entry link in it always opens the follow list
     * page.
     */
    public class HeaderViewHolder {
        public FrameLayout container;
        public KGPressedAlphaRelativeLayout followEntry;
        public TextView titleText;
        public TextView descText;
        public TextView countText;


        public HeaderViewHolder(View convertView) {
            container = convertView.findViewById(R.id.a0p);
            followEntry = convertView.findViewById(R.id.h7j);
            titleText = convertView.findViewById(R.id.jw4);
            descText = convertView.findViewById(R.id.jw6);
            countText = convertView.findViewById(R.id.jw5);

            // Opens the user's own lists page at the follows tab. The click is reported to
            // statistics only when this adapter shows the following tab.
            followEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Analytics tracking is wrapped in a catch-all so that a tracking failure
                        // cannot stop the click from being handled. The other click handlers in
                        // this file do the same.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    Bundle data = new Bundle();
                    data.putInt("FROM_ENTRANCE", 1);
                    // The follow list is the follows tab (1) of the user's own lists page.
                    data.putInt("tab_num", 1);
                    fragment.startFragment(com.zaltatro.android.friend.MyFriendFragment.class, data);
                    if (tabType == TAB_TYPE__FOLLOWING) {
                        StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.FOLLOW_LIST_ENTRY_CLICK));
                    }
                }
            });
        }

        /**
         * A clickable header (the recommendation one) hides its count with INVISIBLE, which keeps
         * the layout space, and adds a trailing icon that opens the rules page. The first row gets
         * 7dp top padding and later rows 22dp, so a header at the top of the list sits closer to
         * the edge.
         */
        public void bindSection(final int position, TabItemInfo info) {
            final TabItemInfo section = info;
            titleText.setText(info.getLabel());
            countText.setText(String.valueOf(info.getTabIndex()));
            countText.setTypeface(AkrobatFont.getInstance().getTypeface());
            if(info.getClickable()) {
                countText.setVisibility(View.INVISIBLE);
                Drawable drawable = fragment.getResources().getDrawable(R.drawable.dsu);
                titleText.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
                titleText.setOnClickListener(rulesClickListener);
                titleText.setCompoundDrawablePadding(6);
            } else {
               countText.setVisibility(View.VISIBLE);
            }

            if (position == 0) {
                container.setPadding(DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(7), DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(12));
            } else {
                container.setPadding(DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(22), DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(12));
            }


            if (info.getVisible()) {
                followEntry.setVisibility(View.VISIBLE);
                descText.setText(info.getIconUrl());
            } else {
                followEntry.setVisibility(View.GONE);
            }

            // The section info is stored on the entry view so a click handler reading the tag can
            // tell which header it came from.
            followEntry.setTag(section);
        }

        /**
         * Reads the rules page URL from remote config and falls back to a fixed page when the
         * value is empty. The page opens in the web fragment without the playing bar.
         */
        private View.OnClickListener rulesClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                String url = ConfigManager.getInstance().getConfig(AppConstants.FRIEND_RECOMMEND_RULE_URL);
                if(TextUtils.isEmpty(url)){
                    url = "https://activity.example/vo-activity/index.html";
                }
                Bundle data = new Bundle();
                data.putString("web_title", "推荐好友规则");
                data.putString("web_url", url);
                data.putBoolean("felxo_fragment_has_playing_bar", false);
                fragment.startFragment(KGFelxoWebFragment.class, data);
            }
        };
    }

    /**
     * Builds a followed-user row. The base adapter binds the name, avatar and status, and this
     * method adds the star badge, the singer link and the optional selector. Positions at or past
     * getCount get a view with nothing bound.
     */
    private View getContactView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bkx, null);
            holder = new ViewHolder(convertView);

        }
        if (position >= getCount()) {
            return convertView;
        }

        final DynamicItem item = (DynamicItem) getItem(position);

        holder.divider.setVisibility(View.GONE);
        holder.rootRow.setPadding(DisplayUtils.dip2px(context, 15), 0, 0, 0);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rootRow.getLayoutParams();
        if (position == 0) {
            layoutParams.topMargin = DisplayUtils.dpToPx(2);
        } else {
            layoutParams.topMargin = 0;
        }
        holder.rootRow.setLayoutParams(layoutParams);

        bindCachedUser(fragment, holder, item);

        bindCachedStatus(holder, item, relationFilter);


        // The three flags come from the shared relation data and all stay false when none is
        // loaded.
        boolean isFriend = false, isStar = false, isTmeStar = false, isMusician = FriendListAdapter.relationFilter != null && FriendListAdapter.relationFilter.isActor(item.getOwnerId());
        if (FriendListAdapter.relationFilter != null) {
            isStar = FriendListAdapter.relationFilter.isStar(item.getOwnerId());
            isTmeStar = FriendListAdapter.relationFilter.isTmeStar(item.getOwnerId());
        }

        // The badge is shown only when the item has a positive weight (the star id set by the
        // relation patch), a positive owner id, and at least one star or musician flag.
        if (item.getWeight() > 0 && item.getOwnerId() > 0 && (isStar || isTmeStar || isMusician)) {
            isFriend = true;
        }
        if (isFriend) {

            if (holder.friendFlag != null) {
                holder.friendFlag.setVisibility(View.VISIBLE);
            }
            if (holder.lineBreak != null) {
                holder.lineBreak.setVisibility(View.VISIBLE);
                // Opens the singer page by the star id held in the weight, using the item's
                // default title, and reports the click with the fragment's source path.
                holder.lineBreak.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }

                        SingerPageNavigator.openSingerLayer(fragment, item.getWeight(), item.getDefaultTitle());
                        StatisticsReporter.onEventWithSource(EasyTraceKeys.SINGER_ENTRY_CLICK, fragment.getSourcePath());

                    }
                });
            }

        } else {
            if (holder.friendFlag != null) {
                holder.friendFlag.setVisibility(View.GONE);
            }
            if (holder.lineBreak != null) {
                holder.lineBreak.setVisibility(View.GONE);
            }
        }

        // A click listener set on the base adapter switches the row into selection mode. The
        // trailing bar is hidden, and the selector carries the row's item as its tag so the
        // listener can read it.
        if (clickListener != null) {
            holder.holderBar.setVisibility(View.GONE);
            holder.selectorTip.setVisibility(View.VISIBLE);
            holder.selectorTip.setOnClickListener(clickListener);
            holder.selectorTip.setTag(item);
        }

        holder.moreButton.setVisibility(View.GONE);
        try {
            // Stores the owner id under a keyed tag. View.setTag(int, Object) throws an
            // IllegalArgumentException when the key is not an application resource id, which is
            // why this call sits inside a catch.
            convertView.setTag(com.zaltatro.common.R.id.list_user_id, item.getOwnerId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * Builds a recommendation row. It returns the bare view when the position is past getCount or
     * when the item, its extra, the recommended user or any holder view is missing. Type 5 is the
     * contact-upload prompt and type 6 the contact-match prompt; other types are recommended
     * users.
     */
    private View getMessageView(final int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ContactViewHolder) {
            holder = (ContactViewHolder) convertView.getTag();
        }
        if (holder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bia, null);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        }

        if (position >= getCount()) {
            return convertView;
        }

        DynamicItem item = (DynamicItem) getItem(position);
        if (item == null) {
            return convertView;
        }
        MsgFilterConfig.MsgFilterItem data = null;

        Object itemObj = item.getExtra();

        if (itemObj == null) {
            return convertView;
        }
        if (itemObj != null && itemObj instanceof MsgFilterConfig.MsgFilterItem) {
            data = (MsgFilterConfig.MsgFilterItem) itemObj;
        }
        if (data == null) {
            return convertView;
        }

        final int msgType = data.getType();
        final RecommendFriendInfo info = data.getNext();
        if (info == null) {
            return convertView;
        }

        CircleImageView icon = holder.avatar;
        TextView label = holder.nameText;
        TextView titleView = holder.subtitleText;
        SkinSelectorTextView actionItem = holder.actionButton;
        ImageView opView = holder.selectIcon;
        View container = holder.actionContainer;

        if (icon == null || label == null || titleView == null || actionItem == null || opView == null || container == null) {
            return convertView;
        }

        label.setVisibility(View.VISIBLE);
        label.setText(info.getContent());
        // Types 5 and 6 use fixed local icons. Every other type loads the avatar from the
        // recommendation's message field through Glide, with a placeholder shown until it arrives.
        if (msgType == 5) {
            icon.setImageResource(com.zaltatro.common.R.drawable.icon_open_contact_permission);
        } else if (msgType == 6) {
            icon.setImageResource(com.zaltatro.common.R.drawable.icon_enable_match_contact);
        } else {
            com.bumptech.glide.Glide.with(context).load(info.getMessage()).placeholder(R.drawable.e72).into(icon);
        }
        if (msgType == 6) {
            container.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.COMMON_WIDGET));
            actionItem.setCurrType(8);
            actionItem.setText("开启");
        } else if (msgType == 5) {
            container.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.COMMON_WIDGET));
            actionItem.setCurrType(8);
            actionItem.setText("上传");
        } else if (info.isActive()) {
            container.setBackgroundDrawable(SkinDrawableFactory.getCommonStrokeDrawable(context));
            actionItem.setCurrType(1);
            actionItem.setText("私聊");
        } else {
            container.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context, SkinColorType.COMMON_WIDGET));
            actionItem.setCurrType(2);
            actionItem.setText(RecommendFriendInfo.getFollowText2(info.getPriority()));
        }

        String tagStr = info.getTag();
        titleView.setText(tagStr);

        final MsgFilterConfig.MsgFilterItem clickItem = data;
        // The action button does the same as the row for types 5 and 6. For other users it invites
        // an inactive user and opens a chat with an active one, and only the invite is reported to
        // statistics. Nothing happens when no action listener is set.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                if (actionListener != null) {
                    if (msgType == 5) {
                        actionListener.onPermissionRequest();
                        StatisticsReporter.onEvent(
                                new EasyTraceTask(context, EasyTraceEvent.UPLOAD_CONTACTS_CLICK).setFo("我的-关注tab")
                        );
                    } else if (msgType == 6) {
                        actionListener.onAcceptRequest(clickItem.getCount());
                        StatisticsReporter.onEvent(
                                new EasyTraceTask(context, EasyTraceKeys.ENABLE_CONTACT_MATCH_CLICK).setFo("我的-关注tab")
                        );
                    } else if (!info.isActive()) {
                        actionListener.onInviteClick(info);
                        StatisticsReporter.onEvent(
                                new EasyTraceTask(context, EasyTraceKeys.RECOMMEND_FRIEND_FOLLOW_CLICK).setFo(info.getLink()).setSvar1("1")
                        );
                    } else {
                        actionListener.onChatClick(info);
                    }
                }
            }
        });

        // Tapping the row body asks for contact permission for type 5 and accepts matching with
        // the item's count for type 6. For other types it opens the recommendation, which here
        // differs from the action button.
        if (msgType == 5) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (actionListener != null) {
                        actionListener.onPermissionRequest();
                        StatisticsReporter.onEvent(
                                new EasyTraceTask(context, EasyTraceEvent.UPLOAD_CONTACTS_CLICK).setFo("我的-关注tab")
                        );
                    }
                }
            });
        } else if (msgType == 6) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (actionListener != null) {
                        actionListener.onAcceptRequest(clickItem.getCount());
                        StatisticsReporter.onEvent(
                                new EasyTraceTask(context, EasyTraceKeys.ENABLE_CONTACT_MATCH_CLICK).setFo("我的-关注tab")
                        );
                    }
                }
            });
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (actionListener != null) {
                        actionListener.onMessageClick(info);
                    }
                }
            });
        }

        // Passes the row position to the listener. For real recommendations it also reports the
        // selection with the recommendation's link, while the two prompt types only notify the
        // listener.
        opView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                if (actionListener != null) {
                    actionListener.onItemSelected(position);
                }
                if (msgType != 5 && msgType != 6) {
                    if (clickItem.getNext() != null) {
                        StatisticsReporter.onEvent(
                                new EasyTraceTask(context, EasyTraceKeys.RECOMMEND_ITEM_SELECT_CLICK)
                                        .setFo("我的-关注tab")
                                        .setSvar1(clickItem.getNext().getLink())
                        );
                    }
                }
            }
        });

        try {
            convertView.setTag(com.zaltatro.common.R.id.list_user_id, info.getUid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds the views of a recommendation row. The fields stay null when the constructor gets no
     * view, a case getMessageView checks for before binding.
     */
    public class ContactViewHolder {
        public CircleImageView avatar;
        public TextView nameText;
        public TextView subtitleText;
        public SkinSelectorTextView actionButton;
        public View actionContainer;
        public ImageView selectIcon;

        public ContactViewHolder(View convertView) {
            if (convertView != null) {
                avatar = (CircleImageView) convertView.findViewById(R.id.jqv);
                nameText = (TextView) convertView.findViewById(R.id.jra);
                subtitleText = (TextView) convertView.findViewById(R.id.jrb);
                actionButton = (SkinSelectorTextView) convertView.findViewById(R.id.gdd);
                selectIcon = (ImageView) convertView.findViewById(R.id.jqz);
                actionContainer = convertView.findViewById(R.id.jqy);
            }
        }
    }

    /**
     * The hide flags are applied only when the view is inflated. A recycled empty-state view keeps
     * the button visibility it was first built with.
     */
    private View getEmptyStateView(final int position, View convertView, EmptyState state) {
        EmptyViewHolder holder = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof EmptyViewHolder) {
            holder = (EmptyViewHolder) convertView.getTag();
        }
        if (holder == null) {
            convertView = LayoutInflater.from(context).inflate(com.zaltatro.common.R.layout.kg_userinfo_empty_layout, null);
            holder = new EmptyViewHolder(convertView, state.hideAddFriend, state.hideAddFriendAlways);
            holder.root = convertView;
            convertView.setTag(holder);
        }

        return convertView;
    }

    private class EmptyViewHolder {
        public TextView primaryText;
        TextView secondaryText;
        TextView addFriendButton;
        ImageView iconView;
        public View root;

        /**
         * The add-friend button is shown only when both flags are false: canGone hides it, and
         * forceHide hides it again after the click handler is set.
         */
        public EmptyViewHolder(View contentView, boolean canGone, boolean forceHide) {
            if (contentView == null) {
                return;
            }
            primaryText = contentView.findViewById(com.zaltatro.common.R.id.empty_primary_title);
            secondaryText = contentView.findViewById(com.zaltatro.common.R.id.empty_secondary_title);
            addFriendButton = contentView.findViewById(com.zaltatro.common.R.id.empty_add_friend);
            iconView = contentView.findViewById(com.zaltatro.common.R.id.empty_icon);

            primaryText.setVisibility(View.VISIBLE);
            secondaryText.setVisibility(View.VISIBLE);
            contentView.findViewById(com.zaltatro.common.R.id.empty_icon).setVisibility(View.VISIBLE);
            primaryText.setText("还没有关注的人");
            secondaryText.setText("关注感兴趣的朋友, 订阅ta的动态");
            addFriendButton.setText("找朋友");
            // Decoding the large empty-state image can run out of memory. The error is logged so
            // the rest of the empty view still appears.
            try {
                iconView.setImageResource(com.zaltatro.common.R.drawable.unserinfo_main_empty_icon);
            } catch (OutOfMemoryError e) {
                DebugLog.e(e);
            }

            // 是否显示"找朋友"按钮
            if (!canGone) {
                addFriendButton.setVisibility(View.VISIBLE);
            } else {
                addFriendButton.setVisibility(View.GONE);
            }

            addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    // 点击后不做任何处理
                    OnItemActionListener listener = actionListener;
                }
            });

            if (forceHide) {
                this.addFriendButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Extra attached to the empty-state row. getItemViewType maps rows with this extra to type 3.
     */
    private class EmptyState {
        public boolean hideAddFriendAlways;
        public boolean hideAddFriend;

        public EmptyState(boolean canGone, boolean forceHide) {
            hideAddFriend = canGone;
            hideAddFriendAlways = forceHide;
        }
    }

    @Override
    public void bindFlags(ViewHolder holder, RoomUser user, boolean showAchievement, boolean showOfficial, boolean showRank, boolean showDian, boolean showFans) {
        if (!showRank) {
            showRank = user.hasFlags();
        }
        super.bindFlags(holder, user, showAchievement, showOfficial, showRank, showDian, showFans);
    }

    /**
     * The first call stores the given object, and later calls merge into it, so the data builds up
     * across pages until reset. Items are patched in place but not re-sorted into sections. Run
     * rebuildItems to move rows that became stars.
     */
    public void setRelationFilter(StarVipResult data) {
        if (relationFilter == null) {
            relationFilter = data;
        } else {
            relationFilter.merge(data);
        }

        applyRelationFilterToFollows();
        applyRelationFilterToUsers();
        if (mode != 3) {
            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks for recommendation rows. The host handles chat, invite, permission and match
     * actions, which need screens outside the adapter.
     */
    public interface OnItemActionListener {
        void onItemSelected(int pos);

        void onChatClick(RecommendFriendInfo info);

        void onInviteClick(RecommendFriendInfo info);

        void onMessageClick(RecommendFriendInfo info);

        void onPermissionRequest();

        void onAcceptRequest(int count);
    }

    /**
     * Changes only the first checked item whose play count equals the id: type 0 sets its view
     * count to 0 and any other type to -1. The list refreshes only when such an item is found.
     */
    public void updateSelectedState(int type, long userId) {
        for (DynamicItem entry : allItems) {
            if (entry.isChecked() && entry.getPlayCount() == userId) {
                if (type == 0) {
                    entry.setViewCount(0);
                } else {
                    entry.setViewCount(-1);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Maps a follow status onto the first row with this owner id: status 3 gives a view count of
     * 1, status 1 gives 0, and anything else gives -1. For example, updateFollowStatus(id, 3) sets
     * that row's value to 1 and refreshes.
     */
    public void updateFollowStatus(long userId, int status) {
        for (DynamicItem entry : allItems) {
            if (entry.getOwnerId() == userId) {
                if (status == 3) {
                    entry.setViewCount(1);
                } else if (status == 1) {
                    entry.setViewCount(0);
                } else {
                    entry.setViewCount(-1);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setViewTypeCount(int count) {
        viewTypeCount = count;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind depends only on the class of the extra. No extra means a user row, and any
        // extra that is neither a header nor an empty state counts as a recommendation.
        Object extra = ((DynamicItem) getItem(position)).getExtra();
        if (extra != null) {
            if (extra instanceof TabItemInfo) {
                return 0;
            } else if (extra instanceof EmptyState) {
                return 3;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    /**
     * All position-based reads go through here, so getItem, getItemViewType and countPlainItems
     * always agree with getCount about which list is shown.
     */
    private ArrayList<DynamicItem> getActiveList() {
        return isSearching() ? visibleItems : allItems;
    }

    private void applyRelationFilterToFollows() {
        if (relationFilter != null) {
            for (DynamicItem entry : followItems) {
                // Only follows with a positive owner id and a record in the relation data are
                // patched. Their type, weight (star id), auth info and business status are
                // overwritten in place.
                if (entry.getOwnerId() > 0 && relationFilter.hasRecord(entry.getOwnerId())) {
                    entry.setType(relationFilter.getStarStatus(entry.getOwnerId()));
                    entry.setWeight(relationFilter.getStarId(entry.getOwnerId()));
                    entry.setStarInfo(relationFilter.getAuthInfo(entry.getOwnerId()));
                    entry.setStatus(relationFilter.getBizStatus(entry.getOwnerId()));
                }
            }
        }
    }

    /**
     * Applies the same relation fields to the raw user list as to the follows, writing the star id
     * into the listen count and the business status into the chat status.
     */
    private void applyRelationFilterToUsers() {
        if (relationFilter == null || userList == null) {
            return;
        }
        ArrayList<RoomUser> filtered = new ArrayList<>();
        for (RoomUser entry : userList) {
            if (entry.getUserIdNum() > 0 && relationFilter.hasRecord(entry.getUserIdNum())) {
                entry.setIdentity(relationFilter.getStarStatus(entry.getUserIdNum()));
                entry.setListenCount(relationFilter.getStarId(entry.getUserIdNum()));
                entry.setAuthInfo(relationFilter.getAuthInfo(entry.getUserIdNum()));
                entry.setChatStatus(relationFilter.getBizStatus(entry.getUserIdNum()));
            }
        }
    }

    /**
     * Returns the live main list, so changes by the caller show up on the next refresh.
     */
    public List<DynamicItem> getAllItems() {
        return allItems;
    }
}
