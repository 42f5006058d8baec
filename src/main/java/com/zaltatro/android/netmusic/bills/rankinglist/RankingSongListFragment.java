/*
 * Shows one ranking's song list. After the arguments are read, it fills in missing rank details,
 * optionally loads the ranking's year/volume groups, pages songs in through loadRankPage, and
 * decorates the header and screen with a volume picker, a description dialog, a banner entry,
 * sharing and a floating bottom card. Background results come back to the main thread either
 * through RankHandler messages or through RxJava observeOn. volId is shared: the volume loader,
 * the picker, the page request, sharing and the cloud tag all read or replace it. readArguments
 * must run in onViewCreated before onActivityCreated, which reads rankIsVol, coverUrl and rankName
 * to decide the first load.
 */
package com.zaltatro.android.netmusic.bills.rankinglist;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.android.common.utils.ChannelUtil;
import com.zaltatro.android.common.utils.SongExtraUtil;
import com.zaltatro.android.netmusic.handler.FragmentMessageHandler;
import com.zaltatro.android.netmusic.ScrollTrackerUtils;
import com.zaltatro.android.netmusic.bills.AbsRanklistNetSongListFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.BannerLoader;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RadarTipsLoader;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingDataLoader;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingSongRequest;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingPageRequest;
import com.zaltatro.android.netmusic.bills.singer.dialog.DetailInfoDialog;
import com.zaltatro.android.netmusic.discovery.exposure.SongExposureHandler;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.queue.FmQueueInfo;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EditTextUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.apm.ApmTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

/**
 * 排行榜
 */
