/*
 * Shows one user's listening rank list, either the last week or all time, either as the owner's
 * view (isMySelf) or as a guest viewing another user. onFragmentInit reads the arguments and, for
 * a logged-in guest, starts loading the viewer's own list. onActivityCreated builds the views,
 * registers the broadcast receiver and EventBus, and calls refreshData. RecentWeekManager reports
 * back through three lazily created callbacks that carry songs, list-visibility switch and visitor
 * data. Each result crosses an io-then-main RxJava hop before the page switches among loading,
 * empty, forbidden, retry and content states, each of which tells the parent
 * GuestListenRankMainFragment whether editing is allowed.
 */
package com.zaltatro.android.recentweek;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.android.common.uikit.songlist.SongListMenu;
import com.zaltatro.android.common.uikit.songlist.UIKitSongListView;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.recentweek.event.RankRefreshEvent;
import com.zaltatro.android.recentweek.model.DefaultRankListener;
import com.zaltatro.android.recentweek.model.RecentWeekUser;
import com.zaltatro.android.recentweek.util.BroadcastReceiverUtils;
import com.zaltatro.android.recentweek.util.CacheKeys;
import com.zaltatro.android.recentweek.util.CacheTextCodec;
import com.zaltatro.android.recentweek.util.RecentWeekManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.scan.ScanUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleTransformation;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArraySet;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 最近一周/历史累积
 */
@FragmentId(id = 196443298)
public class GuestRecentWeekRankListFragment extends DelegateFragment implements View.OnClickListener {

    /**
     * Tag suffixed with this instance's hashCode, so log lines from two live instances of the page
     * can be told apart.
     */
    public final String logTag = "GuestRecentWeekRankListFragment" + "." + hashCode();

    /**
     * Set in onFragmentInit only when arguments exist, by comparing the viewer id with targetId;
     * with no arguments it stays false and the guest path runs.
     */
    public boolean isMySelf = false;
    public boolean isAllTime;
    public long targetId = 0;
    /**
     * Zero stands for "no valid login" throughout: onFragmentInit, reloadData and isLoggedIn all
     * branch on this value.
     */
    public long myUserId = 0;
    public String targetName;
    /**
     * Handed to RecentWeekManager through getRankSongs; this class only exposes it.
     */
    private ArrayList<KGSong> songs = new ArrayList<>();
    /**
     * Songs appended by each onMixSongs call and exposed through getListenedSongs; nothing here
     * clears it, so it accumulates across calls.
     */
    private ArrayList<KGSong> moreSongs = new ArrayList<>();
    /**
     * List positions reported by onSongLit, in arrival order; the same-listen header click walks
     * through them.
     */
    private ArrayList<Integer> visitorIds = new ArrayList<>();
    /**
     * Becomes true once onMixSongs arrives, or at once when the viewer is not logged in, and
     * answers isListenRequestFinished so the manager knows the viewer's side is settled.
     */
    public boolean dataLoaded = false;
    /**
     * Last total from onVisitorsLoaded; passed to the visitor list page and used as the default
     * when a broadcast lacks the count extra.
     */
    private int visitorTotalCount = 0;
    /**
     * Stored by onLitCount and rendered only when showContent reaches the list branch.
     */
    private int sameListenCount = 0;
    private RecentWeekManager dataManager;
    private RankListCallback dataCallback;
    private RankSwitchListener detailCallback;
    private RankCountCallback visitorCallback;
    private VisitCountReceiver visitCountReceiver;

    // views
    private View contentView;
    private View retryLayout;
    private View emptyLayout;
    private TextView emptyTextView;
    private Button actionButton;
    private View loadingLayout;
    private View listLayout;
    private View headerView;
    private TextView sameListenText;
    private View sameListenLayout;
    public View visitorLayout;
    private TextView visitorCountText;
    private ImageView avatarImage1;
    private ImageView avatarImage2;
    private ImageView avatarImage3;
    private TextView tipsText;
    private UIKitSongListView songListView;
    private String emptyTips;
    private String forbiddenTips;
    private String rankTitle;
    /**
     * One-shot guard so a guest visit is recorded at most once per fragment instance.
     */
    private boolean visitorRecordSent = false;
    private boolean showOnStart = true;
    /**
     * listLoaded and firstStarted together gate the owner view: content appears only after both
     * the list has arrived and the first start has happened, whichever comes last triggers it.
     */
    private boolean listLoaded = false;
    private boolean firstStarted = false;
    /**
     * Each of these three is replaced when its callback fires again, after the previous one is
     * unsubscribed, so a stale result cannot overwrite a newer one; onDestroyView cancels all
     * three.
     */
    Subscription songSubscription;
    Subscription refreshSubscription;
    Subscription reloadSubscription;
    /**
         * 用作同听歌排行页面统计
         */
    private CopyOnWriteArraySet<String> reportedTargets = new CopyOnWriteArraySet<>();

