/*
 * Reports what is seen on the recommendation list. Each exposure message becomes a range of
 * adapter rows, and each row's item type picks how it is reported. Hot and theme playlist rows are
 * sent only when their centre lies on screen: they write entries of id and ordinal into a shared
 * StringBuilder and are also passed to ExposureManager. Topic rows are gathered into one event
 * sent after the scan, while new-song and album rows send their own. Keys offset by a per-kind
 * base are kept in reportedKeys and reportedSongKeys, so each row is reported once until
 * refreshExposure clears the hot-playlist keys.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.netmusic.bills.selectedtopics.TopicItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryHomeEntity;
import com.zaltatro.android.netmusic.discovery.adapter.recommend.RecommendAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.recommend.RecommendSection;
import com.zaltatro.android.recommend.ExposureListener;
import com.zaltatro.android.recommend.ExposureManager;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐库推荐曝光类
 */
public class RecommendExposureHandler extends ListExposureHandler {

    /**
     * Event templates, one per module; refreshing picks between the two hot-playlist ones.
     */
    private EasyTraceEvent newSongStat = new EasyTraceEvent(12086,
            "乐库推荐", "曝光", "新歌速递");
    private EasyTraceEvent hotListStat = new EasyTraceEvent(12086,
            "乐库推荐", "曝光", "热门歌单");
    private EasyTraceEvent hotListShuffleStat = new EasyTraceEvent(12086,
            "乐库推荐", "曝光", "热门歌单-换一批");
    private EasyTraceEvent themeListStat = new EasyTraceEvent(12086,
            "乐库推荐", "曝光", "主题歌单");
    private EasyTraceEvent selectedAlbumStat = new EasyTraceEvent(12086,
            "乐库推荐", "曝光", "精选专题");
    /**
     * Holds boxed int keys (base plus row index) for every kind except hot playlists; contains
     * compares by value, so a row seen again later is skipped.
     */
    private ArrayList<Object> reportedKeys;
    /**
     * The bases keep kinds apart in one list while row indexes stay below 0xF000: row 3 gives
     * album key 4099, playlist key 65539 and topic key 16777219.
     */
    private final int topicKeyBase = 0x1000000;//1677 7216
    private final int songKeyBase = 0x100000;//104 8576
    /**
     * Used alone as the new-song key, so that module is reported once for the handler's lifetime;
     * it equals songKeyBase but is stored in reportedKeys, not reportedSongKeys.
     */
    private final int songTagKeyBase = 0x100000;//104 8576
    private final int playlistKeyBase = 0x10000;//65536
    private final int albumKeyBase = 0x1000;//4096
    /**
     * Holds hot-playlist keys only, kept apart so refreshExposure can clear them without
     * re-reporting other modules.
     */
    private ArrayList<Object> reportedSongKeys;
    private RecommendAdapter recommendAdapter;
    private ListView listView;
    /**
     * Set by refreshExposure and cleared nowhere in this class, so every later hot-playlist report
     * uses the shuffle event.
     */
    private boolean refreshing = false;
    /**
     * Shared scratch buffer for playlist entries, cleared at the start of each message, after each
     * report and for album and unknown rows.
     */
    private StringBuilder exposeBuilder = new StringBuilder();
    private StringBuilder topicBuilder = new StringBuilder();
    private String sourceTag = "";

    public RecommendExposureHandler(RecommendAdapter adapter, ListView listView) {
        recommendAdapter = adapter;
        this.listView = listView;
        reportedKeys = new ArrayList<>(12);
        reportedSongKeys = new ArrayList<>(6);
    }

