/*
 * Reports which playlist-like items in a scrolled list have come into view and sends them to
 * statistics. Each exposure message carries an adapter in obj and a start row and row count in
 * arg1/arg2. handleExposureMessage turns these into a range, preferring the visible range of an
 * attached ListView or RecyclerView, walks the rows and hands each item to collectItem.
 * collectItem pulls out a global id, records it once per group key and appends it to the report
 * text. setGroupKey must be called before messages arrive; each message that finds new items sends
 * one trace task and one ExposureManager batch.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.tabting.adapter.TabtingListAdapter;
import com.zaltatro.android.app.tabting.feed.model.PlaylistModel;
import com.zaltatro.android.app.tabting.feed.model.ThemePlaylistModel;
import com.zaltatro.android.app.tabting.holder.SpaceHolder;
import com.zaltatro.android.app.tabting.holder.SpecialPlaylistHolder;
import com.zaltatro.android.app.tabting.holder.TingRecommendHolder;
import com.zaltatro.android.audiobook.asset.bookrack.BaseBookAdapter;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.QueryResponse;
import com.zaltatro.android.mymusic.localmusic.adapter.LocalSongAdapter;
import com.zaltatro.android.mymusic.playlist.PlaylistStatHelper;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialData;
import com.zaltatro.android.netmusic.discovery.adapter.SpecialListAdapter;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.MusicCircleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.SpecialBean;
import com.zaltatro.android.recommend.ExposureListener;
import com.zaltatro.android.recommend.ExposureManager;
import com.zaltatro.android.userCenter.guestpage.songlist.PlaylistAdapter;
import com.zaltatro.android.userCenter.newest.adapter.UserCenterFeedAdapter;
import com.zaltatro.android.userCenter.newest.adapter.UserCenterFeedAdapter;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * spanCount is the number of items per row in the ItemSource and ListAdapter paths, so row p
 * covers item indices spanCount*p to spanCount*p+spanCount-1.
 */
public class ExposureTracker2 extends ListExposureHandler {
    private ItemSource itemSource;
    /**
     * Maps each group key to the ids already reported under it, so switching back to an earlier
     * key keeps that key's history and does not report its items again.
     */
    private ArrayMap<String, ArrayList<String>> groupMap;
    /**
     * The list from groupMap for the current key; while it is null, collectItem records nothing.
     */
    private ArrayList<String> currentGroup;
    private String groupKey;
    /**
     * idsBuilder and expLog hold the text for one message and are emptied at the start of each
     * handleExposureMessage call.
     */
    private StringBuilder idsBuilder;
    private StringBuilder expLog = new StringBuilder();
    /**
     * Taken from the first CategorySpecialResult item whose content is non-empty and never reset
     * here, so later reports keep sending that first value.
     */
    private String expContent;
    private ListView listView;
    private RecyclerView recyclerView;
    private StatisticsItem statItem;
    private int spanCount;

    public ExposureTracker2(int spanCount) {
        this.spanCount = spanCount;
        groupMap = new ArrayMap<>();
        idsBuilder = new StringBuilder();
    }

    public ExposureTracker2(int spanCount, StatisticsItem item) {
        this.spanCount = spanCount;
        this.statItem = item;
        groupMap = new ArrayMap<>();
        idsBuilder = new StringBuilder();
    }

    /**
     * 提供adapter按需收集ID
     */
    public void setItemSource(ItemSource source) {
        itemSource = source;
    }

    /**
     * 指定组key, 曝光结束上报
     *
     * @param groupId 组
     */
    public void setGroupKey(String groupId) {
        // Reuses the existing list for a known key, so exposures recorded earlier under the same
        // key still suppress duplicates.
        groupKey = groupId;
        if (groupMap.containsKey(groupKey)) {
            currentGroup = groupMap.get(groupKey);
        } else {
            // A new key gets an empty list that is stored in groupMap at once, so later lookups of
            // the same key return this same list.
            currentGroup = new ArrayList<>(30);
            groupMap.put(groupId, currentGroup);
        }

    }

    /**
     * 清除当前分组记录
     */
    public void clearGroup() {
        // Clears the list in place; groupMap holds the same object, so items of this group can be
        // reported again.
        if (currentGroup != null) {
            currentGroup.clear();
        }
    }

