/*
 * Tracks which rows of a search result list have been on screen and reports each row's first
 * exposure as tracking events. When scrolling settles, via onScrollStateChanged or refreshIfIdle,
 * reportExposure estimates the visible range from per-type row heights on the calling thread and
 * posts it to a private background thread. There messageCallback copies the adapter data and sends
 * each row in range through collectByType and collectAlbumExposure, which build comma-separated
 * buffers per item type, then sends one event per non-empty buffer. exposedByType stores rows
 * already reported, so a row is added to a report only once until setKeyword or clearExposure
 * replaces the sets. setKeyword and handleMessage lock the same callback object, and release stops
 * the background thread.
 */
package com.zaltatro.android.netmusic.search.exposure;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.netmusic.search.SearchIdSource;
import com.zaltatro.android.netmusic.search.adapter.SearchAllAdapter;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.entity.SingerImages;
import com.zaltatro.framework.netmusic.entity.ItemList;
import com.zaltatro.framework.netmusic.entity.ItemType;
import com.zaltatro.framework.netmusic.entity.MessageItem;
import com.zaltatro.framework.netmusic.entity.NameList;
import com.zaltatro.framework.netmusic.entity.PageResponse;
import com.zaltatro.framework.netmusic.entity.PhotoFeed;
import com.zaltatro.framework.netmusic.entity.SearchItemData;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.netmusic.entity.SongMeta;
import com.zaltatro.framework.netmusic.entity.TagItem;
import com.zaltatro.framework.netmusic.search.entity.MoreItem;
import com.zaltatro.framework.netmusic.label.SongModeUtils;
import com.zaltatro.framework.scan.ScanStateHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Collect song exposure info for search result list.
 */
public class SongExposureCollector implements AbsListView.OnScrollListener {

    /**
     * Called on the collector's handler thread by collectSongExposure for each type 0 or 1 song in
     * range that passes its checks. It fires on every pass, not only the first exposure;
     * selectedIndex is the raw value from getSelectedIds at that row's position.
     */
    public interface SongExposureListener {
        void onSongExposed(SongGroup songGroup, int selectedIndex);
    }

    private static final String TAG = "SearchAllExposureCollector";

    private SongExposureListener listener;
    /**
     * Passing null stops the callbacks, because collectSongExposure checks listener for null
     * before each call.
     */
    public  void setExposureListener(SongExposureListener l){
        this.listener = l;
    }

    private ListView listView;
    private SearchAllAdapter adapter;
    /**
     * Counts first-time exposures per data type; SparseIntArray.get returns 0 for a missing key,
     * so the first increment of a type gives 1. setKeyword and clearExposure put in a new
     * instance, so a reference taken earlier from getExposureCounts keeps the old counts.
     */
    private SparseIntArray exposureCounts;
    /**
     * Rows already reported, keyed by data type. Key 100 holds guide albums from
     * collectAlbumExposure, separate from the type 9 list. ArrayList.contains compares with equals
     * and scans linearly, so the cost of a duplicate check grows with the number of rows reported.
     */
    private SparseArray<ArrayList<ItemType>> exposedByType;
    /**
     * Bound to the background HandlerThread's looper, so messageCallback and every collect method
     * run on that thread.
     */
    private Handler handler;
    private SearchIdSource searchDelegate;
    private String keyword;

    /**
     * Starts idle, so refreshIfIdle can report before the first scroll event arrives.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    // 可见区域的第一个item的position
    private int firstPosition;
    // 可见区域的item个数
    private int visibleCount;

    // 可见区域顶部margin
    private int listTopMargin;
    // 可见区域底部margin
    private int listBottomMargin;
    // 屏幕高度
    private int screenHeight;
    private int listFooterHeight;
    // 可见区域的高度
    private int visibleHeight;

    /**
     * handleMessage returns false for any other what value, leaving such messages unhandled.
     */
    private final int exposureMessageWhat = 1;

    /**
     * Stays 0 when the SDK check in initDimens fails, so no status bar height is subtracted on
     * those versions.
     */
    private int statusBarHeight = 0;

    /**
     * messageCallback is a field initializer, so it is already set before this body runs, both
     * when it is handed to SafeHandler and when setKeyword locks on it. Each instance starts its
     * own thread, which keeps running until release is called. The exposure maps are first created
     * by setKeyword, so setKeyword must run before any message is handled.
     */
    public SongExposureCollector(ListView listView, SearchAllAdapter adapter, String keyword,
            SearchIdSource searchDelegate) {
        this.listView = listView;
        this.adapter = adapter;
        this.searchDelegate = searchDelegate;

        HandlerThread handlerThread = new HandlerThread("SearchSongExposureCollector", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // Messages to this handler are dispatched on the new thread's looper, not on the thread
        // that calls reportExposure.
        handler = new SafeHandler(handlerThread.getLooper(), messageCallback);
        initDimens();
        setKeyword(keyword);
    }

    private void initDimens() {
        listTopMargin = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.eh);
        listBottomMargin = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.oh);