    /**
     * Clears the hot-playlist keys first so that the reissued exposure reports the shuffled
     * playlists again.
     */
    public void refreshExposure(ListView listView) {
        reportedSongKeys.clear();
        refreshing = true;
        sendListViewExposure(listView);
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {

        if (!(msg.obj instanceof ListAdapter)) return false;

        clearExposeBuilder();
        topicBuilder.delete(0, topicBuilder.length());

        // Converts list positions to adapter rows: arg1 3 with 2 headers and arg2 5 gives first 1
        // and last 6, so rows 1 to 5 are scanned.
        int firstVisibleIndex = msg.arg1 - getHeaderCount(msg.obj);
        int lastVisibleIndex = firstVisibleIndex + msg.arg2;

        // An empty or negative range returns false before any reporting.
        if (lastVisibleIndex < 1) return false;
        int footerHeight;
        int screenHeight = DisplayUtils.getDisplayHeight(
                KGCommonApplication.getContext());
        footerHeight = DeviceUtil.getBottomBarHeight();
        // Starts at row 0 when headers push the first index below zero; rows past the adapter's
        // count are skipped.
        for (int index = Math.max(firstVisibleIndex, 0); index < lastVisibleIndex; index++) {
            if (index >= recommendAdapter.getCount()) {
                continue;
            }

            //限制position在有效范围内
            index = Math.max(0, Math.min(index, recommendAdapter.getCount() - 1));

            // Each adapter item is an Integer code that the adapter splits into a section type and
            // an item type; sections 4 and 0 are never reported.
            int typeValue = (Integer) recommendAdapter.getItem(index);
            int sectionType = recommendAdapter.getSectionType(typeValue);
            int itemType = recommendAdapter.getItemType(typeValue);

            if (sectionType == 4 || sectionType == 0) {
                continue;
            }

            switch (itemType) {
                case 0: //热门歌单

                    //展示过就不再展示
                    if (reportedSongKeys.contains(songKeyBase + index)) {
                        break;
                    }
                    //没有显示出来，不上报
                    if (!shouldSkipPosition(firstVisibleIndex, screenHeight, footerHeight, index)) {
                        reportSongExposure(index);
                    }
                    break;
                case 1: //主题歌单

                    //展示过就不再展示
                    if (reportedKeys.contains(playlistKeyBase + index)) {
                        break;
                    }
                    //没有显示出来，不上报
                    if (!shouldSkipPosition(firstVisibleIndex, screenHeight, footerHeight, index)) {
                        reportPlaylistExposure(index);
                    }
                    break;
                case 2: //话题
                    //展示过就不再展示
                    if (reportedKeys.contains(topicKeyBase + index)) {
                        break;
                    }
                    // Topic rows skip the visibility check and only append to topicBuilder; their
                    // event is sent after the loop.
                    reportTopicExposure(index);
                    break;
                case 3: //新歌速递
                    //展示过就不再展示
                    if (reportedKeys.contains(songTagKeyBase)) {
                        break;
                    }
                    reportNewSongExposure();
                    break;
                case 8: //专题
                    //展示过就不再展示
                    if (reportedKeys.contains(albumKeyBase + index)) {
                        // continue and break both move to the next row here, since nothing follows
                        // the switch.
                        continue;
                    }
                    reportAlbumExposure(index);
                    clearExposeBuilder();
                    break;
                default:
                    clearExposeBuilder();
                    break;
            }
        }
        // Only topic entries reach this event; they are collected in their own builder.
        String albums = topicBuilder.toString();
        if (!TextUtils.isEmpty(albums)) {
            BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), selectedAlbumStat).setSvar1(albums));
        }

        return true;
    }

    private boolean shouldSkipPosition(int firstVisibleIndex, int screenHeight, int footerHeight, int index) {
        // Only rows whose view is a LinearLayout with a first child are tested; any other row, or
        // a null listView, counts as visible.
        if (listView != null) {
            View view = listView.getChildAt(index - firstVisibleIndex);
            if (view != null && view instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout) view;
                View child = ll.getChildAt(0);
                if (child != null) {
                    //获取ListView在window中的坐标
                    int[] points = new int[2];
                    listView.getLocationInWindow(points);
                    //悬浮点就是负的，此处是负的点的y坐标
                    int floatingPoint = points[1] >= 0 ? 0 : points[1];

                    //获取的item中第一个child的布局信息
                    int[] pointsss = new int[2];
                    child.getLocationInWindow(pointsss);
                    int measureHeight = child.getMeasuredHeight();
                    // Centre of the first child in window space, shifted by a negative list top.
                    // With height 200, y -50 gives 50, which is at most 100, so the row is
                    // skipped. y 300 gives 400, which is kept when the screen height less the
                    // footer exceeds it.
                    int viewHeight = pointsss[1] + measureHeight / 2 + floatingPoint;
                    //当条目出现在屏幕内时(上半屏幕至下footerHeight再至屏幕底部)，才进行上报
                    if (viewHeight <= measureHeight / 2 || viewHeight > screenHeight - footerHeight) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("xyzPlaylistExposea=12086", "不上报的position:" + index);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * 上报专题曝光
     *
     * @param index 唯一键
     */
    private void reportAlbumExposure(int index) {
        // The key is recorded before the data checks, so a row without album data is not retried.
        reportedKeys.add(albumKeyBase + index);
        SparseArray<RecommendSection<AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean>> map = recommendAdapter.getAlbumSections();
        if (map == null || map.get(index) == null) {
            return;
        }
        RecommendSection<AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean> section = map.get(index);
        if (section != null && CollectionUtils.isNotEmpty(section.items)) {
            int size = section.items.size();
            List<NavItem> itemList = new ArrayList<>(size);
            NavItem navItem;
            for (int i = 0; i < size; i++) {
                AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean album = section.items.get(i);
                if (album != null) {
                    // Null albums are dropped, and nothing is sent if none remain.
                    navItem = new NavItem(album.getAlbum_id());
                    itemList.add(navItem);
                }
            }
            if (CollectionUtils.isNotEmpty(itemList)) {
                NavStatistics.exposeModuleSimple(KGCommonApplication.getContext().getString(
                        R.string.lbook_musiclib_rec_module), sourceTag, itemList);
            }
        }

    }

    /**
     * 上报话题曝光(每次只有一个话题)
     *
     * @param index 唯一键
     */
    private void reportTopicExposure(int index) {
        reportedKeys.add(topicKeyBase + index);
        SparseArray<TopicItem> map = recommendAdapter.getTopics();
        if (map == null) {
            return;
        }
        // position is the topic's ordinal among topic keys, negative when index is absent, and it
        // is appended even then.
        int position = map.indexOfKey(index);
        topicBuilder.append("话题模块").append(":").append(position).append(",");
    }

    /**
     * 主题歌单曝光
     *
     * @param index 唯一键
     */
    private void reportPlaylistExposure(int index) {
        reportedKeys.add(playlistKeyBase + index);
        SparseArray<RecommendSection<DiscoveryHomeEntity.SongEntity>> map = recommendAdapter.getThemeSections();
        if (map == null) return;
        RecommendSection<DiscoveryHomeEntity.SongEntity> section = map.get(index);
        // position is the section's ordinal among theme sections and numbers the entries with
        // size: in section ordinal 1 with 6 items, item 2 becomes entry 8.
        int position = map.indexOfKey(index);
        if (section != null && section.items != null) {
            List<ExposureListener.ExposureItem> exposureItems = new ArrayList<>();
            int size = section.items.size();
            for (int j = 0; j < size; j++) {
                DiscoveryHomeEntity.SongEntity list = section.items.get(j);
                if (list != null) {
                    // Entries use url when it is present, otherwise fileSize.
                    exposeBuilder.append(!TextUtils.isEmpty(list.url) ? list.url : list.fileSize).append(":")
                            .append(position * size + j).append(",");
                    exposureItems.add(new ExposureListener.ExposureItem(list.fileSize, list.url, list.hash));
                }
            }
            String albums = exposeBuilder.toString();
            if (!TextUtils.isEmpty(albums)) {
                // The ExposureManager list and the trace event are sent only when at least one
                // entry was written.
                ExposureManager.getInstance().addExposures(exposureItems);
                BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), themeListStat).setSvar1(albums));
            }

            clearExposeBuilder();
        }
    }

    /**
     * 热门歌单
     *
     * @param index 唯一键
     */
    private void reportSongExposure(int index) {
        reportedSongKeys.add(songKeyBase + index);
        SparseArray<RecommendSection<DiscoveryHomeEntity.ModuleEntity>> map = recommendAdapter.getHotSections();
        if (map == null)
            return;
        RecommendSection<DiscoveryHomeEntity.ModuleEntity> section = map.get(index);
        int position = map.indexOfKey(index);
        if (section != null && section.items != null) {
            int size = section.items.size();
            List<ExposureListener.ExposureItem> exposureItems = new ArrayList<>();

            for (int j = 0; j < size; j++) {
                DiscoveryHomeEntity.ModuleEntity list = section.items.get(j);
                // An entry needs a video list or a playlist, and a video list takes precedence for
                // id, name and kugouId.
                if (list != null && (list.videoList != null || list.playlist != null)) {
                    int id = (list.videoList != null) ? (list.videoList.specialId) : list.playlist.fileSize;
                    String filePathNetwork = (list.videoList != null) ? (list.videoList.name) : list.
                            playlist.hash;
                    String kugouId = "";
                    if (list.videoList != null) {
                        //主题歌单id
                        kugouId = !TextUtils.isEmpty(list.videoList.globalId) ? list.videoList.globalId
                                : String.valueOf(list.videoList.specialId);
                    }
                    //兼容未上报的歌单
                    if (TextUtils.isEmpty(kugouId)) {
                        // Reached only without a video list, since String.valueOf of specialId is
                        // never empty; url is used if set, otherwise fileSize.
                        if (list.playlist != null) {
                            kugouId = !TextUtils.isEmpty(list.playlist.url) ? list.playlist.url : String.valueOf(list.playlist.fileSize);
                        }
                    }

                    if (DebugLog.isEnabled()) {
                        DebugLog.log("xyzPlaylistExposea=12086", "乐库推荐要上报的name:" + filePathNetwork + " ** specialId:" + id + " **"
                                + " globalId:" + kugouId + " ** position:" + index);
                    }
                    exposeBuilder.append(kugouId).append(":").append(position * size + j).append(",");
                    exposureItems.add(new ExposureListener.ExposureItem(id, kugouId, filePathNetwork));
                }
            }
            String albums = exposeBuilder.toString();
            if (!TextUtils.isEmpty(albums)) {
                ExposureManager.getInstance().addExposures(exposureItems);
                BackgroundServiceUtil.trace(
                        new StatisticsEvent(KGCommonApplication.getContext(), refreshing ? hotListShuffleStat : hotListStat).setSvar1(albums));
            }

            clearExposeBuilder();
        }
    }

    /**
     * 新歌速递
     */
    private void reportNewSongExposure() {
        // Records the key and sends an event with no entry payload.
        reportedKeys.add(songTagKeyBase);
        BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), newSongStat));
        clearExposeBuilder();
    }

    private void clearExposeBuilder() {
        exposeBuilder.delete(0, exposeBuilder.length());
    }
}
