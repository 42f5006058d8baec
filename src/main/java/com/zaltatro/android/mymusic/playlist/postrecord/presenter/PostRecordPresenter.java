/*
 * Loads the user's playlist post history, sorts it into collapsible status groups and serves
 * keyword search and statistics over the same data. Requests from the view are posted as numbered
 * instructions to an InstructionHandler, whose handleInstruction dispatches them to the loaders,
 * search, report and refresh methods. Loading fetches two paged history sources and merges them
 * with the local database into items. buildGroups then flattens items into a header-plus-children
 * list, keeping each header's children in groupMap or searchGroupMap. Later updates copy items
 * into an instruction, then applyResults rebuilds the groups and re-runs any stored keyword
 * search.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.presenter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiczone.entity.PlaylistPostResultEntity;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.playlist.postrecord.PostRecordContract;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PlaylistChoice;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PlaylistInfo;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PostHistoryPage;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PostHistoryQuery;
import com.zaltatro.android.mymusic.playlist.postrecord.network.PubHistoryProtocol;
import com.zaltatro.android.mymusic.playlist.postrecord.state.PostResult;
import com.zaltatro.android.userCenter.event.PlaylistUpdateEvent;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SongNameSplitter;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 歌单发表记录的 Presenter：拉取发表记录、分组、搜索与统计上报
 */
public class PostRecordPresenter implements PostRecordContract.PostRecordPresenter {
    private static final String TAG = PostRecordPresenter.class.getSimpleName();

    /**
     * Weak so the presenter does not keep the view alive; the loaders and search check it on entry
     * and stop when it is gone.
     */
    private WeakReference<PostRecordContract.PostRecordView> view;

    /**
     * Maps each group header built by buildGroups to its child rows for the main list; filterSongs
     * reads it to re-flatten the list when a group is toggled.
     */
    private HashMap<PlaylistChoice, List<PlaylistChoice>> groupMap = new HashMap<>();
    /**
     * Same header-to-children mapping for search results, rebuilt on every search and cleared by
     * setLoading.
     */
    private HashMap<PlaylistChoice, List<PlaylistChoice>> searchGroupMap = new HashMap<>();

    /**
     * 主数据源
     */
    private List<PlaylistInfo> items;
    /**
     * 搜索数据源
     */
    private List<PlaylistInfo> searchResults = new ArrayList<>();
    /**
     * Number of entries whose info reports isReviewing, set on each buildGroups call.
     */
    private int cloudCount;     //发表中歌单
    /**
     * Number of entries whose info reports isPassed, set on each buildGroups call.
     */
    private int otherCount;
    /**
     * Number of entries whose info reports isFailed, set on each buildGroups call.
     */
    private int localCount;     //审核失败列表

    /**
     * Created only in attachView, so attachView must run before loadMore, showToast, showDialog,
     * close or anything that calls postResults.
     */
    private InstructionHandler handler;
    /**
     * Expanded state of each main-list group, keyed by header listId (-1, -2 or 0); written by
     * filterSongs and read when buildGroups restores groups.
     */
    private HashMap<Integer, Boolean> expandedStates = new HashMap<>();
    /**
     * Expanded state of each search group, with the same keys as expandedStates; setLoading(true)
     * clears it.
     */
    private HashMap<Integer, Boolean> searchExpandedStates = new HashMap<>();

    /**
     * Search text stored by showTip; applyResults repeats the search with it after every refresh.
     */
    private String keyword;

    /**
     * Ignores a null view, so a failed attach keeps any earlier view and handler.
     */
    @Override
    public void attachView(PostRecordContract.PostRecordView view) {
        if (view != null) {
            this.view = new WeakReference<>(view);
            handler = new InstructionHandler();
        }
    }