    /**
     * Handles the two actions added in registerReceiver and acts on the parent fragment that
     * BroadcastReceiverUtils hands to onReceive.
     */
    private static class VisitCountReceiver extends BroadcastReceiverUtils<GuestRecentWeekRankListFragment> {

        public VisitCountReceiver(GuestRecentWeekRankListFragment parent) {
            super(parent);
        }

        @Override
        public void onReceive(Context context, Intent intent, GuestRecentWeekRankListFragment parent) {
            String action = intent.getAction();
            if ("android.intent.action.cloudmusic.success".equals(action)) {
                String name = intent.getStringExtra("android.intent.action.cloudmusic.success.playlistname");
                int result = intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0);
                // The toast needs a non-empty playlist name containing the rank-list title text
                // and a nonzero result; the result defaults to 0, so a broadcast without that
                // extra shows nothing.
                if (!TextUtils.isEmpty(name) && name.contains("我的听歌排行") && result != 0) {
                    ToastUtils.show(parent.getContext(), com.zaltatro.common.R.string.kg_collect_guest_playlist_success);
                }
            } else if ("notify_update_visit_total_count".equals(action)) {
                // Falls back to the current visitorTotalCount when the extra is absent. Only the
                // label changes; the field keeps its value, so openVisitorList still passes the
                // count from the last onVisitorsLoaded.
                int totalCount = intent.getIntExtra("visit_total_count", parent.visitorTotalCount);
                if (DebugLog.enabled)
                    DebugLog.log("GuestRecentWeekRankListFragment", "notify update visit total count: " + totalCount);
                // 访问记录的总人数
                parent.visitorCountText.setText(totalCount + "人听过");
            }
        }
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        myUserId = UserPrefs.getValidUserId();

        Bundle args = getArguments();
        if (args != null) {
            isAllTime = args.getBoolean("isHistoryTotal", false);
            targetId = args.getLong("targetId", 0);
            targetName = args.getString("targetName", "");
            // Two zero ids also match, so a logged-out viewer with targetId 0 gets the owner view.
            isMySelf = myUserId == targetId;

            if (DebugLog.enabled)
                DebugLog
                        .log("GuestRecentWeekRankListFragment", "targetId: " + targetId + "------isMySelf: " + isMySelf + "------targetName: " + targetName);
        }