        screenHeight = DisplayUtil.getScreenHeight(KGCommonApplication.getContext());
        listFooterHeight = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.a67);
        statusBarHeight = 0;
        // The status bar is only subtracted on SDK 19 and above.
        if (DisplayUtils.getSdkVersion() >= 19){
            statusBarHeight = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
        }
        // Example: screen 1920, status bar 72, bottom margin 150, footer 100, top margin 200 gives
        // a visible height of 1920 - 72 - 150 - 100 - 200 = 1398 pixels.
        visibleHeight = screenHeight - statusBarHeight - listBottomMargin - listFooterHeight - listTopMargin;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored so that refreshIfIdle can tell whether the list is still moving.
        this.scrollState = scrollState;

        // 停止滑动时采集上报数据
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            reportExposure();
        }
    }

    /**
     * Left empty because calculateVisibleRange reads the positions from the ListView itself at
     * report time.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 列表空闲时主动采集一次曝光数据。
     */
    public void refreshIfIdle() {
        // Skipped while scrolling; the idle callback in onScrollStateChanged will report once the
        // list settles.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            reportExposure();
        }
    }

    /**
     * Removes pending passes before quitting the looper, which ends the background thread.
     * Messages posted to a quit looper are not delivered, so later calls to reportExposure have no
     * effect.
     */
    public void release(){
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    /**
     * The lock is the same monitor that the synchronized handleMessage holds, so a running pass
     * never sees the new keyword mixed with the old maps. The fresh maps make every row reportable
     * again under the new keyword.
     */
    public void setKeyword(String keyword) {
        synchronized (messageCallback) {
            this.keyword = keyword;
            exposureCounts = new SparseIntArray();
            exposedByType = new SparseArray<ArrayList<ItemType>>();
        }
    }

    /**
     * Unlike setKeyword, this keeps the current keyword and does not take the callback lock.
     */
    public void clearExposure() {
        exposureCounts = new SparseIntArray();
        exposedByType = new SparseArray<ArrayList<ItemType>>();
    }

    /**
     * Reads the ListView here, on the calling thread. Only the two integers firstPosition and
     * visibleCount go to the background pass, in arg1 and arg2. When calculateVisibleRange returns
     * early, visibleCount is 0 and firstPosition keeps its previous value, so the pass reports
     * nothing.
     */
    public void reportExposure() {
        calculateVisibleRange();
        Message msg = handler.obtainMessage(exposureMessageWhat, firstPosition, visibleCount, listView.getAdapter());
        msg.sendToTarget();
    }

    /**
     * 计算可视范围内的第一个item的position和可视item的个数
     */
    private void calculateVisibleRange() {
        // 第一个可视范围内的item的position
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        View firstVisibleView = listView.getChildAt(0);
        // With no child views laid out, this returns early with an empty range, so the pass that
        // reportExposure sends reports nothing.
        if (firstVisibleView == null) {
            visibleCount = 0;
            return;
        }

        // An estimated height for the row type, not the measured height of the view.
        int itemHeight = getItemHeight(firstVisiblePosition);

        // 计算第一个完全可视范围内的item的top值
        int headerViewsCount = listView.getHeaderViewsCount();
        // This value is used below as the offset for a header row at the top of the list.
        int retryCount = searchDelegate.getRetryCount();
        if (DebugLog.isDebug) {
            DebugLog.print("SearchAllExposureCollector", "bannerHeight " + retryCount);//去轮播图的高度
        }
        int firstCompleteVisibleItemTop;
        // When the first visible row is a header, at positions 0 to headerViewsCount - 1, the
        // start is the header's top plus retryCount. Otherwise the first row is treated as partly
        // hidden and the start is its bottom. Example: top -30 and estimated height 90 give 60.
        if (headerViewsCount > 0 && firstVisiblePosition <= headerViewsCount - 1) {
            firstCompleteVisibleItemTop = firstVisibleView.getTop() + retryCount;
        } else {
            firstCompleteVisibleItemTop = firstVisibleView.getTop() + itemHeight;
        }

        // 计算可视范围的item的个数
        visibleCount = 0;
        // Counts rows from firstVisiblePosition while the running top is still below
        // visibleHeight, adding each counted row's estimated height. Example: start 60,
        // visibleHeight 1398, rows 180 high. Tops 60, 240, … 1320 are all below 1398, so 8 rows
        // are counted; the next top is 1500 and the loop stops. Rows of height 0 do not move the
        // top, so only adapter.getCount() ends the loop for them.
        for (int i = firstVisiblePosition, top = firstCompleteVisibleItemTop; visibleHeight > top && i < adapter.getCount();) {
            ++visibleCount;
            ++i;
            top += getItemHeight(i - 1);
        }

        // Widens the range one row upward when there is a row above. Example: first visible 5 with
        // count 8 becomes firstPosition 4 and visibleCount 9. At position 0 the range is not
        // widened.
        if (firstVisiblePosition - 1 >= 0) {
            firstPosition = firstVisiblePosition - 1;
            visibleCount += 1;
        } else {
            firstPosition = 0;
        }

        DebugLog.log(TAG,  "visibleCount:" + visibleCount + " firstPosition:" + firstPosition + " visibleHeight:" + visibleHeight + " top:" + firstCompleteVisibleItemTop);
    }

    /**
     * 获取item的高度
     */
    private int getItemHeight(int position) {

        // Returns 0 past the end, so a position the loop has already passed, or one that is out of
        // range, adds no height.
        if (position >= listView.getAdapter().getCount()) {
            return 0;
        }

        ItemType itemType = adapter.getItem(position);
        if (itemType == null) {
            return 0;
        }

        // The cases are adapter view types, not data types. Most return a fixed dip2px size; any
        // view type not listed gives 0, so such rows add nothing to range or overflow sums.
        int result = 0;
        switch (adapter.getItemViewType(position)) {
            case 0:
                SongGroup song = (SongGroup) adapter.getItem(position);
                if (song == null)
                    return 0;
                if (song.getSong() == null)
                    return 0;

                // A song row uses the three-line height only when it has both tag text and a
                // remark; with either one missing it uses the two-line height.
                String extraInfo = song.getSong().getExtraInfo() == null ? null : song.getSong().getExtraInfo().tagText;
                String remark = song.getSong().getRemark();
                if (!TextUtils.isEmpty(extraInfo) && !TextUtils.isEmpty(remark)) {
                    result = (int) KGApplication.getContext().getResources().getDimension(com.zaltatro.common.R.dimen.search_list_three_item_height);
                } else {
                    result = (int) KGApplication.getContext().getResources().getDimension(com.zaltatro.common.R.dimen.search_list_two_item_height);
                }
                break;
            case 1:
                result = DisplayUtil.dip2px(KGApplication.getContext(), 70.5f);
                break;
            case 2:
                result = DisplayUtil.dip2px(KGApplication.getContext(), 25);
                break;
            case 3:
                TagItem tagItem = (TagItem) adapter.getItem(position);

                // 40 when the tag row is expanded, 45 when it is not.
                result = DisplayUtil.dip2px(KGApplication.getContext(), tagItem.getExpanded() ? 40 : 45);
                break;
            case 4:
                result = DisplayUtil.dip2px(KGApplication.getContext(), 76);
                break;
            case 5:
                result = DisplayUtil.dip2px(KGApplication.getContext(), 74);
                break;
            case 6:
                result = DisplayUtil.dip2px(KGApplication.getContext(), 70);
                break;
            case 7:
                result = DisplayUtil.dip2px(KGApplication.getContext(), 95);
                break;
            case 8:
                result = DisplayUtil.dip2px(KGApplication.getContext(), 70);
                break;
            case 9:
                result = DisplayUtil.dip2px(KGApplication.getContext(), 74);
                break;
            case 10:
                MoreItem flagItem = (MoreItem) adapter.getItem(position);
                // Only takes space when isShowMore is true; otherwise the row counts as 0.
                result = flagItem.isShowMore() ? DisplayUtil.dip2px(KGApplication.getContext(), 25) : 0;
                break;
            case 11:
                result = DisplayUtil.dip2px(KGApplication.getContext(), 70);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 判断当前所有listItem是否需要滚动才可以显示完全
     *
     * @return true:如果需要滚动才可以显示完全.
     *         false:不需要滚动.
     */
    public boolean hasOverflowItems() {
        // Works on a copy of the data and stops at the first running total that passes
        // visibleHeight. Example: rows 180 high and visibleHeight 1398 give 1440 after 8 rows, so
        // it returns true. Null or empty data returns false. Heights are still read through the
        // live adapter, by index.
        ArrayList<ItemType> currentDatas = adapter.getDatas();
        if (currentDatas == null)
            return false;
        ArrayList<ItemType> datas = new ArrayList<ItemType>(currentDatas);
        if (datas.size() == 0) {
            return false;
        }

        int totalHeight = 0;
        for (int i=0; i < datas.size(); i++) {
            totalHeight += getItemHeight(i);
            if (totalHeight > visibleHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live instance, which the background pass keeps changing and which setKeyword or
     * clearExposure replace.
     */
    public SparseIntArray getExposureCounts() {
        return exposureCounts;
    }

    /**
     * Runs on the handler's background thread. handleMessage is synchronized on this callback
     * object, which is also the lock setKeyword uses.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public synchronized boolean handleMessage(Message msg) {
            if (msg.what != exposureMessageWhat) {
                return false;
            }

            long start = System.currentTimeMillis();
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "<----------start---------->");
            }

            if (adapter == null) {
                return false;
            }

            // Positions computed earlier by calculateVisibleRange, on the thread that called
            // reportExposure.
            int firstVisibleItem = msg.arg1;
            int visibleItemCount = msg.arg2;
            // 需要新建ArrayList

            ArrayList<ItemType> vals = adapter.getDatas();
            if (vals == null) {
                return false;
            }
            // The loop below indexes this snapshot. If the data shrank after the range was
            // computed, the size check stops the loop instead of reading past the end.
            final ArrayList<ItemType> datas = new ArrayList<ItemType>(vals);

            // 需要新建ArrayList
            SparseArray<StringBuffer> reportDataByType = new SparseArray<StringBuffer>();
            // Filled by collectAlbumExposure with guide albums that are new in this pass.
            ArrayList<SearchHintItem> searchHintItems = new ArrayList<SearchHintItem>();

            int adapterCount = datas.size();
            ItemType item;
            // Example: firstVisibleItem 4, visibleItemCount 9 and a snapshot of 10 rows visit
            // indices 4 to 9, six rows, then break.
            for (int i = 0; i < visibleItemCount; ++i) {
                if (i + firstVisibleItem >= adapterCount) {
                    break;
                }
                item = datas.get(i + firstVisibleItem);

                // Every row goes to both collectors. A type 9 album with quality 1 can therefore
                // go into the type 9 buffer and into the guide album list in the same pass.
                collectByType(item, i + firstVisibleItem, reportDataByType);
                collectAlbumExposure(item, i + firstVisibleItem, searchHintItems);
            }

            // A buffer can exist yet be empty, because the collectors create it before their
            // duplicate and skip checks; the length test keeps such types from sending an event.
            // The keyword is read here under the same lock that setKeyword holds.
            StringBuffer reportData = reportDataByType.get(0);
            if (reportData != null && reportData.length() > 0) {
                EasyTraceTask songTask = new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_ALL_SONG_EXPOSE);
                songTask.setSource("/搜索/" + keyword + "/单曲/");
                // trimTrailingComma drops the comma left by the last record, so
                // "k1::0:P:0:1:,k2::0:P:0:2:," is sent without its final comma.
                songTask.setScidAlbumid(trimTrailingComma(reportData.toString()));
                SearchTraceReporter.traceEvent(songTask);
            }
            // Type 14 rows use the same seven-field record as type 0 and are sent under a separate
            // key and source path.
            reportData = reportDataByType.get(14);
            if (reportData != null && reportData.length() > 0) {
                EasyTraceTask songTask = new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_ALL_RECOMMEND_SONG_EXPOSE);
                songTask.setSource("/搜索/" + keyword + "/推荐单曲/");
                songTask.setScidAlbumid(trimTrailingComma(reportData.toString()));
                SearchTraceReporter.traceEvent(songTask);
            }

            // From here on, each data type is sent as a KeywordTraceTask with the keyword and the
            // trimmed buffer in the album id field; only the trace key differs between the blocks.
            reportData = reportDataByType.get(4);
            if (reportData != null && reportData.length() > 0) {
                KeywordTraceTask classificationTask = new KeywordTraceTask(KGApplication.getContext(),
                        EasyTraceKeys.SEARCH_ALL_CLASSIFICATION_EXPOSE);
                classificationTask.setKeyword(keyword);
                classificationTask.setAlbumId(trimTrailingComma(reportData.toString()));
                SearchTraceReporter.traceEvent(classificationTask);
            }

            reportData = reportDataByType.get(5);
            if (reportData != null && reportData.length() > 0) {
                KeywordTraceTask mvTask = new KeywordTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_ALL_MV_EXPOSE);
                mvTask.setKeyword(keyword);
                mvTask.setAlbumId(trimTrailingComma(reportData.toString()));

                SearchTraceReporter.traceEvent(mvTask);
            }

            reportData = reportDataByType.get(6);
            if (reportData != null && reportData.length() > 0) {
                KeywordTraceTask singerAlbumTask = new KeywordTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_ALL_ALBUM_EXPOSE);
                singerAlbumTask.setKeyword(keyword);
                singerAlbumTask.setAlbumId(trimTrailingComma(reportData.toString()));

                SearchTraceReporter.traceEvent(singerAlbumTask);
            }

            reportData = reportDataByType.get(7);
            if (reportData != null && reportData.length() > 0) {
                KeywordTraceTask rankTask = new KeywordTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_ALL_RANK_EXPOSE);
                rankTask.setKeyword(keyword);
                rankTask.setAlbumId(trimTrailingComma(reportData.toString()));

                SearchTraceReporter.traceEvent(rankTask);
            }


            reportData = reportDataByType.get(9);
            if (reportData != null && reportData.length() > 0) {
                KeywordTraceTask billsTask = new KeywordTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_ALL_BILLS_EXPOSE);
                billsTask.setKeyword(keyword);
                billsTask.setAlbumId(trimTrailingComma(reportData.toString()));

                SearchTraceReporter.traceEvent(billsTask);
            }

            // Guide albums are sent one event per album through StatisticsReporter.report, not
            // batched and not through SearchTraceReporter.
            if ( searchHintItems.size() > 0) {
                for (SearchHintItem hintItem : searchHintItems) {
                    KeywordTraceTask quickOperateTask = new KeywordTraceTask(KGApplication.getContext(),
                            EasyTraceKeys.SEARCH_ALL_GUIDE_ALBUM_EXPOSE);
                    quickOperateTask.setKeyword(keyword);
                    quickOperateTask.setSvar1("综合tab");
                    // Here title holds the poster URL and subtitle the banner URL, as
                    // collectAlbumExposure sets them; svar4 gets the album name and ivar1 the
                    // rank.
                    quickOperateTask.setSvar2(String.valueOf(hintItem.getTitle()));
                    quickOperateTask.setSvar4(hintItem.getDescription());
                    quickOperateTask.setAbsSvar3(String.valueOf(hintItem.getSubtitle()));
                    quickOperateTask.setIvar1(String.valueOf(hintItem.getRank()));
                    StatisticsReporter.report(quickOperateTask);
                }
            }

            reportData = reportDataByType.get(8);
            if (reportData != null && reportData.length() > 0) {
                KeywordTraceTask idTask = new KeywordTraceTask(KGApplication.getContext(),
                        EasyTraceKeys.SEARCH_ALL_SINGER_EXPOSE);
                idTask.setKeyword(keyword);
                idTask.setAlbumId(trimTrailingComma(reportData.toString()));

                SearchTraceReporter.traceEvent(idTask);
            }

            reportData = reportDataByType.get(11);
            if (reportData != null && reportData.length() > 0) {
                KeywordTraceTask idTask = new KeywordTraceTask(KGApplication.getContext(),
                        EasyTraceKeys.SEARCH_ALL_ID_EXPOSE);
                idTask.setKeyword(keyword);
                idTask.setAlbumId(trimTrailingComma(reportData.toString()));

                SearchTraceReporter.traceEvent(idTask);
            }

            // Type 13 is sent twice: once as a whole list, then one event per entry.
            reportData = reportDataByType.get(13);
            if (reportData != null && reportData.length() > 0) {
                KeywordTraceTask listFeed = new KeywordTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_ALL_LIST_EXPOSE);
                listFeed.setKeyword(keyword);
                final String listStr = trimTrailingComma(reportData.toString());
                listFeed.setAlbumId(listStr);
                SearchTraceReporter.traceEvent(listFeed);
                // 清单中每一项额外单独上报
                if (listStr != null && !TextUtils.isEmpty(listStr)) {
                    // Entries have the form "articleId:position". Example: "a1:1,a2:2" gives two
                    // LIST_FEED_EXPOSE events, with svar1 a1 and then a2.
                    final String[] albumIdAndPositionArray = listStr.split(",");
                    if (albumIdAndPositionArray.length > 0) {
                        for (int i = 0; i < albumIdAndPositionArray.length; i++) {
                            String[] albumAndPositionPair = albumIdAndPositionArray[i].split(":");
                            if (albumAndPositionPair.length > 0) {
                                String list_id = albumAndPositionPair[0];
                                EasyTraceTask listFeedTrace = new EasyTraceTask(EasyTraceKeys.LIST_FEED_EXPOSE);
                                listFeedTrace.setSvar1(list_id);
                                listFeedTrace.setFo("搜索结果页");
                                StatisticsReporter.report(listFeedTrace);
                            }
                        }
                    }
                }
            }

            reportData = reportDataByType.get(12);
            if (reportData != null && reportData.length() > 0) {
                KeywordTraceTask tagTask = new KeywordTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_ALL_TAG_EXPOSE);
                tagTask.setKeyword(keyword);
                // Sent without trimming, because collectTagExposure puts commas only between the
                // names of a single row and leaves no trailing comma.
                tagTask.setAbsSvar3(reportData.toString());

                SearchTraceReporter.traceEvent(tagTask);
            }

            reportData = reportDataByType.get(15);
            if (reportData != null && reportData.length() > 0) {
                KeywordTraceTask idTask = new KeywordTraceTask(KGApplication.getContext(),
                        EasyTraceKeys.SEARCH_ALL_SPECIAL_EXPOSE);
                idTask.setKeyword(keyword);
                // Type 15 records are "remark:rank" and go in absSvar3 rather than the album id
                // field.
                idTask.setAbsSvar3(trimTrailingComma(reportData.toString()));

                SearchTraceReporter.traceEvent(idTask);
            }

            long end = System.currentTimeMillis();
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "<--------end----------->" + (end - start));
            }
            // Returning true marks the message as handled once all the reports above have been
            // sent.
            return true;
        }
    };

    /**
     * Only data type 9 rows that are SingerAlbum instances with quality 1 count. They are
     * deduplicated under key 100, separate from the type 9 list used by collectBillExposure. The
     * album is marked as exposed even when it has no link info and no hint is built, so it is not
     * tried again.
     */
    private void collectAlbumExposure(ItemType item, int index,
            ArrayList<SearchHintItem> searchHintItems) {

        if (null == item) {
            return;
        }

        boolean isAlbum = (item instanceof SingerAlbum);

        if (searchHintItems != null) {

            if (item.getItemType() == 9) {
                if (isAlbum && ((SingerAlbum) item).getQuality() == 1) {
                    // 引导专辑数据
                    ArrayList<ItemType> exposureSet = exposedByType.get(100);
                    if (exposureSet == null) {
                        exposureSet = new ArrayList<ItemType>();
                        exposedByType.put(100, exposureSet);
                    }

                    if (!exposureSet.contains(item)) {
                        exposureSet.add(item);
                        SingerAlbum hintItem = (SingerAlbum) item;
                        if (hintItem.getLinkInfo() != null) {
                            SingerImages origin = hintItem.getLinkInfo();

                            SearchHintItem searchItem = new SearchHintItem();
                            searchItem.setSubtitle(origin.getBannerUrl());
                            searchItem.setTitle(origin.getPosterUrl());
                            searchItem.setLabel("综合tab");
                            searchItem.setDescription(hintItem.getAlbumName());
                            // Rank is the selected id at this row's position plus 1. Unlike the
                            // song collectors, this does not check first that getSelectedIds has
                            // an entry at index.
                            searchItem.setRank(searchDelegate.getSelectedIds().get(index) + 1);

                            searchHintItems.add(searchItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes at most one trailing comma, and returns null or empty input unchanged. Example:
     * "12:3,45:4," becomes "12:3,45:4" and "12:3" stays as it is.
     */
    private String trimTrailingComma(String query) {
        if (TextUtils.isEmpty(query))
            return query;

        if (',' == query.charAt(query.length() - 1))
            return query.substring(0, query.length() - 1);
        return query;
    }


    /**
     * index is the row's position in the snapshot; the collectors use it to look up getSelectedIds
     * for the rank they report.
     */
    private void collectByType(ItemType item, int index, SparseArray<StringBuffer> reportDataByType) {
        if (null == item) {
            return;
        }
        // These are data types from getItemType(), a numbering separate from the view types in
        // getItemHeight. Types 0 and 1 share the song path, and types not listed here are ignored.
        switch (item.getItemType()) {
            case 0:
            case 1:
                collectSongExposure((SongGroup) item, index, reportDataByType);
                break;
            case 4:
                collectClassificationExposure((AlbumSong) item, index, reportDataByType);
                break;
            case 5:
                collectMvExposure((MV) item, index, reportDataByType);
                break;
            case 6:
                collectSingerAlbumExposure((SingerAlbum) item, index, reportDataByType);
                break;
            case 7:
                collectRankExposure((ItemList) item, index, reportDataByType);
                break;
            case 8:
                collectSingerExposure((MessageItem) item, index, reportDataByType);
                break;
            case 9:
                collectBillExposure((SingerAlbum) item, index, reportDataByType);
                break;
            case 11:
                collectIdExposure((SearchItemData) item, index, reportDataByType);
                break;
            case 12:
                collectTagExposure((NameList) item, index, reportDataByType);
                break;
            case 13:
                collectListExposure((PhotoFeed) item, index, reportDataByType);
                break;
            case 14:
                collectSongWithFee((SongGroup) item, index, reportDataByType);
                break;
            case 15:
                collectSpecialItem((SongMeta) item, index, reportDataByType);
                break;
            default:
                break;
        }
    }

    /**
     * Record "remark:rank,". The buffer is created before the duplicate check, so a pass where
     * every special row is a repeat leaves an empty buffer, which messageCallback skips.
     */
    private void collectSpecialItem(SongMeta meta, int index, SparseArray<StringBuffer> reportDataByType) {
        ArrayList<ItemType> exposureSet = exposedByType.get(15);
        if (exposureSet == null) {
            exposureSet = new ArrayList<ItemType>();
            exposedByType.put(15, exposureSet);
        }

        StringBuffer reportData = reportDataByType.get(15);
        if (reportData == null) {
            reportData = new StringBuffer();
            reportDataByType.put(15, reportData);
        }

        if(!exposureSet.contains(meta)) {
            // The count and the exposed list change together, so the count equals the number of
            // distinct rows reported for this type.
            exposureCounts.put(15, exposureCounts.get(15) + 1);
            exposureSet.add(meta);
            reportData.append(meta.getRemark()).append(":").
                    append(searchDelegate.getSelectedIds().get(index) + 1).append(",");
        }
    }

    /**
     * Writes the same record as collectSongExposure into buffer 14, but calls no listener. The
     * null song, missing id and selected checks return before the duplicate check, so a skipped
     * row is not marked and can still be reported in a later pass.
     */
    private void collectSongWithFee(SongGroup item, int index, SparseArray<StringBuffer> reportDataByType) {

        ArrayList<ItemType> exposureSet = exposedByType.get(14);
        if (exposureSet == null) {
            exposureSet = new ArrayList<ItemType>();
            exposedByType.put(14, exposureSet);
        }

        StringBuffer reportData = reportDataByType.get(14);
        if (reportData == null) {
            reportData = new StringBuffer();
            reportDataByType.put(14, reportData);
        }

        if (item.getSong() == null) {
            return;
        }

        // This skips when there is no id list, or when the list has no entry at index.
        if (searchDelegate.getSelectedIds() == null || searchDelegate.getSelectedIds().size() <= index) {
            return;
        }

        if (item.isSelected()) {
            return;
        }

        if (!exposureSet.contains(item)) {
            exposureCounts.put(14, exposureCounts.get(14) + 1);
            exposureSet.add(item);
            // Offline: sortType is the scan state and localType is 1 when that state is 0. Online
            // with a paid and buyable privilege: sortType is the scan state, replaced by the play
            // mode code when it is 0, and the price is filled in. Any other song keeps 0, 0 and an
            // empty price.
            int localType = 0;
            String price = "";
            int sortType = 0;
            if(!NetworkChecker.isNetworkAvailable()){
                sortType = ScanStateHelper.getScanState(item.getSong(),1000);
                localType = sortType==0?1:0;
            }else if(MusicFeeUtils.isPaidPrivilege(item.getSong().getPrivilege()) && MusicFeeUtils.isBuyable(item.getSong().getPrivilege())){
                sortType = ScanStateHelper.getScanState(item.getSong(),1000);
                if (sortType == 0) {
                    sortType = SongModeUtils.getPlayModeCode(item.getSong(), sortType);
                }
                localType = sortType==0?1:0;
                price = String.valueOf(item.getSong().getPrice());
            }
            // Seven colon-separated fields: song key, an empty field, localType, privilege, mapped
            // sortType, rank and price. Example: key K, privilege P, scan state 2, selected id 4,
            // price 200 give "K::0:P:1:5:200,".
            reportData.append(item.getSong().getSongKey()).append(":")
                    .append("").append(":")
                    .append(localType).append(":")
                    .append(item.getSong().getPrivilege()).append(":")
                    .append(mapSortType(sortType))
                    .append(":").append(searchDelegate.getSelectedIds().get(index) + 1)
                    .append(":").append(price)
                    .append(",");
        }
    }

    /**
     * Reports each name with its 1-based place within the row, with commas only between names.
     * Example: names x and y give "x:1,y:2". The row is marked once as a whole.
     */
    private void collectTagExposure(NameList item, int index, SparseArray<StringBuffer> reportDataByType) {
        ArrayList<ItemType> exposureSet = exposedByType.get(12);
        if (exposureSet == null) {
            exposureSet = new ArrayList<ItemType>();
            exposedByType.put(12, exposureSet);
        }

        StringBuffer reportData = reportDataByType.get(12);
        if (reportData == null) {
            reportData = new StringBuffer();
            reportDataByType.put(12, reportData);
        }

        if (!exposureSet.contains(item)) {
            exposureCounts.put(12, exposureCounts.get(12) + 1);
            exposureSet.add(item);

            final List<String> names = item.getNames();

            for (int i = 0; i < names.size(); i++) {
                reportData.append(names.get(i)).append(":").append(i + 1);
                if (i != names.size() - 1) {
                    reportData.append(",");
                }
            }
        }
    }

    /**
     * @param item 当前曝光的item
     * @param index 该item的位置
     * @param reportDataByType 上报数据
     */
    private void collectListExposure(PhotoFeed item, int index, SparseArray<StringBuffer> reportDataByType) {
        // Each article id is written with its 1-based place inside this feed, each followed by a
        // comma. Example: two articles a and b give "a:1,b:2,".
        ArrayList<ItemType> exposureSet = exposedByType.get(13);
        if (exposureSet == null) {
            exposureSet = new ArrayList<ItemType>();
            exposedByType.put(13, exposureSet);
        }

        StringBuffer reportData = reportDataByType.get(13);
        if (reportData == null) {
            reportData = new StringBuffer();
            reportDataByType.put(13, reportData);
        }

        if (!exposureSet.contains(item)) {
            exposureCounts.put(13, exposureCounts.get(13) + 1);
            exposureSet.add(item);

            final List<PhotoFeed.PhotoItem> items = item.getItems();
            for (int i = 0; i < items.size();i++) {
                reportData.append(items.get(i).getArticleId()).append(":").append(i + 1).append(",");
            }
        }
    }

    /**
     * Record "searchId:rank,", where rank is the selected id at index plus 1.
     */
    private void collectIdExposure(SearchItemData item, int index, SparseArray<StringBuffer> reportDataByType) {
        ArrayList<ItemType> exposureSet = exposedByType.get(11);
        if (exposureSet == null) {
            exposureSet = new ArrayList<ItemType>();
            exposedByType.put(11, exposureSet);
        }

        StringBuffer reportData = reportDataByType.get(11);
        if (reportData == null) {
            reportData = new StringBuffer();
            reportDataByType.put(11, reportData);
        }

        if(!exposureSet.contains(item)) {
            exposureCounts.put(11, exposureCounts.get(11) + 1);
            exposureSet.add(item);
            reportData.append(item.getSearchId()).append(":").
                    append(searchDelegate.getSelectedIds().get(index) + 1).append(",");
        }
    }

    /**
     * Record "getSizeLow value:rank,", deduplicated under type 5.
     */
    private void collectMvExposure(MV item, int index, SparseArray<StringBuffer> reportDataByType) {
        ArrayList<ItemType> exposureSet = exposedByType.get(5);
        if(exposureSet == null){
            exposureSet = new ArrayList<ItemType>();
            exposedByType.put(5, exposureSet);
        }

        StringBuffer reportData = reportDataByType.get(5);
        if(reportData == null){
            reportData = new StringBuffer();
            reportDataByType.put(5, reportData);
        }

        if(!exposureSet.contains(item)) {
            exposureCounts.put(5, exposureCounts.get(5) + 1);
            exposureSet.add(item);
            reportData.append(item.getSizeLow()).append(":").
                    append(searchDelegate.getSelectedIds().get(index) + 1).append(",");
        }
    }

    /**
     * The positions written are each feed item's place inside this row, starting at 1, not the
     * row's rank in the results.
     */
    private void collectRankExposure(ItemList item, int index, SparseArray<StringBuffer> reportDataByType) {
        ArrayList<ItemType> exposureSet = exposedByType.get(7);
        if(exposureSet == null){
            exposureSet = new ArrayList<ItemType>();
            exposedByType.put(7, exposureSet);
        }

        StringBuffer reportData = reportDataByType.get(7);
        if(reportData == null){
            reportData = new StringBuffer();
            reportDataByType.put(7, reportData);
        }

        if(!exposureSet.contains(item)) {
            exposureCounts.put(7, exposureCounts.get(7) + 1);
            exposureSet.add(item);

            final List<PageResponse.FeedItem> items = item.getItems();
            for (int i = 0; i < items.size();i++) {
                reportData.append(items.get(i).getFeedId()).append(":").append(i + 1).append(",");
            }
        }
    }

    /**
     * Record "albumId:rank,", deduplicated under type 6.
     */
    private void collectSingerAlbumExposure(SingerAlbum item, int index, SparseArray<StringBuffer> reportDataByType) {

        ArrayList<ItemType> exposureSet = exposedByType.get(6);
        if(exposureSet == null){
            exposureSet = new ArrayList<ItemType>();
            exposedByType.put(6, exposureSet);
        }

        StringBuffer reportData = reportDataByType.get(6);
        if(reportData == null){
            reportData = new StringBuffer();
            reportDataByType.put(6, reportData);
        }

        if(!exposureSet.contains(item)) {
            exposureCounts.put(6, exposureCounts.get(6) + 1);
            exposureSet.add(item);
            reportData.append(item.getAlbumId()).append(":").
                    append(searchDelegate.getSelectedIds().get(index) + 1).append(",");
        }
    }

    /**
     * Record "messageId:rank,", deduplicated under type 8.
     */
    private void collectSingerExposure(MessageItem item, int index, SparseArray<StringBuffer> reportDataByType) {

        ArrayList<ItemType> exposureSet = exposedByType.get(8);
        if(exposureSet == null){
            exposureSet = new ArrayList<ItemType>();
            exposedByType.put(8, exposureSet);
        }

        StringBuffer reportData = reportDataByType.get(8);
        if(reportData == null){
            reportData = new StringBuffer();
            reportDataByType.put(8, reportData);
        }

        if(!exposureSet.contains(item)) {
            exposureCounts.put(8, exposureCounts.get(8) + 1);
            exposureSet.add(item);
            reportData.append(item.getMessageId()).append(":").
                    append(searchDelegate.getSelectedIds().get(index) + 1).append(",");
        }

    }

    /**
     * A quality 1 album with link info is written as "0-" plus its poster URL; any other album
     * uses its album id. Example: poster URL U and selected id 2 give "0-U:3,".
     */
    private void collectBillExposure(SingerAlbum item, int index, SparseArray<StringBuffer> reportDataByType) {

        ArrayList<ItemType> exposureSet = exposedByType.get(9);
        if(exposureSet == null){
            exposureSet = new ArrayList<ItemType>();
            exposedByType.put(9, exposureSet);
        }

        StringBuffer reportData = reportDataByType.get(9);
        if(reportData == null){
            reportData = new StringBuffer();
            reportDataByType.put(9, reportData);
        }

        if(!exposureSet.contains(item)) {
            exposureCounts.put(9, exposureCounts.get(9) + 1);
            exposureSet.add(item);

            if(item.getQuality() == 1 && item.getLinkInfo() != null){
                reportData.append("0-" +item.getLinkInfo().getPosterUrl()).append(":").
                        append(searchDelegate.getSelectedIds().get(index) + 1).append(",");
            }else {
                reportData.append(item.getAlbumId()).append(":").
                        append(searchDelegate.getSelectedIds().get(index) + 1).append(",");
            }
        }
    }

    /**
     * Record "displayName:rank,", deduplicated under type 4.
     */
    private void collectClassificationExposure(AlbumSong item, int index,
            SparseArray<StringBuffer> reportDataByType) {

        ArrayList<ItemType> exposureSet = exposedByType.get(4);
        if(exposureSet == null){
            exposureSet = new ArrayList<ItemType>();
            exposedByType.put(4, exposureSet);
        }

        StringBuffer reportData = reportDataByType.get(4);
        if(reportData == null){
            reportData = new StringBuffer();
            reportDataByType.put(4, reportData);
        }

        if (!exposureSet.contains(item)) {
            exposureCounts.put(4, exposureCounts.get(4) + 1);
            exposureSet.add(item);
            reportData.append(item.getDisplayName()).append(":").
                    append(searchDelegate.getSelectedIds().get(index) + 1).append(",");
        }
    }

    /**
     * Handles data types 0 and 1 under the single key 0. Apart from the debug trace and the
     * listener call below, its checks and record format match collectSongWithFee.
     */
    private void collectSongExposure(SongGroup item, int index,
            SparseArray<StringBuffer> reportDataByType) {

        ArrayList<ItemType> exposureSet = exposedByType.get(0);
        if (exposureSet == null) {
            exposureSet = new ArrayList<ItemType>();
            exposedByType.put(0, exposureSet);
        }

        StringBuffer reportData = reportDataByType.get(0);
        if (reportData == null) {
            reportData = new StringBuffer();
            reportDataByType.put(0, reportData);
        }

        if (item.getSong() == null) {
            return;
        }

        if (searchDelegate.getSelectedIds() == null || searchDelegate.getSelectedIds().size() <= index) {
            return;
        }

        if(item.isSelected()) {
            return;
        }

        if (!exposureSet.contains(item)) {
            exposureCounts.put(0, exposureCounts.get(0) + 1);
            exposureSet.add(item);
            if(DebugLog.isDebugMode()){
                DebugLog.trace(TAG,"song type:, add special item:" + item.getSong().getDisplayName());
            }
            int localType = 0;
            String price = "";
            int sortType = 0;
            if(!NetworkChecker.isNetworkAvailable()){
                sortType = ScanStateHelper.getScanState(item.getSong(),1000);
                localType = sortType==0?1:0;
            }else if(MusicFeeUtils.isPaidPrivilege(item.getSong().getPrivilege()) && MusicFeeUtils.isBuyable(item.getSong().getPrivilege())){
                sortType = ScanStateHelper.getScanState(item.getSong(),1000);
                if (sortType == 0) {
                    sortType = SongModeUtils.getPlayModeCode(item.getSong(), sortType);
                }
                localType = sortType==0?1:0;
                price = String.valueOf(item.getSong().getPrice());
            }
            reportData.append(item.getSong().getSongKey()).append(":")
                    .append("").append(":")
                    .append(localType).append(":")
                    .append(item.getSong().getPrivilege()).append(":")
                    .append(mapSortType(sortType))
                    .append(":").append(searchDelegate.getSelectedIds().get(index) + 1)
                    .append(":").append(price)
                    .append(",");
        }

        // Outside the duplicate check, so the listener fires on every pass in which the row is in
        // range and passes the checks above, even after it has been reported.
        if (listener != null) {
            listener.onSongExposed(item, searchDelegate.getSelectedIds().get(index));
        }
    }

    /**
     * Reorders codes 1, 2 and 3 into 3, 1 and 2; any other value, including 0, is returned
     * unchanged. Example: scan state 2 is reported as 1.
     */
    private int mapSortType(int sortType) {
        switch (sortType) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 1:
                return 3;
            default:
                return sortType;
        }
    }
}