    /**
     * Drops the view reference and the main expanded states, then removes every pending
     * instruction by passing a null token; later loads and searches then return early until
     * attachView runs again.
     */
    @Override
    public void start() {
        view = null;
        expandedStates.clear();
        if (handler != null) {
            handler.removeCallbacksAndInstructions(null);
        }
    }

    /**
     * 清除主数据（不会清除搜索数据）
     */
    private void clearData() {
        if (items != null) {
            items.clear();
        }
        // Headers from the previous build are discarded with the items they pointed to.
        groupMap.clear();
    }

    /**
     * Full reload: clears main and search data, then queues instruction 0, which runs
     * loadCloudPlaylists.
     */
    @Override
    public void loadMore() {
        clearData();
        setLoading(true);   //初始化
        // Removing any pending 0 first means repeated calls leave only one queued load.
        handler.removeInstructions(0);
        handler.sendEmptyInstruction(0);
    }

    /**
     * Applies a successful playlist update to the first non-null item whose songListId matches the
     * event's, resetting its status to 0 and copying count, cover and name.
     */
    @Override
    public void onUserLoaded(PlaylistUpdateEvent event, int position) {
        if (items == null) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < items.size(); i++) {
            PlaylistInfo info = items.get(i);
            if (info == null) {
                continue;
            }
            if (event.songListId == info.songListId && event.success) {
                info.status = 0;
                info.count = event.count;
                info.picture = event.coverUrl;
                info.name = event.name;
                found = true;
                break;
            }
        }

        // If no item matched the event's id, the position argument is tried against songListId in
        // the same way.
        if (!found) {
            for (int i = 0; i < items.size(); i++) {
                PlaylistInfo info = items.get(i);
                if (info == null) {
                    continue;
                }
                if (position == info.songListId && event.success) {
                    info.status = 0;
                    info.count = event.count;
                    info.picture = event.coverUrl;
                    info.name = event.name;
                    found = true;
                    break;
                }
            }
        }