    public void setWithExtra(boolean withExtra) {
        this.withExtra = withExtra;
    }

    private boolean withExtra = false;
    /**
     * The exposure items found during one message, passed to ExposureManager at its end; cleared
     * at the start of each message.
     */
    private List<ExposureListener.ExposureItem> pendingExposures = new ArrayList<>();

    public void setStatItem(StatisticsItem statItem) {
        this.statItem = statItem;
    }

    private String sourcePath;

    /** The page path sent as the report's origin (fo) with each exposure report. */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    private String traceId;
    /**
     * -1 means no source type is set on the task.
     */
    private int trackType = -1;

    /** The trace id sent with each exposure report (svar2), as SongExposureReporter sends it. */
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /** The kind of list tracked, sent as each exposure report's source type; -1 (the default) sends none. */
    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public void release() {
        // Drops every group's history, but currentGroup still points to the list it held before.
        super.release();
        groupMap.clear();
    }

    /**
     * When set, items come from this source instead of the adapter, and its start index and count
     * place its rows inside the ListView's visible range.
     */
    public interface ItemSource {
        int getStartIndex();

        int getCount();

        Object getItem(int position);
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        // Clearing pendingExposures here keeps items from an earlier message from being sent
        // again.
        super.handleExposureMessage(msg);
        pendingExposures.clear();

        final ListAdapter listAdapter = unwrapAdapter(msg.obj);
        final AbstractKGRecyclerAdapter recyclerAdapter = asKgAdapter(msg.obj);
        BaseBookAdapter bookAdapter = asBookAdapter(msg.obj);
        RecyclerView.Adapter abstractAdapter = asRecyclerViewAdapter(msg.obj);

        idsBuilder.delete(0, idsBuilder.length());
        expLog.delete(0, expLog.length());

        // Returns false when obj is none of the handled adapter kinds and no ItemSource is set, so
        // nothing is tracked.
        if (listAdapter == null && recyclerAdapter == null && bookAdapter == null && itemSource == null
                && abstractAdapter == null) {
            return false;
        }

        //访问有效值范围
        int start = msg.arg1;
        int count = msg.arg2;

        // The raw start from arg1 includes header rows, so the header count is taken off to index
        // into the adapter's data.
        int headerCount = getHeaderCount(msg.obj);

        start -= headerCount;
        if (listAdapter != null && listAdapter instanceof LocalSongAdapter && listView != null) {
            // For LocalSongAdapter the visible range of the ListView replaces arg1/arg2; a null
            // range keeps the header-adjusted message values.
            int[] range = PlaylistStatHelper.getVisibleRange(listView, isEnabled());
            if (range != null) {
                start = range[0] - getHeaderCount(msg.obj);
                count = range[1] - range[0] + 1;
            }
        } else if (listView != null) {
            int[] range = PlaylistStatHelper.getVisibleRange(listView, isEnabled());
            if (range != null) {
                if (itemSource != null) {
                    int[] range2 = new int[2];
                    // The ItemSource section begins at its start index plus 2 plus the header
                    // count, and range2 holds its first and last list positions.
                    int headerStart = itemSource.getStartIndex() + 2 + getHeaderCount(msg.obj);
                    range2[0] = headerStart;
                    range2[1] = headerStart + itemSource.getCount() - 1;
                    // Clips the visible range to the section. With range2 [6,9] and visible [4,7],
                    // start 0 and count 7-6+1=2; with visible [8,12], start 8-6=2 and count 5; a
                    // visible range ending before row 6 or starting after row 9 gives count 0.
                    if (range[1] >= range2[0]) {
                        // Only the section's first row is on screen.
                        if (range[1] == range2[0]) {
                            start = 0;
                            count = 1;
                        } else if (range[0] > range2[1]) {
                            start = 0;
                            count = 0;
                        } else if (range[0] == range2[1]) {
                            start = range2[1] - range2[0];
                            count = 1;
                        } else {
                            if (range[0] <= range2[0]) {
                                start = 0;
                                count = range[1] - range2[0] + 1;
                            } else {
                                start = range[0] - range2[0];
                                count = range[1] - range[0] + 1;
                            }
                        }
                    } else {
                        start = 0;
                        count = 0;
                    }
                } else {
                    start = range[0] - getHeaderCount(msg.obj);
                    count = range[1] - range[0] + 1;
                }
            }
        } else if (recyclerAdapter != null && recyclerView != null) {
            // Both RecyclerView branches take the visible range in place of arg1/arg2 when it is
            // not null.
            int[] range = PlaylistStatHelper.getVisibleRange(recyclerView, isEnabled());
            if (range != null) {
                start = range[0] - getHeaderCount(msg.obj);
                count = range[1] - range[0] + 1;
            }
        } else if (abstractAdapter != null && recyclerView != null) {
            int[] range = PlaylistStatHelper.getVisibleRange(recyclerView, isEnabled());
            if (range != null) {
                start = range[0] - getHeaderCount(msg.obj);
                count = range[1] - range[0] + 1;
            }
        }


