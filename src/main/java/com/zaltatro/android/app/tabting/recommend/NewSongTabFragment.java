/*
 * Shows a scrollable list of newly released songs in a tab, loading pages off the main thread,
 * dropping songs already shown and filling comment and short-video counts before display.
 * onActivityCreated builds the adapter, handlers, broadcast receiver and song cache, then
 * startExpose shows prefetched or cached songs, or starts a request when none exist.
 * Pull-to-refresh, retries, tag filtering, tab returns and staleness checks all go through
 * requestSongs, fetchSongs and onSongsLoaded, with loadingNextPage blocking overlapping fetches
 * and RequestParams carrying each request's mode. A per-row menu and item clicks drive playback,
 * downloads, sharing, comments and dislike feedback, and most steps also report statistics.
 */
package com.zaltatro.android.app.tabting.recommend;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentCountSet;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.dialog.FlexoWebLauncher;
import com.zaltatro.android.app.player.comment.request.CommentCountApi;
import com.zaltatro.android.app.player.event.ShortVideoExposeEvent;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.TabListView;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.XRecTabListView;
import com.zaltatro.android.app.tabting.recommend.adapter.NewSongAdapter;
import com.zaltatro.android.app.tabting.recommend.protocol.FilterSongProtocol;
import com.zaltatro.android.app.tabting.recommend.protocol.NoInterestProtocol;
import com.zaltatro.android.app.tabting.recommend.protocol.SongInfoProtocol;
import com.zaltatro.android.app.tabting.recommend.stat.RecommendReporter;
import com.zaltatro.android.app.tabting.recommend.stat.RecommendSongCache;
import com.zaltatro.android.app.tabting.holder.TingGridHolder;
import com.zaltatro.android.app.tabting.feed.model.FooterEntity;
import com.zaltatro.android.app.tabting.feed.model.NewSongModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.follow.BasePresenter;
import com.zaltatro.android.app.tabting.follow.TabRecommendPresenter;
import cn.com.mma.mobile.tracking.util.SharedPreferencedUtil;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.recommend.SongLabelHelper;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.bills.songlist.SongListAdapter;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongExposureHelper;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPlayTracker;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishCache;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishManager;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongRequest;
import com.zaltatro.android.netmusic.discovery.exposure.LiveChecker;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ActionListDialog;
import com.zaltatro.common.dialog8.CategoryItem;
import com.zaltatro.common.dialog8.TagPickerDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.playstate.PausedEvent;
import com.zaltatro.common.statistics.playstate.PlayingEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.PersonalRecommendUtil;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.DuplicateRecordDao;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.database.PersonalRecommendDao;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@FragmentId(id = 827100528)
public class NewSongTabFragment extends BaseTabFrament {
    public static final String TAG = NewSongTabFragment.class.getName();
    private NewSongAdapter adapter;
    private XRecTabListView listView;
    private FrameLayout listContainer;
    /**
     * Static, so every instance shares one cache object; onActivityCreated replaces it with one
     * bound to the current user id, and the static ScanHandler reads it directly, so it must be
     * assigned before any scan message arrives.
     */
    private static NewSongPublishCache songCache;
    private EmptyViewHelper tipView;
    /**
     * Set to true just before a fetch subscribes and cleared in both subscriber callbacks;
     * fetchSongs returns at once while it is true, so a second request in that window is dropped,
     * not queued.
     */
    private boolean loadingNextPage;
    /**
     * Snapshot taken at the start of fetchSongs of whether the adapter already had rows; the
     * reports use it to choose -1 (rows existed) rather than 1 or 0 as their load type.
     */
    private boolean hasLocalSongs;
    private NewSongExposureHelper exposureReporter;
    private LiveChecker singerLiveHelper;
    private TingGridHolder headerView;
    private TabRecommendPresenter headerPresenter;
    private LinearLayout headerContainer;
    /**
     * Latest short-video count per song hash from ShortVideoExposeEvent; created lazily, applied
     * to matching rows and emptied in getCurrentTabIndex on fragment resume.
     */
    private Map<String, Integer> shortVideoCounts;
    /**
     * Zero means not read yet; getCachedScreenHeight fills it once and reuses it on every later
     * scroll measurement.
     */
    private int screenHeight;

    /**
     * Built by loadTagList: a placeholder entry of type 3 first, then each group as a type 0
     * header followed by one entry per child tag with its name and id; TagPickerDialog reads the
     * same list.
     */
    private List<CategoryItem> tagList;
    TagPickerDialog tagDialog;
    /**
     * Read from the fragment arguments in onViewCreated; when true the page shows its own title
     * bar with a title tap that scrolls to top and a right icon that opens the tag picker.
     */
    private boolean fromKugouX;

    /**
     * Chooses the right title icon from the stored long under "selected"/"filter": 0 gives fmp and
     * any other value gives fmq, the same pair the tag picker uses for no tag versus a chosen tag.
     */
    public void isOnTopTab() {
        if ((int) SharedPreferencedUtil.getLong(getContext(), "selected", "filter") == 0) {
            getTitleDelegate().setRightIconRes(R.drawable.fmp);
        } else {
            getTitleDelegate().setRightIconRes(R.drawable.fmq);
        }
    }