        if (found) {
            // A copy is posted because applyResults clears items before adding the list back;
            // passing items itself would empty the list it is about to copy.
            postResults(new ArrayList<>(items));
        }
    }

    /**
     * Accepts only a result whose status and info code are both 1, then updates the item with the
     * same global collection id.
     */
    @Override
    public void onPostResult(PlaylistPostResultEntity result, boolean[] dirtyFlags) {
        if (result == null || result.status != 1 || result.data == null || result.data.info == null || result.data.info.code != 1) {
            return;
        }

        boolean found = false;
        for (PlaylistInfo info : items) {
            if (!TextUtils.equals(result.data.info.global_collection_id, info.globalCollectionId)) {
                continue;
            }
            info.status = result.data.info.status;
            // dirtyFlags needs at least four entries: 0 name, 1 cover, 2 tags, 3 intro; status is
            // copied whatever the flags say.
            if (dirtyFlags[3]) {
                info.intro = result.data.info.intro;
            }
            if (dirtyFlags[0]) {
                info.name = result.data.info.name;
                // The cached name parts are emptied so highlightItem splits the new name again on
                // the next search.
                info.nameMain = "";
                info.nameSub = "";
            }
            if (dirtyFlags[2]) {
                info.tags = result.data.info.tags;
            }
            if (dirtyFlags[1]) {
                info.picture = result.data.info.pic;
            }
            found = true;
            break;
        }
        if (found) {
            postResults(new ArrayList<PlaylistInfo>(items));
        }
    }

    /**
     * Sets the count of the item whose global collection id equals category.label from
     * category.timestamp, only when the value differs.
     */
    @Override
    public void onCategorySelected(PostResult.Reference category) {
        if (category == null || TextUtils.isEmpty(category.label) || items == null) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < items.size(); i++) {
            PlaylistInfo info = items.get(i);
            if (info != null && TextUtils.equals(info.globalCollectionId, category.label) && info.count != category.timestamp) {
                // The long timestamp is narrowed to int, so values outside the int range wrap.
                info.count = (int) category.timestamp;
                found = true;
                break;
            }
        }
        // Nothing is rebuilt here; the view is only told to show content, plus showNetworkError
        // when a keyword is stored.
        if (found && view.get() != null) {
            view.get().showContent();
            if (!TextUtils.isEmpty(keyword)) {
                view.get().showNetworkError();
            }
        }
    }

    /**
     * Resets search output: results, search groups and each item's highlight; with true the search
     * groups' expanded states are also forgotten, so they reopen expanded.
     */
    @Override
    public void setLoading(boolean sample) {
        if (searchResults != null) {
            searchResults.clear();
        }
        searchGroupMap.clear();
        if (sample) {
            searchExpandedStates.clear();
        }
        // Highlights belong to the last keyword, so each item's spannableText is nulled before a
        // new search sets it again.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).spannableText = null;
            }
        }
    }

    /**
     * Builds searchResults from the items that highlightItem accepts, then groups them with their
     * earlier expanded states and hands them to appendSongs with the match count.
     */
    private void searchItems(CharSequence keyword) {
        if (view == null || view.get() == null) {
            return;
        }
        if (items == null || items.size() <= 0) {
            return;
        }

        searchResults.clear();
        PlaylistInfo item;
        for (int i = 0; i < items.size(); i++) {
            // highlightItem returns null for a non-match; a match is the same PlaylistInfo object,
            // so a search result shares its state with items.
            item = highlightItem(items.get(i), keyword);
            if (item != null) {
                searchResults.add(item);
            }
        }
        List<PlaylistChoice> groups = buildGroups(searchGroupMap, searchResults, true, true);
        if (view != null && view.get() != null) {
            view.get().appendSongs(groups, searchResults.size());
        }
    }

    /**
     * Refreshes cover, name and song count of every item that has a database playlist with the
     * same global id, then rebuilds through applyResults.
     */
    private void loadLocalPlaylists() {
        if (view == null || view.get() == null) {
            return;
        }

        HashMap<String, Playlist> cloudHas = new HashMap<>();
        // Database playlists without a global id cannot be matched to post records and are left
        // out of the lookup.
        List<Playlist> playlists = KGPlayListDao.getPlaylists(2);
        if (playlists != null && playlists.size() > 0) {
            for (Playlist l : playlists) {
                if (!TextUtils.isEmpty(l.getGlobalId())) {
                    cloudHas.put(l.getGlobalId(), l);
                }
            }
        }

        if (items != null && items.size() > 0) {
            Playlist temp;
            for (PlaylistInfo pi : items) {
                if (cloudHas.containsKey(pi.globalCollectionId)) {
                    temp = cloudHas.get(pi.globalCollectionId);
                    pi.picture = temp.getCover();
                    pi.name = temp.getListName();
                    pi.count = temp.getSongCount();
                }
            }
        }

        // A copy is passed because applyResults clears items before refilling it.
        applyResults(new ArrayList<PlaylistInfo>(items));
    }

    /**
     * Fetches the post history in two paged passes (sources 0 and 5) and appends both to items.
     * Database playlists override the first pass's display fields, and a failed page ends that
     * pass and marks an error.
     */
    private void loadCloudPlaylists() {
        if (view == null || view.get() == null) {
            return;
        }

        HashMap<String, Playlist> cloudHas = new HashMap<>();
        List<Playlist> playlists = KGPlayListDao.getPlaylists(2);
        if (playlists != null && playlists.size() > 0) {
            for (Playlist l : playlists) {
                if (!TextUtils.isEmpty(l.getGlobalId())) {
                    cloudHas.put(l.getGlobalId(), l);
                }
            }
        }
        long start = System.currentTimeMillis();
        boolean error = false;
        List<PlaylistInfo> localItems = new ArrayList<>();
        boolean localFetchComplete = false;
        int page = 1;
        PubHistoryProtocol protocol = null;
        do {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "" + page);
            }

            protocol = new PubHistoryProtocol();
            // Pages of up to 300; a new protocol object is built for each request.
            PostHistoryPage temp = protocol.fetchPostHistory(buildRequestParams(page, 300, 0));
            if (temp != null && temp.status == 1) {
                if (temp.items != null && temp.items.size() > 0) {
                    localItems.addAll(temp.items);
                    // Paging stops once the accumulated count reaches total: with total 650, pages
                    // 1 and 2 give 300 and 600, so page 3 is requested, giving 650 and ending the
                    // loop.
                    if (localItems.size() < temp.total) {
                        page++;
                    } else {
                        localFetchComplete = true;
                    }
                } else {
                    localFetchComplete = true;
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "");
                }
                // A missing or failed page keeps what was already fetched but sets error, which
                // matters only if nothing at all is loaded.
                localFetchComplete = true;
                error = true;
            }

            // Also stops when the view has been released, so a closed screen does not keep paging.
            if (localFetchComplete || view == null || view.get() == null) {
                break;
            }
        } while (true);

        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "" + localItems.size() + "" + (System.currentTimeMillis() - start));
        }

        start = System.currentTimeMillis();
        // First-pass entries are kept only when a database playlist has the same global id, and
        // they take that playlist's cover, name and song count.
        if (localItems.size() > 0) {
            Playlist teml;
            Iterator<PlaylistInfo> iterator = localItems.iterator();
            PlaylistInfo item;
            while (iterator.hasNext()) {
                item = iterator.next();
                if (cloudHas.containsKey(item.globalCollectionId)) {
                    teml = cloudHas.get(item.globalCollectionId);
                    item.picture = teml.getCover();
                    item.name = teml.getListName();
                    item.count = teml.getSongCount();
                } else {
                    iterator.remove();
                }
            }
        }

        // Second pass with source 5; its entries are kept as returned, without the database
        // filter.
        page = 1;
        boolean cloudFetchComplete = false;
        List<PlaylistInfo> cloudItems = new ArrayList<>();
        do {
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "" + page);
            }

            protocol = new PubHistoryProtocol();
            PostHistoryPage temp = protocol.fetchPostHistory(buildRequestParams(page, 300, 5));
            if (temp != null && temp.status == 1) {
                if (temp.items != null && temp.items.size() > 0) {
                    cloudItems.addAll(temp.items);
                    if (cloudItems.size() < temp.total) {
                        page++;
                    } else {
                        cloudFetchComplete = true;
                    }
                } else {
                    cloudFetchComplete = true;
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "");
                }
                cloudFetchComplete = true;
                error = true;
            }

            if (cloudFetchComplete || view == null || view.get() == null) {
                break;
            }
        } while (true);

        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "" + cloudItems.size() + "" + (System.currentTimeMillis() - start));
        }

        // New entries are appended, not swapped in, so loadMore's clearData must run before this
        // to avoid duplicates.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(localItems);
        items.addAll(cloudItems);
        // The empty view is shown only when a request failed and nothing was loaded; a clean empty
        // result goes through publishGroups, which hides loading instead.
        if (error && items.size() <= 0) {
            if (view != null && view.get() != null) {
                view.get().showEmpty();
            }
        } else {
            publishGroups();
        }
    }

    /**
     * Returns pi with spannableText set when the keyword is found in the full name or, failing
     * that, in a cached name part; otherwise returns null.
     */
    public PlaylistInfo highlightItem(PlaylistInfo pi, CharSequence keyword) {
        int color = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        String name = pi.name, main = pi.nameMain, sub = pi.nameSub;
        // The split parts are cached on pi so later searches reuse them; onPostResult empties them
        // when the name changes.
        if (TextUtils.isEmpty(pi.nameMain) || TextUtils.isEmpty(pi.nameSub)) {
            String[] splits = SongNameSplitter.split(pi.name);
            pi.nameMain = splits[0];
            pi.nameSub = splits[1];
            main = pi.nameMain;
            sub = pi.nameSub;
        }
        // The split above still runs for an empty name, but such an item never matches.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        SpannableString ss = new SpannableString(name);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        int index = -1;
        // Only the first occurrence is colored: name "Summer Hits" with keyword "Hits" gives index
        // 7 and a span over 7 to 11.
        if (name.contains(keyword)) {
            index = name.indexOf(keyword.toString());
            if (index > -1) {
                ss.setSpan(span, index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                pi.spannableText = ss;
            }
            return pi;
        }

        // The sub part is tried before the main part; when sub contains the keyword, main is not
        // tried, even if highlightMatch returns null.
        if (!TextUtils.isEmpty(sub) && sub.contains(keyword)) {
            ss = LocalMusicHelper.highlightMatch(name, keyword.toString(), sub, true);
            if (ss != null) {
                pi.spannableText = ss;
                return pi;
            }
        } else if (!TextUtils.isEmpty(main) && main.contains(keyword)) {
            ss = LocalMusicHelper.highlightMatch(name, keyword.toString(), main, false);
            if (ss != null) {
                pi.spannableText = ss;
                return pi;
            }
        }

        return null;
    }

    /**
     * Counts the current search matches, not all items.
     */
    @Override
    public int getMaxSongCount() {
        return searchResults.size();
    }

    /**
     * Counts all loaded items, including any that match no status group.
     */
    @Override
    public int getSelectedCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Queues instruction 1, which runs searchItems with the message as the keyword; an unsent
     * earlier one is dropped, so quick typing searches only once.
     */
    @Override
    public void showToast(String message) {
        handler.removeInstructions(1);
        Instruction instruction = Instruction.obtain();
        instruction.what = 1;
        instruction.obj = message;
        handler.sendInstruction(instruction);
    }

    /**
     * Queues instruction 2, which reports a statistics event with the message and the current
     * group counts; a pending earlier report is replaced.
     */
    @Override
    public void showDialog(String message) {
        handler.removeInstructions(2);
        Instruction instruction = Instruction.obtain();
        instruction.what = 2;
        instruction.obj = message;
        handler.sendInstruction(instruction);
    }

    /**
     * Only stores the keyword; it is searched again on the next applyResults.
     */
    @Override
    public void showTip(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Queues instruction 4, which refreshes items from the database through loadLocalPlaylists.
     */
    @Override
    public void close() {
        handler.removeInstructions(4);
        handler.sendEmptyInstruction(4);
    }

    /**
     * Re-flattens the list after a header's checked flag changes; pc must be a header in the
     * matching map, or null is returned.
     */
    @Override
    public List<PlaylistChoice> filterSongs(PlaylistChoice pc, boolean isSearch) {
        if (pc == null) {
            return null;
        }
        // Header objects are compared through the map, so only headers from the latest buildGroups
        // call are accepted.
        if (isSearch && !searchGroupMap.containsKey(pc)) {
            return null;
        } else if (!isSearch && !groupMap.containsKey(pc)) {
            return null;
        }

        HashMap<PlaylistChoice, List<PlaylistChoice>> map = isSearch ? searchGroupMap : groupMap;
        List<PlaylistChoice> groups = new ArrayList<>();
        List<PlaylistChoice> cloud = new ArrayList<>();
        List<PlaylistChoice> hot = new ArrayList<>();
        List<PlaylistChoice> local = new ArrayList<>();
        //按 -1、-2、0 的分组顺序拼接，展开的分组带上其子项
        for (PlaylistChoice item : map.keySet()) {
            // Headers are told apart by the listId and name given them by buildGroups; child rows
            // carry real names and do not match these checks.
            if (item.info.listId == -1 && TextUtils.equals(item.info.name, "")) {
                cloud.add(item);
                if (item.checked) {
                    cloud.addAll(map.get(item));
                }
                // Each header's current checked flag is saved so the next buildGroups with
                // external true restores it.
                if (isSearch) {
                    searchExpandedStates.put(-1, item.checked);
                } else {
                    expandedStates.put(-1, item.checked);
                }
            } else if (item.info.listId == -2 && TextUtils.equals(item.info.name, "")) {
                hot.add(item);
                if (item.checked) {
                    hot.addAll(map.get(item));
                }
                if (isSearch) {
                    searchExpandedStates.put(-2, item.checked);
                } else {
                    expandedStates.put(-2, item.checked);
                }
            } else if (item.info.listId == 0 && TextUtils.equals(item.info.name, "")) {
                local.add(item);
                if (item.checked) {
                    local.addAll(map.get(item));
                }
                if (isSearch) {
                    searchExpandedStates.put(0, item.checked);
                } else {
                    expandedStates.put(0, item.checked);
                }
            }
        }
        // Keys come from a HashMap in no set order, so the fixed -1, -2, 0 order comes from these
        // lists. Example: -1 open with 2 children, -2 closed with 3, 0 open with 1 gives six rows.
        groups.addAll(cloud);
        groups.addAll(hot);
        groups.addAll(local);
        return groups;
    }

    /**
     * The user id and token come from UserPrefs' current user on each call.
     */
    private PostHistoryQuery buildRequestParams(int page, int pageSize, int source) {
        PostHistoryQuery cp = new PostHistoryQuery();
        cp.page = page;
        cp.pageSize = pageSize;
        cp.source = source;
        UserInfo2 info = UserPrefs.getUserInfo();
        cp.userId = info.userId;
        cp.token = info.token;
        return cp;
    }

    /**
     * Splits items by status into failed (-1), reviewing (-2) and passed (0) groups and fills map
     * with header-to-children entries. It returns headers in that order, each followed by its
     * children when expanded; external restores saved expanded states, otherwise every group
     * starts expanded.
     */
    private List<PlaylistChoice> buildGroups(HashMap<PlaylistChoice, List<PlaylistChoice>> map, List<PlaylistInfo> items, boolean isSearch, boolean external) {
        if (items == null || items.size() <= 0) {
            return new ArrayList<>();
        }
        long start = System.currentTimeMillis();

        // The caller's map is cleared in place so the field still holds the new headers after the
        // call.
        if (map == null) {
            map = new HashMap<>();
        } else {
            map.clear();
        }
        List<PlaylistChoice> rejected = new ArrayList<>();
        List<PlaylistChoice> cloud = new ArrayList<>();
        List<PlaylistChoice> hot = new ArrayList<>();
        List<PlaylistChoice> local = new ArrayList<>();
        List<PlaylistChoice> groups = new ArrayList<>();
        PlaylistChoice pc;
        // Items that report none of the three statuses appear in no group and in no count.
        for (int i = 0; i < items.size(); i++) {
            pc = new PlaylistChoice();
            // Child rows get index 1 and headers get 0, letting the two be told apart.
            pc.index = 1;
            pc.info = items.get(i);
            if (pc.info.isReviewing()) {
                cloud.add(pc);
            } else if (pc.info.isPassed()) {
                hot.add(pc);
            } else if (pc.info.isFailed()) {
                rejected.add(pc);
            }
        }
        sortGroup(cloud);
        sortGroup(hot);
        sortGroup(rejected);

        // The counts are overwritten by every build, including search builds, so after a search
        // they describe the search results.
        cloudCount = cloud.size();
        otherCount = hot.size();
        localCount = rejected.size();

        // 分组头：审核失败为 -1，审核中为 -2，已通过为 0；external 时沿用之前的展开状态
        if (rejected.size() > 0) {
            // A group with no saved state defaults to expanded.
            boolean candidate = false;
            if (external && isSearch) {
                candidate = searchExpandedStates.containsKey(-1) ? searchExpandedStates.get(-1) : true;
            } else if (external && !isSearch) {
                candidate = expandedStates.containsKey(-1) ? expandedStates.get(-1) : true;
            } else {
                candidate = true;
            }
            PlaylistChoice head = createGroupNode(-1, "", rejected.size(), candidate);
            map.put(head, rejected);
            groups.add(head);
            // Children follow their header only when it is expanded; the map keeps them either way
            // for filterSongs.
            if (head.checked) {
                groups.addAll(rejected);
            }
        }

        if (cloud.size() > 0) {
            boolean candidate = false;
            if (external && isSearch) {
                candidate = searchExpandedStates.containsKey(-2) ? searchExpandedStates.get(-2) : true;
            } else if (external && !isSearch) {
                candidate = expandedStates.containsKey(-2) ? expandedStates.get(-2) : true;
            } else {
                candidate = true;
            }
            PlaylistChoice head = createGroupNode(-2, "", cloud.size(), candidate);
            map.put(head, cloud);
            groups.add(head);
            if (head.checked) {
                groups.addAll(cloud);
            }
        }

        if (hot.size() > 0) {
            boolean candidate = false;
            if (external && isSearch) {
                candidate = searchExpandedStates.containsKey(0) ? searchExpandedStates.get(0) : true;
            } else if (external && !isSearch) {
                candidate = expandedStates.containsKey(0) ? expandedStates.get(0) : true;
            } else {
                candidate = true;
            }
            PlaylistChoice head = createGroupNode(0, "", hot.size(), candidate);
            map.put(head, hot);
            groups.add(head);
            if (head.checked) {
                groups.addAll(hot);
            }
        }

        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "" + (System.currentTimeMillis() - start));
        }

        return groups;
    }

    /**
     * Builds a header row whose PlaylistInfo carries the group id in listId and the child count in
     * count; candidate becomes its expanded flag.
     */
    private PlaylistChoice createGroupNode(int listId, String name, int count, boolean candidate) {
        PlaylistChoice item;
        PlaylistInfo info;
        item = new PlaylistChoice();
        item.index = 0;
        info = new PlaylistInfo();
        info.name = name;
        info.listId = listId;
        info.count = count;
        item.info = info;

        item.checked = candidate;
        return item;
    }

    /**
     * Orders a group with the newest publish date first and logs it; lists shorter than two are
     * only logged.
     */
    private void sortGroup(List<PlaylistChoice> list) {
        if (list == null || list.size() < 2) {
            logGroups(list);
            return;
        }
        final SimpleDateFormat FORMAT = new SimpleDateFormat("");
        Collections.sort(list, new Comparator<PlaylistChoice>() {
            @Override
            public int compare(PlaylistChoice o1, PlaylistChoice o2) {
                try {
                    if (o1 != null && o2 != null && o1.info != null && o2.info != null &&
                            !TextUtils.isEmpty(o1.info.publishDate) && !TextUtils.isEmpty(o2.info.publishDate)) {
                        Date d1 = FORMAT.parse(o1.info.publishDate);
                        Date d2 = FORMAT.parse(o2.info.publishDate);
                        // Returning 1 when o1's date is not after o2's puts o1 later, giving
                        // newest first.
                        if (d1.before(d2) || d1.equals(d2)) {
                            return 1;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A missing date, a missing entry or a parse failure also returns -1, so such
                // entries are placed ahead of the one they are compared with.
                return -1;
            }
        });
        logGroups(list);
    }

    /**
     * Logs only in debug builds, using the status of the first entry to pick the prefix.
     */
    private void logGroups(List<PlaylistChoice> list) {
        if (!DebugLog.isDebug) {
            return;
        }
        if (list == null || list.size() <= 0) {
            return;
        }
        String pre = null;
        if (list.get(0).info.isReviewing()) {
            pre = "";
        } else if (list.get(0).info.isPassed()) {
            pre = "";
        } else if (list.get(0).info.isFailed()) {
            pre = "";
        }
        DebugLog.info(TAG, pre + "" + describeGroups(list));
    }

    /**
     * Returns null for a null entry; otherwise joins name, global collection id, listId and deny
     * reason with spaces.
     */
    private static String describeNode(PlaylistChoice item) {
        if (item == null) {
            return null;
        }
        PlaylistInfo info = item.info;
        if (info == null) {
            return "";
        }
        return "" + info.name + " " + info.globalCollectionId + " " + info.listId + " " + info.denyReason;
    }

    /**
     * Joins the entries' descriptions through CollectionUtils.join.
     */
    private static String describeGroups(List<PlaylistChoice> list) {
        return CollectionUtils.join("", list, new CollectionUtils.ElementFormatter() {
            @Override
            public Object format(Object element) {
                // The interface method receives Object and forwards to the typed overload below.
                return format((PlaylistChoice) element);
            }

            public Object format(PlaylistChoice element) {
                return describeNode(element);
            }
        });
    }

    /**
     * Initial display after loadCloudPlaylists: external is false, so all groups open expanded and
     * saved states are ignored.
     */
    private void publishGroups() {
        List<PlaylistChoice> groups = buildGroups(groupMap, items, false, false);
        if (view != null && view.get() != null) {
            if (groups != null && groups.size() > 0) {
                view.get().showSongs(groups);
            } else {
                view.get().hideLoading();
            }
        }
    }

    /**
     * Queues instruction 3 carrying the list for applyResults; a pending earlier update is dropped
     * so only the latest is applied.
     */
    private void postResults(List<PlaylistInfo> list) {
        handler.removeInstructions(3);
        Instruction instruction = Instruction.obtain();
        instruction.what = 3;
        instruction.obj = list;
        handler.sendInstruction(instruction);
    }

    /**
     * Replaces items with the given list, clears search output while keeping its expanded states,
     * rebuilds groups with saved states and re-runs the stored keyword search.
     */
    private void applyResults(List<PlaylistInfo> list) {
        if (list == null) {
            return;
        }

        clearData();
        setLoading(false);
        items.addAll(list);
        // The list is emptied once it is copied into items.
        list.clear();
        // Unlike publishGroups, nothing is sent to the view when no group results, so an empty
        // list leaves the previous display.
        List<PlaylistChoice> groups = buildGroups(groupMap, items, false, true);
        if (groups != null && groups.size() > 0) {
            view.get().showSongs(groups);
        }
        if (!TextUtils.isEmpty(keyword)) {
            searchItems(keyword);
        }
    }

    /**
     * Maps instruction codes to work: 0 full load, 1 search, 2 statistics report, 3 apply an
     * updated list, 4 database refresh.
     */
    class InstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            switch (instruction.what) {
                case 0:
                    loadCloudPlaylists();
                    break;
                case 1:
                    searchItems((CharSequence) instruction.obj);
                    break;
                case 2:
                    if (instruction.obj instanceof String && !TextUtils.isEmpty((String) instruction.obj)) {
                        if (view != null && view.get() != null) {
                            // The counts are concatenated in the order failed, reviewing, passed.
                            String count = "" + localCount + "" + cloudCount + "" + otherCount;
                            StatisticsReporter.report(new EasyTraceTask(view.get().getViewContext(), EasyTraceKeys.DU)
                                    .setFt((String) instruction.obj)
                                    .setFo(view.get().getFragment().getSourcePath())
                                    .setIvar1(count)
                            );
                        }
                    }
                    break;
                case 3:
                    // The type check skips instructions whose payload is not a List.
                    if (instruction.obj instanceof List) {
                        applyResults((List<PlaylistInfo>) instruction.obj);
                    }
                    break;
                case 4:
                    loadLocalPlaylists();
                    break;
            }
        }
    }
}