        // n is the running index of a playlist across all PlaylistModel rows; it is passed as the
        // reported index in the book-adapter path.
        int n = 0;
        if (bookAdapter != null) {
            if (bookAdapter instanceof TabtingListAdapter && ((TabtingListAdapter) bookAdapter).getRecyclerView() != null) {
                // The adapter's rows sit one position behind the RecyclerView's positions, and
                // findViewByPosition(position + 1) below uses the same shift.
                int offset = 1;
                try {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) ((TabtingListAdapter) bookAdapter).getRecyclerView().getLayoutManager();
                    int firstIndex = layoutManager.findFirstVisibleItemPosition();
                    int lastIndex = layoutManager.findLastVisibleItemPosition();
                    start = firstIndex - offset;
                    // count is taken before headers are removed: first 3 and last 6 give start 2
                    // and count 6-1-2+1=4, then start drops by the header count.
                    count = lastIndex - offset - start + 1;
                    start = start - getHeaderCount(msg.obj);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // A missing or non-linear layout manager makes the message fail with false
                    // before anything is reported.
                    return false;
                }

            }
            // Adds up the playlists of every PlaylistModel row before start, so n begins at the
            // first visible playlist's overall index; rows of 3 and 2 playlists before start 2
            // give n=5.
            for (int j = 0; j < bookAdapter.getCount() && j < start; j++) {
                Object obj = bookAdapter.getItems().get(j);
                if (obj != null && obj instanceof PlaylistModel) {
                    if (((PlaylistModel) obj).playlists != null && !((PlaylistModel) obj).playlists.isEmpty()) {
                        n += ((PlaylistModel) obj).playlists.size();
                    }
                }
            }
        }


