/*
 * Shows a ringtone tab with two modes: an audio list and a two-span staggered video grid, switched
 * by two tab labels, with videoMode choosing which list the loading, scrolling and view getters
 * act on. loadPage takes a numeric source code, clears the active mode's page cursor unless the
 * source is 2, and hands off to loadAudioPage or loadVideoPage. Those fetch one page on an RxJava
 * io thread and merge it into the adapter on the main thread: sources 0 and 8 replace, 1 and 4
 * prepend, and any other source appends. Tapping an audio item checks availability off the main
 * thread, then starts playback on a background executor. Playback service callbacks reach
 * PlayStateListener, which posts message 1 to FragmentHandler after 300 ms, and that handler calls
 * refreshPlayState to copy the service's status onto the adapter rows. onActivityCreated creates
 * the audio adapter and handler, starts the first load and registers the receiver and listener,
 * and onDestroyView unregisters both.
 */
package com.zaltatro.android.app.tabting.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.ScrollableStaggerGridLayoutManager;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.XRecTabListView;
import com.zaltatro.android.app.tabting.recommend.adapter.RingtoneAdapter;
import com.zaltatro.android.app.tabting.recommend.adapter.VideoAdapter;
import com.zaltatro.android.app.tabting.recommend.protocol.RingtoneListFetcher;
import com.zaltatro.android.app.tabting.recommend.protocol.VideoShowFetcher;
import com.zaltatro.android.app.tabting.recommend.statistics.StatisticsHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.CrashReporter;
import com.zaltatro.common.module.ModuleInfo;
import com.zaltatro.common.module.ringtone.RingtoneHelper;
import com.zaltatro.common.module.ringtone.RingtoneListHolder;
import com.zaltatro.common.module.ringtone.model.ImageRingtone;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.module.ringtone.model.RingtoneAudioListRetEntity;
import com.zaltatro.common.module.ringtone.model.VideoShow;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.ringtone.KGRingtonePlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Audio and video each keep their own adapter, page cursor, loading flag and first-load flag, so
 * switching modes keeps the other mode's data and any load it has in flight.
 */