        // The owner view loads in refreshData instead; here only a guest page preloads the
        // viewer's own list, keyed by myUserId, not targetId.
        if (!isMySelf) {
            if (myUserId > 0) {
                if (isAllTime) {
                    // The cache path depends on the viewer id and the all-time flag; non-empty
                    // cached text selects the cache loader, otherwise a merged network fetch runs.
                    String allCache = CacheTextCodec.readText(com.zaltatro.android.recentweek.util.RecentWeekConstant.getRankListCachePath(myUserId, true));
                    if (allCache != null && !TextUtils.isEmpty(allCache)) {
                        getDataManager().loadCachedTotalRankList(myUserId, true);
                    } else {
                        getDataManager().fetchTotalRankListMerged(myUserId, myUserId, true);
                    }
                } else {
                    String weekCache = CacheTextCodec.readText(com.zaltatro.android.recentweek.util.RecentWeekConstant.getRankListCachePath(myUserId, false));
                    if (weekCache != null && !TextUtils.isEmpty(weekCache)) {
                        getDataManager().loadCachedRankList(myUserId, true);
                    } else {
                        getDataManager().fetchRankListMerged(myUserId, myUserId, true);
                    }
                }
            } else {
                // A logged-out guest has no own list to compare, so the viewer side is marked
                // finished at once.
                dataLoaded = true;
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(com.zaltatro.android.remix.R.layout.b6x, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroyView; without it onEventMainThread would never
        // receive RankRefreshEvent.
        EventBus.getDefault().register(this);

        // Strings are resolved before initViews because the empty and forbidden states and
        // getSourcePath read them later; a guest page with an empty targetName leaves rankTitle
        // null.
        emptyTips = isAllTime ? "还没听过歌" : getResString(com.zaltatro.common.R.string.kg_recent_week_ranklist_empty_tips);
        forbiddenTips = getResString(com.zaltatro.common.R.string.kg_recent_week_ranklist_forbidden_tips);
        if (isMySelf) {
            rankTitle = getResString(com.zaltatro.common.R.string.kg_recent_week_my_ranklist);
        } else if (!TextUtils.isEmpty(targetName)) {
            rankTitle = String.format(getResString(com.zaltatro.common.R.string.kg_recent_week_others_ranklist), targetName);
        }
        // Order matters: views must be found before listeners are attached, and refreshData
        // touches visitorLayout and the state layouts.
        initFragmentDelegates();
        initViews();
        setClickListeners();
        registerReceiver();

        refreshData();

    }

    /**
     * Registered through BroadcastHelper and unregistered with the same helper in onDestroyView.
     */
    private void registerReceiver() {
        visitCountReceiver = new VisitCountReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("notify_update_visit_total_count");
        BroadcastHelper.registerReceiver(visitCountReceiver, intentFilter);
    }

    private void updateSameListenText(int sameIdCount) {
        // The number is coloured by locating its digits in the text. For 12 the text is the
        // one-character prefix plus "12…", indexOf finds "12" at 1, and the span covers indices 1
        // to 3.
        String content = "有" + sameIdCount + "首歌我也听过";
        int start = content.indexOf(String.valueOf(sameIdCount));
        int color = getResources().getColor(com.zaltatro.common.R.color.recent_week_same_listen_number_color);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        style.setSpan(new ForegroundColorSpan(color),
                start,
                start + String.valueOf(sameIdCount).length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sameListenText.setText(style);
        // The header line is hidden for the owner and for a zero overlap; the text is still set
        // first, so it is ready when the layout is shown again.
        if (isMySelf) {
            sameListenLayout.setVisibility(View.GONE);
        } else if (sameIdCount == 0) {
            sameListenLayout.setVisibility(View.GONE);
        } else {
            sameListenText.setVisibility(View.VISIBLE);
            sameListenLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // Every state layout is looked up under contentView; the header is inflated separately
        // with no parent and handed to the list through setEditModeHeaderFront.
        contentView = findViewById(com.zaltatro.android.remix.R.id.bk8);

        retryLayout = ViewHolderUtils.findView(contentView, com.zaltatro.android.remix.R.id.bke);
        actionButton = (Button) ViewHolderUtils.findView(retryLayout, com.zaltatro.android.remix.R.id.ml);

        emptyLayout = ViewHolderUtils.findView(contentView, com.zaltatro.android.remix.R.id.bk6);
        emptyTextView = (TextView) ViewHolderUtils.findView(emptyLayout, com.zaltatro.android.remix.R.id.dhz);
        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.setMaxLines(2);
        emptyTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        loadingLayout = ViewHolderUtils.findView(contentView, com.zaltatro.common.R.id.fx_common_loading_view);
        listLayout = ViewHolderUtils.findView(contentView, com.zaltatro.android.remix.R.id.bk9);
        headerView = getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.b6y, null);
        headerView.setBackground(null);
        sameListenText = (TextView) ViewHolderUtils.findView(headerView, com.zaltatro.android.remix.R.id.bkb);
        sameListenLayout = ViewHolderUtils.findView(headerView, com.zaltatro.android.remix.R.id.bka);
        sameListenLayout.setClickable(true);
        // Tapping the same-listen line jumps the list to the next song both users have heard.
        sameListenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                    // click tracking must not break the click itself
                }

                onSameListenClick(v);
            }

            // 依次滚动到双方都听过的歌曲
            public void onSameListenClick(View v) {
                // Example with visitorIds [4, 9, 15]: clicks scroll to 4, 9, 15; on the fourth
                // click clickIndex is 3, which resets to 0 and scrolls to 4 again. The reset also
                // covers a list that shrank since the last click.
                int visibleCount = visitorIds.size();
                if (isMySelf || visibleCount <= 0) {
                    return;
                }
                if (clickIndex >= visibleCount) {
                    clickIndex = 0;
                }
                clickIndex = clickIndex % visibleCount;
                if (clickIndex < visibleCount) {
                    songListView.scrollToPosition(visitorIds.get(clickIndex));
                    clickIndex++;
                }
            }
        });

        visitorLayout = ViewHolderUtils.findView(contentView, com.zaltatro.android.remix.R.id.bkf);
        visitorCountText = (TextView) ViewHolderUtils.findView(visitorLayout, com.zaltatro.android.remix.R.id.dyg);
        avatarImage1 = (ImageView) ViewHolderUtils.findView(visitorLayout, com.zaltatro.android.remix.R.id.eaa);
        avatarImage2 = (ImageView) ViewHolderUtils.findView(visitorLayout, com.zaltatro.android.remix.R.id.eab);
        avatarImage3 = (ImageView) ViewHolderUtils.findView(visitorLayout, com.zaltatro.android.remix.R.id.eac);