        for (int i = 0; i < count; i++) {
            int position = start + i;

            // Negative positions are header rows left after subtracting the header count and are
            // skipped.
            if (position < 0) continue;
            try {
                if (itemSource != null) {
                    for (int j = 0; j < spanCount; j++) {
                        // With spanCount 3, row 2 reports item indices 6, 7 and 8.
                        collectItem(itemSource.getItem(spanCount * position + j), idsBuilder, spanCount * position + j, withExtra);
                    }
                } else if (listAdapter != null) {
                    for (int j = 0; j < spanCount; j++) {
                        collectItem(listAdapter.getItem(spanCount * position + j), idsBuilder, spanCount * position + j, withExtra);
                    }
                } else if (recyclerAdapter != null) {
                    int t = 0;
                    if (recyclerAdapter instanceof SpecialListAdapter) {
                        int type = ((SpecialListAdapter) recyclerAdapter).getItemType(position);
                        // Rows of a non-zero item type in SpecialListAdapter are skipped, and the
                        // index reported for the others is the position minus
                        // getViewTypeAt(position).
                        if (type != 0) {
                            // 非0类型的条目不参与曝光
                            continue;
                        }
                        t = ((SpecialListAdapter) recyclerAdapter).getViewTypeAt(position);
                    }

                    collectItem(recyclerAdapter.getDatas().get(position), idsBuilder, position - t, withExtra);
                } else if (bookAdapter != null) {

                    Object obj = bookAdapter.getItems().get(position);
                    if (obj != null && obj instanceof PlaylistModel) {
                        if (((TabtingListAdapter) bookAdapter).getRecyclerView() != null &&
                                ((TabtingListAdapter) bookAdapter).getRecyclerView().getLayoutParams() != null &&
                                ((TabtingListAdapter) bookAdapter).getRecyclerView().getLayoutManager() != null) {

                            View view = null;
                            try {
                                RecyclerView.LayoutManager layoutManager = ((TabtingListAdapter) bookAdapter).getRecyclerView().getLayoutManager();
                                view = layoutManager.findViewByPosition(position + 1);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            if (view != null) {
                                RecyclerView.ViewHolder viewHolder = ((TabtingListAdapter) bookAdapter).getRecyclerView().getChildViewHolder(view);
                                // 这两种holder只曝光可见的条目
                                if (viewHolder instanceof TingRecommendHolder || viewHolder instanceof SpaceHolder) {
                                    if (((PlaylistModel) obj).playlists != null && !((PlaylistModel) obj).playlists.isEmpty()) {
                                        int t = 0;
                                        for (CategorySpecialResult.SpecialItem specialItem : ((PlaylistModel) obj).playlists) {
                                            boolean isShowing = false;
                                            if (viewHolder instanceof TingRecommendHolder) {
                                                isShowing = ((TingRecommendHolder) viewHolder).isItemVisible(t, false);
                                            } else {
                                                isShowing = ((SpaceHolder) viewHolder).isItemVisible(t, false);
                                            }
                                            if (isShowing) {
                                                DebugLog.d("devSpecialExpose","正常曝光：" + specialItem.toString());
                                                collectItem(specialItem, idsBuilder, n, withExtra);
                                            } else {
                                                // 保留原始顺序
                                                n++;
                                                t++;
                                                continue;
                                            }
                                            n++;
                                            t++;
                                        }
                                    }
                                } else if (((PlaylistModel) obj).playlists != null) {
                                    // 其他类型正常曝光
                                    for (CategorySpecialResult.SpecialItem item : ((PlaylistModel) obj).playlists) {
                                        DebugLog.d("devSpecialExpose","其他类型正常曝光："+viewHolder.getClass().getName() + " **:" + item.toString());
                                        collectItem(item, idsBuilder, n, withExtra);
                                        n++;
                                    }
                                }
                            }
                        }

                    } else if (obj instanceof ThemePlaylistModel) {
                        try {
                            RecyclerView.LayoutManager layoutManager = ((TabtingListAdapter) bookAdapter).getRecyclerView().getLayoutManager();
                            View view = layoutManager.findViewByPosition(position + 1);
                            if (view != null) {
                                RecyclerView.ViewHolder viewHolder = ((TabtingListAdapter) bookAdapter).getRecyclerView().getChildViewHolder(view);
                                // Theme rows are reported by their own holder and add nothing to
                                // idsBuilder or pendingExposures.
                                if (viewHolder instanceof SpecialPlaylistHolder) {
                                    ((SpecialPlaylistHolder) viewHolder).reportExposure();
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (abstractAdapter != null) {
                    if (abstractAdapter instanceof UserCenterFeedAdapter) {
                        // Feed items pass Integer.MAX_VALUE, which collectItem writes as an empty
                        // index, so these report ids without positions.
                        collectItem(((UserCenterFeedAdapter) abstractAdapter).getItems().get(position), idsBuilder, Integer.MAX_VALUE, withExtra);
                    } else if (abstractAdapter instanceof UserCenterFeedAdapter) {
                        collectItem(((UserCenterFeedAdapter) abstractAdapter).getItems().get(position), idsBuilder, Integer.MAX_VALUE, withExtra);
                    } else if (abstractAdapter instanceof PlaylistAdapter) {
                        collectItem(((PlaylistAdapter) abstractAdapter).getItem(position), idsBuilder, position, withExtra);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // A position past the end of the data ends only that row; the loop goes on with
                // the next row.
                if (DebugLog.DEBUG) DebugLog.e(e);
            }
        }
        String log = idsBuilder.toString();
        String contentExp = expLog.toString();
        // A task is only built when at least one new id was recorded in this message.
        if (!TextUtils.isEmpty(log)) {
            EasyTraceTask task;
            // A supplied StatisticsItem sets the event; without one the default playlist exposure
            // event is used.
            if (this.statItem != null) {
                task = new EasyTraceTask(KGApplication.getContext(), this.statItem);
            } else {
                task = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PLAYLIST_EXPOSURE);
            }
            // The group key is sent as the task source.
            task.setSource(groupKey);
            if (!TextUtils.isEmpty(sourcePath)) {
                task.setFo(sourcePath);
            }
            // svar1 carries the id:index list built by collectItem.
            task.setSvar1(log);
            if (!TextUtils.isEmpty(traceId)) {
                task.setSvar2(traceId);
            }
            if (trackType != -1) {
                task.setSourceType(trackType);
            }
            task.setContentExp(expContent);
            if (withExtra) {
                // With withExtra, ivar4 also carries the id:index:imgUrl list.
                task.setIvar4(contentExp);
            }
            StatisticsReporter.report(task);
        }

        // The same new items are sent to ExposureManager whether or not the task was sent through
        // a StatisticsItem.
        if (pendingExposures.size() > 0) {
            ExposureManager.getInstance().addExposures(pendingExposures);
        }

        // true means the message was handled, even when no new item was found.
        return true;
    }

    private RecyclerView.Adapter asRecyclerViewAdapter(Object adapter) {
        if (adapter != null && adapter instanceof RecyclerView.Adapter) {
            return (RecyclerView.Adapter) adapter;
        }
        return null;
    }

    /**
     * Pulls a global id, name and special id from one supported item and appends it to builder,
     * expLog and pendingExposures unless its id is already in currentGroup; null items, item types
     * not handled below and calls before setGroupKey are ignored.
     */
    private void collectItem(Object obj, StringBuilder builder, int index, boolean withExtra) {
        if (!(currentGroup != null && obj != null)) {
            return;
        }
        int specialId = 0;
        String globalId = null;
        String name = null;
        String imgUrl = null;
        if (obj instanceof CategorySpecialResult.SpecialItem) {
            CategorySpecialResult.SpecialItem item = (CategorySpecialResult.SpecialItem) obj;
            specialId = item.specialId;
            // The numeric special id is the fallback global id; a non-empty globalCollectionId
            // replaces it.
            globalId = String.valueOf(item.specialId);
            if (!TextUtils.isEmpty(item.globalCollectionId)) {
                globalId = item.globalCollectionId;
            }
            if (TextUtils.isEmpty(expContent)) {
                expContent = item.getExpContent();
            }
            imgUrl = item.imgUrl;
            name = item.specialName;
        } else if (obj instanceof DiscoverySpecialData.SpecialItem) {
            DiscoverySpecialData.SpecialItem item = (DiscoverySpecialData.SpecialItem) obj;
            specialId = item.specialId;
            globalId = String.valueOf(item.specialId);
            if (!TextUtils.isEmpty(item.globalCollectionId)) {
                globalId = item.globalCollectionId;
            }
            name = item.specialName;
        } else if (obj instanceof LocalSongAdapter.LocalSongItem2) {
            LocalSongAdapter.LocalSongItem2 item2 = (LocalSongAdapter.LocalSongItem2) obj;
            // Local song rows count only when their data carries a QueryResponse extra, which
            // supplies the ids and name.
            if (item2.getData() == null || item2.getData().getExtra() == null
                    || !(item2.getData().getExtra() instanceof QueryResponse)) {
                return;
            }
            QueryResponse queryResponse = (QueryResponse) item2.getData().getExtra();
            specialId = queryResponse.getSpecialId();
            globalId = queryResponse.getGlobalCollectionId();
            name = queryResponse.getName();
        } else if (obj instanceof BaseFlowBean) {
            BaseFlowBean baseFlowBean = (BaseFlowBean) obj;
            // Among flow beans only SpecialBean and MusicCircleBean are reported; any other kind
            // returns without recording.
            if (!(baseFlowBean instanceof SpecialBean)) {
                if (baseFlowBean instanceof MusicCircleBean) {
                    MusicCircleBean musicCircleBean = (MusicCircleBean) baseFlowBean;
                    if (musicCircleBean.entity == null || musicCircleBean.entity.getContent() == null) {
                        return;
                    }
                    // A music circle entry is skipped unless its module code equals the fixed
                    // code, its content has a playlist, or its dt is "2".
                    if (!"ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(musicCircleBean.entity.moduleCode) &&
                            musicCircleBean.entity.getContent().getPlaylist() == null &&
                            !"2".equals(musicCircleBean.entity.dt)) {
                        return;
                    }
                    // For the fixed module code the content playlist's gid and name are used,
                    // falling back to the entity's special global id and name.
                    if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(musicCircleBean.entity.moduleCode)) {
                        if (musicCircleBean.entity.getContent() != null &&
                                musicCircleBean.entity.getContent().getPlaylist() != null) {
                            globalId = musicCircleBean.entity.getContent().getPlaylist().getGid();
                            name = musicCircleBean.entity.getContent().getPlaylist().getName();
                        } else {
                            globalId = musicCircleBean.entity.specialGlobalId;
                            name = musicCircleBean.entity.special_child_name;
                        }
                    } else if (musicCircleBean.entity.getContent().getPlaylist() != null) {
                        globalId = musicCircleBean.entity.getContent().getPlaylist().getGid();
                        name = musicCircleBean.entity.getContent().getPlaylist().getName();
                    } else {
                        // Otherwise, without a content playlist, the entity's special child id and
                        // name supply the values.
                        globalId = musicCircleBean.entity.getSpecialChildId();
                        name = musicCircleBean.entity.getSpecial_child_name();
                    }
                    // An entry that ends with no global id is skipped.
                    if (TextUtils.isEmpty(globalId)) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                SpecialBean specialBean = (SpecialBean) baseFlowBean;
                globalId = specialBean.globalCollectionId;
                name = specialBean.specialName;
            }
        } else if (obj instanceof Playlist) {
            Playlist playlist = (Playlist) obj;
            // Playlist entries use the display name as their global id.
            globalId = playlist.getDisplayName();
            name = playlist.getListName();
        } else {
            return;
        }

        if (imgUrl == null) {
            imgUrl = "";
        }
        // 曝光过一次就不再曝光，确保每个专辑只会被曝光一次。
        boolean isExistedContainer = false;
        // Dedup is by globalId within the current group, so the same id at another position is not
        // reported twice. For id "abc" at index 4 with image "u" and withExtra, builder gets
        // "abc:4," and expLog gets "abc:4:u;".
        if (!currentGroup.contains(globalId)) {
            isExistedContainer = false;
            currentGroup.add(globalId);
            builder.append(globalId);
            builder.append(":");
            builder.append(index == Integer.MAX_VALUE ? "" : index);
            builder.append(",");
            expLog.append(globalId).append(":").append(index == Integer.MAX_VALUE ? "" : index).append(withExtra ? ":" + imgUrl : "").append(";");
            pendingExposures.add(new ExposureListener.ExposureItem(specialId, globalId, name));
        } else { // 已存在
            isExistedContainer = true;
        }
        DebugLog.d("devPlaylistExposea=12086", (isExistedContainer ? "已曝光过的" : "未曝光过的") + "name:" + name + " ** specialId:" + specialId + " ** globalId:" + globalId + " ** position:" + index);
    }

    /**
     * Returns the adapter as AbstractKGRecyclerAdapter, or null when it is another type.
     */
    private AbstractKGRecyclerAdapter asKgAdapter(Object oldAdapter) {
        if (oldAdapter instanceof AbstractKGRecyclerAdapter)
            return (AbstractKGRecyclerAdapter) oldAdapter;
        return null;
    }

    /**
     * Returns the adapter as BaseBookAdapter, or null when it is another type, including null.
     */
    private BaseBookAdapter asBookAdapter(Object oldAdapter) {
        if (oldAdapter instanceof BaseBookAdapter)
            return (BaseBookAdapter) oldAdapter;
        return null;
    }

    /**
     * When set, the ListView's visible range replaces the range carried in the message.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * When set, the RecyclerView's visible range replaces the message range for recycler adapters.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