@FragmentId(id = 516841423)
public class RankingSongListFragment extends AbsRanklistNetSongListFragment
        implements View.OnClickListener, TitleDelegate.TitleBarCallback {
    /**
     * 榜单名
     */
    private String rankName;
    /**
     * Read from the extra_from_myasset argument; when true, refreshSongs adds a trailing space to
     * the update-time label.
     */
    private boolean fromMyAsset = false;
    /**
     * 榜单id
     */
    private int rankId;
    /**
     * Starts from the rank_type argument and is overwritten when loadRankInfo returns a detail; it
     * goes into page requests, sharing and the cloud identity JSON.
     */
    private int rankType2;
    /**
     * dependId and dependType come only from arguments and are used only in
     * buildCloudIdentifyName; start() always sets depend_type to 7.
     */
    private int dependId;
    private int dependType;
    /**
     * Built in readArguments as the key_identifier argument, a slash and the rank name; the
     * customType 3 request uses it on its own, and the regular request sends it alongside the id
     * and type.
     */
    private String rankKey;
    private String listImageUrl;
    private String rankDescription;
    private TextView updateTimeView = null;
    /**
     * Defaults to 1 when the argument is missing, so the volume-loading path in onActivityCreated
     * is taken unless a caller passes 0 or less.
     */
    private int rankIsVol;// 是否需要期/年切换
    /**
     * Current volume id, defaulting to an empty string. EVENT_DYNAMIC_DATA fills it with the first
     * volume when it is empty, a picker confirmation replaces it, and sharing uses it as the time
     * id whenever it is non-empty.
     */
    private String volId;
    private String extraJumpTitle;
    private String extraJumpUrl;

    private TextView updateDateText;
    private TextView rankDescView;
    private TextView extraEntryView;
    private View extraEntryDivider;
    private FrameLayout dateLayout;
    private View dateDivider;
    private TextView dateText;
    /**
     * Built on the first picker open and then reused, so the volumeIndexes it was built with
     * matter only for that first open; later confirmations still write the chosen indexes back
     * into volumeIndexes.
     */
    private VolumePicker volumePicker;
    private RankingSongPage volumeData;
    private int[] volumeIndexes = new int[]{0, 0};
    private String notInstalledUrl;
    /**
     * Year and volume joined by a dash, e.g. year key "A" and volume name "B" give "A-B";
     * getCountHeaderView passes it to the exposure handler as its category.
     */
    private String volumeLabel;
    /**
     * Update time in seconds, as formatDate multiplies it by 1000. It is set from every
     * non-customType-3 page result.
     */
    private long updateTime;
    /**
     * Position to scroll to after the first data arrives; -1 means no scroll, and resetPullList
     * resets it to -1 after one use.
     */
    private int initialPosition = -1;

    /**
     * Result of the package check in initTitleBar, refreshed on every showFloatingEntry call; it
     * picks the card layout, margins, corner radius and click behaviour.
     */
    private boolean shiquInstalled = false;
    private View floatingEntry = null;

    /**
     * Static, so the tip text loaded once survives this fragment being recreated; while it is
     * non-empty, showFloatingEntry skips the network fetch in showEmpty.
     */
    private static String rankingFuFuTip = "";
    private String volumeName;
    private SongExposureHandler exposeDelegate;
    /**
     * Cached JSON tag from buildCloudIdentifyName; getExtraTag fills it lazily and showContent
     * overwrites it after each content display.
     */
    private String cloudIdentifyName;

    /**
     * This instance's hash code as text, handed to addToPlaylist as a key along with the listener.
     */
    private final String receiverKey = String.valueOf(hashCode());

    /**
     * VIP状态变化后更新列表
     */
    private BroadcastReceiver vipStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the current search-play item was started from this fragment class. It
            // then adds that item's list id to the cloud playlist with an empty callback.
            if ("com.zaltatro.android.action.vip_state_change".equals(intent.getAction())) {
                Initiator initiator = Initiator.create(getPageKey());
                SearchPlayManager.SearchPlayItem item = SearchPlayManager.getInstance().getCurrent();
                if (item != null && item.getSourceClass().equals(RankingSongListFragment.this.getClass()
                        .getName())) {

                    CloudPlaylistManager2.getInstance().addToPlaylist(getContext(), initiator, item.getListId(), -1L,
                            new ActionCallback() {
                                @Override
                                public void onAction() {
                                }
                            }, receiverKey);

                    // Clearing the item after adding it makes a repeated VIP broadcast find no
                    // matching item, so the list is added only once.
                    SearchPlayManager.getInstance().clear();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The APM tracker starts at creation and is stopped in onFragmentFirstStart, so it spans
        // the time from creation to first start.
        statisticsHelper = new ApmTracker(ApmDataEnum.APM_TING_RANK_SONGLIST);
        statisticsHelper.start();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Arguments are read here so that every field used by onActivityCreated and the header
        // views is set before they run.
        readArguments();
        // The same rank id also gates the floating card in showFloatingEntry.
        if (rankId == 37361) {
            StatisticsReporter.report(EasyTraceEvent.FUFU_RADAR_RANK_VIEW);
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Stops only a tracker that was started, so a second first-start callback or a missing
        // tracker does nothing.
        if(statisticsHelper != null && statisticsHelper.isStarted()) {
            statisticsHelper.stop();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 未拿到封面时需要先加载榜单数据接口(未请求歌曲前)
        if (TextUtils.isEmpty(this.coverUrl)) {
            loadRankInfo(getRankId());
        }
        hostFragment = this;
        initTitleDelegate();
        if (customType == 3)
            getTitleDelegate().setBackVisible(false);
        // The handler must exist before VolumeLoadTask or onEvent post to it; the volume task is
        // started only a few lines below.
        handler = new RankHandler(this);
        DisplayUtils.isActivityValid(getActivity());
        // 获取数据
        if (rankIsVol > 0)
            BackgroundExecutor.getInstance().execute(new VolumeLoadTask());
        else
            requestMoreData();

        // Registered here and unregistered in onDestroyView, so VIP changes are handled only while
        // this view exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        BroadcastHelper.registerReceiver(vipStateReceiver, filter);

        // For each visible range, the matching songs are copied under the list lock and sent to
        // the exposure handler. For example, from 3 to 6 sends items 3, 4 and 5. An index error is
        // logged and whatever was copied before it is still sent.
        songListView.handleEvent(new SongListCallbacks.SongsListener() {
            @Override
            public void onSongsChanged(List<KGMusic> songsInView, int from, int to) {
                synchronized (songList) {
                    List<KGSong> subList = new ArrayList<KGSong>();
                    try {
                        for (int i = from; i < to; i++) {
                            subList.add(songList.get(i));
                        }
                    } catch (Exception e) {
                        DebugLog.error("dev-log", "获取数据错误");
                    }
                    toSongArray().sendSongList(subList, from, to);
                }
            }
        });
    }

    /**
     * @param songList 设置电台extra区分是歌曲属于哪一期
     */
    @Override
    protected void onSongsAppended(List<KGSong> songList) {
        // Tags each appended song with its rank text. The number is (pageIndex - 1) * pageSize + i
        // + 1, so on page 2 with a page size of 30 the first song becomes 31. Nothing is tagged
        // while rankName is empty, or while a volumed list has no volumeName yet.
        String formatStr = "";
        if (TextUtils.isEmpty(rankName))
            return;
        if (rankIsVol > 0) {
            if (TextUtils.isEmpty(volumeName))
                return;
            formatStr = "来自" + rankName + " " + volumeName + " 第%d名";
        } else
            formatStr = "来自" + rankName + " 第%d名";
        for (int i = 0; i < songList.size(); i++) {
            if (songList.get(i) != null)
                SongExtraUtil
                        .putExtra(songList.get(i), "epctfs", String.format(Locale.CHINA,
                                formatStr, ((pageIndex - 1) * pageSize + i + 1)));
        }
    }

    public String getVolId() {
        return volId;
    }

    @Override
    protected void onBeforeRequest() {
        // Repeats the cover check from onActivityCreated so that a request started later still
        // fills in missing rank details.
        if (TextUtils.isEmpty(this.coverUrl)) {
            loadRankInfo(getRankId());
        }
    }

    /**
     * The latest rank-detail load. It is unsubscribed before a new load starts and again in
     * onDestroyView.
     */
    Subscription loadSubscription;

    /**
     * 先加载榜单数据接口(未请求歌曲前)
     */
    private void loadRankInfo(final int rankid) {
        // Cancels a load that is still running so that only the newest result is applied to the
        // fields.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        // The detail is loaded on the io scheduler and applied on the main thread, because the
        // callback touches views.
        loadSubscription = Observable.just(rankid)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, RankDetail>() {
                    @Override
                    public RankDetail call(Integer rankid) {
                        return new RankingDataLoader(getContext()).load(rankid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RankDetail>() {

                    @Override
                    public void call(RankDetail rankDetail) {
                        // A null detail leaves the argument values untouched; a non-null one
                        // replaces name, type, images, description and title, then refreshes the
                        // background and both title views.
                        if (rankDetail != null) {
                            rankName = rankDetail.getRankName();
                            rankType2 = rankDetail.getRankType();
                            listImageUrl = rankDetail.getListImageUrl();
                            rankDescription = rankDetail.getRankDescription();
                            imagePath = rankDetail.getImagePath();
                            coverUrl = rankDetail.getCoverUrl();
                            pageTitle = rankDetail.getPageTitle();
                            title = rankName;
                            loadSlideBackground();
                            getTitleDelegate().setTitle(title);
                            titleTextView.setText(title);
                        }
                    }

                });

    }

    /**
     * Sets up the title bar. The plain title view is hidden and the right button is hidden. Back
     * finishes the fragment. The first title listener scrolls to the top, and the second toggles
     * edit mode only when the list has songs.
     */
    private void initTitleDelegate() {
        title = rankName;
        getTitleDelegate().setTitle(title);
        titleTextView.setText(title);
        titleTextView.setVisibility(View.GONE);
        getTitleDelegate().setRightVisible(false);
        getTitleDelegate().setBackVisible(true);
        getTitleDelegate().setTitleBarCallback(this);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finish(true);
            }
        });

        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {
            @Override
            public void onTitleClick(View titleContainer) {
                // Scrolling is skipped while the volume picker or the description dialog is open.
                if (volumePicker != null && volumePicker.isShowing())
                    return;
                if (dialogShowing)
                    return;
                // Taps within 500 ms of the last share are ignored. Only onShareClick updates
                // lastClickTime.
                if (System.currentTimeMillis() - lastClickTime < 500)
                    return;
                getTitleDelegate().scrollToTop();
            }
        });

        getTitleDelegate().setOnTitleClickListener2(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View titleContainer) {
                if (songListView != null && CollectionUtils.isNotEmpty(songList)) {
                    songListView.toggleEditMode();
                }
            }
        });
    }

    /**
     * Copies every launch argument into fields. Keys that are missing give null strings and zero
     * ints, except rank_is_vol, which defaults to 1, and extra_vol_id, which defaults to an empty
     * string.
     */
    private void readArguments() {
        rankName = getArguments().getString("rank_name");
        rankId = getArguments().getInt("rank_id");
        rankType2 = getArguments().getInt("rank_type");
        dependId = getArguments().getInt("depend_id");
        dependType = getArguments().getInt("depend_type");
        rankKey = getArguments().getString("key_identifier") + "/" + rankName;
        listImageUrl = getArguments().getString("list_image_url");
        rankIsVol = getArguments().getInt("rank_is_vol", 1);

        rankDescription = getArguments().getString("rank_description_intro");
        imagePath = getArguments().getString("detail_image_url");
        coverUrl = getArguments().getString("detail_album_img_url");
        pageTitle = getArguments().getString("detail_share_image_url");

        title = rankName;
        extraJumpTitle = getArguments().getString("extra_rank_jump_title");
        extraJumpUrl = getArguments().getString("extra_rank_jump_url");
        fromMyAsset = getArguments().getBoolean("extra_from_myasset");
        volId = getArguments().getString("extra_vol_id", "");

        // 数据请求下来后滚动到指定的position
        initialPosition = Math.max(getArguments().getInt("extra_default_position", -1), -1);

        // Web page opened from the floating card when the external package is not installed.
        notInstalledUrl = ConfigManager.getInstance().getString(
                AppConstants.FUFU_RADAR_INTRO_URL);
    }

    /**
     * Posted to the list so that it runs after layout. The header view count is added so the
     * position counts songs, not headers: position 10 with 2 headers selects row 12. The top
     * offset is two dimensions plus the status bar height on SDK 19 and above.
     */
    private void scrollToPosition(final int position) {
        if (getKGPullListDelegate() != null) {
            getKGPullListDelegate().getListView()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            ListView listView = getKGPullListDelegate().getListView();
                            int topHeight = getResources().getDimensionPixelSize(R.dimen.oh)
                                    + getResources().getDimensionPixelSize(R.dimen.ajj);
                            if (DisplayUtils.getSdkInt() >= 19) {
                                topHeight += DisplayUtils.getStatusBarHeight();
                            }
                            listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), topHeight);
                        }
                    });
        }
    }

    /**
     * Leaves edit mode and posts a rank-change reload. Removing any pending one first collapses
     * rapid events into a single reload.
     */
    public void onEvent(RankChangeEvent event) {
        if (event == null)
            return;
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditMode()) {
            getEditModeDelegate().exitEditMode();
        }
        DisplayUtils.isActivityValid(getActivity());
        Message msg = new Message();
        msg.what = RankHandler.EVENT_RANK_CHANGE;
        msg.arg1 = event.getRankId();
        handler.removeMessages(RankHandler.EVENT_RANK_CHANGE);
        handler.sendMessage(msg);
    }

    public int getRankId() {
        return rankId;
    }

    /**
     * Builds the list header. The date controls stay hidden until EVENT_DYNAMIC_DATA finds a
     * volume, and the description view is never made visible here. Clicks on the header itself go
     * to HeaderClickListener, the date area opens the picker, and the dq8 child opens the
     * description dialog.
     */
    @Override
    protected View createHeaderView() {
        headerView3 = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.b6m, null);
        updateDateText = (TextView) headerView3.findViewById(R.id.cup);
        updateTimeView = (TextView) headerView3.findViewById(R.id.d3w);

        rankDescView = (TextView) headerView3.findViewById(R.id.d3u);
        extraEntryView = (TextView) headerView3.findViewById(R.id.dut);
        extraEntryDivider = headerView3.findViewById(R.id.duu);

        dateDivider = headerView3.findViewById(R.id.a5k);
        dateLayout = (FrameLayout) headerView3.findViewById(R.id.dq7);
        dateText = (TextView) headerView3.findViewById(R.id.dq6);
        dateLayout.setOnClickListener(this);
        dateText.setClickable(false);

        updateDateText.setText(getTitle());
        rankDescView.setText(rankDescription);
        headerView3.setOnClickListener(headerClickListener);
        headerView3.findViewById(R.id.dq8).setOnClickListener(this);

        rankDescView.setVisibility(View.GONE);
        dateText.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);
        dateDivider.setVisibility(View.INVISIBLE);

        headerView3.findViewById(R.id.d3t).setOnClickListener(new View.OnClickListener() {
            // With no network an error is shown. In random play mode the start index comes from
            // EditTextUtils.randomIndex over the list size and selectedIndex; otherwise it is 0.
            public void onPlayAllClick(View v) {
                if (!NetworkChecker.isConnected()) {
                    NetworkChecker.showNetworkError(1001);
                } else {
                    int pos = 0;
                    if (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM) {
                        pos = EditTextUtils.randomIndex(RankingSongListFragment.this.songList.size(), selectedIndex);
                    }
                    showSongPopup(pos, v);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    // Errors from data collection are swallowed so that the click is still
                    // handled.
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                onPlayAllClick(v);
            }
        });
        return headerView3;
    }

    View headerView3;

    /**
     * One shared listener instance for header clicks.
     */
    private HeaderClickListener headerClickListener = new HeaderClickListener();

    class HeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().collect(view);
            } catch (Throwable e) {
            }
            onHeaderClick(view);
        }

        /**
         * Passing false lets a configured extra web page take priority over the description
         * dialog.
         */
        public void onHeaderClick(View view) {
            applyTitleTheme(false);
        }
    }

    /**
     * Shares the ranking using the first song's ids. Taps are dropped while the picker or a dialog
     * is open, within 500 ms of the previous share, or when the list is empty. Only here is
     * lastClickTime updated.
     */
    @Override
    public void onShareClick(View view) {
        if (!DisplayUtils.isActivityValid(getActivity())) {
            return;
        }

        if (volumePicker != null && volumePicker.isShowing()) {
            return;
        }

        if (dialogShowing)
            return;

        if (System.currentTimeMillis() - lastClickTime < 500)
            return;
        lastClickTime = System.currentTimeMillis();
        if (CollectionUtils.isEmpty(this.songList))
            return;
        String time_id;
        if (TextUtils.isEmpty(volId)) {
            // With no volume, the time id is the update date, so an updateTime of 0 formats as
            // 19700101 when the time zone is UTC.
            time_id = formatDate(updateTime);
        } else {
            time_id = volId;
        }
        String picUrl = DisplayUtils.resolveImageUrl(getContext(), this.pageTitle, 1, false);
        String rank_id = String.valueOf(rankId);
        String rank_type = String.valueOf(rankType2);

        // The share description is whatever the date label shows, which is the volume name, or the
        // layout's default text when no volume was found.
        String description = dateText.getText().toString();
        String cur_ksong_id = String.valueOf(songList.get(0).getSongId());
        String cur_album_id = songList.get(0).getAlbumId();
        String cur_album_audio_id = String.valueOf(songList.get(0).getAlbumAudioId());


        Initiator initiator = Initiator.create(getPageKey());
        ShareUtils.share(getActivity(),
                initiator,
                rank_id,
                rank_type,
                time_id,
                title,
                picUrl,
                "",
                description,
                cur_ksong_id,
                cur_album_id,
                cur_album_audio_id);

        BackgroundServiceUtil.trace(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.RANK_SHARE_CLICK).setSource(getSourcePath()));
    }


    /**
     * Treats the timestamp as seconds and formats it as yyyyMMdd using the default locale and time
     * zone.
     */
    public String formatDate(long timestamp) {
        //数据类型转换
        Date date = new Date(timestamp * 1000);
        //需要转换成的日期类型
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date);
    }

    /**
     * Both the date text and its frame open the volume picker; dq8 opens the description dialog
     * directly, even when an extra jump page is configured.
     */
    public void onClickInternal(View v) {
        switch (v.getId()) {
            case R.id.dq6: // 选择期/周年
            case R.id.dq7:
                initFragmentDelegates();
                break;
            case R.id.dq8:
                applyTitleTheme(true);
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for opening this page. depend_type is always 7, and the identifier flags are
     * added only for a non-empty identifier, so rankKey otherwise starts from a missing
     * key_identifier.
     */
    public static void start(AbsFrameworkFragment fragment, int ranklistId, String name,
                             String rankIdentifier) {
        Bundle bundle = new Bundle();
        bundle.putString("rank_name", name);
        bundle.putInt("rank_id", ranklistId);
        bundle.putInt("depend_type", 7);
        if (!TextUtils.isEmpty(rankIdentifier)) {
            bundle.putString("key_identifier", rankIdentifier);
            bundle.putBoolean("key_use_identifier_source", false);
        }
        fragment.startFragment(RankingSongListFragment.class, bundle);
    }

    @Override
    protected View createTopView() {
        return ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bt9, null);
    }

    /**
     * Opens the extra web page when isExtra is false and both jump fields are set. Otherwise it
     * shows the description dialog, unless the picker or a dialog is open, a share happened in the
     * last 500 ms, or there is no description.
     */
    private void applyTitleTheme(boolean isExtra) {
        if (!isExtra && (!TextUtils.isEmpty(extraJumpTitle) && !TextUtils.isEmpty(extraJumpUrl))) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", extraJumpUrl);
            bundle.putString("web_title", extraJumpTitle);
            if (getCurrentFragment() != null) {
                getCurrentFragment().startFragment(KGFelxoWebFragment.class, bundle);
            }
        } else {
            if (volumePicker != null && volumePicker.isShowing())
                return;
            if (System.currentTimeMillis() - lastClickTime < 500)
                return;
            if (dialogShowing)
                return;
            if (TextUtils.isEmpty(rankDescription))
                return;
            // Set before the dialog shows and cleared on dismiss; the title, share and picker
            // handlers check it so that only one popup is open at a time.
            dialogShowing = true;
            Bundle bundle = new Bundle();
            bundle.putString("rank_title", title);
            bundle.putString("description", rankDescription);
            bundle.putString("imageurl", imagePath);
            bundle.putString("path", imageCacheKey);

            bundle.putInt("type", DetailInfoDialog.TYPE_RANK);
            DetailInfoDialog dialog = new DetailInfoDialog(RankingSongListFragment.this,
                    bundle, getSourcePath());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShowing = false;
                }
            });
            dialog.show();
        }
    }

    private RankHandler handler;

    /**
     * Runs the fragment's cross-thread steps as messages: volume data ready, volume picked, and
     * rank changed. Each kind removes its pending duplicates before posting.
     */
    private static class RankHandler extends FragmentMessageHandler<RankingSongListFragment> {
        public final static int EVENT_DYNAMIC_DATA = 1;
        public final static int EVENT_VOLUME_CHANGE = 2;
        public final static int EVENT_RANK_CHANGE = 3;

        public RankHandler(RankingSongListFragment fragment) {
            super(fragment);
        }

        @Override
        protected void handleFragmentMessage(RankingSongListFragment fragment, Message msg) {
            switch (msg.what) {
                // After the volume data loads, this finds the label for the current volId. When
                // volId is empty it chooses the first volume of the first year key instead. Songs
                // are requested in every case, and only after volId is settled.
                case EVENT_DYNAMIC_DATA:
                    if (null != fragment.volumeData.getYearGroups()
                            && fragment.volumeData.getYearGroups().getSongsByYear() != null
                            && fragment.volumeData.getYearGroups().getSongsByYear().size() > 0) {
                        // The keys come from a TreeMap, so the array is in ascending string order
                        // and years[0] is the smallest key.
                        String[] emptyArr = new String[0];
                        String[] years = fragment.volumeData.getYearGroups().getSongsByYear().keySet()
                                .toArray(emptyArr);
                        TreeMap<String, ArrayList<RankingSongPage.RankingSongItem>> yearMap = fragment.volumeData.getYearGroups()
                                .getSongsByYear();
                        boolean isFound = false;

                        if (!TextUtils.isEmpty(fragment.volId)) {
                            // The outer loop stops once a match is found, and the inner break ends
                            // the scan of that year.
                            for (int i = 0; i < years.length && !isFound; i++) {
                                for (RankingSongPage.RankingSongItem item : yearMap.get(years[i])) {
                                    if (TextUtils.equals(fragment.volId, item.getName())) {
                                        isFound = true;
                                        fragment.volumeName = item.getArtistName();
                                        fragment.volumeLabel = years[i] + "-" + item.getArtistName();
                                        fragment.dateText.setText(item.getArtistName());
                                        break;
                                    }
                                }
                            }
                        } else if (years.length > 0 && yearMap.get(years[0]).size() > 0) {
                            // The chosen first volume becomes volId, so the page request that
                            // follows asks for that volume.
                            isFound = true;
                            String period = yearMap.get(years[0]).get(0).getArtistName();
                            fragment.volId = yearMap.get(years[0]).get(0)
                                    .getName();
                            fragment.volumeName = period;
                            fragment.volumeLabel = years[0] + "-" + period;
                            fragment.dateText.setText(period);
                        }
                        // The date controls are shown only when a label was set. A volId that
                        // matches no item leaves them hidden even though groups exist.
                        if (isFound) {
                            fragment.dateText.setVisibility(View.VISIBLE);
                            fragment.dateLayout.setVisibility(View.VISIBLE);
                            fragment.dateDivider.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With no year groups, the date controls are hidden and the list loads
                        // without a volume label.
                        fragment.dateText.setVisibility(View.GONE);
                        fragment.dateDivider.setVisibility(View.GONE);
                        fragment.dateLayout.setVisibility(View.GONE);
                    }

                    fragment.requestMoreData();
                    break;
                // msg.obj holds the picker values: index 0 is the year, 1 the volume name, 2 and 3
                // the indexes. A different id resets paging to 0, leaves edit mode, clears the
                // songs and reloads; the labels are updated even when the id is unchanged.
                case EVENT_VOLUME_CHANGE:
                    Bundle data = msg.getData();
                    String newVolumeId = data.getString("volid");
                    if (!fragment.volId.equals(newVolumeId)) {
                        fragment.showHeaderView();
                        fragment.volId = newVolumeId;
                        fragment.pageIndex = 0;
                        fragment.showListContent();
                        fragment.songListView.setEditMode(0);
                        fragment.songList.clear();
                        fragment.updateSongList();
                        fragment.requestMoreData();
                    }
                    String[] volumeLabels = (String[]) msg.obj;
                    if (!TextUtils.isEmpty(volumeLabels[1])) {
                        fragment.volumeName = volumeLabels[1];
                        fragment.volumeLabel = volumeLabels[0] + "-" + volumeLabels[1];
                        fragment.dateText.setText(volumeLabels[1]);
                    }
                    break;
                // A full reload for the same fragment: paging resets and the list is cleared
                // before new data is requested.
                case EVENT_RANK_CHANGE:
                    fragment.showHeaderView();
                    fragment.pageIndex = 0;
                    fragment.showListContent();
                    fragment.songList.clear();
                    fragment.updateSongList();
                    fragment.requestMoreData();
                    break;
            }
        }
    }

    /**
     * Boxed time of the last share, in milliseconds; several handlers ignore taps within 500 ms of
     * it.
     */
    Long lastClickTime = 0l;

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable e) {
        }
        onClickInternal(v);
    }

    private boolean dialogShowing = false;

    /**
     * Opens the volume picker after leaving edit mode. Nothing happens when the activity is
     * invalid, there are no year groups, the picker or a dialog is already showing, or a share
     * happened in the last 500 ms.
     */
    private void initFragmentDelegates() {
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditMode()) {
            getEditModeDelegate().exitEditMode();
        }
        if (!DisplayUtils.isActivityValid(getActivity())) {
            return;
        }

        if (null != volumeData && null != volumeData.getYearGroups()
                && volumeData.getYearGroups().getSongsByYear() != null
                && volumeData.getYearGroups().getSongsByYear().size() != 0) {
            if (volumePicker == null)
                volumePicker = new VolumePicker(getContext(), volumeData, volumeIndexes[0], volumeIndexes[1]);
            if ((volumePicker != null && volumePicker.isShowing()))
                return;
            if (dialogShowing)
                return;
            if (System.currentTimeMillis() - lastClickTime < 500)
                return;
            volumePicker.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collect(v);
                    } catch (Throwable e) {
                    }
                    onPickerConfirm(v);
                }

                public void onPickerConfirm(View v) {
                    if (!DisplayUtils.isActivityValid(getActivity())) {
                        volumePicker.dismiss();
                        return;
                    }
                    // Values 2 and 3 are parsed as integers and become the new indexes, from which
                    // buildVolId makes the volume id.
                    String[] volumeLabel = volumePicker.getSelectedValues();
                    volumeIndexes[0] = Integer.valueOf(volumeLabel[2]);
                    volumeIndexes[1] = Integer.valueOf(volumeLabel[3]);
                    final String newVolumeId = volumePicker.buildVolId(volumeIndexes[0], volumeIndexes[1]);
                    Message msg = new Message();
                    msg.what = RankHandler.EVENT_VOLUME_CHANGE;
                    msg.obj = volumeLabel;
                    Bundle data = new Bundle();
                    data.putString("volid", newVolumeId);
                    msg.setData(data);
                    // A pending volume change is dropped first, so the last confirmed pick wins.
                    handler.removeMessages(RankHandler.EVENT_VOLUME_CHANGE);
                    handler.sendMessage(msg);
                    volumePicker.dismiss();
                }

            });
            volumePicker.show();
        }
    }

    @Override
    protected void onRequestEnd() {
        super.onRequestEnd();
    }

    @Override
    protected void showContentState() {
        // The category is set and the timestamp label refreshed before the content is shown; the
        // cloud tag is then rebuilt in the background.
        getCountHeaderView();
        refreshSongs();
        showContent();
        super.showContentState();
    }


    /**
     * Sets the exposure category only once a volume label exists.
     */
    private void getCountHeaderView() {// 统计用
        if (!TextUtils.isEmpty(volumeLabel)) {
            toSongArray().setCategory(volumeLabel);
        }
    }


    /**
     * Runs on the background executor. It stores the volume data in the field and then posts
     * EVENT_DYNAMIC_DATA, whose handler reads that field and starts the song request.
     */
    private class VolumeLoadTask implements Runnable {
        @Override
        public void run() {
            RankingPageRequest loader = new RankingPageRequest(getContext(), rankId, rankType2);
            volumeData = loader.request();
            handler.removeMessages(RankHandler.EVENT_DYNAMIC_DATA);
            handler.sendEmptyMessage(RankHandler.EVENT_DYNAMIC_DATA);
        }
    }

    /**
     * The first reset after data arrives scrolls to the launch position once; every later reset
     * uses the default behaviour.
     */
    @Override
    protected void resetPullList() {
        if (initialPosition >= 0) {
            scrollToPosition(initialPosition);
            initialPosition = -1;
        } else {
            super.resetPullList();
        }
    }

    @Override
    protected AlbumSongsResult loadRankPage(int pageIndex, String volumeId) {
        // A first page with a target beyond pageSize - 15 asks for 500 songs at once. For example,
        // with a page size of 30, position 20 is greater than 15, so page size becomes 500.
        // Nothing here restores the old size for later pages.
        boolean useSearchPlay = (pageIndex == 1 && initialPosition > pageSize - 15);
        if (useSearchPlay) {// 指定位置超出首页时首页一次多请求一些
            pageSize = 500;
        }
        // customType 3 requests by rankKey alone and does not update requestTask or updateTime.
        // Other types send id, type, key, page size and the field volId.
        if (customType == 3) {
            return new RankingSongRequest(getContext(), rankKey).request(pageIndex, volumeId);
        } else {
            RankingSongRequest rankRequest = new RankingSongRequest(getContext(), rankId, rankType2, rankKey);
            AlbumSongsResult result = rankRequest.request(pageIndex, this.pageSize, volId);
            // Kept so that createDataRequest returns the request used by the latest page.
            requestTask = rankRequest.getRequest();
            updateTime = result.getUpdateTime();
            return result;
        }
    }

    private NetworkRequest2 requestTask = null;

    /**
     * Creates the exposure handler once, on the work looper, tagged with the rank name it has at
     * that moment; onDestroyView releases it.
     */
    public SongExposureHandler toSongArray() {
        if (exposeDelegate == null) {
            EasyTraceEvent task5 = new EasyTraceEvent(12086, "乐库排行榜-内页", "曝光", rankName);
            exposeDelegate = new SongExposureHandler(task5);
            exposeDelegate.setLooper(getWorkLooper());
        }
        return exposeDelegate;
    }

    @Override
    protected NetworkRequest2 createDataRequest() {
        return requestTask;
    }

    @Override
    protected void showEmptyState() {
        if (DebugLog.enabled) {
            DebugLog.log("BLUE", "rankingSongListFragment show no data");
        }
        super.showEmptyState();
    }

    /**
     * Shows the formatted update time of the first song plus a fixed suffix; with no timestamp the
     * label keeps its previous text.
     */
    private void refreshSongs() {
        String lastTimeStamp = getLastUpdateTime();
        if (!TextUtils.isEmpty(lastTimeStamp)) {
            lastTimeStamp = lastTimeStamp + " " + getContext().getString(com.zaltatro.common.R.string.kg_ranklist_last_time_stamp);
            if (fromMyAsset) {
                lastTimeStamp = lastTimeStamp + " ";
            }
            updateTimeView.setText(lastTimeStamp);
        }
    }

    /**
     * Uses the first song's update time formatted by DateUtils2, or an empty string when the list
     * is empty or the first song is null; it is also appended to the cloud source name.
     */
    private String getLastUpdateTime() {
        String lastTimeStamp = "";

        if (CollectionUtils.isNotEmpty(songList) && songList.get(0) != null) {
            String songTime = String.valueOf(songList.get(0).getUpdateTime());
            if (!TextUtils.isEmpty(songTime)) {
                lastTimeStamp = DateUtils2.formatTimestamp(songTime);
            }
        }
        return lastTimeStamp;
    }

    /**
     * Loads the banner for this rank id with the fixed argument "1".
     */
    @Override
    protected BannerLoader.BannerInfo fetchRankInfo() throws Exception {
        // 加载额外榜单的数据
        return new BannerLoader(getApplicationContext(), rankId, "1").load();
    }

    @Override
    protected void onRankInfoReady(final BannerLoader.BannerInfo bannerInfo) {
        // 显示头部的榜单信息
        if (null != extraEntryView && null != bannerInfo) {
            extraEntryView.setVisibility(View.VISIBLE);
            extraEntryDivider.setVisibility(View.VISIBLE);
            extraEntryView.setText(bannerInfo.title);
            extraEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collect(v);
                    } catch (Throwable e) {
                    }
                    onExtraEntryClick(v);
                }

                public void onExtraEntryClick(View v) {
                    // With no network a toast is shown; when the environment is offline the
                    // network settings open instead; only after both checks is the tap traced and
                    // the page opened.
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.c2a);
                        return;
                    }
                    if (!EnvManager.isOnline()) {
                        DisplayUtils.openNetworkSettings(getContext());
                        return;
                    }
                    BackgroundServiceUtil
                            .trace(new EasyTraceTask(getContext(), EasyTraceEvent.RANK_EXTRA_ENTRY_CLICK));
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", bannerInfo.url);
                    bundle.putString("web_title", bannerInfo.title);
                    startFragment(KGFelxoWebFragment.class, bundle);
                }
            });
        }
    }

    /**
     * Rebuilds the floating card gradient so that it follows the new skin colours.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        showError();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The floating card is rebuilt on every resume so that it reflects the current install
        // state and settings.
        showFloatingEntry(getView());
    }

    /**
     * Cancels both loads and the receiver and releases the exposure handler. Nulling
     * radarSubscription lets the next view fetch the tip again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        if (radarSubscription != null) {
            radarSubscription.unsubscribe();
            radarSubscription = null;
        }

        BroadcastHelper.unregisterReceiver(vipStateReceiver);

        ScrollTrackerUtils.release(exposeDelegate);
    }

    @Override
    public String getCloudIdentifySourceName() {
        return rankName + getLastUpdateTime();
    }

    /**
     * Built lazily on first use; showContent later replaces the value.
     */
    @Override
    public String getExtraTag() {// 用于上传同步
        if (TextUtils.isEmpty(cloudIdentifyName))
            cloudIdentifyName = buildCloudIdentifyName();
        return cloudIdentifyName;
    }

    /**
     * Serialises the rank and volume fields to JSON, so the tag changes with the current volId.
     */
    private String buildCloudIdentifyName() {
        FmQueueInfo fmQueueInfo = new FmQueueInfo();
        fmQueueInfo.rankId = this.rankId;
        fmQueueInfo.rankType = this.rankType2;
        fmQueueInfo.dependId = this.dependId;
        fmQueueInfo.dependType = this.dependType;
        fmQueueInfo.rankName = this.rankName;
        fmQueueInfo.rankIsVol = this.rankIsVol;
        fmQueueInfo.volumeId = this.volId;
        fmQueueInfo.description = this.rankDescription;
        String uniCloudIdentifyName = ChannelUtil.toJson(fmQueueInfo);
        return uniCloudIdentifyName;
    }

    /**
     * The tag is built on the io scheduler and stored on the main thread after each content
     * display, replacing any cached value.
     */
    private void showContent() {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String rankid) {
                        return buildCloudIdentifyName();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {

                    @Override
                    public void call(String cloudIdentifyName) {
                        RankingSongListFragment.this.cloudIdentifyName = cloudIdentifyName;
                    }

                });
    }

    /**
     * Rebuilds the bottom card. Any old card is removed, the install state and config switch are
     * checked, and the card is then added with either a launch action or a web-page action.
     * Without tip text in the not-installed case it fetches the text first and returns.
     */
    private void showFloatingEntry(View v) {
        if (v == null)
            return;

        RelativeLayout layout = (RelativeLayout) v;
        // Removing the previous card stops repeated resumes from stacking cards.
        if (floatingEntry != null) {
            layout.removeView(floatingEntry);
            this.floatingEntry = null;
        }

        // 检查是否已安装
        shiquInstalled = initTitleBar();

        // 增加条件开关
        boolean enable = (rankId == 37361)
                && ConfigManager.getInstance().getBoolean(shiquInstalled ? AppConstants.FUFU_RADAR_ENTRY_INSTALLED_SWITCH : AppConstants.FUFU_RADAR_ENTRY_SWITCH, true);
        // The card is shown only for rank id 37361, behind a config switch that depends on the
        // install state and defaults to on.
        if (!enable)
            return;

        // 初次进入页面显示，点击个关闭按钮下次进入再也不展示
        if (shiquInstalled) {
            // Once closed by the user, the installed-variant card stays hidden.
            if (!PreferenceManager2.getInstance().isShiquTipEnabled())
                return;
        }

        if (!shiquInstalled) {
            // The not-installed card needs tip text; without it the text is fetched and this call
            // ends, and the fetch callback calls back in when the page is resumed.
            if (TextUtils.isEmpty(rankingFuFuTip)) {
                showEmpty();
                return;
            }
        }

        // 添加底部卡片
        floatingEntry = LayoutInflater.from(getContext()).inflate(shiquInstalled ? R.layout.b6b : R.layout.b6a, layout, false);
        // When the package is installed, its launcher activity is started in a new task, and a
        // failure to find it shows an error toast. Otherwise the introduction web page opens
        // without a playing bar. Both paths report the click with the install state.
        floatingEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                onEntryClick(v);
            }

            public void onEntryClick(View v) {
                if (shiquInstalled) {
                    try {

                        Intent intent = new Intent();
                        ComponentName cn = new ComponentName("com.zaltatro.shiqutouch",
                                "com.zaltatro.shiqutouch.activity.StartupActivity");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cn);
                        RankingSongListFragment.this.startActivity(intent);
                        showToast("正在打开浮浮雷达，请稍候");
                    } catch (ActivityNotFoundException anfe) {
                        showFailToast("打开浮浮雷达失败");
                    }

                    StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.FUFU_RADAR_ENTRY_CLICK).setIvar1("已安装"));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", notInstalledUrl);
                    bundle.putBoolean("felxo_fragment_has_playing_bar", false);// 是否支持底部播放条
                    startFragment(KGFelxoWebFragment.class, bundle);

                    StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.FUFU_RADAR_ENTRY_CLICK).setIvar1("未安装"));
                }
            }
        });

        // The card was inflated against the RelativeLayout without attaching, so its layout params
        // are RelativeLayout params. The bottom margin is 105 dp with a navigation bar and 85 dp
        // without.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatingEntry.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = DisplayUtils.dip2px(DisplayUtils.hasNavBar() ? 105f : 85f);
        if (shiquInstalled) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = DisplayUtils.dip2px(15f);
            // Closing removes the card only while the root is a RelativeLayout, and disables the
            // tip preference, which hides the installed card on later visits.
            floatingEntry.findViewById(com.zaltatro.common.R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collect(v);
                    } catch (Throwable e) {
                    }
                    onCloseClick(v);
                }

                public void onCloseClick(View v) {
                    if (floatingEntry != null) {
                        if (getView() instanceof RelativeLayout) {
                            RelativeLayout rlv = (RelativeLayout) getView();
                            rlv.removeView(floatingEntry);
                            floatingEntry = null;
                            StatisticsReporter.report(EasyTraceEvent.FUFU_RADAR_ENTRY_CLOSE);
                            // 点击关闭以免再显示
                            PreferenceManager2.getInstance().setShiquTipEnabled(false);
                        }
                    }
                }
            });
        } else {
            // The not-installed card is centred and shows the loaded tip text.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ((TextView) floatingEntry.findViewById(com.tencent.talvarix.R.id.text)).setText(rankingFuFuTip);
        }

        layout.addView(floatingEntry, params);
        // The card gets its gradient background once it is attached.
        showError();

    }

    /**
     * Set once per view and released in onDestroyView; while set, showEmpty makes no new request.
     */
    private Subscription radarSubscription;

    /**
     * 从接口获取判断是否显示
     */
    private void showEmpty() {
        // A subscription that is running or has already ended blocks any further load for this view.
        if (radarSubscription != null) {
            return;
        }
        // The map runs after observeOn, so the static tip is written on the main thread. A tip is
        // shown only when status is 1, data is present and its text is non-empty.
        radarSubscription = new RadarTipsLoader()
                .loadSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<RankingFuFuRadarTipsEntity, Boolean>() {
                    @Override
                    public Boolean call(RankingFuFuRadarTipsEntity entity) {
                        boolean show = true;
                        if (
                                entity == null || entity.status != 1 || entity.data == null
                        ) {
                            show = false;
                        }
                        if (show) {
                            if (!TextUtils.isEmpty(entity.data.text)) {
                                rankingFuFuTip = entity.data.text;
                            } else {
                                show = false;
                            }
                        }
                        return show;
                    }
                })
                .subscribe(new SingleSubscriber<Boolean>() {
                    // Errors are ignored. The card stays hidden, and no retry happens until the
                    // view is destroyed.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSuccess(Boolean show) {

                        // The card is added only if the fragment is still resumed; because the tip
                        // is now set, this call does not fetch again.
                        if (show) {
                            if (isResumed()) {
                                showFloatingEntry(getView());
                            }
                        }
                    }
                });
    }

    /**
     * Gives the card a left-to-right gradient from two skin colours, with a 17 dp corner radius
     * when the package is installed and 18 dp otherwise; it does nothing when there is no card.
     */
    private void showError() {
        if (floatingEntry == null)
            return;

        GradientDrawable g2 = new GradientDrawable();
        g2.setCornerRadius(DisplayUtils.dip2px(shiquInstalled ? 17f:18f));
        g2.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        g2.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        g2.setColors(new int[]{SkinManager2.getInstance()
                .getColor(SkinColorType.GRADIENT_COLOR),
                SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)});
        floatingEntry.setBackground(g2);
    }


    /**
     * Reports whether the external package is installed by looking up its package info. Any
     * exception, including a missing package, yields false.
     */
    private boolean initTitleBar() {
        boolean installed = false;
        try {
            PackageInfo packageInfo =
                    KGCommonApplication.getContext().getPackageManager().getPackageInfo("com.zaltatro.shiqutouch", PackageManager.GET_ACTIVITIES);
            if (packageInfo != null)
                installed = true;
        } catch (Exception e) {

        }
        return installed;
    }

    /**
     * Neither play hook intercepts, so playback always goes through the default path.
     */
    @Override
    protected boolean interceptPlay(KGSong[] songs) {
        return false;
    }

    @Override
    protected boolean interceptPlayAt(KGSong[] songs, int position) {
        return false;
    }

    /**
     * Statistics position and page id share the fixed value 23.
     */
    @Override
    protected int getStatisticsPosition() {
        return 23;
    }

    @Override
    public int getThisPage() {
        return 23;
    }
}