@FragmentId(value = 996386757)
public class RingtoneTabFragment extends BaseTabFrament {
    private static final String TAG = "RingtoneTabFragment";
    private XRecTabListView audioListView;
    private KGRecyclerView videoListView;
    private EmptyViewHelper tipView;
    private RingtoneAdapter audioAdapter;
    private VideoAdapter videoAdapter;
    private ScrollableStaggerGridLayoutManager videoLayoutManager;
    private TextView tipsText;
    private TextView audioTab;
    private TextView videoTab;
    /**
     * False shows the audio list and true shows the video grid. Only switchToAudio and
     * switchToVideo change it, and they also swap which list is visible.
     */
    private boolean videoMode;
    /**
     * Set true in onActivityCreated right after the first load is requested. It is one of the four
     * conditions that must all hold before scrolling the audio list requests another page.
     */
    private boolean canLoadMoreAudio;
    /**
     * Cursor passed to RingtoneListFetcher. loadPage sets it to null for every source except 2,
     * and a successful fetch overwrites it with the response's next page on the io thread before
     * the result reaches the main thread.
     */
    private String audioNextPage;
    /**
     * Cursor passed to VideoShowFetcher, with the same reset and update rules as the audio cursor.
     * It is also handed to the video detail page so that page can continue paging from here.
     */
    private String videoNextPage;
    /**
     * Created in onActivityCreated. PlayStateListener reaches it only through a weak reference.
     */
    private FragmentHandler handler;
    private RecyclerView.OnScrollListener videoScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // RecyclerView state 2 is SCROLL_STATE_SETTLING, so Glide image requests pause during
            // a fling and resume once the list is dragged or idle.
            if (2 == newState) {
                com.bumptech.glide.Glide.with(RingtoneTabFragment.this).pauseRequests();
            } else {
                com.bumptech.glide.Glide.with(RingtoneTabFragment.this).resumeRequests();
            }
            // Once the grid is idle (state 0), a load-more request (source 2) is made when the
            // largest last-visible position across both spans reaches the adapter count minus one.
            // For example, with 20 videos a last visible position of 19 triggers it, and
            // videoLoading blocks a second concurrent request.
            if (newState == 0) {
                int lastVisiblePosition = RingtoneTabFragment.this.getLastVisiblePosition();
                if (RingtoneTabFragment.this.videoAdapter != null && lastVisiblePosition >= RingtoneTabFragment.this.videoAdapter.getCount() - 1) {
                    RingtoneTabFragment.this.loadPage(2);
                }
            }
            // Reports scrolling to the tab listener for any state other than idle.
            if (RingtoneTabFragment.this.tabChangeListener != null) {
                RingtoneTabFragment.this.tabChangeListener.setScrolling(newState != 0);
            }
            // Exposure is reported only when scrolling settles, not on every frame.
            if (newState == 0) {
                RingtoneTabFragment.this.reportExposure();
            }
        }
    };
    /**
     * Set when a fetch starts and cleared in both the success and error handlers. While set,
     * loadAudioPage ignores further requests, and a switch away from audio reports a failed tab
     * stay.
     */
    private boolean audioLoading;
    private boolean videoLoading;
    /**
     * Becomes true on the first switch to video, so only that first switch starts a fresh load
     * automatically.
     */
    private boolean videoInitialized;
    /**
     * Set only when the network is connected at creation. It is cleared after the first audio
     * success or failure, so statistics for the first load are reported once.
     */
    private boolean audioFirstLoad;
    /**
     * Same rule as audioFirstLoad, but it is set on the first switch to video instead of at
     * creation.
     */
    private boolean videoFirstLoad;

    /**
     * The tab index comes from TabConfig key e, the same key getPageType returns.
     */
    public RingtoneTabFragment() {
        this.logTag = TAG;
        this.tabIndex = TabConfig.indexOfKey("e");
        this.stayTrace = EasyTraceEvent.RINGTONE_TAB;
    }

    /**
     * Tracking starts and audioFirstLoad is set only when a network connection exists, so an
     * offline start reports no first-load result. If the ringtone module fails to load, a toast is
     * shown but creation continues.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            StatisticsHelper.startTracking();
            audioFirstLoad = true;
        }
        if (!CrashReporter.getInstance(KGCommonApplication.getContext()).loadModule(ModuleInfo.RINGTONE)) {
            ToastUtils.show(getContext(), "加载失败");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ap7, container, false);
    }

    /**
     * Wires up the views and the video adapter. The audio adapter is created later in
     * onActivityCreated, so none of these listeners may touch it before then.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipView = new EmptyViewHelper((TextView) view.findViewById(R.id.ggv));
        tipsText = (TextView) view.findViewById(R.id.hve);
        audioTab = (TextView) view.findViewById(R.id.hvf);
        audioTab.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view2) {
                RingtoneTabFragment.this.switchToAudio();
            }

            @Override
            public void onClick(View view2) {
                // Click tracking is wrapped so that any Throwable from DataCollector cannot stop
                // the tab switch that follows.
                try {
                    DataCollector.getInstance().trackClick(view2);
                } catch (Throwable ignored) {
                }
                handleClick(view2);
            }
        });
        videoTab = (TextView) view.findViewById(R.id.hvh);
        videoTab.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view2) {
                // The video tab click is reported on every tap, before switchToVideo checks
                // whether video mode is already active.
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.VIDEO_TAB_CLICK));
                RingtoneTabFragment.this.switchToVideo();
            }

            @Override
            public void onClick(View view2) {
                try {
                    DataCollector.getInstance().trackClick(view2);
                } catch (Throwable ignored) {
                }
                handleClick(view2);
            }
        });
        audioListView = (XRecTabListView) view.findViewById(R.id.hvi);
        // When the parent is TingMainFragment, both lists share its scrollableLayout so their
        // scrolling is coordinated with the parent's layout.
        if (getParentFragment() instanceof TingMainFragment) {
            audioListView.setScrollableLayout(((TingMainFragment) getParentFragment()).scrollableLayout);
        }
        audioListView.setHeaderDividersEnabled(false);
        audioListView.setDivider(null);
        audioListView.setAutoPullLoadMore(true);
        audioListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Requests the next page when the last visible row reaches the total, for example
                // first 10 plus 8 visible against 18 total. onScroll fires many times, so
                // isLoadingMore here and audioLoading inside loadAudioPage keep this to one
                // request at a time.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && !RingtoneTabFragment.this.audioListView.isLoadingMore() && RingtoneTabFragment.this.audioListView.isLoadEnabled() && RingtoneTabFragment.this.canLoadMoreAudio) {
                    RingtoneTabFragment.this.loadPage(2);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view2, int scrollState) {
                // AbsListView state 0 is SCROLL_STATE_IDLE, so exposure is reported only after the
                // list stops.
                if (RingtoneTabFragment.this.tabChangeListener != null) {
                    RingtoneTabFragment.this.tabChangeListener.setScrolling(scrollState != 0);
                }
                if (scrollState == 0) {
                    RingtoneTabFragment.this.reportExposure();
                }
            }
        });
        videoListView = (KGRecyclerView) view.findViewById(R.id.hvj);
        videoListView.setTag(R.id.an7, "kan_video_tab");
        videoListView.addOnScrollListener(videoScrollListener);
        videoAdapter = new VideoAdapter(context);
        // Two spans. getSpanCount later sizes the array used to find the last visible position.
        videoLayoutManager = new ScrollableStaggerGridLayoutManager(2, 1);
        if (getParentFragment() instanceof TingMainFragment) {
            videoLayoutManager.setScrollableLayout(((TingMainFragment) getParentFragment()).scrollableLayout);
        }
        videoListView.setLayoutManager(videoLayoutManager);
        videoListView.setAdapter(videoAdapter);
        videoListView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            // The detail fragment is looked up by class name at runtime. It receives the tapped
            // position and the current cursor, and the full video list is handed over through
            // RingtoneListHolder. Any exception, including a missing class, is caught and printed.
            // Because the item-click statistic is sent after startFragment, an earlier failure
            // skips it.
            public void handleItemClick(KGRecyclerView kGRecyclerView, View view2, int position, long id) {
                try {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TAB_CLICK).setFt("铃声"));
                    Class<?> fragmentClass = Class.forName("com.zaltatro.ringtone.fragment.RingVideoDetailFragment");
                    Bundle bundle = new Bundle();
                    bundle.putString("FROM_INFO", "首页铃声推荐tag");
                    bundle.putInt("VIDEO_POS", position);
                    bundle.putString("NEXT_PAGE", RingtoneTabFragment.this.videoNextPage);
                    RingtoneListHolder.setList(RingtoneTabFragment.this.videoAdapter.getVideos());
                    RingtoneTabFragment.this.startFragment(fragmentClass, bundle);
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.VIDEO_ITEM_CLICK).setFo("首页铃声推荐tag").setIvar1(RingtoneTabFragment.this.videoAdapter.getVideos().get(position).video_id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemClick(KGRecyclerView kGRecyclerView, View view2, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(kGRecyclerView, view2, position, id);
                } catch (Throwable ignored) {
                }
                handleItemClick(kGRecyclerView, view2, position, id);
            }
        });
        audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void handleItemClick(AdapterView<?> adapterView, View view2, int position, long id) {
                // Header rows shift the list positions, so the header count is subtracted.
                // Positions at or past the adapter count, such as footers, are ignored.
                int position2 = position - RingtoneTabFragment.this.audioListView.getHeaderViewsCount();
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TAB_CLICK).setFt("铃声"));
                if (position2 < RingtoneTabFragment.this.audioAdapter.getCount()) {
                    Ringtone ringtone = RingtoneTabFragment.this.audioAdapter.getRingtone(position2);
                    if (ringtone == null) {
                        return;
                    }
                    String str = "普通歌曲";
                    if (ringtone.getIs_kg_recommend() == 1) {
                        str = "猜你喜欢歌曲";
                    }
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIO_ITEM_CLICK).setIvar1(ringtone.getId()).setSvar2(str));
                    // If this ringtone is not the service's current source, it is played. If it is
                    // the source but its state is neither 1 nor 2, it is played again. If it is
                    // the source in state 1 or 2, playback pauses and the row is marked 6 straight
                    // away, and refreshPlayState corrects this later from the service.
                    if (!KGRingtonePlaybackServiceUtil.isRingtoneEqualsDataSource(ringtone)) {
                        RingtoneTabFragment.this.playRingtone(ringtone);
                    } else if (KGRingtonePlaybackServiceUtil.isRingtoneEqualsDataSource(ringtone) && ringtone.getPlayState() != 2 && ringtone.getPlayState() != 1) {
                        RingtoneTabFragment.this.playRingtone(ringtone);
                    } else if (KGRingtonePlaybackServiceUtil.isRingtoneEqualsDataSource(ringtone) && (ringtone.getPlayState() == 2 || ringtone.getPlayState() == 1)) {
                        KGRingtonePlaybackServiceUtil.pauseRingtone();
                        ringtone.setPlayState(6);
                        RingtoneTabFragment.this.audioAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onItemClick(AdapterView adapterView, View view2, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(adapterView, view2, position, id);
                } catch (Throwable ignored) {
                }
                handleItemClick(adapterView, view2, position, id);
            }
        });
    }

    /**
     * Sets every loaded row back to state 0, so once startPlayback marks the chosen row, it is the
     * only row shown as active.
     */
    public void resetPlayStates() {
        Iterator<ImageRingtone> it = audioAdapter.getDatas().iterator();
        while (it.hasNext()) {
            it.next().setPlayState(0);
        }
    }

    /**
     * The order matters. The adapter must exist before loadPage(0), because the result handler
     * writes into it. The handler must exist before PlayStateListener, which keeps only a weak
     * reference to it. The receiver re-adds the listener when the service reports it is
     * initialized, and reloads audio when the phone or SIM changes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        audioAdapter = new RingtoneAdapter(this, null, null, "首页/发现/推荐/瀑布流");
        audioListView.setAdapter(audioAdapter);
        this.handler = new FragmentHandler(this);
        loadPage(0);
        canLoadMoreAudio = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.action.playback_service_initialized");
        intentFilter.addAction("com.zaltatro.android.boss.ringphonechanged");
        BroadcastHelper.register(this.playbackReceiver, intentFilter);
        PlayStateListener playStateListener = new PlayStateListener(this.handler);
        this.playStateListener = playStateListener;
        KGRingtonePlaybackServiceUtil.addRingtonePlayStateListener(playStateListener);
        RingtoneHelper.initModule(KGCommonApplication.getContext());
    }

    /**
     * RingtoneHelper.isRingtoneOnline runs on an io thread, and its Boolean result is handled on
     * the main thread.
     */
    private void playRingtone(Ringtone ringtone) {
        rx.Observable.just(ringtone).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            public Boolean checkAvailability(Ringtone ringtone2) {
                return RingtoneHelper.isRingtoneOnline(ringtone2);
            }

            @Override
            public Object call(Object o) {
                return checkAvailability((Ringtone) o);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            // On a true result, having no network shows a network toast, and an empty URL or the
            // literal text null shows a removed-ringtone toast. Otherwise it returns silently.
            // Only a false result resets the row states, starts playback and dispatches the
            // set-ringtone statistic.
            public void onAvailabilityChecked(Boolean result) {
                // A true result means the ringtone must not be played now
                if (result) {
                    if (!DisplayUtils.isNetworkAvailable()) {
                        ToastUtils.show(RingtoneTabFragment.this.context, R.string.c2a);
                        return;
                    } else if (TextUtils.isEmpty(ringtone.getUrl()) || ringtone.getUrl().equals("null")) {
                        ToastUtils.show(RingtoneTabFragment.this.context, "该铃声已下架");
                        return;
                    } else {
                        return;
                    }
                }
                RingtoneTabFragment.this.resetPlayStates();
                RingtoneTabFragment.this.startPlayback(ringtone);
                TaskDispatcher.dispatch(new EasyTraceTask(RingtoneTabFragment.this.context, StatisticsKeys.SET_RINGTONE).setSn(ringtone.getName()).setIvar1(ringtone.getId()));
            }

            @Override
            public void call(Object o) {
                onAvailabilityChecked((Boolean) o);
            }
        });
    }

    /**
     * The service call runs on a background executor, but the row is marked state 2 and the list
     * redrawn at once without waiting for the service. The delayed refreshPlayState later replaces
     * this with the service's real status.
     */
    private void startPlayback(final Ringtone ringtone) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                KGRingtonePlaybackServiceUtil.playNewRingtone(ringtone);
            }
        });
        ringtone.setPlayState(2);
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * The initialized action re-adds the play-state listener, if one exists, to the playback
     * service. The phone-change action is acted on only when isCurrentImsi is false and the tab is
     * in audio mode. It refreshes the adapter's SIM flag and reloads audio with source 0, which
     * clears the cursor and replaces the list. In video mode the phone change is ignored.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.action.playback_service_initialized".equals(action)) {
                if (RingtoneTabFragment.this.playStateListener != null) {
                    KGRingtonePlaybackServiceUtil.addRingtonePlayStateListener(RingtoneTabFragment.this.playStateListener);
                }
            } else if ("com.zaltatro.android.boss.ringphonechanged".equals(action) && !intent.getBooleanExtra("isCurrentImsi", false) && !RingtoneTabFragment.this.videoMode) {
                if (RingtoneTabFragment.this.audioAdapter != null) {
                    RingtoneTabFragment.this.audioAdapter.refreshHasSimCard();
                }
                RingtoneTabFragment.this.loadPage(0);
            }
        }
    };
    /**
     * Created and registered in onActivityCreated, and removed from the playback service in
     * onDestroyView.
     */
    protected PlayStateListener playStateListener;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A change into landscape or portrait recomputes video item sizes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoAdapter.updateSizes();
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRetry() {
        if (checkNetwork()) {
            loadPage(5);
        }
    }

    @Override
    protected View getContentView() {
        // Returns whichever list is visible in the current mode.
        return videoMode ? videoListView : audioListView;
    }

    public FragmentHandler getHandler() {
        return handler;
    }

    @Override
    protected int getSkeletonLayoutRes() {
        // Each mode has its own skeleton layout. Video shows 4 skeleton items, and audio uses the
        // base class count.
        return videoMode ? R.layout.bvu : R.layout.bvt;
    }

    @Override
    public int getSkeletonCount() {
        if (videoMode) {
            return 4;
        }
        return super.getSkeletonCount();
    }

    /**
     * On a load timeout, only the list for the current mode is scrolled back to the top.
     */
    @Override
    protected void onLoadTimeout() {
        if (videoMode) {
            KGRecyclerView kGRecyclerView = this.videoListView;
            if (kGRecyclerView != null) {
                kGRecyclerView.scrollToPosition(0);
                return;
            }
            return;
        }
        XRecTabListView xRecTabListView2 = this.audioListView;
        if (xRecTabListView2 != null) {
            xRecTabListView2.setSelection(0);
        }
    }

    @Override
    public View getScrollableView() {
        return videoMode ? videoListView : audioListView;
    }

    @Override
    public void onLoadRequested(boolean isRepeatedClick, boolean needRefreshImmediately, String from, String toAcyIdentify, boolean justResetFocus) {
        if (!isRepeatedClick) {
            if (videoMode) {
                videoListView.scrollToPosition(0);
            } else {
                audioListView.setSelection(0);
            }
            if (checkNetwork()) {
                loadPage(8);
            }
        }
    }

    /**
     * Sources seen in this class are 0, 1, 2, 4, 5 and 8. Any source except 2 clears only the
     * active mode's cursor, so the fetch starts again from the first page, while 2 keeps the
     * cursor to continue paging.
     */
    private void loadPage(int from) {
        if (from != 2) {
            if (!videoMode) {
                audioNextPage = null;
            } else {
                videoNextPage = null;
            }
        }
        if (videoMode) {
            loadVideoPage(from);
        } else {
            loadAudioPage(from);
        }
    }

    /**
     * Counts entries of items2 whose id does not appear in items1. A null or empty items2 gives 0,
     * and a null or empty items1 gives the full size of items2. For example, existing ids a and b
     * with incoming b, c and d give 2.
     */
    private int countNewItems(List<ImageRingtone> items1, List<ImageRingtone> items2) {
        int i = 0;
        if (items2 == null || items2.isEmpty()) {
            return 0;
        }
        if (items1 == null || items1.isEmpty()) {
            return items2.size();
        }
        for (ImageRingtone imageRingtone : items2) {
            if (!containsRingtone(items1, imageRingtone)) {
                i++;
            }
        }
        return i;
    }

    /**
     * Keeps only entries whose id is not already in the audio adapter. Null input gives a new
     * empty list. If the adapter is missing or empty, the input list itself is returned
     * unfiltered.
     */
    private List<ImageRingtone> filterNewItems(List<ImageRingtone> items) {
        List<ImageRingtone> arrayList = new ArrayList<>();
        if (items == null) {
            return arrayList;
        }
        RingtoneAdapter ringtoneAdapter = audioAdapter;
        if (ringtoneAdapter != null && ringtoneAdapter.getCount() >= 1) {
            for (ImageRingtone imageRingtone : items) {
                if (!containsRingtone(audioAdapter.getDatas(), imageRingtone)) {
                    arrayList.add(imageRingtone);
                }
            }
            return arrayList;
        }
        return items;
    }

    /**
     * Matches by id using equals. Each id in the list passed in must be non-null, because getId is
     * called on every entry checked.
     */
    private boolean containsRingtone(List<ImageRingtone> ringtones, ImageRingtone ringtone) {
        for (ImageRingtone imageRingtone : ringtones) {
            if (imageRingtone.getId().equals(ringtone.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing, with no feedback, while a fetch is in flight or when isNetworkAvailable is
     * false. The indicator depends on the source: 0 and 5 show the skeleton, 1 and 8 start the
     * pull-refresh header, 2 starts the footer, and 4 shows nothing. The subscription is added to
     * mResourceManager.
     */
    private void loadAudioPage(final int from) {
        if (!audioLoading && isNetworkAvailable()) {
            TingMainFragment.lastLaunchTime = System.currentTimeMillis();
            audioLoading = true;
            if (from == 0 || from == 5) {
                this.skeletonLayout = null;
                showLoading();
            } else if (from == 1 || from == 8) {
                this.audioListView.startRefresh();
            } else if (from == 2) {
                this.audioListView.startLoadMore();
            }
            this.mResourceManager.add(rx.Single.create(new rx.Single.OnSubscribe() {
                // Runs on the io thread. A null or not-OK result goes to onError. On the first
                // load it also reports the failure once, including the response code only when one
                // is present. The cursor is updated only on success, so a failed page can be
                // fetched again with the same cursor.
                public void fetchAudioPage(rx.SingleSubscriber<? super RingtoneAudioListRetEntity> subscriber) {
                    RingtoneAudioListRetEntity fetchRingtones = new RingtoneListFetcher().fetchRingtones(RingtoneTabFragment.this.audioNextPage);
                    if (fetchRingtones == null || !fetchRingtones.isOK()) {
                        subscriber.onError(new IllegalStateException("数据加载失败"));
                        if (RingtoneTabFragment.this.audioFirstLoad) {
                            RingtoneTabFragment.this.audioFirstLoad = false;
                            if (fetchRingtones == null || TextUtils.isEmpty(fetchRingtones.getResCode())) {
                                StatisticsHelper.reportTrack(null);
                                return;
                            } else {
                                StatisticsHelper.reportTrack(StatisticsHelper.createStatInfo("E2", fetchRingtones.getResCode(), ""));
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    RingtoneTabFragment.this.audioNextPage = fetchRingtones.getNextPage();
                    subscriber.onSuccess(fetchRingtones);
                }

                @Override
                public void call(Object obj) {
                    fetchAudioPage((rx.SingleSubscriber) obj);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.SingleSubscriber() {
                // The new-item count is taken before the adapter changes, because afterwards every
                // fetched id would already be present. Sources 0 and 8 clear the list first, and
                // an empty response then shows the failure view and returns early, so the has-more
                // state and onDataLoaded are skipped. Sources 1 and 4 insert filtered items at the
                // top, and the rest append them.
                public void handleAudioResult(RingtoneAudioListRetEntity retEntity) {
                    RingtoneTabFragment.this.audioLoading = false;
                    RingtoneTabFragment.this.audioListView.finishLoading();
                    int i = 0;
                    if (retEntity != null && retEntity.getResponse() != null) {
                        i = RingtoneTabFragment.this.countNewItems(RingtoneTabFragment.this.audioAdapter.getDatas(), retEntity.getResponse());
                    }
                    int i2 = from;
                    if (i2 == 0 || i2 == 8) {
                        RingtoneTabFragment.this.audioAdapter.clearData();
                        if (retEntity == null || retEntity.getResponse() == null || retEntity.getResponse().size() <= 0) {
                            RingtoneTabFragment.this.showLoadFailure();
                            return;
                        } else {
                            RingtoneTabFragment.this.audioAdapter.setData(retEntity.getResponse());
                        }
                    } else if (i2 == 4 || i2 == 1) {
                        RingtoneTabFragment.this.audioAdapter.addData(0, RingtoneTabFragment.this.filterNewItems(retEntity.getResponse()));
                    } else {
                        RingtoneTabFragment.this.audioAdapter.addData(RingtoneTabFragment.this.filterNewItems(retEntity.getResponse()));
                    }
                    RingtoneTabFragment.this.audioAdapter.notifyDataSetChanged();
                    // When isReloadAllowed(from, true) permits it, the tip uses string bk0
                    // formatted with the count if new items arrived, or bk1 otherwise. For
                    // example, 3 new items format bk0 with 3 under Locale.CHINA.
                    if (RingtoneTabFragment.this.isReloadAllowed(from, true)) {
                        String str;
                        if (i > 0) {
                            str = RingtoneTabFragment.this.getResources().getString(R.string.bk0);
                        } else {
                            str = RingtoneTabFragment.this.getResources().getString(R.string.bk1);
                        }
                        EmptyViewHelper emptyViewHelper = RingtoneTabFragment.this.tipView;
                        if (i > 0) {
                            str = String.format(Locale.CHINA, str, Integer.valueOf(i));
                        }
                        emptyViewHelper.setMessage(str);
                    }
                    // The footer stays loadable unless the response's next page is empty. For
                    // example, an empty next-page value switches the list to no-more.
                    if (retEntity == null || !TextUtils.isEmpty(retEntity.getNextPage())) {
                        RingtoneTabFragment.this.audioListView.setHasMore();
                    } else {
                        RingtoneTabFragment.this.audioListView.setNoMore();
                    }
                    // The first success starts the alternate tracking and clears the flag, so this
                    // runs once.
                    if (RingtoneTabFragment.this.audioFirstLoad) {
                        RingtoneTabFragment.this.audioFirstLoad = false;
                        StatisticsHelper.startTrackingAlt();
                    }
                    RingtoneTabFragment.this.onDataLoaded();
                    // Follow-up by source: 0 jumps to the first row, 4 reports a successful tab
                    // stay, and 8 reports REFRESH_RESULT with 1 when any new items arrived and 0
                    // otherwise.
                    if (from == 0) {
                        RingtoneTabFragment.this.audioListView.setSelection(0);
                    }
                    if (from == 4) {
                        RingtoneTabFragment.this.notifyTabStay(true, 0L);
                    }
                    if (from == 8) {
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REFRESH_RESULT).setSvar1(RingtoneTabFragment.this.getPagePath()).setIvarr2(i > 0 ? "1" : "0"));
                    }
                }

                @Override
                public void onSuccess(Object obj) {
                    handleAudioResult((RingtoneAudioListRetEntity) obj);
                }

                @Override
                public void onError(Throwable e) {
                    RingtoneTabFragment.this.audioLoading = false;
                    RingtoneTabFragment.this.showFailToast("数据加载失败");
                    if (RingtoneTabFragment.this.audioAdapter.isEmpty()) {
                        RingtoneTabFragment.this.showLoadFailure();
                    }
                    if (from == 4) {
                        RingtoneTabFragment.this.notifyTabStay(false, 0L);
                    }
                    RingtoneTabFragment.this.audioListView.onLoadError();
                }
            }));
        }
    }

    /**
     * Sources 0 and 8 empty the grid immediately and show the skeleton, 5 shows the skeleton only,
     * and 1, 2 and 4 show no indicator. Unlike audio, fetched videos are not checked against ids
     * already shown.
     */
    private void loadVideoPage(final int from) {
        if (videoLoading || !isNetworkAvailable()) {
            return;
        }
        TingMainFragment.lastLaunchTime = System.currentTimeMillis();
        videoLoading = true;
        if (from == 0 || from == 8) {
            this.skeletonLayout = null;
            videoAdapter.clearVideos();
            videoAdapter.notifyDataSetChanged();
            showLoading();
        } else if (from == 5) {
            this.skeletonLayout = null;
            showLoading();
        }
        this.mResourceManager.add(rx.Single.create(new rx.Single.OnSubscribe() {
            // Runs on the io thread and follows the same failure and cursor rules as the audio
            // fetch, but reports through reportTrackAlt.
            public void fetchVideoPage(rx.SingleSubscriber<? super VideoShow.VideoShowList> subscriber) {
                VideoShow.VideoShowList fetchVideoShows = new VideoShowFetcher().fetchVideoShows(RingtoneTabFragment.this.videoNextPage);
                if (fetchVideoShows == null || !fetchVideoShows.isOK()) {
                    subscriber.onError(new IllegalStateException("数据获取失败"));
                    if (RingtoneTabFragment.this.videoFirstLoad) {
                        RingtoneTabFragment.this.videoFirstLoad = false;
                        if (fetchVideoShows == null || TextUtils.isEmpty(fetchVideoShows.resCode)) {
                            StatisticsHelper.reportTrackAlt(null);
                            return;
                        } else {
                            StatisticsHelper.reportTrackAlt(StatisticsHelper.createStatInfo("E2", fetchVideoShows.resCode, ""));
                            return;
                        }
                    }
                    return;
                }
                RingtoneTabFragment.this.videoNextPage = fetchVideoShows.next_page;
                subscriber.onSuccess(fetchVideoShows);
            }

            @Override
            public void call(Object obj) {
                fetchVideoPage((rx.SingleSubscriber) obj);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.SingleSubscriber() {
            // For sources 0 and 8 the grid was already emptied in loadVideoPage, so an empty
            // response leaves only the failure view. Sources 1 and 4 insert at position 0, and the
            // rest append. The first success calls reportResume once. Sources 0 and 8 then scroll
            // to the top, and 4 reports a successful tab stay.
            public void handleVideoResult(VideoShow.VideoShowList videoShowList) {
                RingtoneTabFragment.this.videoLoading = false;
                int i = from;
                if (i == 0 || i == 8) {
                    if (videoShowList == null || videoShowList.video_list == null || videoShowList.video_list.size() <= 0) {
                        RingtoneTabFragment.this.showLoadFailure();
                        return;
                    }
                    RingtoneTabFragment.this.videoAdapter.setVideos(videoShowList.video_list);
                } else if (i == 4 || i == 1) {
                    RingtoneTabFragment.this.videoAdapter.addVideos(0, videoShowList.video_list);
                } else {
                    RingtoneTabFragment.this.videoAdapter.appendVideos(videoShowList.video_list);
                }
                RingtoneTabFragment.this.videoAdapter.notifyDataSetChanged();
                if (RingtoneTabFragment.this.videoFirstLoad) {
                    RingtoneTabFragment.this.videoFirstLoad = false;
                    StatisticsHelper.reportResume();
                }
                RingtoneTabFragment.this.onDataLoaded();
                int i2 = from;
                if (i2 == 0 || i2 == 8) {
                    RingtoneTabFragment.this.videoListView.scrollToPosition(0);
                }
                if (from == 4) {
                    RingtoneTabFragment.this.notifyTabStay(true, 0L);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                handleVideoResult((VideoShow.VideoShowList) obj);
            }

            @Override
            public void onError(Throwable e) {
                RingtoneTabFragment.this.videoLoading = false;
                // The loading flag is cleared before the isAlive check, so a later load is not
                // blocked even when the fragment is gone.
                if (!RingtoneTabFragment.this.isAlive()) {
                    return;
                }
                RingtoneTabFragment.this.showFailToast("数据加载失败");
                // Existing videos stay shown, and the failure view appears only for a non-null
                // empty list. Only source 4 reports a failed tab stay here.
                if (RingtoneTabFragment.this.videoAdapter.getVideos() == null || !RingtoneTabFragment.this.videoAdapter.getVideos().isEmpty()) {
                    RingtoneTabFragment.this.onDataLoaded();
                } else {
                    RingtoneTabFragment.this.showLoadFailure();
                }
                if (from == 4) {
                    RingtoneTabFragment.this.notifyTabStay(false, 0L);
                }
            }
        }));
    }

    /**
     * Tab colors come from the current skin, so both tabs are recolored to match the current mode,
     * and the audio adapter is told about the skin change.
     */
    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (videoMode) {
            updateTabColor(audioTab, false);
            updateTabColor(videoTab, true);
        } else {
            updateTabColor(audioTab, true);
            updateTabColor(videoTab, false);
        }
        RingtoneAdapter ringtoneAdapter = audioAdapter;
        if (ringtoneAdapter != null) {
            ringtoneAdapter.onSkinChanged();
        }
    }

    /**
     * Does nothing if already in audio mode. A video load still in flight is reported as a failed
     * tab stay. The content state is then chosen: existing rows call onDataLoaded, an empty idle
     * list shows the failure view, and an empty loading list shows the skeleton.
     */
    private void switchToAudio() {
        if (!videoMode) {
            return;
        }
        videoMode = false;
        videoListView.setVisibility(View.GONE);
        audioListView.setVisibility(View.VISIBLE);
        tipsText.setText(com.zaltatro.common.R.string.ringtone_tab_audio_tips);
        updateTabColor(audioTab, true);
        updateTabColor(videoTab, false);
        if (videoLoading) {
            notifyTabStay(false, 0L);
        }
        RingtoneAdapter ringtoneAdapter = audioAdapter;
        if (ringtoneAdapter != null && ringtoneAdapter.getCount() > 0) {
            onDataLoaded();
        } else if (!audioLoading) {
            showLoadFailure();
        } else {
            this.skeletonLayout = null;
            showLoading();
        }
    }

    /**
     * The first switch with an empty grid starts tracking if connected and loads source 0. Later
     * switches with an empty grid show the failure view when idle, or the skeleton while a video
     * load is running. An audio load in flight is reported as a failed tab stay.
     */
    private void switchToVideo() {
        if (videoMode) {
            return;
        }
        videoMode = true;
        audioListView.setVisibility(View.GONE);
        videoListView.setVisibility(View.VISIBLE);
        tipsText.setText(com.zaltatro.common.R.string.ringtone_tab_video_tips);
        updateTabColor(audioTab, false);
        updateTabColor(videoTab, true);
        if (audioLoading) {
            notifyTabStay(false, 0L);
        }
        VideoAdapter currentVideoAdapter = videoAdapter;
        if (currentVideoAdapter != null && currentVideoAdapter.getCount() > 0) {
            onDataLoaded();
        } else if (videoAdapter != null && videoAdapter.getCount() == 0) {
            if (!videoInitialized) {
                videoInitialized = true;
                if (DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())) {
                    StatisticsHelper.startTrackingAlt();
                    videoFirstLoad = true;
                }
                loadPage(0);
            } else if (!videoLoading) {
                showLoadFailure();
            } else {
                this.skeletonLayout = null;
                showLoading();
            }
        }
    }

    /**
     * The selected tab uses the skin's COMMON_WIDGET color and the other uses SECONDARY_TEXT.
     */
    public void updateTabColor(TextView textView, boolean isSelected) {
        if (isSelected) {
            textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        } else {
            textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }
    }

    @Override
    public void scrollToTop(boolean smooth) {
        if (videoMode) {
            KGRecyclerView kGRecyclerView = videoListView;
            if (kGRecyclerView != null) {
                if (smooth) {
                    kGRecyclerView.smoothScrollToPosition(0);
                    return;
                } else {
                    kGRecyclerView.scrollToPosition(0);
                    return;
                }
            }
            return;
        }
        XRecTabListView xRecTabListView = audioListView;
        if (xRecTabListView != null) {
            if (smooth) {
                xRecTabListView.smoothScrollToPosition(0);
            } else {
                xRecTabListView.setSelection(0);
            }
        }
    }

    /**
     * Pending message 1 is removed first, so a burst of service callbacks results in at most one
     * more refresh. Rows whose id differs from the service's id, or every row when that id is
     * null, are set to 0.
     */
    public void refreshPlayState() {
        if (audioAdapter != null) {
            getHandler().removeMessages(1);
            String ringtoneId = KGRingtonePlaybackServiceUtil.getRingtoneId();
            int ringtonePlayStatus = KGRingtonePlaybackServiceUtil.getRingtonePlayStatus();
            // Map the service status onto the states the adapter shows
            if (ringtonePlayStatus == 3) {
                ringtonePlayStatus = 1;
            } else if (ringtonePlayStatus == 8) {
                ringtonePlayStatus = 2;
            } else if (ringtonePlayStatus == 7) {
                ringtonePlayStatus = 5;
            }
            List<ImageRingtone> datas = audioAdapter.getDatas();
            for (Ringtone ringtone : datas) {
                if (ringtoneId != null && ringtone != null && ringtoneId.equals(ringtone.getId())) {
                    // If the matching row already holds the same mapped status of 2, 1 or 6, the
                    // method returns at once. Rows after it keep their state, and the adapter is
                    // not notified.
                    if (ringtone.getPlayState() != 2 || ringtonePlayStatus != 2) {
                        if (ringtone.getPlayState() != 1 || ringtonePlayStatus != 1) {
                            if (ringtone.getPlayState() != 6 || ringtonePlayStatus != 6) {
                                ringtone.setPlayState(ringtonePlayStatus);
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    ringtone.setPlayState(0);
                }
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Falls back to 0 when the layout manager is missing or the lookup throws.
     */
    private int getLastVisiblePosition() {
        return findLastVisiblePosition(0);
    }

    /**
     * Gets each span's last visible position and returns the largest, for example spans reporting
     * 17 and 19 give 19. On an exception the default passed in is logged and returned.
     */
    private int findLastVisiblePosition(int position) {
        try {
            if (videoLayoutManager != null) {
                int[] positions = new int[videoLayoutManager.getSpanCount()];
                videoLayoutManager.findLastVisibleItemPositions(positions);
                if (DebugLog.isDebug) {
                    DebugLog.log("ringtone-log", "findLastVisiblePosition positions:" + Arrays.toString(positions));
                }
                position = findMax(positions);
            }
            return position;
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.log("ringtone-log", "defaultValue:" + position + "findLastVisiblePosition exception:" + e.getMessage());
            }
            return position;
        }
    }

    /**
     * The array must hold at least one value, because values[0] is read before the loop.
     */
    private int findMax(int[] values) {
        int max = values[0];
        for (int value : values) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * A static class with a weak reference to the handler, so registering it with the playback
     * service does not keep the handler or fragment alive. Each callback posts message 1 after 300
     * ms, and onError also shows a toast. Nothing is posted once the handler has been collected.
     */
    private static class PlayStateListener extends PlayerEventAdapter {
        private final WeakReference<FragmentHandler> handlerRef;

        public PlayStateListener(FragmentHandler fragmentHandler) {
            this.handlerRef = new WeakReference<>(fragmentHandler);
        }

        @Override
        public void onPlayStateChanged(int playState) throws RemoteException {
            FragmentHandler fragmentHandler = this.handlerRef.get();
            if (fragmentHandler != null) {
                fragmentHandler.sendEmptyMessageDelayed(1, 300L);
            }
        }

        @Override
        public void onPlayStart() throws RemoteException {
            FragmentHandler fragmentHandler = this.handlerRef.get();
            if (fragmentHandler != null) {
                fragmentHandler.sendEmptyMessageDelayed(1, 300L);
            }
        }

        @Override
        public void onPlayStop() throws RemoteException {
            FragmentHandler fragmentHandler = this.handlerRef.get();
            if (fragmentHandler != null) {
                fragmentHandler.sendEmptyMessageDelayed(1, 300L);
            }
        }

        @Override
        public void onError(int what, int extra) throws RemoteException {
            FragmentHandler fragmentHandler = this.handlerRef.get();
            if (fragmentHandler != null) {
                ToastUtils.show(KGCommonApplication.getContext(), "铃声加载失败，请重试");
                fragmentHandler.sendEmptyMessageDelayed(1, 300L);
            }
        }
    }

    /**
     * Holds the fragment only weakly. It acts only on message 1, and only while the fragment is
     * alive, by calling refreshPlayState.
     */
    private static class FragmentHandler extends SafeHandler {
        private WeakReference<RingtoneTabFragment> fragmentRef;

        public FragmentHandler(RingtoneTabFragment ringtoneTabFragment) {
            this.fragmentRef = new WeakReference<>(ringtoneTabFragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            RingtoneTabFragment ringtoneTabFragment = this.fragmentRef.get();
            if (ringtoneTabFragment != null && ringtoneTabFragment.isAlive() && message.what == 1) {
                ringtoneTabFragment.refreshPlayState();
            }
        }
    }

    @Override
    public int getPageType() {
        // Uses the same TabConfig key e as the tabIndex set in the constructor.
        return TabConfig.indexOfKey("e");
    }

    @Override
    public void onPageShow() {
        boolean isVideoMode = this.videoMode;
    }

    @Override
    public boolean isAtTop() {
        if (videoMode) {
            View firstChild = videoListView.getChildAt(0);
            return firstChild == null || (videoListView.getChildAdapterPosition(firstChild) == 0 && firstChild.getTop() >= videoListView.getPaddingTop());
        }
        return isListAtTop(audioListView);
    }

    @Override
    public boolean isAtBottom() {
        // Video mode always reports false. Only the audio list is checked against the bottom.
        if (videoMode) {
            return false;
        }
        return isListAtBottom(audioListView);
    }

    /**
     * With no connection it shows a toast and returns false. When connected but
     * EnvManager.isOnline is false, it opens network settings and returns false. Only when both
     * checks pass does it return true.
     */
    private boolean checkNetwork() {
        if (!DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            showToast(R.string.c2a);
            return false;
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.openNetworkSettings(getActivity());
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.playStateListener != null) {
            KGRingtonePlaybackServiceUtil.removeRingtonePlayStateListener(this.playStateListener);
        }
        BroadcastHelper.unregister(this.playbackReceiver);
    }

    @Override
    public String getPagePath() {
        return "铃声";
    }
}