    /**
     * Replaces tagList at once, so a picker opened now sees the new list while the background task
     * appends to it; offline, the list stays empty and no request is made.
     */
    public void loadTagList() {
        tagList = new ArrayList<>();
        if (SystemUtils.checkInternetConnection(getContext())) {
            tagList.add(new CategoryItem("", 3, ""));
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FilterSongProtocol protocol = new FilterSongProtocol();
                    try {
                        JSONObject object = new JSONObject(protocol.fetchFromNet());
                        // Any status other than 1, or any parse exception, leaves the list holding
                        // only the placeholder entry.
                        if (object.getInt("status") == 1) {
                            JSONArray data = object.getJSONArray("data");
                            int length = data.length();
                            if (length == 0) {
                                return;
                            }
                            for (int i = 0; i < length; i++) {
                                JSONObject group = data.getJSONObject(i);
                                // The group header uses the three-argument constructor with type
                                // 0; its children use the two-argument form carrying the tag id
                                // that the picker returns.
                                tagList.add(new CategoryItem(group.getString("tag_name"), 0, ""));
                                JSONArray children = group.getJSONArray("children");
                                for (int j = 0; j < children.length(); j++) {
                                    JSONObject child = children.getJSONObject(j);
                                    tagList.add(new CategoryItem(child.getString("tag_name"),
                                            child.getString("tag_id")));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private final int pageType = 0;
    /**
     * Includes this instance's hashCode, so two fragments never share a key; it is passed to
     * addToPlayList and to the favorite call in the menu handler.
     */
    public final String sessionKey = "AbsNetSongListFragment." + hashCode();

    /**
     * Written by the scroll listener and read in its debug log; 0 is AbsListView's idle state.
     */
    private volatile int scrollState = 0;
    /**
     * Child index whose progress view playSongAt made visible last; the next play hides the
     * progress view on that child before showing it on the tapped row.
     */
    private int loadingPosition = 0;
    /**
     * Adapter index of the song last started from this list, or -1 before any; playSongAt compares
     * it with the tapped index to tell a repeat tap from a new song.
     */
    private int currentPlayPosition = -1;
    /**
     * Adapter positions queued by the play-next menu item; playHandler drains them after the
     * insert animation ends.
     */
    private List<Integer> pendingPlayPositions = new ArrayList<>();

    private ScanHandler refreshHandler;
    private UiHandler uiHandler;
    private boolean refreshPending = false;

    /**
     * Becomes true the first time fillCommentCounts receives a non-empty list; onTabClicked waits
     * for it before its one-time pass.
     */
    private boolean cacheLoaded = false;
    /**
     * Makes the pruning pass in onTabClicked run only once per fragment instance.
     */
    private boolean cachedSongsCleared = false;

    private String cacheKey = "";

    @SuppressLint("HandlerLeak")
    private Handler playHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Initiator initiator = Initiator.from(getPageKey());
                // Songs are inserted in the order their menu items were tapped; getSongAt must
                // still resolve each stored position, so rows removed meanwhile shift what is
                // inserted.
                for (Integer position : pendingPlayPositions) {
                    KGSong song = adapter.getSongAt(position.intValue());
                    PlaybackServiceUtil.insertPlay(getApplicationContext(), song, false, initiator,
                            getContext().getMusicFeesDelegate());
                }
                // Emptied after the loop so a later message does not insert the same songs again.
                pendingPlayPositions.clear();
            }
        }
    };

    @Override
    public int getTabIndex() {
        return TabConfig.indexOfKey("");
    }

    @Override
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the worker looper passed in onActivityCreated and holds the fragment weakly, so a
     * queued message does not keep a destroyed fragment in memory; dead or collected fragments
     * make every message a no-op.
     */
    private static class ScanHandler extends SafeHandler {
        private WeakReference<NewSongTabFragment> outter;

        public ScanHandler(Looper looper, NewSongTabFragment fragment) {
            super(looper);
            outter = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewSongTabFragment fragment = outter.get();
            if (fragment == null || !fragment.isAlive()) return;
            int what = msg.what;
            switch (what) {
                case 3: {
                    if (!fragment.isAlive())
                        return;
                    try {
                        // 过滤非法的歌曲后重新保存缓存
                        ArrayList<KGSong> songs = ScanUtil.filterInvalidSongs(fragment.adapter.getDatas(), false);
                        songCache.save(songs);
                        // The redraw is handed to UiHandler because the adapter must be notified
                        // on the thread that owns the list view.
                        fragment.getUiHandler().sendEmptyMessage(4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Constructed in onActivityCreated without a looper argument and holds the fragment weakly; 2
     * shows the failure view, 4 redraws the list and 5 shows the empty view; in this file only
     * ScanHandler sends a message, code 4.
     */
    private static class UiHandler extends SafeHandler {
        private WeakReference<NewSongTabFragment> outter;

        public UiHandler(NewSongTabFragment fragment) {
            outter = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewSongTabFragment fragment = outter.get();
            if (fragment == null || !fragment.isAlive()) return;
            int what = msg.what;
            switch (what) {
                case 2:
                    fragment.showLoadFailure();
                    break;
                case 4:
                    fragment.notifyAdapterChanged();
                    break;
                case 5:
                    fragment.showEmpty();
                    break;
            }
        }
    }

    /**
     * One request's settings, built fresh by requestSongs; onSongsLoaded flips fromCache on the
     * same object to run a second pass, and appendType 8 behaves like 0 but also reports a refresh
     * result.
     */
    private static final class RequestParams {
        String channelId;
        String extraId;
        /**
         * 1 when the adapter already has rows and 0 otherwise, as computed by hasCachedSongs at
         * request time.
         */
        int listState;
        boolean autoRefresh;
        boolean fromCache;
        int appendType; // 0 加载新数据并刷新列表 1 将新数据插入列表顶部 2 往列表底部追加新数据
        /**
         * Statistics type for LoadInfoHelper: 1 startup, 2 onLoadRequested, 3 pull-up, 4 retry, 5
         * stale refresh, 6 tag filter; initLoadFailureView uses 7 directly.
         */
        int loadType;
    }

    /**
     * Wraps one LoadInfo per startLoad call; onSuccess, onFail and cancel act on the newest one
     * and do nothing before the first startLoad. dataLoaded is volatile because startExpose's
     * background tasks and the main thread both touch it.
     */
    private static class LoadInfoHelper {
        private NewSongTabFragment fragment;
        private LoadInfo loader;
        volatile boolean dataLoaded;

        public LoadInfoHelper(NewSongTabFragment fragment) {
            this.fragment = fragment;
        }

        public void startLoad(int type) {
            KGLoadFailureCommonViewBase view = fragment.loadFailureView;
            LoadInfo.Builder builder = LoadReporter.newBuilder()
                    .setPreferPageId(PageIdHelper.getPageId(fragment))
                    .setLoadType(type);
            // The failure view is attached only when the base class has created it; the report is
            // built without it otherwise.
            if (view != null) {
                builder.setFailureView(view);
            }
            // A new loader replaces the old one without finishing it, so only the newest load can
            // later succeed, fail or be cancelled.
            loader = builder.build();
            if (DebugLog.DEBUG) DebugLog.i("LoadInfoHelper", "startLoad: " + type);
        }

        public void onSuccess() {
            if (loader != null) {
                loader.succeed();
            }
            if (DebugLog.DEBUG) DebugLog.i("LoadInfoHelper", "onSucc");
        }

        public void onFail() {
            if (loader != null) {
                loader.fail();
            }
            if (DebugLog.DEBUG) DebugLog.i("LoadInfoHelper", "onFail");
        }

        public void cancel() {
            if (loader != null) {
                loader.cancel();
            }
            if (DebugLog.DEBUG) DebugLog.i("LoadInfoHelper", "cancel");
        }
    }

    public NewSongTabFragment() {
        // logTag, tabIndex and stayTrace are fields of the base tab fragment, set here so they are
        // ready before any lifecycle callback.
        logTag = "NewSongTabFragment";
        tabIndex = TabConfig.indexOfKey("");
        stayTrace = EasyTraceEvent.NEW_SONG_TAB_STAY;
    }

    /**
     * Raw song count of the last page before duplicate removal; written on the io thread in
     * fetchSongs, then handed to onSongsLoaded and the reports.
     */
    int recommendSongCount = 0;

    /**
     * Reused by getLocationInWindow so measuring during scroll allocates nothing; index 1 holds
     * the list's top in window pixels.
     */
    private int[] windowLocation = new int[2];


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ap3, container, false);
    }

    @Override
    protected boolean isLoaderAvailable() {
        return false;
    }

    @Override
    public String getPagePath() {
        return "";
    }

    @Override
    public int getThisPage() {
        return 118;
    }

    @Override
    protected int getSkeletonLayoutRes() {
        return R.layout.bvr;
    }

    private boolean firstLoad = true;
    private String firstHash;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fromKugouX = getArguments().getBoolean("extra_from_kugou_x", false);
        updateVisibility();
        listView = (XRecTabListView) $(android.R.id.list);
        listContainer = (FrameLayout) $(R.id.hvb);

        // Binding to the parent's scrollable layout lets that layout and the list share one scroll
        // gesture; other parents skip it.
        if (getParentFragment() instanceof TingMainFragment) {
            listView.bindScrollLayout(((TingMainFragment) getParentFragment()).scrollableLayout);
        }
        listView.setHeaderDividersEnabled(false);
        listView.setDivider(null);
        listView.setOnRefreshListener(refreshListener);
        getListDelegate().setListView(listView);

        // Only this branch enables a title delegate before initDelegates; the other branch just
        // initializes delegates with no custom title.
        if (fromKugouX) {
            findViewById(R.id.yz).setVisibility(View.VISIBLE);
            enableTitleDelegate();
            initDelegates();
            getTitleDelegate().setTitle((CharSequence) "");
            getTitleDelegate().setRightIconVisible(true);
            getTitleDelegate().setRightIconRes(R.drawable.fmp);
            getTitleDelegate().setOnRightIconClickListener(new TitleDelegate.OnRightIconClickListener() {
                @Override
                public void onRightIconClick(View v) {
                    // A new dialog is built on every tap from the current tagList, which may still
                    // be filling if loadTagList has not finished.
                    tagDialog = new TagPickerDialog(getContext(), tagList);
                    tagDialog.show();
                    tagDialog.setOnTagSelectedListener(new TagPickerDialog.Listener() {
                        @Override
                        public void onTagSelected(String value) {
                            // The chosen tag id is stored under "selected"/"tagid" before
                            // filterByTag reloads the list with statistics type 6; an empty value
                            // switches the icon back to fmp.
                            SharedPreferencedUtil.putString(getContext(), "selected", "tagid", value);
                            filterByTag(value);
                            tagDialog.dismiss();
                            if (TextUtils.isEmpty(value)) {
                                getTitleDelegate().setRightIconRes(R.drawable.fmp);
                            } else {
                                getTitleDelegate().setRightIconRes(R.drawable.fmq);
                            }
                        }
                    });
                }
            });
            getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
                @Override
                public void onTitleClick(View view) {
                    // The count check avoids calling setSelection on a list with no rows yet.
                    if (listView != null && listView.getCount() > 0) {
                        listView.setSelection(0);
                    }
                }
            });
            view.findViewById(R.id.b1d).setVisibility(View.VISIBLE);

            firstHash = getArguments().getString("extra_first_hash", "");

            // Tag icon state and the tag list are set up only when the stop-expose config flag is
            // on; otherwise the right icon stays fmp and the picker opens with whatever tagList
            // holds, which stays null if loadTagList never ran.
            if (stopExpose()) {
                isOnTopTab();
                loadTagList();
            }
        } else {
            initDelegates();
        }
        TextView emptyTextView = (TextView) view.findViewById(R.id.ggv);
        // Shows the toast-like tips after a refresh, such as the song count or the refresh error
        // text.
        tipView = new EmptyViewHelper(emptyTextView);
        listView.setHeaderDividersEnabled(false);
        listView.setDivider(null);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Qualified with the outer class because the parameter of the same name would
                // otherwise shadow the field.
                NewSongTabFragment.this.scrollState = scrollState;
                if (DebugLog.DEBUG)
                    DebugLog.e("", "onScrollStateChanged mTabListViewScrollState: " + scrollState);
                getExposureReporter().onScrollStateChanged(view, scrollState);
                if (tabChangeListener != null)
                    tabChangeListener.setScrolling(scrollState != 0);
                if (scrollState == 0) {
                    // 停止滚动时上报曝光
                    reportExposure();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (DebugLog.DEBUG)
                    DebugLog.e("", "isCheckVisible() " + isVisibleToUser() + ", mTabListViewScrollState: " + scrollState + ", firstVisibleItem: " + firstVisibleItem +
                            ", visibleItemCount: " + visibleItemCount + ", totalItemCount: " + totalItemCount);
                // Scroll events while the tab is hidden are ignored so rows a user cannot see are
                // never counted as exposed.
                if (!isVisibleToUser()) {
                    return;
                }

                // At the top of the list the visible count is replaced by the measured one from
                // resolveVisibleCount before exposure is tracked.
                getExposureReporter().onScroll(view, firstVisibleItem
                        , resolveVisibleCount(firstVisibleItem, visibleItemCount)
                        , totalItemCount);
            }
        });
    }

    @Override
    public void onScrollTouch(MotionEvent event, int x, int y, int oldy) {

        super.onScrollTouch(event, x, y, oldy);

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (listView == null || listView.getAdapter() == null) {
                return;
            }
            int realVisibleCount = getRealVisibleCount();
            if (realVisibleCount > 0) {
                getExposureReporter().onScroll(listView, listView.getFirstVisiblePosition(), realVisibleCount, listView.getAdapter().getCount());
                getExposureReporter().onScrollStateChanged(listView, 0);
            }
        }
    }

    /**
     * Only at position 0 is ListView's own visible count replaced, because getRealVisibleCount can
     * measure only in that case and returns 0 elsewhere.
     */
    private int resolveVisibleCount(int firstVisibleItem, int visibleItemCount) {
        if (firstVisibleItem == 0) {
            return getRealVisibleCount();
        }
        return visibleItemCount;
    }

    // 按列表在窗口中的位置和条目高度估算真正可见的条目数
    private int getRealVisibleCount() {
        long startTime = System.currentTimeMillis();
        int realVisibleCount = 0;
        if (listView != null && listView.getFirstVisiblePosition() == 0 && listView.getHeight() > 0
                && listView.getChildCount() > 0) {
            listView.getLocationInWindow(windowLocation);
            View lastChild = listView.getChildAt(listView.getChildCount() - 1);
            int itemHeight;
            if (lastChild != null) {
                itemHeight = lastChild.getHeight();
            } else {
                itemHeight = 0;
            }
            // Zero item height, or a list top at or above the window's top edge, leaves the count
            // at 0.
            if (itemHeight > 0 && windowLocation[1] > 0) {
                int visibleHeight = getCachedScreenHeight() - windowLocation[1];
                // Caps the visible span at the list's own height when the list ends above the
                // screen bottom.
                if (visibleHeight >= listView.getHeight()) {
                    visibleHeight = listView.getHeight();
                }
                int fullCount = visibleHeight / itemHeight;
                realVisibleCount = visibleHeight > itemHeight * fullCount ? fullCount + 1 : fullCount;
            }
        }
        DebugLog.d("14124",
                "-----------getRealVisibleCount time------ = " + (System.currentTimeMillis() - startTime)
                + " realVisibleCount = " + realVisibleCount);
        return realVisibleCount;
    }

    private int getCachedScreenHeight() {
        if (screenHeight > 0) {
            return screenHeight;
        }
        // Index 1 of the returned size is the height; it is read once and kept in the field.
        screenHeight = SystemUtils.getScreenSize(getContext())[1];
        return screenHeight;
    }

    /**
     * Registers the list delegate with the long-press, menu and item-click callbacks for every
     * row; the name does not describe what it does.
     */
    private void updateVisibility() {

        enableListDelegate(new DelegateFactory.DelegateMenuListener() {

            @Override
            public boolean onItemLongClick(int adapterPosition) {
                // Long presses in edit mode return false so the edit mode keeps the gesture;
                // otherwise the row's more-menu opens.
                if (getEditModeDelegate().isEditMode()) return false;
                adapter.showMoreMenu(adapterPosition);
                return true;
            }

            @Override
            public boolean isMenuEnabled(int adapterPosition) {
                // Local songs get no context menu, as decided by showLayout.
                return showLayout(adapterPosition);
            }

            @Override
            public void onMenuItemClick(MenuItem item, final int adapterPosition, View contextMenuView) {
                // Every menu click is traced with its item id before the branch for that item
                // runs.
                EasyTraceTask.traceMenuClick(item.getItemId(), getApplicationContext(), getSourcePath());
                if (item.getItemId() == R.id.cyz) {
                    KGSong song = adapter.getSongAt(adapterPosition);
                    List<KGSong> songList = new ArrayList<KGSong>();
                    songList.add(song);
                    // Besides adding to the play list, the song is registered with
                    // SearchPlayManager under this class's name.
                    SearchPlayManager.getInstance().add(new SearchPlayManager.SearchPlayItem(
                            NewSongTabFragment.this.getClass().getName(), KGMusic.toMusics(songList)));
                    Initiator initiator = Initiator.from(getPageKey());
                    KGSystemUtil.addToPlayList(getContext(), initiator, song, -1L, sessionKey);

                } else if (item.getItemId() == R.id.cyx) {
                    KGSong song = adapter.getSongAt(adapterPosition);
                    FavTagHelper.getInstance().collect(getPageKey(), song.toKGMusic(), sessionKey,
                            getContext().getMusicFeesDelegate());

                } else if (item.getItemId() == R.id.czr) {
                    // Sharing needs both a network connection and the online environment; each
                    // failure shows its own prompt and stops.
                    if (!SystemUtils.checkInternetConnection(getApplicationContext())) {
                        showToast(R.string.c2a);
                        return;
                    }

                    if (!EnvManager.isOnline()) {
                        SystemUtils.showOfflineDialog(getContext());
                        return;
                    }

                    KGSong song = adapter.getSongAt(adapterPosition);
                    ShareSong shareSong = ShareSong.fromKGSong(song);
                    shareSong.shareUrl = "14";
                    shareSong.shareImageUrl = "1";

                    // The share code is built from the song and its share id so the shared item
                    // can be tied back to this song.
                    shareSong.commentSource = CountersignHelper.createShareCode(song, song.getShareId());

                    Initiator initiator = Initiator.from(getPageKey());

                    ShareUtils.share(getContext(), initiator, shareSong);

                } else if (item.getItemId() == R.id.cz4 || item.getItemId() == R.id.cz5 ||
                        item.getItemId() == R.id.czv) {
                    // 收藏至本地歌曲
                    boolean isAppendQuality = item.getItemId() == R.id.czv;
                    KGSong song = adapter.getSongAt(adapterPosition);
                    if (song == null)
                        return;
                    song.setDownloadSource(10010);
                    String downloadPath = DownloadPaths.resolve("/mixes/down_c/default/");
                    // The trace model records a single-song download from this page, keyed by the
                    // song's music hash.
                    DownloadTraceModel downloadTraceModel = new DownloadTraceModel();
                    downloadTraceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                    downloadTraceModel.setObjectName("");
                    downloadTraceModel.setModule("");
                    downloadTraceModel.setItemType(1);
                    downloadTraceModel.setShareHash(song.getMusicHash());
                    downloadTraceModel.setFromId(2073);

                    downloadMusicWithSelector(song, downloadPath, isAppendQuality, downloadTraceModel);

                } else if (item.getItemId() == R.id.czj) {
                    // 下一首播放
                    UserPrefs.setKey114Value(200801);
                    // The position is queued now, but the insert happens only when the fly
                    // animation ends and posts message 1 to playHandler.
                    pendingPlayPositions.add(Integer.valueOf(adapterPosition));
                    ActionSheetHelper.animateInsertSong(context, contextMenuView, new ActionSheetHelper.ActionSheetCallback() {
                        @Override
                        public void onAnimationEnd() {
                            playHandler.sendEmptyMessage(1);
                        }
                    });

                } else if (item.getItemId() == com.zaltatro.common.R.id.pop_rightmenu_play) {
                    // 播放
                    UserPrefs.setKey114Value(200801);
                    Initiator initiator = Initiator.from(getPageKey());
                    // Unlike the play-next path, true starts playback immediately without waiting
                    // for an animation.
                    PlaybackServiceUtil.insertPlay(getApplicationContext(), adapter.getSongAt(adapterPosition), true,
                            initiator, getContext().getMusicFeesDelegate());

                } else if (item.getItemId() == R.id.cza) {
                    // 确认删除
                    ConfirmDialogHelper.showKGMusicConfirmFile(
                            adapter.getSongAt(adapterPosition).toKGMusic(), NewSongTabFragment.this);

                } else if (item.getItemId() == R.id.cz2) {
                    // 写评论
                    KGSong song = adapter.getSongAt(adapterPosition);
                    // The custom identifier is reset in this fragment's arguments before the
                    // comment page opens.
                    getArguments()
                            .putString("key_custom_identifier", "");
                    CommentHelper.openComment(NewSongTabFragment.this, song.getHashValue(), song.getDisplayName(),
                            3, null,
                            "", song);

                } else if (item.getItemId() == R.id.czd) {
                    // 播放mv
                    MvPlayHelper.openMvFromSongList(adapter.getDatas(), getSourcePath(), adapterPosition, 2);

                } else if (item.getItemId() == R.id.cyu) {
                    //去K歌
                    openKtvRecord(adapterPosition);
                } else if (item.getItemId() == R.id.czb) {
                    //不感兴趣
                    adapter.getDatas();
                    // Options map by index: 0 dislikes the song (type 1), 1 to 3 dislike one of
                    // its first three labels, then the artist, and the last opens a feedback page.
                    // Example: five labels give six items, where 4 is the artist and 5 is the
                    // page.
                    final KGSong clickedSong = adapter.getSongAt(adapterPosition);
                    // The label array is read for its length, so a song must return a non-null
                    // array here.
                    final String[] labels = clickedSong.getTagLabels();
                    final ArrayList<String> items = new ArrayList<>();
                    items.add("");
                    for (int i = 0; i < Math.min(labels.length, 3); i++) {
                        items.add("" + labels[i] + "\"");
                    }
                    items.add("" + clickedSong.getArtistName() + "\"");
                    items.add("");
                    final ActionListDialog dialog = new ActionListDialog(getContext(), items);
                    dialog.show();
                    dialog.setOnItemClickListener(new ActionListDialog.Listener() {
                        @Override
                        public void onItemClick(final int position) {
                            // The protocol call runs on the background executor; the list update
                            // below does not wait for its result.
                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    NoInterestProtocol noInterestProtocol = new NoInterestProtocol(cacheKey);
                                    try {
                                        if (position == items.size() - 1) {
                                            KGSong song = adapter.getSongAt(adapterPosition);
                                            KGMusicWrapper wrapper = new KGMusicWrapper(song.toKGMusic(),
                                                    getPagePath());
                                            FlexoWebLauncher.openWithWrapper(context, wrapper);
                                        } else if (position == items.size() - 2) {
                                            // The second-to-last option passes the artist name
                                            // with type 0.
                                            noInterestProtocol.dislike(getContext(),
                                                    (int) clickedSong.getAudioId(),
                                                    (int) clickedSong.getMixId(),
                                                    clickedSong.getHashValue(),
                                                    "",
                                                    clickedSong.getArtistName(),
                                                    0);
                                        } else if (position == 0) {
                                            noInterestProtocol.dislike(getContext(),
                                                    (int) clickedSong.getAudioId(),
                                                    (int) clickedSong.getMixId(),
                                                    clickedSong.getHashValue(),
                                                    "",
                                                    "",
                                                    1);
                                        } else {
                                            //选中条目
                                            String result = noInterestProtocol.dislike(getContext(),
                                                    (int) clickedSong.getAudioId(),
                                                    (int) clickedSong.getMixId(),
                                                    clickedSong.getHashValue(),
                                                    labels[position - 1],
                                                    "",
                                                    0);
                                            if (DebugLog.DEBUG) {
                                                DebugLog.d("NoInterestProtocol", ": " + result);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Whatever option is picked, the song leaves the play queue and the
                            // list, and the cache is rewritten from the remaining rows.
                            PlaybackServiceUtil.removeTrackByHashValue(new String[]{clickedSong.getHashValue()});
                            adapter.removeData(adapterPosition);
                            if (songCache != null) {
                                songCache.save(adapter.getDatas());
                            }
                            notifyAdapterChanged();
                            dialog.dismiss();

                        }
                    });
                } else if (item.getItemId() == R.id.cz8) {
                    // Opens the GoHot page for the song at this position.
                    GoHotUtil.openGoHot(adapter.getSongAt(adapterPosition));
                }
            }

            private void openKtvRecord(int position) {
                // Same network and online gating as sharing; a null song afterwards does nothing.
                if (!SystemUtils.checkInternetConnection(getActivity())) {
                    showToast(R.string.c2a);
                    return;
                }

                if (!EnvManager.isOnline()) {
                    SystemUtils.showOfflineDialog(getActivity());
                    return;
                }

                KGSong kgSong = adapter.getSongAt(position);
                if (kgSong != null) {
                    RoomEnterUtil.enterKtvFull(kgSong.getSongName(), kgSong.getSingerName(), kgSong.getHashValue(), getActivity(),
                            "ktv_ting_yueku_firstsong_gorecord", SourcePathTracer.getInstance().append(getSourcePath()).append("猜你喜欢，新歌首发，电台详情").toString(),
                            kgSong.getMixId(), "");
                }
            }

            @Override
            public void onItemClick(final ListView listView, final View view, final int position, long id) {

                // Becomes 1 only when the tapped song is the one currently loaded and is playing,
                // which selects PlayingEvent over PausedEvent in the report below.
                int initialCount = 0;

                BackgroundServiceUtil.trace(EasyTraceTask.createClickTask(KGApplication.getContext(),
                        EasyTraceEvent.NEW_SONG_ITEM_CLICK, ""));

                boolean net = SystemUtils.checkInternetConnection(getApplicationContext());
                boolean online = EnvManager.isOnline();
                // The Wi-Fi-only preference sends the tap into the gating branch even when a
                // network is available.
                boolean autonet = PreferenceManager2.getInstance().isOnlyWifi();
                int realPosition = position - listView.getHeaderViewsCount();

                final KGSong song;
                final boolean isSameSong;
                final boolean isPlayingNow;
                if (realPosition < adapter.getCount()) {
                    song = adapter.getSongAt(realPosition);
                    if (song == null)
                        return;
                    isSameSong = PlaybackServiceUtil.comparePlaySongAndInputSong(song);

                    if (isSameSong) {
                        isPlayingNow = PlaybackServiceUtil.isPlaying();
                        if (isPlayingNow)
                            initialCount = 1;
                    } else
                        isPlayingNow = false;

                    // The song's mix id is what gets passed as slientReportTime.
                    long slientReportTime = song.getMixId();
                    String hash = song.getMusicHash();
                    PersonalRecommendUtil.reportStatistics(hash, initialCount != 0
                            ? new PlayingEvent(hash, slientReportTime)
                            : new PausedEvent(hash, slientReportTime));

                } else {
                    song = null;
                    isSameSong = false;
                    isPlayingNow = false;
                }
                EasyTraceTask traceEvent = new EasyTraceTask(EasyTraceKeys.NEW_SONG_PLAY_CLICK);
                traceEvent.setFt(getPagePath());

                if (song != null) {
                    traceEvent.setSh(song.getHashValue());
                    traceEvent.setScidAlbumid(String.valueOf(song.getMixId()));
                }
                StatisticsReporter.report(traceEvent);

                // No network, offline environment or Wi-Fi-only: a playing song still pauses, and
                // local or already cached songs still play.
                if (!net || !online || autonet) {
                    if (song == null) {
                        return;
                    } else if (isSameSong && isPlayingNow) {
                        PlaybackServiceUtil.pause(7);
                        return;
                    } else {
                        boolean batch = song.isLocalSong();
                        // A cache type of -1 for a non-local song leads into the network checks;
                        // any other value, or a local song, falls through to playback.
                        int cacheType = KGSongDao.getDownloadFileCacheType(song, DataChecks.getCurrentQuality(getApplicationContext()));
                        if (cacheType == -1 && !batch) {
                            if (!net) {
                                showToast(R.string.c2a);
                                return;
                            } else if (!online) {
                                SystemUtils.showOfflineDialog(getContext());
                                return;
                            } else if (DisplayUtils.needMobileNetworkConfirm(getActivity())) {
                                DisplayUtils.showMobileNetworkDialog(getActivity(), "", new View.OnClickListener() {
                                    public void onClick(View v) {
                                        try {
                                            // The click is passed to data collection first and any
                                            // error there is swallowed so it cannot stop playback.
                                            DataCollector.getInstance().onClick(v);
                                        } catch (Throwable ignored) {
                                        }
                                        handleClick(v);
                                    }

                                    void handleClick(View v) {
                                        playSongAt(position, listView, view, song, isSameSong, isPlayingNow);
                                    }
                                });
                                return;
                            }
                        }
                    }
                }
                playSongAt(position, listView, view, song, isSameSong, isPlayingNow);
            }

        });
    }

    /**
     * Three cases: the loaded song toggles pause and play; a repeat tap on the last index whose
     * song the service now reports as loaded resumes after an animation; any other song moves the
     * progress indicator and plays the whole list from the tapped index.
     */
    private void playSongAt(final int position, ListView listView, final View view,
                            final KGSong song, final boolean isSameSong, final boolean isPlayingNow) {
        final int index = position - listView.getHeaderViewsCount();
        // The list is redrawn before playback starts so rows reflect the new state at once.
        notifyDataSetChanged(adapter);
        if (isSameSong) {
            if (isPlayingNow) {
                PlaybackServiceUtil.pause(7);
            } else {
                PlaybackServiceUtil.play();
            }
            currentPlayPosition = index;

        } else if (currentPlayPosition == index
                && PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
            // Converts the adapter index to a child index; example: index 7, one header and first
            // visible position 5 gives child 3. An off-screen row returns null and the clicked
            // view is used.
            View itemView = listView.getChildAt(index - listView.getFirstVisiblePosition()
                    + listView.getHeaderViewsCount());
            final View targetView = null != itemView ? itemView : view;
            ActionSheetHelper.animateToPlayNoteCentered(getApplicationContext(), targetView, new ActionSheetHelper.ActionSheetCallback() {
                @Override
                public void onAnimationEnd() {
                    PlaybackServiceUtil.play();

                }
            });


        } else {
            // The progress view on the previously loading child is hidden before the tapped row
            // shows its own.
            View lastView = getListDelegate().getListView().getChildAt(loadingPosition);
            if (lastView != null && lastView.findViewById(android.R.id.progress) != null) {
                lastView.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
            }
            if (view.findViewById(android.R.id.progress) != null) {
                view.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
            }
            loadingPosition = index;
            if (song != null) {
                View itemView = listView.getChildAt(index - listView.getFirstVisiblePosition()
                        + listView.getHeaderViewsCount());
                final View targetView = null != itemView ? itemView : view;
                // The array is taken now, so the queue sent after the animation matches the list
                // as it was at the tap even if rows change during the animation.
                final KGSong[] snapshot = adapter.getSongsArray();
                // The tracker receives the chosen song plus every song above it in the list.
                NewSongPlayTracker.getInstance().trackPlay(song, adapter.getDatas().subList(0, index));
                ActionSheetHelper.animateToPlayNoteCentered(getApplicationContext(), targetView, new ActionSheetHelper.ActionSheetCallback() {
                    @Override
                    public void onAnimationEnd() {
                        if (snapshot != null && snapshot.length > 0) {
                            KGSong[] clicked = new KGSong[1];
                            clicked[0] = snapshot[index];
                            MusicTraceTask.trace(PlayInfoFactory.create(clicked[0].getHashValue(), "", clicked[0].getAlbumAudioId()));

                            if (snapshot.length > index && snapshot[index] != null)
                                snapshot[index].setClicked(true);
                            // Every song in the snapshot gets the same play source before the
                            // whole array is queued.
                            for (KGSong s : snapshot)
                                s.playSource = 1015;
                            UserPrefs.setKey114Value(200801);
                            Initiator initiator = Initiator.from(getPageKey());
                            // Playback starts at the tapped index within the snapshot, so the
                            // songs after it follow in list order.
                            PlaybackServiceUtil.playAll(context, snapshot, index,
                                            -3L, initiator,
                                            getContext().getMusicFeesDelegate());
                        }
                    }
                });

                // Recorded before the animation ends, so a second tap during the animation is
                // compared against this index.
                currentPlayPosition = index;
            }

        }
    }

    /**
     * position is a list position including headers; a local song disables the menu, and a null
     * adapter or song leaves it enabled.
     */
    protected boolean showLayout(int position) {
        if (adapter != null) {
            KGSong song = adapter.getSongAt(position - listView.getHeaderViewsCount());
            if (song != null && song.isLocalSong()) {
                return false;
            }
        }
        return true;
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A pull with a network appends the next page; without one the refresh indicator is just
     * stopped.
     */
    TabListView.OnRefreshListener refreshListener = new TabListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (checkNetwork(true)) {
                loadMore();
            } else {
                listView.stopRefresh();
            }
        }
    };

    private void loadMore() {
        // Append type 2 adds songs at the bottom; statistics type 3 marks a pull-up.
        requestSongs(false, 2, 3);
    }

    @Override
    protected void onRetry() {
        // Retries replace the list (type 0) under statistics type 4 and show the loading view
        // first.
        showLoading();
        requestSongs(false, 0, 4);
    }

    @Override
    public void onLoadRequested(boolean action, boolean refresh, String fo, String name, boolean extra) {
        // Statistics type 2 marks requests coming through onLoadRequested.
        reloadSongs(action, refresh, fo, name, extra, 2);
    }

    public void filterByTag(String tag) {
        // reloadSongs does not read fo or name, so the request's tags come from SongLabelHelper
        // when requestSongs builds the parameters.
        reloadSongs(false, false, tag, null, false, 6);
    }

    public void reloadSongs(boolean action, boolean refresh, String fo, String name, boolean extra, int type) {
        // When action is false the header container is removed once and the refresh indicator is
        // shown; headerRemoved prevents a second removal.
        if (listView != null && !action) {
            if (!listView.headerRemoved) {
                listView.resetHeader();
                listView.removeHeader(headerContainer);
            }
            listView.startRefresh();
        }
        // extra picks append type 8, which replaces the list like 0 and also sends refresh-result
        // reports; otherwise 0.
        requestSongs(refresh, extra ? 8 : 0, type);
    }

    @Override
    public void scrollToTop(boolean isSmooth) {
        if (listView != null) {
            if (isSmooth) {
                listView.smoothScrollToPosition(0);

            } else {
                listView.setSelection(0);
            }
        }
    }


    @Override
    public void onTabClicked(int source, int reason, int actionType) {

        // Runs once after counts have been loaded: songs with a playlist song id other than -1 are
        // dropped from a copy, and only the rest get fresh comment counts; the adapter keeps all
        // rows, which share the same song objects.
        if (!cachedSongsCleared && cacheLoaded && adapter != null) {
            cachedSongsCleared = true;
            ArrayList<KGSong> songs = new ArrayList<>(adapter.getDatas());
            for (Iterator<KGSong> it = songs.iterator(); it.hasNext(); ) {
                KGSong song = it.next();
                if (song.getPlaylistSongId() != -1L) {
                    it.remove();
                }
            }
            prepareSongs(songs, true);
        }

        // Source 0 also jumps the list back to the first row.
        if (listView != null && source == 0) {
            listView.setSelection(0);
        }
    }

    private void fetchSongs(final RequestParams params) {
        if (loadingNextPage) return;
        // Stamped at the start of every attempt, including offline ones, so refreshIfStale
        // measures time from the last attempt, not the last success.
        TingMainFragment.newSongTime = System.currentTimeMillis();
        PreferenceStore.setNewSongRefreshElapsedRealtime(cacheKey, System.currentTimeMillis());
        // A second pass with fromCache continues the first pass's report instead of resetting it.
        if (!params.fromCache) {
            RecommendReporter.reset();
        }

        if (adapter != null && !adapter.isEmpty()) {
            hasLocalSongs = true;
        } else {
            hasLocalSongs = false;
        }

        if (!isNetworkAvailable()) {
            // Works out to -1 when the list already has rows and 0 otherwise, since an empty or
            // missing adapter also shows the failure view.
            int loadType = hasLocalSongs ? -1 : 1;
            if (adapter == null || adapter.isEmpty()) {
                showLoadFailure();
                loadType = 0;
            }
            if (listView != null) {
                // 网络不可用
                listView.stopRefresh();
            }
            RecommendReporter.report(RecommendReporter.buildKey("", ""),
                    params.autoRefresh ? 1 : 2, loadType);
            return;
        }

        if (!params.fromCache) {
            // The second pass reuses the first pass's load report, so only fresh requests start
            // one.
            loadInfoHelper.startLoad(params.loadType);
        }
        // True for append type 8 or automatic requests; example: onRetry passes (false, 0) and
        // gets false, while startup passes (true, 2) and gets true.
        final boolean isFirstPage = isLoadMoreType(params.appendType) || params.autoRefresh;
        if (DebugLog.DEBUG)
            DebugLog.d("", "新歌接口 getRecommendSongs() isFirstPage: " + isFirstPage + ", appendType: " + params.appendType +
                    ", auto: " + params.autoRefresh);

        loadingNextPage = true;
        // Starting from just(null) and switching to the io scheduler moves the network request and
        // database work off the main thread.
        rx.Subscription subscription = rx.Observable.just((Object) null).observeOn(Schedulers.io()).map(new rx.functions.Func1<Object, AlbumSongsResult>() {
            @Override
            public AlbumSongsResult call(Object o) {
                NewSongRequest request = new NewSongRequest(context, "");
                int afterFiterSize = 0;
                // The stored since id goes with the request, and the one in the response replaces
                // it for the next call.
                long sinceId = PreferenceStore.getNewSongSinceId(0);
                // display is 1 for user-driven requests and 0 for automatic ones.
                boolean display = !params.autoRefresh;
                AlbumSongsResult result;
                if (params.fromCache) {
                    result = request.fetchPageWithFlag(0, isFirstPage, sinceId, display ? 1 : 0, 1, params.channelId, params.extraId, params.listState);
                } else {
                    result = request.fetchPage(0, isFirstPage, sinceId, display ? 1 : 0, params.channelId, params.extraId, params.listState);
                }

                if (result != null) {
                    ArrayList<KGSong> songs = result.getSongs();
                    PreferenceStore.setNewSongRequestRecommendTime(0);
                    PreferenceStore.setNewSongSinceId(0, result.getSinceId());
                    recommendSongCount = songs == null ? 0 : songs.size();
                    // The raw page is cached before duplicates are removed, so the cache keeps the
                    // full page the server sent.
                    if (songCache != null) {
                        songCache.save(songs);
                    }
                    PreferenceStore.setNewSongLastRequestNum(cacheKey, recommendSongCount);

                    final Set<String> hashes = new HashSet<>();
                    // Removes songs already in the adapter and collects their hashes, which
                    // filterRecommendSongs then uses for its own filtering.
                    removeDuplicateSongs(songs, hashes);
                    PersonalRecommendUtil.filterRecommendSongs(songs, hashes);

                    if (songs != null) {
                        afterFiterSize = songs.size();
                    }

                    // If filtering dropped any songs, the matching personal recommend records are
                    // saved as duplicates and deleted in the background; a non-empty page with
                    // nothing dropped clears the saved duplicates instead.
                    if (recommendSongCount != afterFiterSize) {
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                RecommendSongCache.saveDuplicates(PersonalRecommendDao.findByHashes(hashes));
                                PersonalRecommendDao.removeByHashes(hashes);
                            }
                        });

                        DebugLog.w("", "getRecommendSong filter songs , repeat songs count  " + (recommendSongCount - afterFiterSize));
                    } else {
                        if (recommendSongCount != 0) {
                            RecommendSongCache.clearDuplicates();
                        }
                    }

                    // The filtered page is saved as history with its since id; onSongsLoaded can
                    // fall back to this history when the server returns nothing.
                    DuplicateRecordDao.saveSongs(songs, result.getSinceId());
                    return result;
                }
                return null;
            }
        }).map(new rx.functions.Func1<AlbumSongsResult, AlbumSongsResult>() {
            @Override
            public AlbumSongsResult call(AlbumSongsResult result) {
                if (result != null) {
                    ArrayList<KGSong> songs = result.getSongs();
                    // prepareSongs subscribes its own chain for the counts, so this step does not
                    // wait for them.
                    prepareSongs(songs, false);
                }
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<AlbumSongsResult>() {
            @Override
            public void call(final AlbumSongsResult result) {
                // Cleared before onSongsLoaded because that method may call fetchSongs again for
                // the second pass, which would return early while the flag is set.
                loadingNextPage = false;
                Log.d("", "call1: ");
                onSongsLoaded(result, params, recommendSongCount);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Debug builds rethrow the error; other builds handle it the same as an empty
                // network result.
                loadingNextPage = false;
                if (DebugLog.DEBUG) {
                    Log.d("", "call2: ");
                    DebugLog.error("", throwable);
                    throw new RuntimeException(throwable);
                }
                onSongsLoaded(null, params, 0);
            }
        });
        mResourceManager.add(subscription);
    }

    private void onSongsLoaded(final AlbumSongsResult result, final RequestParams params, final int recommendSongCount) {

        // Without an adapter nothing can be shown, so the load counts as failed.
        if (adapter == null) {
            showLoadFailure();
            RecommendReporter.report(RecommendReporter.buildKey("", ""),
                    params.autoRefresh ? 1 : 2, 0);
            loadInfoHelper.onFail();
            return;
        }

        // A null result means the request failed: an empty list falls back to the song cache,
        // while a non-empty list keeps its rows and shows a tip or toast matching the append type.
        if (result == null) { // 网络异常
            int loadType = hasLocalSongs ? -1 : 1;
            if (adapter.isEmpty()) {
                ArrayList<KGSong> songs = loadCachedSongs();
                // Counts for cached songs are filled only when a network is there; this runs on
                // the calling thread.
                if (checkNetwork(false)) {
                    fillCommentCounts(songs);
                    updateShortVideoCounts(songs);
                }
                if (!CollectionUtils.isEmpty(songs)) {
                    onDataLoaded();
                    addSongs(songs, false);
                } else {
                    showLoadFailure();
                    loadType = 0;
                }
            } else {
                onDataLoaded();
                if (isRefreshType(params.appendType)) {
                    tipView.showErrorTip(getResources().getString(R.string.bk1));
                    if (isLoadMoreType(params.appendType)) { // 异常上报
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.NEW_SONG_REFRESH_RESULT).setSvar1(getPagePath()).setIvarr2("0"));
                    }
                } else if (params.appendType == 2) {
                    ToastUtils.show(getContext(), com.zaltatro.common.R.string.x_rec_weak_network);
                }
                listView.stopRefresh();
            }

            StatisticsReporter.report(new StatisticsEvent(context, EasyTraceEvent.NEW_SONG_LOAD_RESULT).setFo("").setIvar1("0"));
            boolean isAutoRefresh = params.autoRefresh;
            RecommendReporter.report(RecommendReporter.buildKey("", ""),
                    isAutoRefresh ? 1 : 2, loadType);
            return;
        }

        ArrayList<KGSong> songs = result.getSongs();

        // Second pass: songs already received in the first pass are removed from the new page and
        // the first pass's songs are put in front.
        if (params.fromCache && lastSongs != null) {
            removeSongsIn(songs, lastSongs);
            songs.addAll(0, lastSongs);
            Collections.copy(songs, songs.subList(0, songs.size() <= 30 ? songs.size() : 30));
        }
        PreferenceStore.setNewSongShowRecommendTime(0);

        // A first pass with fewer than 5 songs, when the server has more or its status is not 1,
        // is stored and retried with fromCache. Example: 3 songs with hasMore true causes a second
        // request whose songs follow those 3.
        if (!params.fromCache && (result.hasMore() || result.getStatus() != 1) && (songs == null || songs.size() < 5)) {
            lastSongs = songs;
            params.fromCache = true;
            fetchSongs(params);
            return;
        }

        // A one-element array so the io steps can set it and a later step can read it from inside
        // anonymous classes.
        final boolean[] useCached = {false};

        rx.Subscription subscription = rx.Observable.just((Object) songs)
                .observeOn(Schedulers.io())
                .map(new rx.functions.Func1<Object, ArrayList<KGSong>>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public ArrayList<KGSong> call(Object value) {
                        ArrayList<KGSong> songs = (ArrayList<KGSong>) value;
                        // With status 0, no songs and the history config on, history replaces the
                        // page: refresh types load all of it, other types the most recent 40 with
                        // rows already shown removed.
                        if (result.getStatus() == 0 &&
                                (songs == null || songs.isEmpty()) &&
                                ConfigManager.getInstance().getBoolean(ConfigKeys.NEW_SONG_USE_HISTORY)) {
                            useCached[0] = true;
                            if (isRefreshType(params.appendType)) {
                                songs = DuplicateRecordDao.loadAll(cacheKey);
                            } else {
                                songs = DuplicateRecordDao.loadRecent(40, cacheKey);
                                removeDuplicateSongs(songs, new HashSet<String>());
                                Collections.copy(songs, songs.subList(0, songs.size() <= 20 ? songs.size() : 20));
                            }
                        }
                        return songs;
                    }
                })
                .map(new rx.functions.Func1<ArrayList<KGSong>, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(ArrayList<KGSong> songs) {
                        // Counts are fetched here only for history songs, since fresh pages
                        // already got them through prepareSongs in fetchSongs.
                        if (isNetworkAvailable() && useCached[0]) {
                            fillCommentCounts(songs);
                            updateShortVideoCounts(songs);
                        }
                        return songs;
                    }
                })
                .map(new rx.functions.Func1<ArrayList<KGSong>, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(ArrayList<KGSong> songs) {
                        // 接口请求完成，需要进行扫描过滤，保证显示的列表是合法的
                        ScanUtil.filterInvalidSongs(songs, false);
                        return songs;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<ArrayList<KGSong>>() {
                    @Override
                    public void call(ArrayList<KGSong> songs) {
                        if (songs != null && !songs.isEmpty()) {
                            listView.stopRefresh();
                            adapter.getDatas().size();
                            boolean isPullRefresh = false;

                            // 0 and 8 replace the list and clear the play tracker; 1 inserts at
                            // the top; 2 appends, recording whether rows already existed.
                            if (isRefreshType(params.appendType)) {
                                adapter.setData(songs);
                                initHeaderViewNotifyReset();
                            } else if (params.appendType == 1) {
                                adapter.addData(0, songs);
                            } else if (params.appendType == 2) {
                                isPullRefresh = adapter.getCount() > 0;
                                adapter.addData(songs);
                            }

                            if (isRefreshType(params.appendType)) {
                                String format = getResources().getString(R.string.bk0);
                                // Refresh types show how many songs arrived, using the bk0 format.
                                tipView.showTip(String.format(format, Integer.valueOf(songs.size())));
                                if (isLoadMoreType(params.appendType)) { // 正常上报
                                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.NEW_SONG_REFRESH_RESULT).setSvar1(getPagePath()).setIvarr2("1"));
                                }
                            }
                            adapter.notifyDataSetChanged();
                            if (isRefreshType(params.appendType)) {
                                // Posted so exposure tracking runs after the list has laid out its
                                // new rows.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            DataCollector.getListTracker().trackExposure(listView, 0, 10, 30);
                                        } catch (Exception e) {
                                            DebugLog.printStackTrace(e);
                                        }
                                    }
                                });
                            }


                            boolean isAutoRefresh = params.autoRefresh;
                            onDataLoaded();

                            // 上拉加载成功，往上滚动一点
                            if (params.appendType == 2 && isPullRefresh) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollBy(SystemUtils.dip2px(48.0F), 300);
                                    }
                                }, 500L);
                            }

                            reportRecommendResult(result, params.autoRefresh, recommendSongCount, false);
                            StatisticsReporter.report(new StatisticsEvent(context, EasyTraceEvent.NEW_SONG_LOAD_RESULT)
                                    .setFo("")
                                    .setIvar1(String.valueOf(songs.size())));
                            // 1 when the list was empty at fetch start and -1 otherwise.
                            int loadType = !hasLocalSongs ? 1 : -1;
                            RecommendReporter.reportResult(isAutoRefresh ? 1 : 2, loadType);
                        } else {
                            listView.stopRefresh();
                            int loadType = 0;
                            if (adapter.isEmpty()) {
                                // An empty list with an empty result loads the song cache on the
                                // io thread through loadCachedSongsFallback.
                                loadCachedSongsFallback(result, params, recommendSongCount);
                            } else {
                                onDataLoaded();
                                if (isRefreshType(params.appendType)) {
                                    tipView.showErrorTip(getResources().getString(R.string.bk1));
                                    if (isLoadMoreType(params.appendType)) { // 异常上报
                                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.NEW_SONG_REFRESH_RESULT).setSvar1(getPagePath()).setIvarr2("0"));
                                    }
                                } else if (params.appendType == 2) {
                                    // For a bottom append, a null list means a weak network, while
                                    // an empty list means the end: the header is loaded and the
                                    // no-more footer shown.
                                    if (songs == null) {
                                        ToastUtils.show(getContext(), com.zaltatro.common.R.string.x_rec_weak_network);
                                    } else {
                                        initHeaderView();
                                        listView.showNoMore();
                                    }
                                }

                                listView.stopRefresh();
                                reportRecommendResult(result, params.autoRefresh, recommendSongCount, false);
                                loadType = 1;
                            }

                            StatisticsReporter.report(new StatisticsEvent(context, EasyTraceEvent.NEW_SONG_LOAD_RESULT).setFo("").setIvar1("0"));

                            // The final report goes out only when the server says there is no more
                            // and status is 1; rows that existed force -1.
                            if (!result.hasMore() && result.getStatus() == 1) {
                                if (hasLocalSongs) {
                                    loadType = -1;
                                }
                                RecommendReporter.reportResult(params.autoRefresh ? 1 : 2, loadType);
                            }
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path only logs and reports with load type 0; the list and
                        // refresh indicator are left as they are.
                        DebugLog.error("", throwable);
                        reportRecommendResult(result, params.autoRefresh, recommendSongCount, true);
                    }
                });
        mResourceManager.add(subscription);
    }

    /**
     * Used by ScanHandler to send its redraw message to the main thread.
     */
    public UiHandler getUiHandler() {
        return uiHandler;
    }

    private void initLoadFailureView() {
        // Runs once per instance: unless a path already marked the data as loaded, it records a
        // successful load of statistics type 7.
        if (!loadInfoHelper.dataLoaded) {
            loadInfoHelper.dataLoaded = true;
            loadInfoHelper.startLoad(7);
            loadInfoHelper.onSuccess();

        }
    }

    private LoadInfoHelper loadInfoHelper = new LoadInfoHelper(this);
    /**
     * Starts as an empty list so the second-pass merge never sees null; onSongsLoaded replaces it
     * with the first pass's songs.
     */
    private ArrayList<KGSong> lastSongs = new ArrayList<>();

    /**
     * Called when the list is replaced so play tracking starts again for the new rows.
     */
    private void initHeaderViewNotifyReset() {
        NewSongPlayTracker.getInstance().clear();
    }

    private void reportRecommendResult(AlbumSongsResult result, boolean autoRefresh, int recommendSongCount, boolean fail) {
        int loadType = hasLocalSongs ? -1 : 1;
        if (fail) {
            loadType = 0;
        }
        // Status 1 with under 20 raw songs and more available reports that count; example: 12
        // songs with hasMore reports 12. Status 0 or -1 reports result.code; anything else reports
        // nothing. result must not be null.
        if (result.getStatus() == 1 && recommendSongCount < 20 && result.hasMore()) {
            int loadNumber = recommendSongCount;
            RecommendReporter.reportCount(loadNumber, autoRefresh ? 1 : 2, loadType);

        } else if (result.getStatus() == 0 ||
                result.getStatus() == -1) {
            RecommendReporter.reportCount(result.code, autoRefresh ? 1 : 2, loadType);
        }
    }

    /**
     * Reads the song cache and fills counts on the io thread, then on the main thread appends the
     * songs or shows the failure view, reporting either way.
     */
    private void loadCachedSongsFallback(final AlbumSongsResult result, final RequestParams params, final int recommendSongCount) {
        rx.Subscription subscription = rx.Observable.just((Object) null).observeOn(Schedulers.io()).map(new rx.functions.Func1<Object, ArrayList<KGSong>>() {
            @Override
            public ArrayList<KGSong> call(Object o) {
                ArrayList<KGSong> songs = loadCachedSongs();
                return songs;
            }
        }).map(new rx.functions.Func1<ArrayList<KGSong>, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(ArrayList<KGSong> songs) {
                        if (isNetworkAvailable()) {
                            fillCommentCounts(songs);
                            updateShortVideoCounts(songs);
                        }
                        return songs;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<ArrayList<KGSong>>() {
                    @Override
                    public void call(ArrayList<KGSong> songs) {
                        boolean fail = false;
                        if (!CollectionUtils.isEmpty(songs)) {
                            onDataLoaded();
                            addSongs(songs, false);
                        } else {
                            fail = true;
                            showLoadFailure();
                        }
                        reportRecommendResult(result, params.autoRefresh, recommendSongCount, fail);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showLoadFailure();
                        DebugLog.error("", throwable);
                        reportRecommendResult(result, params.autoRefresh, recommendSongCount, true);
                    }
                });

        mResourceManager.add(subscription);
    }


    private void startExpose() {
        /**异步加载上一次缓存的推荐列表*/
        showLoading();
        rx.Subscription subscription = rx.Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new rx.functions.Func1<Object, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(Object o) {
                        // 轮询等待缓存池可用
                        int waitingCount = 0;
                        int maxWaitingCount = 20;
                        // Polls every 100 ms, at most 20 times (about 2 seconds), then goes on
                        // whether or not the request is still busy.
                        while (NewSongRequest.isBusy() && waitingCount < maxWaitingCount) {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                DebugLog.printStackTrace(e);
                            }
                            waitingCount++;
                        }
                        ArrayList<KGSong> songs = NewSongRequest.takeCachedSongs();
                        // The prefetched songs are taken once and cleared so a later start cannot
                        // show them again.
                        NewSongRequest.setCachedSongs(null);

                        final Set<String> hashes = new HashSet<>();
                        final int size = (songs == null ? 0 : songs.size());
                        removeDuplicateSongs(songs, hashes);
                        PersonalRecommendUtil.filterRecommendSongs(songs, hashes);
                        final int size2 = (songs == null ? 0 : songs.size());
                        if (size != size2) {
                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    RecommendSongCache.saveDuplicates(PersonalRecommendDao.findByHashes(hashes));
                                    PersonalRecommendDao.removeByHashes(hashes);
                                }
                            });

                            DebugLog.w("", "getRecommendSong filter songs , repeat songs count  " + (size - size2));
                        } else {
                            if (size != 0) {
                                RecommendSongCache.clearDuplicates();
                            }
                        }
                        // No response object exists here, so the stored since id is saved with the
                        // history.
                        DuplicateRecordDao.saveSongs(songs, PreferenceStore.getNewSongSinceId(0));
                        return songs;
                    }
                })
                .map(new rx.functions.Func1<ArrayList<KGSong>, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(ArrayList<KGSong> songs) {
                        // 如果取出的实时缓存列表不可用，就从缓存中取出来显示
                        boolean fromMemory;
                        if (songs != null && !songs.isEmpty()) {
                            fromMemory = true;
                        } else {
                            // 从缓存中取出上一次的推荐列表显示
                            songs = loadCachedSongs();
                            fromMemory = false;
                        }
                        // 触发一次请求
                        if (songs == null) {
                            requestSongs(true, 2, 1);
                            loadInfoHelper.dataLoaded = true;
                            fromMemory = false;
                        }
                        if (fromMemory) {
                            // Songs from memory get the same list source that cached songs receive
                            // in loadCachedSongsUntil.
                            if (songs != null && !songs.isEmpty()) {
                                for (KGSong song : songs) song.setListSource("");
                            }
                        }
                        return songs;
                    }
                })
                .map(new rx.functions.Func1<ArrayList<KGSong>, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(ArrayList<KGSong> songs) {
                        // Counts are filled only with a network; prepareSongs runs its own chain
                        // and this step does not wait for it.
                        if (checkNetwork(false)) {
                            prepareSongs(songs, false);
                        }
                        return songs;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<ArrayList<KGSong>>() {
                    @Override
                    public void call(ArrayList<KGSong> songs) {
                        if (!CollectionUtils.isEmpty(songs)) {
                            onDataLoaded();
                            addSongs(songs, false);
                        } else {
                            if (checkNetwork(false)) {
                                // No songs but a network: a background task waits up to 200 × 100
                                // ms (about 20 seconds) for personal recommendation setup, then
                                // requests an automatic page.
                                BackgroundExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        int waitingCount = 0;
                                        int maxWaitingCount = 200;
                                        while (!PreferenceStore.isPersonalRecommendInited() && waitingCount < maxWaitingCount) {
                                            try {
                                                Thread.sleep(100L);
                                            } catch (InterruptedException e) {
                                                DebugLog.printStackTrace(e);
                                            }
                                            waitingCount++;
                                        }
                                        // 触发一次请求
                                        requestSongs(true, 2, 1);
                                        loadInfoHelper.dataLoaded = true;
                                    }
                                });
                            } else {
                                showLoadFailure();
                            }
                        }
                        // Called on both the filled and the empty outcome, so the first load is
                        // reported whichever path ran.
                        initLoadFailureView();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.DEBUG) {
                            DebugLog.error("", throwable);
                            throw new RuntimeException(throwable);
                        }
                        initLoadFailureView();
                    }
                });
        mResourceManager.add(subscription);
    }

    /**
     * Mutates the given song objects in place on the io thread, then redraws; adapter rows sharing
     * those objects show the new counts.
     */
    private void prepareSongs(final ArrayList<KGSong> songs, final boolean skipShortVideoCount) {
        rx.Subscription subscription = rx.Observable.just((Object) null).observeOn(Schedulers.io()).map(new rx.functions.Func1<Object, Object>() {
            @Override
            public Object call(Object o) {

                fillCommentCounts(songs);

                if (!skipShortVideoCount) {
                    updateShortVideoCounts(songs);
                }
                return null;
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();

                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DebugLog.DEBUG)
                    DebugLog.error("", throwable);
            }
        });
        mResourceManager.add(subscription);
    }

    /**
     * Sends one request for all hashes at once and stores each song's count from the returned set;
     * on any exception the error is logged and remaining counts stay unchanged.
     */
    private void fillCommentCounts(ArrayList<KGSong> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        try {
            if (!cacheLoaded) {
                cacheLoaded = true;
            }
            String hashs = CollectionUtils.join("", songs, new CollectionUtils.ElementFormatter<KGSong>() {
                @Override
                public Object format(KGSong song) {
                    return song.getHashValue();
                }
            });
            CommentCountApi api = new CommentCountApi();
            CommentCountSet set = api.requestCounts(hashs);
            for (KGSong song : songs) {
                song.setCommentCount(set.get(song.getHashValue()));
            }
        } catch (Exception e) {
            DebugLog.error("", e);
        }
    }

    /**
     * Short-video counts are fetched only when the adapter has selection enabled; the adapter must
     * already exist.
     */
    public void updateShortVideoCounts(ArrayList<KGSong> songs) {
        if (adapter.isSelectionEnabled()) {
            fetchShortVideoCounts(songs);
        }
    }

    /**
     * Ids and display names are sent as parallel lists; the reply is applied by index only when
     * its size matches the request, and a mismatched reply changes nothing.
     */
    private void fetchShortVideoCounts(ArrayList<KGSong> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        int size = songs.size();
        List<Long> songIds = new ArrayList<>(size);
        List<String> hashs = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            KGSong song = songs.get(i);
            songIds.add(Long.valueOf(song.getAudioId()));
            hashs.add(song.getDisplayName());
        }
        try {
            List<SongInfoProtocol.SongCount> list = new SongInfoProtocol().requestSongInfo(songIds, hashs, 1);
            if (list != null) {
                if (list.size() == size) {
                    for (int i = 0; i < size; i++) {
                        songs.get(i).setShortVideoCount((long) list.get(i).count);
                    }
                } else {
                    if (DebugLog.DEBUG) DebugLog.e("", "updateShortVideoCount-size not match");
                }
            }
        } catch (Exception e) {
            DebugLog.error("", e);
        }
    }

    private ArrayList<KGSong> loadCachedSongs() {
        // A least count of 0 stops at the first load that leaves any song after duplicates are
        // removed.
        return loadCachedSongsUntil(0);
    }

    private ArrayList<KGSong> loadCachedSongsUntil(int leastCount) {
        ArrayList<KGSong> songs = null;
        // Keeps calling songCache.load() and merging results until the list is non-empty and at
        // least leastCount long after duplicates with the adapter are removed; a null load ends
        // the loop and returns what was gathered, which may be null. Example: 10 cached songs all
        // already shown become empty, so load is called again.
        while (songs == null || songs.isEmpty() || songs.size() < leastCount) {
            if (songs != null) {
                if (songs.isEmpty()) {
                    DebugLog.d("", "cache songs all duplicated, try next page");
                } else if (songs.size() < leastCount) {
                    DebugLog.d("", "cache songs less than " + leastCount + ", add next page");
                }
            }
            ArrayList<KGSong> pageSongs = songCache.load();
            if (pageSongs == null) {
                if (songs != null) {
                    if (!songs.isEmpty()) {
                        for (KGSong song : songs) song.setListSource("");
                    }
                }
                return songs;
            }

            for (KGSong song : pageSongs) song.setListSource("");
            if (songs == null) {
                songs = pageSongs;
            } else {
                songs.addAll(pageSongs);
            }
            // The empty set is immutable; removeDuplicateSongs wraps its add in a try, so
            // duplicates here are logged and still removed.
            removeDuplicateSongs(songs, Collections.<String>emptySet());
        }
        if (!songs.isEmpty()) {
            for (KGSong song : songs) song.setListSource("");
        }
        return songs;
    }

    /**
     * Drops from songs every song whose hash is in the adapter's data and adds those hashes to
     * cacheHashs; a null set gets a local one, whose contents are then lost. The adapter must not
     * be null.
     */
    private void removeDuplicateSongs(ArrayList<KGSong> songs, Set<String> cacheHashs) {
        if (songs == null) {
            return;
        }
        Set<String> duplicateIds = cacheHashs == null ? (cacheHashs = new HashSet<String>()) : cacheHashs;
        int totalCount = songs.size();
        int duplicateCount = duplicateIds.size();
        ArrayList<KGSong> cachedSongs = new ArrayList<>(adapter.getDatas());
        Set<String> cachedSongHashs = new HashSet<String>(cachedSongs.size());
        for (KGSong song : cachedSongs) {
            cachedSongHashs.add(song.getHashValue());
        }
        for (KGSong song : songs) {
            if (cachedSongHashs.contains(song.getHashValue())) {
                try {
                    // Wrapped in a try because callers can pass an immutable set, as
                    // loadCachedSongsUntil does.
                    duplicateIds.add(song.getHashValue());
                } catch (Exception e) {
                    DebugLog.printStackTrace(e);
                }
            }
        }
        for (Iterator<KGSong> it = songs.iterator(); it.hasNext(); ) {
            KGSong song = it.next();
            if (cachedSongHashs.contains(song.getHashValue())) {
                it.remove();
            }
        }
        if (DebugLog.DEBUG)
            DebugLog.d("NewSongTabFragment-HistoryBox", "SongCount: " + totalCount + "->" + songs.size() + ", DuplicateCount: " + duplicateCount + "->" + duplicateIds.size());
    }

    /**
     * Removes from songs every entry whose hash appears in existingSongs; either list being null
     * makes this a no-op.
     */
    private void removeSongsIn(ArrayList<KGSong> songs, ArrayList<KGSong> existingSongs) {
        if (songs != null && existingSongs != null) {
            Set<String> existingIds = new HashSet<String>(existingSongs.size());
            for (KGSong song : existingSongs)
                existingIds.add(song.getHashValue());
            for (Iterator<KGSong> it = songs.iterator(); it.hasNext(); ) {
                KGSong song = it.next();
                if (existingIds.contains(song.getHashValue())) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Appends and redraws; null or empty input does nothing, and allowDup only clears
     * refreshPending.
     */
    private void addSongs(List<KGSong> songs, boolean allowDup) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        adapter.getDatas().size();
        if (allowDup && refreshPending) {
            refreshPending = false;
        }
        adapter.addData(songs);
        adapter.notifyDataSetChanged();
    }


    /**
     * The language and style tags are read from SongLabelHelper each time, so tag changes apply to
     * the next request.
     */
    private void requestSongs(boolean auto, int loadType, int loadStatisticalType) {
        RequestParams params = new RequestParams();
        params.autoRefresh = auto;
        params.appendType = loadType;
        params.fromCache = false;
        params.channelId = SongLabelHelper.getSelectedLangTag();
        params.extraId = SongLabelHelper.getSelectedStyleTag();
        params.listState = hasCachedSongs();
        params.loadType = loadStatisticalType;
        fetchSongs(params);
    }

    private int hasCachedSongs() {
        if (adapter != null && adapter.getCount() > 0) {
            return 1;
        }
        return 0;
    }

    @Override
    protected View getContentView() {
        return listView;
    }

    @Override
    protected void onLoadTimeout() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        loadInfoHelper.onSuccess();
    }

    @Override
    protected void showLoadFailure() {
        super.showLoadFailure();
        loadInfoHelper.onFail();
    }

    @Override
    public void setTabPosition(int position, boolean initSubTab) {
        // On becoming this tab, staleness is checked first; the live helper resumes only when the
        // previous position was another tab, which is read before super.setTabPosition updates it.
        if (position == tabIndex) {
            refreshIfStale();
            if (tabPosition != tabIndex) {
                getSingerLiveHelper().onResume();
            }
        } else {
            getSingerLiveHelper().onPause();
        }
        super.setTabPosition(position, initSubTab);
    }

    @Override
    public void onSubTabChange(int tabPosition, boolean initSubTab) {
        super.onSubTabChange(tabPosition, initSubTab);
        if (tabIndex == tabPosition && initSubTab && listView != null) {
            // Posted so the jump to the first row happens after the sub tab's layout settles.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
        }
    }

    private void refreshIfStale() {
        long pastTime = System.currentTimeMillis() - TingMainFragment.newSongTime;
        boolean refreshData = false;
        // No recorded request (time 0) never refreshes here; 12 hours or more always does; between
        // 6 and 12 hours a refresh happens when the list is empty, the play queue is empty, or the
        // queue's hash differs from the list's.
        if (TingMainFragment.newSongTime == 0L || pastTime < 43200000L) { // 12 h // 超过12小时 强制刷新
            if (TingMainFragment.newSongTime != 0L && pastTime >= 21600000L) { // 6 h
                if (adapter != null && adapter.getCount() > 0) {
                    KGSong[] playSongs = PlaybackServiceUtil.getQueueAndConvertToKGSongs();
                    if (playSongs != null && playSongs.length > 0) { // 当前播放队列不为空
                        String listHash = SystemUtils.toHashString((Object) playSongs);
                        String playListHash = SystemUtils.toHashString((Object) adapter.getSongsArray());
                        // Example: 8 hours after the last request, a queue built from this same
                        // list has an equal hash, so nothing is reloaded.
                        if (!TextUtils.isEmpty(playListHash) && !playListHash.equals(listHash)) {
                            refreshData = true; // 大于6小时，且非相同队列
                            if (DebugLog.DEBUG) DebugLog.d("newSongRefreshData", "大于6小时，且非相同队列");
                        }
                    } else {
                        refreshData = true; // 大于6小时，当前播放队列为空
                        if (DebugLog.DEBUG) DebugLog.d("newSongRefreshData", "大于6小时，,当前播放队列为空");
                    }
                } else {
                    refreshData = true; // 大于6小时，列表为空
                    if (DebugLog.DEBUG) DebugLog.d("newSongRefreshData", "大于6小时，,列表为空");
                }
            }
        } else {
            refreshData = true;
            if (DebugLog.DEBUG) DebugLog.d("newSongRefreshData", "大于12小时，则强制刷新");
        }

        if (DebugLog.DEBUG)
            DebugLog.d("newSongRefreshData", "返回页面，是否要刷新数据：" + refreshData + "" + pastTime);
        if (refreshData) {
            // Once firstLoad is false, the header is removed and the refresh indicator shown
            // before the automatic reload of type 0 with statistics type 5.
            if (listView != null && !firstLoad) {
                if (!listView.headerRemoved) {
                    listView.resetHeader();
                    listView.removeHeader(headerContainer);
                }
                listView.startRefresh();
            }
            requestSongs(true, 0, 5);
        }
    }

    @Override
    public boolean isAtTop() {
        return isListAtTop(listView);
    }

    @Override
    public boolean isAtBottom() {
        return isListAtBottom(listView);
    }

    private boolean isRefreshType(int appendType) {
        // Types 0 and 8 replace the whole list; 1 and 2 add to it.
        return appendType == 0 || isLoadMoreType(appendType);
    }

    private boolean isLoadMoreType(int appendType) {
        // True only for 8, which reloadSongs picks when its extra flag is set.
        return appendType == 8;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (DebugLog.DEBUG) {
            DebugLog.d("tab-newsong", "onVisible");
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (DebugLog.DEBUG) {
            DebugLog.d("tab-newsong", "onInvisible");
        }
        // Releases the publish manager whenever the tab stops being visible.
        NewSongPublishManager.getInstance().release();
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // Showing a page pauses live-status checks and hiding it resumes them, the reverse of the
        // fragment resume and pause pair below.
        getSingerLiveHelper().onPause();
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        refreshIfStale();
        getSingerLiveHelper().onResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        getSingerLiveHelper().onPause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Applies short-video counts collected from events while the fragment was away before any
        // other refresh.
        getCurrentTabIndex();
        refreshIfStale();
        if (adapter != null) {
            // The adapter's current song is cleared before its counts are reloaded, so each such
            // song is refreshed once per resume.
            KGSong song = adapter.getCurrentSong();
            if (song != null) {
                adapter.setCurrentSong((KGSong) null);
                final ArrayList<KGSong> songs = new ArrayList<KGSong>();
                songs.add(song);
                rx.Subscription subscription = rx.Observable.just((Object) null).observeOn(Schedulers.io())
                        .map(new rx.functions.Func1<Object, ArrayList<KGSong>>() {
                            @Override
                            public ArrayList<KGSong> call(Object obj) {
                                fillCommentCounts(songs);
                                updateShortVideoCounts(songs);
                                return songs;
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1<ArrayList<KGSong>>() {
                            @Override
                            public void call(ArrayList<KGSong> list) {
                                notifyDataSetChanged(adapter);
                            }
                        });
                mResourceManager.add(subscription);
            }
        }
        getSingerLiveHelper().onResume();
    }

    private NewSongExposureHelper getExposureReporter() {
        if (exposureReporter == null) {
            // Created lazily and sharing the singer live helper, so exposure tracking and live
            // status use one instance.
            exposureReporter = new NewSongExposureHelper(0, getSingerLiveHelper());
        }
        return exposureReporter;
    }

    private LiveChecker getSingerLiveHelper() {
        if (singerLiveHelper == null) {
            singerLiveHelper = new LiveChecker("NewSongFragment");
            // Every live-status update redraws the whole list.
            singerLiveHelper.setSingerLiveUpdateListener(new LiveChecker.SingerLiveUpdateListener() {
                @Override
                public void onUpdate() {
                    if (DebugLog.DEBUG) DebugLog.d(TAG, "onSingerLiveDataUpdate target");
                    adapter.notifyDataSetChanged();
                }
            });
        }
        return singerLiveHelper;
    }

    /**
     * Builds the header holder hidden, a presenter and a vertical container once; each call starts
     * the presenter, and both success and error add the container to the list, with the header
     * shown only on success.
     */
    private void initHeaderView() {
        if (headerView == null) {
            headerView = new TingGridHolder(LayoutInflater.from(getContext()).inflate(R.layout.bll, null), this, "", false);
            headerView.itemView.setVisibility(View.GONE);
        }
        if (headerPresenter == null) {
            headerPresenter = new TabRecommendPresenter(this);
        }
        if (headerContainer == null) {
            headerContainer = new LinearLayout(getContext());
            headerContainer.setOrientation(LinearLayout.VERTICAL);
            headerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerContainer.setPadding(0, getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.kg_x_rec_newsong_item_margin_bottom), 0, 0);
            headerContainer.addView(headerView.itemView);
        }
        BasePresenter.Callback callback = new BasePresenter.Callback() {
            @Override
            public void onSuccess(TabModel... data) {
                // Only the first returned model is used, as a FooterEntity; null data leaves the
                // header hidden and the container unadded.
                if (data == null || data[0] == null) return;
                headerView.refresh((FooterEntity) data[0], 0);
                headerView.itemView.setVisibility(View.VISIBLE);
                listView.addHeader((View) headerContainer);
            }

            @Override
            public void onError(Object data) {
                headerView.itemView.setVisibility(View.GONE);
                listView.addHeader((View) headerContainer);
            }
        };
        headerPresenter.start(callback, true);
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.refreshIconColor();
        }
    }

    public boolean stopExpose() {
        // Read from config every call; when true, onViewCreated sets up the tag icon and loads
        // tags.
        return ConfigManager.getInstance().getBoolean(AppConstants.CMD_STOP_EXPOSE_HOST_BANNER);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter needs the list delegate's menu listener, so it can only be built after
        // onViewCreated has registered the delegate.
        adapter = new NewSongAdapter(this, null, getListDelegate().getMenuListener(), null,
                AnimationHelper.createMenu(this),
                SongListAdapter.MODE_SINGER.shortValue(),
                "",
                getSingerLiveHelper());
        listView.setAdapter(adapter);

        NewSongModel model = new NewSongModel(null);
        model.setState(-1);
        adapter.setStatsParam(model);
        adapter.setFromPage(getPagePath());
        adapter.hideDownloadStatus();
        // File scans triggered by broadcasts run on the worker looper, away from the main thread.
        refreshHandler = new ScanHandler(getWorkLooper(), this);
        uiHandler = new UiHandler(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.android.action.cache_complete");
        filter.addAction("com.zaltatro.android.add_net_fav_success");
        filter.addAction("com.zaltatro.android.cloud_music_saved");
        filter.addAction("com.zaltatro.android.add_net_has_fav_list");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.action.finish_login");
        filter.addAction("com.zaltatro.android.clear_song_cache");
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.action.download_complete");
        filter.addAction("android.intent.action.cloudmusic.fail.song.outofspace");
        filter.addAction("android.intent.action.cloudmusic.fail.fav.outofspace");
        filter.addAction("android.intent.action.cloudmusic.failed");
        BroadcastHelper.registerReceiver(songReceiver, filter);
        EventBus.getDefault().register(this);
        // The cache must exist before startExpose because its fallback reads from it.
        songCache = new NewSongPublishCache(UserPrefs.getValidUserId(), 0);
        startExpose();
    }

    /**
     * Delivered on the main thread by EventBus; the latest count per hash replaces any earlier one
     * and waits for the next resume.
     */
    public void onEventMainThread(ShortVideoExposeEvent event) {
        if (event != null && !TextUtils.isEmpty(event.hash)) {
            if (shortVideoCounts == null) {
                shortVideoCounts = new HashMap<>();
            }
            shortVideoCounts.put(event.hash, event.count);
        }
    }

    /**
     * Applies stored short-video counts to matching rows and empties the map even when no row
     * matched; it redraws only if something changed.
     */
    private void getCurrentTabIndex() {
        if (adapter == null || shortVideoCounts == null || shortVideoCounts.isEmpty()) return;
        ArrayList<KGSong> songs = new ArrayList<>(adapter.getDatas());
        boolean needRefresh = false;
        for (KGSong song : songs) {
            if (song != null) {
                String hash = song.getHashValue();
                if (shortVideoCounts.containsKey(hash)) {
                    song.setShortVideoCount((long) shortVideoCounts.get(hash).intValue());
                    needRefresh = true;
                }
            }
        }
        shortVideoCounts.clear();
        if (needRefresh) {
            if (DebugLog.DEBUG)
                DebugLog.d("", "NewSongTabFragment-refreshShortVideoCount");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver registered in onActivityCreated is removed here along with the header
        // presenter's subscriptions and the pending load report.
        BroadcastHelper.unregisterReceiver(songReceiver);
        if (headerPresenter != null) {
            headerPresenter.unsubscribeAll();
        }
        loadInfoHelper.cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only large screens redraw the list on a configuration change.
        if (DisplayUtils.isLargeScreen()) {
            adapter.notifyDataSetChanged();
        }
    }


    private BroadcastReceiver songReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only stop state, download or cache completion, cache clearing and cloud failure
            // change anything; the other registered actions reach no branch.
            String action = intent.getAction();
            Log.e("", "action = " + action);
            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                // 列表变化时不做处理
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String hash = intent.getStringExtra("currentplayhashvalue");
                String fo = intent.getStringExtra("currentplayextname");
                // The play state's hash and extension name are passed to the adapter only when
                // both extras and the adapter exist.
                if (hash != null && fo != null && adapter != null) {
                    adapter.setSourceInfo(hash, fo);
                }
            } else if ("com.zaltatro.android.action.download_complete".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)
                    || "com.zaltatro.android.clear_song_cache".equals(action)) {
                // Download, cache-complete and cache-clear broadcasts all trigger a rescan and
                // cache rewrite on the worker looper.
                refreshHandler.sendEmptyMessage(3);
            } else if ("android.intent.action.cloudmusic.failed".equals(action)) {
                adapter.notifyDataSetChanged();
            }
        }
    };

}