        songListView = (UIKitSongListView) findViewById(com.zaltatro.android.remix.R.id.eix);
        songListView.setFragment(this);
        songListView.setMenu(SongListMenu.create()
                .addMenuItem(com.zaltatro.android.remix.R.id.czj)
                .addMenuItem(com.zaltatro.android.remix.R.id.cz4)
                .addMenuItem(com.zaltatro.android.remix.R.id.cz2)
                .addMenuItem(com.zaltatro.android.remix.R.id.cyx)
                .addMenuItem(com.zaltatro.android.remix.R.id.cyz)
                .addMenuItem(com.zaltatro.android.remix.R.id.czr)
                .addMenuItem(com.zaltatro.android.remix.R.id.cz8)
                .addMenuItem(com.zaltatro.android.remix.R.id.cza)
                .getMenu());
        songListView.setEditModeHeaderFront(headerView);
        // Any checkbox change first records a guest visit, then reports one trace event per
        // currently checked song, so songs checked earlier are reported again with each later
        // change.
        songListView.handleEvent(new SongListCallbacks.CheckedListener() {
            @Override
            public void onCheckedChanged(int checkedNumber, SparseArray<KGMusic> checked) {
                sendVisitorRecord();

                if (checked != null) {
                    for (int i = 0; i < checked.size(); i++) {
                        KGMusic music = checked.valueAt(i);
                        if (music != null) {
                            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.LISTEN_RANK_SONG_CHECKED)
                                    .setSvar1(isMySelf ? "主态" : "客态").setSvar2(targetId + "").setAbsSvar3(isAllTime ? "全部" : "最近一周").setSh(music.getHash())
                                    .setScidAlbumid(music.getAlbumId() + ""));
                        }
                    }
                }
            }
        });

        // The header is hidden between the list's onStart and onEnd callbacks; isHeaderHidden
        // reads this visibility.
        songListView.handleEvent(new SongListCallbacks.StateListener() {
            @Override
            public void onStart() {
                headerView.setVisibility(View.GONE);
            }

            @Override
            public void onEnd() {
                headerView.setVisibility(View.VISIBLE);
            }
        });
        tipsText = (TextView) com.zaltatro.common.utils.ViewHolderUtils.findView(headerView, com.zaltatro.android.remix.R.id.j0l);
        // Only the static hint text differs between the two rank types.
        if (isAllTime) {
            tipsText.setText("全部累计前120首");
        } else {
            tipsText.setText("最近一周前120首");
        }
    }

    /**
     * The list takes an int mode, 1 for editing and 0 for normal; before initViews there is no
     * list and the call does nothing.
     */
    public void setEditMode(boolean edit) {
        if (songListView != null) {
            songListView.setEditMode(edit ? 1 : 0);
        }
    }

    public boolean isHeaderHidden() {
        return headerView.getVisibility() == View.GONE;
    }

    private void setClickListeners() {
        actionButton.setOnClickListener(this);
        visitorLayout.setOnClickListener(this);
    }

    private void initFragmentDelegates() {
        initDelegates();
    }

    public String getResString(int resourceId) {
        return getContext().getResources().getString(resourceId);
    }


    /**
     * The retry button reloads whichever side this page shows; the visitor header opens the
     * visitor list.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case com.zaltatro.android.remix.R.id.ml: {
                if (isMySelf) {//点击了我的-->重新刷新主态内容
                    refreshData();
                } else {//点击了别人的-->重新刷新客态内容
                    reloadData();
                }
                break;
            }
            case com.zaltatro.android.remix.R.id.bkf: {
                checkAndOpenVisitors();
                break;
            }
        }
    }

    /**
     * Opening is gated by CacheKeys.canRequest; when it refuses, the tap does nothing further
     * here.
     */
    private void checkAndOpenVisitors() {
        if (CacheKeys.canRequest(getContext(), true)) {
            openVisitorList();
        }
    }

    private void openVisitorList() {
        Bundle bundle = new Bundle();
        // The count passed on is the one from the last onVisitorsLoaded.
        bundle.putInt("visitorCount", visitorTotalCount);
        startFragment(RecentWeekVisitorListFragment.class, bundle);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Covers the case where the owner's list arrived before the first start: onMusicsLoaded
        // skipped showContent because firstStarted was still false, so it is shown here.
        firstStarted = true;
        if (isMySelf && showOnStart && listLoaded) {
            showContent();
            dataManager.release();
        }

    }

    public void refreshData() {
        // The loading state is shown for both roles, but only the owner view starts loading here.
        showLoadingState();
        if (isMySelf) {
            // Network loads when CacheKeys.canRequest allows, otherwise the cached list; only the
            // last-week branch also asks for visitor counts.
            if (CacheKeys.canRequest(getContext(), true)) {
                if (isAllTime) { //历史累积
                    getDataManager().loadTotalRankList(myUserId, myUserId);
                } else { //最近一周
                    getDataManager().loadRankList(myUserId, myUserId);
                    getDataManager().fetchRankCountAndApply(myUserId, new com.zaltatro.android.recentweek.model.AuditionListResult(), 0);
                }
            } else {
                if (isAllTime) { //历史累积
                    getDataManager().loadCachedTotalRankList(myUserId, false);
                } else { //最近一周
                    getDataManager().loadCachedRankList(myUserId, false);
                }
            }
        } else {//不是我的榜单，隐藏访问头部信息
            // A guest page never shows the visitor header.
            visitorLayout.setVisibility(View.GONE);
        }
    }

    private void reportPageShow() {
        // 每个目标用户只统计一次
        if (reportedTargets.add("" + targetId)) {
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.LISTEN_RANK_PAGE_SHOW)
                    .setSvar1(isMySelf ? "主态" : "客态")
                    .setSvar2("" + targetId)
                    .setAbsSvar3(isAllTime ? "全部" : "最近一周")
                    .setIvar1(listLoaded ? "1" : "0"));
        }
    }

    public void reloadData() {
        // The guest retry path: refetch the viewer's own list when logged in, then ask whether the
        // target's list is visible, which ends in onSwitchState.
        showLoadingState();
        visitorLayout.setVisibility(View.GONE);
        if (CacheKeys.canRequest(getContext(), true)) {
            if (myUserId > 0) {
                if (isAllTime) {
                    getDataManager().fetchTotalRankListMerged(myUserId, myUserId, true);
                } else {
                    getDataManager().fetchRankListMerged(myUserId, myUserId, true);

                }
            } else {
                dataLoaded = true;
            }
            getDataManager().fetchRankListSwitch(targetId);
        } else {
            // When requests are refused the retry page shows again at once, with no load started.
            showRetryState();
        }
    }


    private void sendVisitorRecord() {
        //用户是别人的，发送访问记录
        if (isMySelf || visitorRecordSent) {
            return;
        }
        if (DebugLog.enabled)
            DebugLog.log("GuestRecentWeekRankListFragment", "sendVisitorRecord");
        visitorRecordSent = true;
        getDataManager().sendRankListUpdate(targetId, myUserId);

    }

    /**
     * Created once and cached so the manager and this fragment share one callback;
     * releaseResources drops it, and the next getDataManager builds a fresh one.
     */
    private RankListCallback getDataCallback() {
        if (dataCallback == null) {
            dataCallback = new RankListCallback() {
                @Override
                public void onRankListLoaded(final ArrayList<KGSong> songList) {
                    // A newer list cancels the conversion of an older one still in flight.
                    if (songSubscription != null && !songSubscription.isUnsubscribed()) {
                        songSubscription.unsubscribe();
                    }
                    songSubscription = Observable
                            .just("")
                            .map(new Func1() {
                                @Override
                                public Object call(Object o) {
                                    return buildMusicList((String) o);
                                }

                                public ArrayList<KGMusic> buildMusicList(String path) {
                                    // Runs on the io scheduler, so waitForFragmentFirstStart is
                                    // called off the main thread before any UI step.
                                    waitForFragmentFirstStart();
                                    final ArrayList<KGMusic> list = new ArrayList<>();
                                    // A null or empty list yields an empty music list, which makes
                                    // showContent choose the empty layout.
                                    if (songList != null && songList.size() > 0) {
                                        ScanUtils.scanSongs(songList, false);
                                        for (KGSong song : songList) {
                                            // Each song's source path is the page path plus a role
                                            // suffix, for example "/个人中心/听歌排行/" + rankTitle +
                                            // "$%&客态" on a guest page.
                                            song.setSourcePath(getSourcePath() + (isMySelf ? "$%&主态" : "$%&客态"));
                                            KGMusic kgMusic = song.toKGMusic();
                                            kgMusic.getExtra().setFromType(200604);
                                            list.add(kgMusic);
                                        }
                                    }
                                    return list;
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object o) {
                                    onMusicsLoaded((ArrayList<KGMusic>) o);
                                }

                                public void onMusicsLoaded(ArrayList<KGMusic> musics) {
                                    listLoaded = true;
                                    songListView.setData(musics);
                                    // A guest page shows content as soon as songs convert; the
                                    // owner page waits for firstStarted, otherwise
                                    // onFragmentFirstStart or updateSameListenHeader shows it
                                    // later.
                                    if ((showOnStart && isMySelf && firstStarted) || !isMySelf) {
                                        showContent();
                                    }
                                    reportPageShow();
                                }
                            }, new Action1() {
                                @Override
                                public void call(Object o) {
                                    onError((Throwable) o);
                                }

                                // A failed conversion only reports the page view; the page stays
                                // in whatever state it was in.
                                public void onError(Throwable throwable) {
                                    reportPageShow();
                                }
                            });

                }

                @Override
                public void onMixSongs(boolean more, final ArrayList<KGSong> songList) {
                    // Arrival of the viewer's listened songs marks the viewer side finished; the
                    // songs are appended to what earlier calls supplied.
                    dataLoaded = true;
                    moreSongs.addAll(songList);
                }

                @Override
                public ArrayList<KGSong> getRankSongs() {
                    // Returns the live list, not a copy.
                    return songs;
                }

                @Override
                public void onEmptyList() {

                    // Empty-list handling uses the same io-then-main hop, so the empty state
                    // appears only after waitForFragmentFirstStart returns.
                    if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
                        refreshSubscription.unsubscribe();
                    }
                    refreshSubscription = Observable
                            .just("")
                            .map(new Func1() {
                                @Override
                                public Object call(Object o) {
                                    return prepareForLoad((String) o);
                                }

                                public Object prepareForLoad(String path) {
                                    waitForFragmentFirstStart();
                                    return new Object();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object model) {
                                    showEmptyState();
                                }
                            });
                }

                @Override
                public void onLoadFailed() {
                    // Load failures take the same hop and end on the retry page.
                    if (reloadSubscription != null && !reloadSubscription.isUnsubscribed()) {
                        reloadSubscription.unsubscribe();
                    }

                    reloadSubscription = Observable
                            .just("")
                            .map(new Func1() {
                                @Override
                                public Object call(Object o) {
                                    return prepareForLoad((String) o);
                                }

                                public Object prepareForLoad(String path) {
                                    waitForFragmentFirstStart();
                                    return new Object();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object model) {
                                    showRetryState();
                                }
                            });
                }

                @Override
                public synchronized ArrayList<KGSong> getListenedSongs() {
                    // Returns the live moreSongs list, not a copy.
                    return moreSongs;
                }

                @Override
                public void onLitCount(int sameIdCount) {
                    // Stored only; the count is drawn the next time showContent reaches the list
                    // branch.
                    sameListenCount = sameIdCount;
                }

                @Override
                public boolean isListenRequestFinished() {
                    return dataLoaded;
                }

                @Override
                public void onSongLit(int position) {
                    // Positions are appended in the order the manager reports them, which sets the
                    // order in which header clicks visit them.
                    visitorIds.add(position);
                }
            };
        }
        return dataCallback;
    }

    /**
     * Public so the manager can be given this switch listener; cached like the other callbacks and
     * cleared by releaseResources.
     */
    public RankSwitchListener getDetailCallback() {
        if (detailCallback == null) {
            detailCallback = new RankSwitchListener() {
                @Override
                public void onSwitchState(final boolean isSwitchOpen) {
                    // The owner always sees their own list, so the visibility switch only matters
                    // on a guest page.
                    if (isMySelf) {
                        return;
                    }
                    Observable
                            .just("")
                            .map(new Func1() {
                                @Override
                                public Object call(Object o) {
                                    return prepareForLoad((String) o);
                                }

                                public Object prepareForLoad(String path) {
                                    waitForFragmentFirstStart();
                                    return new Object();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object model) {
                                    // When the target allows viewing, the detail for the chosen
                                    // period is requested, and for the last week the target's
                                    // visitor count as well; when not, the forbidden message
                                    // replaces the list.
                                    if (isSwitchOpen) {
                                        if (DebugLog.enabled)
                                            DebugLog.log("RecentWeek", "fetchOthersRankListDetail");
                                        //别人的：开关开，再获取详情数据
                                        if (isAllTime) {
                                            getDataManager().applyTotalRankDetail(targetId, myUserId, new DefaultRankListener());
                                        } else {
                                            getDataManager().applyRankDetail(targetId, myUserId, new DefaultRankListener());
                                            getDataManager().fetchRankCountAndApply(targetId, new com.zaltatro.android.recentweek.model.AuditionListResult(), 0);
                                        }
                                    } else {//开关关，无权限
                                        showForbiddenState();
                                    }
                                }
                            });
                }

                @Override
                public void onSwitchUpdated(int rankStatus) {

                }
            };
        }
        return detailCallback;
    }


    /**
     * Keeps the total for the visitor list page and redraws the header from the first visitors.
     */
    private RankCountCallback getVisitorCallback() {
        if (visitorCallback == null) {
            visitorCallback = new RankCountCallback() {
                @Override
                public void onVisitorsLoaded(int totalCount, ArrayList<RecentWeekUser> visitors) {
                    visitorTotalCount = totalCount;
                    updateVisitors(totalCount, visitors);
                }

            };
        }
        return visitorCallback;
    }

    /**
     * Index into visitorIds for the next same-listen click; it survives list reloads and is reset
     * when it reaches the list size.
     */
    private int clickIndex = 0;

    private void updateVisitors(int totalCount, ArrayList<RecentWeekUser> recentUsers) {
        // At most three avatars are shown. With two visitors userCount becomes 2 and avatars[2]
        // stays null; a null visitor entry leaves its slot null.
        int userCount = 3;
        String[] avatars = new String[3];
        if (recentUsers != null) {
            if (recentUsers.size() < userCount) {
                userCount = recentUsers.size();
            }
            for (int i = 0; i < userCount; i++) {
                if (recentUsers.get(i) != null) {
                    avatars[i] = recentUsers.get(i).getPic();
                }
            }
        } else {
            userCount = 0;
        }
        // The total visitor count is passed in the first parameter, which updateSameListenHeader
        // draws as the "听过" count.
        updateSameListenHeader(totalCount, avatars[0], avatars[1], avatars[2], userCount);
    }

    public RecentWeekManager getDataManager() {
        // Built on first use with all three callbacks, so every later call shares one manager
        // until releaseResources drops it.
        if (dataManager == null) {
            dataManager = new RecentWeekManager(getContext(), getDataCallback(), getDetailCallback(), getVisitorCallback());
        }
        return dataManager;
    }


    private void releaseResources() {
        // Subscriptions are cleared before the manager is dropped, so pending work cannot call
        // back into a destroyed view.
        if (dataManager != null) {
            dataManager.clearSubscriptions();
            dataManager = null;
        }
        if (detailCallback != null) {
            detailCallback = null;
        }
        if (dataCallback != null) {
            dataCallback = null;
        }
        if (visitorCallback != null) {
            visitorCallback = null;
        }
    }

    private void showForbiddenState() {
        // Reuses the empty layout with the forbidden text; unlike the empty state it also sends
        // the page-show event.
        emptyTextView.setText(forbiddenTips);
        emptyLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        notifyParentFragment(false);
        reportPageShow();
    }

    /**
     * 显示空白页面
     */
    public void showEmptyState() {

        // Shares emptyLayout with the forbidden state and differs only in text and in not
        // reporting a page view.
        emptyTextView.setText(emptyTips);
        emptyLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        notifyParentFragment(false);

    }

    /**
     * 显示重新加载页面
     */
    public void showRetryState() {
        // emptyTextView keeps its last text; only visibilities change.
        emptyLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        notifyParentFragment(false);
    }

    /**
     * 显示加载中页面
     */
    public void showLoadingState() {
        // Tells the parent the list is not editable while loading.
        emptyLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        notifyParentFragment(false);
    }

    /**
     * 显示内容页面
     */
    public void showContent() {
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        // A missing list view counts as having data. With getData() of size 0 the empty layout is
        // shown with emptyTips and editing is turned off.
        if (songListView == null || songListView.getData().size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            // The overlap count is drawn only when the list is visible.
            updateSameListenText(sameListenCount);
            notifyParentFragment(true);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            emptyTextView.setText(emptyTips);
            notifyParentFragment(false);
        }
    }

    @Override
    public String getSourcePath() {
        // With rankTitle still null the word "null" ends up in the path, since string
        // concatenation renders null that way.
        return "/个人中心/听歌排行/" + rankTitle;
    }

    private void notifyParentFragment(boolean visible) {
        // Assumes the parent is a GuestListenRankMainFragment; with no parent nothing happens.
        GuestListenRankMainFragment parent = (GuestListenRankMainFragment) getParentFragment();
        if (parent == null) {
            return;
        }
        // Only last-week pages change the parent's edit state: the owner passes visible through, a
        // guest always disables it, and all-time pages leave it untouched.
        if (isMySelf) {
            if (!isAllTime) {
                parent.setEditable(visible);
            }
        } else {
            if (!isAllTime) {
                parent.setEditable(false);
            }
        }
    }

    private void updateSameListenHeader(int sameIdCount, String avatar1, String avatar2, String avatar3, int userCount) {
        // Visitor data arriving also shows the visitor header and allows the owner's content to
        // appear on start.
        showOnStart = true;
        visitorLayout.setVisibility(View.VISIBLE);
        visitorCountText.setText(sameIdCount + "人听过");
        // A zero total hides the avatar row; otherwise the avatars are drawn by count.
        if (sameIdCount == 0) {
            findViewById(com.zaltatro.android.remix.R.id.ead).setVisibility(View.GONE);
        } else {
            loadAvatars(avatar1, avatar2, avatar3, userCount);
        }
        // The owner case where visitor data comes last: content is shown and the manager released
        // once the list has loaded and the first start has happened.
        if (listLoaded && firstStarted) {
            showContent();
            dataManager.release();
        }
    }

    private void loadAvatars(String avatar1, String avatar2, String avatar3, int userCount) {
        // The row is made visible first, then case 0 and any unlisted count hide it again; slots
        // beyond userCount keep their previous visibility.
        findViewById(com.zaltatro.android.remix.R.id.ead).setVisibility(View.VISIBLE);
        switch (userCount) {
            default:
            case 0:
                findViewById(com.zaltatro.android.remix.R.id.ead).setVisibility(View.GONE);
                break;
            case 1:
                loadAvatar(avatar1, avatarImage1);
                break;
            case 2:
                loadAvatar(avatar1, avatarImage1);
                loadAvatar(avatar2, avatarImage2);
                break;
            case 3:
                loadAvatar(avatar1, avatarImage1);
                loadAvatar(avatar2, avatarImage2);
                loadAvatar(avatar3, avatarImage3);
                break;
        }
    }

    private void loadAvatar(String url, ImageView image) {
        // Each avatar slot is made visible as it loads; Glide shows the placeholder until the
        // image arrives, then crops it to a circle.
        image.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(this)
                .load(url)
                .placeholder(com.zaltatro.android.remix.R.drawable.e72)
                .transform(new BitmapTransformation[]{new CircleTransformation(getContext())})
                .into(image);
    }

    private void refreshCollectState() {
        // Collecting needs both a login, which otherwise opens the login page, and
        // CacheKeys.canRequest.
        if (isLoggedIn()) {
            if (CacheKeys.canRequest(getContext(), true)) {
                queryPlaylistCount();
            }
        }
    }

    private void queryPlaylistCount() {
        // The emitted name reaches queryCount as gid, which reads the name from CacheKeys again;
        // the type 2 matches the type set on the playlist created in onPlaylistCountLoaded.
        Observable.just(CacheKeys.getPlaylistName())
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return queryCount((String) o);
                    }

                    public Integer queryCount(String gid) {
                        return KGPlayListDao.getPlaylistCount(CacheKeys.getPlaylistName(), 2);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onCount((Integer) o);
                    }

                    public void onCount(Integer count) {
                        onPlaylistCountLoaded(count);
                    }
                });
    }

    private void onPlaylistCountLoaded(Integer count) {
        // An existing playlist under that name only shows a toast; otherwise the currently
        // displayed songs are sent to the cloud as a new playlist, and an empty list sends
        // nothing.
        if (count > 0) {
            showToast("已收藏");
        } else {
            ArrayList<KGMusic> favoritedSongs = songListView.getData();
            if (favoritedSongs.size() > 0) {
                //歌单信息
                Playlist playlist = new Playlist();
                playlist.setListName(CacheKeys.getPlaylistName());
                playlist.setSource(1);
                playlist.setType(2);
                playlist.setSortIndex(0);
                //云操作的model
                CloudMusicModel model = new CloudMusicModel();
                model.setTitle(getResString(com.zaltatro.android.remix.R.string.ah7));
                model.setShowToast(true);
                model.setHint(null);
                model.setSourceType(DownloadTraceTypes.EasyTraceSourceType.ALl);
                model.setCategory("其他");

                Initiator initiator = Initiator.create(getPageKey());
                CloudMusicUtil.getInstance().favoriteMusicsWithModel(
                        initiator,
                        favoritedSongs,
                        playlist,
                        model, getContext(), getContext().getMusicFeesDelegate());

            }
        }
    }

    private boolean isLoggedIn() {
        // A zero id opens login and registers the playlist name with CloudPlaylistManager, then
        // reports not logged in so no query runs.
        if (UserPrefs.getValidUserId() == 0L) {
            KGSystemUtil.startLoginFragment(getContext(), false, "收藏");
            CloudPlaylistManager.registerPlaylistToFav(CacheKeys.getPlaylistName());
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onDestroyView() {
        // Undoes what onActivityCreated set up: manager and callbacks, the EventBus registration,
        // the receiver, and the three pending list subscriptions.
        super.onDestroyView();
        releaseResources();
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(visitCountReceiver);
        if (songSubscription != null) {
            songSubscription.unsubscribe();
        }
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
        if (reloadSubscription != null) {
            reloadSubscription.unsubscribe();
        }
        getDataManager().clearSubscriptions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name; only
     * last-week pages react, by rechecking the collect state.
     */
    public void onEventMainThread(RankRefreshEvent msg) {
        if (!isAllTime) {
            refreshCollectState();
        }
    }

    @Override
    public String getCloudIdentifySourceName() {
        // The identifier is the rank title followed by today's date in yyyyMMdd form, eight digits
        // with no separators.
        StringBuilder sb = new StringBuilder(rankTitle);

        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateStr = dateFormat.format(date);
        if (!TextUtils.isEmpty(dateStr)) {
            sb.append(dateStr);
        }
        return sb.toString();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public int getThisPage() {
        return 105;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Click tracking is wrapped so that a failure there cannot stop handleClick from running.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable throwable) {
            // click tracking must not break the click itself
        }

        handleClick(v);
    }
}
