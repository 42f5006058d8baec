/*
 * Shows the daily recommended song list, with the header, the favorite controls, edit mode,
 * per-song menus and playback that go with it. Loading starts in onActivityCreated with
 * requestDailyBill. That call posts message 1 to DataHandler on a worker looper. The handler reads
 * the day's cached DailyBillData, falls back to a fresh fetch or the latest cache, removes
 * blacklisted songs and saves the result. It then sends UiHandler a message that renders content,
 * the empty state or the failure state. Per-song favorite marks live in FavStateCache and are
 * reloaded asynchronously, with a short suppression window after each heart tap. The header
 * background is blurred from one of three image sources ranked by priority, and a broadcast
 * receiver and EventBus events keep everything in sync with the rest of the app.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.PerformanceTracker;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.personalfm.exclusive.ExclusiveSongFilter;
import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeDialog;
import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeHelper;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.FavImageView;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.recommend.report.EverydayRecReporter;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;
import com.zaltatro.android.mymusic.personalfm.PersonalFmInterestManager;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.bills.songlist.SongListAdapter;
import com.zaltatro.android.netmusic.callback.SelectionCallback;
import com.zaltatro.android.netmusic.discovery.advertise.dailybill.DailyBillAdClickHandler;
import com.zaltatro.android.netmusic.discovery.advertise.dailybill.DailyBillAdDelegate;
import com.zaltatro.android.netmusic.discovery.advertise.dailybill.protocol.DailyBillAdEntity;
import com.zaltatro.android.netmusic.discovery.dailybills.history.HisMainFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.protocol.MoreBillsProtocol;
import com.zaltatro.android.netmusic.discovery.dailybills.protocol.UploadShowedProtocol;
import com.zaltatro.android.netmusic.discovery.dailybills.protocol.UploadShowedResult;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.radio.protocol.fm.FmListLoader;
import com.zaltatro.android.netmusic.search.PendingCollectManager;
import com.zaltatro.android.recommend.black.BlackItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.event.FavChangedEvent;
import com.zaltatro.android.useraccount.ConstellationUtil;
import com.zaltatro.android.useraccount.model.UserInfoChangeEvent;
import com.zaltatro.android.useraccount.dialog.BirthdayPickerDialog;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ActionSheetClickListener;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadInfoBuilder;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.network.event.NetworkStateEvent;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.useraccount.api.UserUpdateProtocol;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.useraccount.utils.ErrorMessageMapper;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EqualsUtil;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.RequestParamsBuilder;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.specialradio.SpecialRadioEntranceDelegate;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 每日歌曲推荐
 */
@FragmentId(id = 641187264)
@FragmentConfig(title = "每日歌曲推荐")
public class DailyBillFragment extends DelegateFragment implements View.OnClickListener,
        DislikeHelper.DislikeListener, DislikeDialog.BlackCallback,
        LocationDelegate.ClickListener, SelectionCallback,
        DailyBillsPurchaseGuide.RefreshCallback {
    /**
     * Window in milliseconds after a heart tap during which asynchronous favorite-state results
     * are discarded and refreshes are deferred. scheduleFavStateRefresh uses it as a full delay
     * rather than the time remaining, so a refresh asked for 1000 ms after a tap still waits 3000
     * ms.
     */
    private static long favStateDelay = 3000L;

    /**
     * Holds the latest favorite-state load. loadFavStates unsubscribes any unfinished earlier load
     * before replacing it, so only the newest song list's result can reach favMap, and onDestroy
     * unsubscribes it.
     */
    private Subscription subscription;

    /**
     * Favorite marks per song, which the adapter consults as its SongPredicate to draw the heart.
     * favMap is filled both by the database load and optimistically by the heart listener.
     * favTimeMap records when and to which state each hash was toggled. Both are concurrent maps
     * because they are written from the worker and main threads.
     */
    class FavStateCache implements SongListAdapter.SongPredicate {
        public Map<FileFavKey, Boolean> favMap = new ConcurrentHashMap<>();
        public Map<String, Pair<Long, Boolean>> favTimeMap = new ConcurrentHashMap<>();

        /**
         * Unknown keys answer false, so every row shows as not favorited until the first load for
         * its key completes.
         */
        @Override
        public boolean accept(KGSong song) {
            if (favMap.containsKey(song.getFileFavKey())) {
                return favMap.get(song.getFileFavKey()).booleanValue();
            }
            return false;
        }

        /**
         * Loads favorite marks for a snapshot of songs: it reads the favorites playlist on an io
         * thread and merges the result into favMap on the main thread. A null collection is
         * ignored without cancelling the load already running.
         */
        public void loadFavStates(Collection<KGSong> songList) {
            if (songList == null)
                return;
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            subscription = Observable.just(songList)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Collection<KGSong>, Map<FileFavKey, Boolean>>() {
                @Override
                public Map<FileFavKey, Boolean> call(Collection<KGSong> songs) {
                    // Logged-in users have their favorites playlist looked up by a string resource
                    // name with list type 2. Logged-out users fall back to the local playlist with
                    // id 1.
                    Playlist playlist;
                    if (UserPrefs.isLogin()) {
                        playlist = KGPlayListDao.getPlaylistByName(getContext().getString(R.string.b1h), 2);
                    } else {
                        playlist = KGPlayListDao.getPlaylistById(1L);
                    }
                    // With no favorites playlist the map step yields null. The subscriber then
                    // leaves favMap untouched but still refreshes the list.
                    if (playlist == null) {
                        return null;
                    }

                    // Only key membership matters: the keys of the favorites playlist become a
                    // lookup map whose false values are never read.
                    List<FileFavKey> favKeys = PlaylistSongDao.getFavKeys(playlist.getListId());
                    Map<FileFavKey, Boolean> favMap = new HashMap<>();
                    Map<FileFavKey, Boolean> result = new HashMap<>();
                    for (FileFavKey ffk : favKeys) {
                        favMap.put(ffk, false);
                    }
                    // Each non-null song gets an explicit true or false, so a song removed from
                    // favorites elsewhere is reset to false on merge. Songs sharing a FileFavKey
                    // collapse to one entry.
                    for (KGSong song : songs) {
                        if (song != null) {
                            boolean fav = favMap.containsKey(song.getFileFavKey());
                            result.put(song.getFileFavKey(), fav);
                        }
                    }
                    return result;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Map<FileFavKey, Boolean>>() {
                // Runs on the main thread after the io-thread lookup.
                @Override
                public void call(Map<FileFavKey, Boolean> fileFavKeyBooleanMap) {
                    // Drops the whole result when a heart tap happened less than favStateDelay
                    // ago. Otherwise a database read taken before the cloud change lands would
                    // overwrite the optimistic value the heart listener just stored.
                    if (SystemClock.elapsedRealtime() - lastFavTime < favStateDelay)
                        return;
                    // putAll merges rather than replaces, so keys absent from this result keep
                    // their earlier marks.
                    if (fileFavKeyBooleanMap != null)
                        favMap.putAll(fileFavKeyBooleanMap);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Created in setupViews. Most methods, onDestroy and the handlers use it without a null check,
     * so they rely on the view having been built.
     */
    private SongListAdapter adapter;
    private SkinMainFramLyout mainLayout;

    /**
     * Rebuilt at the start of every DataHandler load and bound to failureView. The show*State
     * methods treat it as optional because they can run before the first load message is handled.
     */
    LoadInfo loadingHelper;
    /**
     * Created in onActivityCreated and used for the VIP entry clicks. onDestroy unregisters its
     * receiver, so it must exist by then.
     */
    private DailyBillsPurchaseGuide actionDelegate;

    private TextView moreText;

    private boolean isFromQueue;
    private boolean fromMessage;

    private KGLoadFailureCommonView1 failureView;
    /**
     * Name of today's cloud playlist: the fixed page title followed by the device's eight-digit
     * year-month-day. Favorite lookups by name with list type 2 use it to decide whether today's
     * list is collected.
     */
    private String playlistKey;
    /**
     * Adapter index of the song last started from this page, or -1 for none. autoPlay passes it to
     * the random picker.
     */
    private int playingIndex = -1;
    /**
     * Index of the list child whose progress spinner was last shown, so the next row tap can hide
     * it again.
     */
    private int clickedIndex = 0;
    private FavStateCache favStateCache = new FavStateCache();
    private LinearLayout loadingLayout;
    private View emptyView;
    private View scrollView;

    /**
     * Positions queued by the insert-play menu item. Each is added after its animation ends, and
     * playHandler drains and clears the list.
     */
    private List<Integer> pendingPlayIndices = new ArrayList<>();

    /**
     * Handles only message 1. It inserts every queued song into the play queue in the order the
     * taps were made, then clears the queue. Taps that queue before the message runs are all
     * handled in one pass.
     */
    private Handler playHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Initiator initiator = Initiator.create(getPageKey());
                for (Integer integer : pendingPlayIndices) {
                    PlaybackServiceUtil.insertPlay(getApplicationContext(), adapter.getSongAt(integer.intValue()), false, initiator, getContext().getMusicFeesDelegate());
                }
                pendingPlayIndices.clear();
            }
        }
    };
    /**
     * Set when the fav button is tapped while logged out. A later cloud_music_saved broadcast
     * finishes the favorite through toggleFavPlaylist(null), and a finish_login broadcast keeps
     * the flag only when login succeeded.
     */
    private boolean pendingLogin = false;

    private View headerBar;
    private View editBar;
    private View normalBar;
    private View historyButton;
    private View editModeButton;
    private View playAllButton;
    private View editCancelButton;
    private View editSelectButton;
    private TextView editTitleText;
    private CheckBox selectAllCheckBox;

    /**
     * Local list id of today's favorited playlist. It is re-read by name before each fav action,
     * and any value above zero means the list is already collected.
     */
    private int playlistId = 0;
    private KGTransImageButton favButton;
    private TextView listenProgressText;
    private View fadeView;
    private ImageView adPlaceholderIcon;
    /**
     * Error and timing record for a load. fetchDailyBill replaces it with the parser's trace, the
     * load path fills error codes, and PerformanceTracker.end receives it.
     */
    private DailyBillTrace traceModel = new DailyBillTrace();
    private TextView playedCountText;
    private TextView totalCountText;
    private TextView birthdayText;
    private TextView titleSubText;
    private ImageView birthdayBgImage;
    private BirthdayPickerDialog birthdayDialog;

    /**
     * Snapshot taken by the play-all button and read later by DataHandler message 2 on the worker
     * looper.
     */
    private KGSong[] selectedSongs;
    /**
     * Taken from the fragment arguments. It travels in the load message so playback can start once
     * data arrives, and autoPlay clears it after one attempt.
     */
    private boolean autoPlayOnStart;
    private boolean fromRecPage;
    private boolean fromNavi;

    private SpecialRadioEntranceDelegate specialRadioView;

    private ImageView radioIcon;
    private ImageView radioStateIcon;

    /**
     * Bitmap most recently passed to blurBackground.
     */
    private Bitmap blurredBitmap;
    /**
     * blurLevel is the priority of the current header background (1 placeholder, 2 ad, 3
     * birthday). blurBackground refuses lower levels and cancels blurSubscription when a newer
     * blur starts.
     */
    private volatile Subscription blurSubscription;
    private volatile int blurLevel;
    private View headerView;
    private View moreFooter;
    private View statusBarView;

    private View headerContainer;
    private View scrollContainer;
    private View slideHeaderView;
    private View headerTopView;
    private View headerBgView;
    protected KtvScrollableLayout scrollLayout;

    private View tipView;
    private View bbsTipView;
    View hintView;
    private KGCommonButton addVipButton;
    /**
     * Volatile because DataHandler assigns it on the worker looper and the main thread reads it.
     * Null means nothing has loaded yet or the list came back empty.
     */
    private volatile DailyBillData dailyBillData;

    /**
     * Kept so that a second unfavorite request dismisses the dialog that is still showing instead
     * of stacking another.
     */
    MessageDialog unfavDialog;

    HeaderScrollHelper scrollHelper;
    private LocationDelegate.ListViewLocationTarget locationHelper;

    /**
     * Set after a row tap. The next metachanged broadcast then redraws the whole list once instead
     * of only relocating the playing row, and the flag resets.
     */
    private boolean needsRefresh = false;

    /**
     * Identity string for this instance, handed to the cloud-playlist and favorite helpers with
     * the requests this page makes.
     */
    private final String instanceTag = String.valueOf(hashCode());

    /**
     * Only inflates the layout. All wiring happens in onViewCreated through setupViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lb, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        if (DebugLog.DEBUG)
            FeesLog.end("dailybillAdDelegate_init", "end");
    }

    /**
     * When the page is reopened with new arguments, the autoplay flag is re-read so an external
     * link can start playback again.
     */
    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        checkAutoPlay();
    }

    /**
     * Plays at once only when songs are already in the adapter. Otherwise the flag stays set and
     * the next requestDailyBill carries it, so playback starts once data arrives.
     */
    private void checkAutoPlay() {
        autoPlayOnStart = getArguments() != null && getArguments().getBoolean("kugou_scheme_page_auto_paly", false);
        if (autoPlayOnStart && adapter.getSongs().length > 0) {
            autoPlay();
        }
    }

    /**
     * 自动播放
     */
    private void autoPlay() {
        // Without network it shows the unavailable notice and drops the flag, so a later load does
        // not retry playback unexpectedly.
        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailable(1001);
            autoPlayOnStart = false;
            return;
        }
        int playIndex;
        // In random mode the start index comes from EqualsUtil.randomExcluding with the song count
        // and the current playingIndex. Every other mode starts at the first song.
        if (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM) {
            playIndex = EqualsUtil.randomExcluding(adapter.getCount(), playingIndex);
        } else {
            playIndex = 0;
        }

        // Every playback start from this page clears the show_feedback_dialog flag. Play-all and
        // row taps do the same.
        DailyBillsPreference.getInstance().writeBoolean("show_feedback_dialog", false);

        playFrom(playIndex);

        // playingIndex is recorded after playFrom so the adapter can mark the row on the redraw
        // that follows.
        playingIndex = playIndex;
        notifyPlayingChanged();

        autoPlayOnStart = false;
    }

    /**
     * Ad loading starts here, before the views exist. An ad that arrives early is parked in
     * pendingAd and shown by initHeader.
     */
    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        if (DebugLog.DEBUG)
            FeesLog.start("dailybillAdDelegate_init");
        initAd();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registering with EventBus before posting PlayCountEvent lets this fragment receive its
        // own event. While dailyBillData is still null the event shows zero played out of zero.
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new PlayCountEvent(1));
        actionDelegate = new DailyBillsPurchaseGuide(this, this, 1);
        enableRxLifeDelegate();
        // Handlers and the receiver must exist before requestDailyBill and checkAutoPlay below,
        // because both post to dataHandler.
        initHandlersAndReceiver();
        // The spinner appears only if the first load has not finished within 500 ms, so a fast
        // cache hit shows no loading flash.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFirstLoad)
                    showLoadingState();
            }
        }, 500L);

        //特殊电台
        initSpecialRadio();
        // Runs after the handlers exist, because checkAutoPlay can start playback at once.
        checkAutoPlay();

        // Three start paths: connected and online loads normally, connected but in offline mode
        // checks today's cache first, and no network at all requests with force set.
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            if (!EnvManager.isOnline()) {
                // In offline mode the io step returns the request time when today's cache holds at
                // least one song, and 0 otherwise. On the main thread a positive value loads from
                // that cache; zero shows the offline dialog and the failure state.
                Observable.just("")
                        .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<String, Long>() {
                    @Override
                    public Long call(String s) {
                        long time = System.currentTimeMillis();
                        DailyBillData data = DailyBillStore.load(DailyBillStore.buildKey(time));
                        Long none = 0L;
                        if (data != null && data.getSongs() != null && data.getSongs().size() > 0) {
                            return time;
                        }
                        return none;
                    }
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (aLong > 0L) {
                            requestDailyBill(false, aLong.longValue());
                        } else {
                            DisplayUtils.showOfflineDialog(getContext());
                            showFailureState();
                        }
                    }
                });
                // Skips the normal request because the offline branch issues its own from the
                // callback.
                return;
            }
            requestDailyBill(false, System.currentTimeMillis());
        } else {
            requestDailyBill(true, System.currentTimeMillis());
        }

        checkBbsTips();
    }

    /**
     * Binds the special-radio entrance to its two header icons and answers its callback with the
     * fixed radio id and target id.
     */
    private void initSpecialRadio() {
        radioIcon = (ImageView) findViewById(R.id.fdx);
        radioStateIcon = (ImageView) findViewById(R.id.fdy);

        specialRadioView = new SpecialRadioEntranceDelegate(this, "dailylist", radioStateIcon, radioIcon);

        specialRadioView.setCallback(new SpecialRadioEntranceDelegate.EntranceCallback() {
            @Override
            public String getRadioId() {
                return "0";
            }

            @Override
            public void notifyBeforeClick() {
            }

            @Override
            public String getTargetId() {
                return "每日推荐";
            }

            @Override
            public void notifyShowNormal() {
            }
        });
        specialRadioView.updateRadioState("0");
    }

    /**
     * adManager exists only when ads are enabled for this user. pendingAd holds an ad loaded
     * before initHeader created the placeholder view.
     */
    private DailyBillAdDelegate adManager;
    private DailyBillAdDelegate.AdData pendingAd;

    /**
     * Created lazily by playFocusContent and reused for every later focus-content play.
     */
    private RadioSongLoader songDataLoader;

    @Override
    public void onLoadMore() {
        loadMoreSongs();
    }

    @Override
    public void onDestroyView() {
        // Releases the ad loader and drops any ad still waiting for views, so neither outlives the
        // view.
        DailyBillAdDelegate adManager = this.adManager;
        if (adManager != null) {
            adManager.release();
            pendingAd = null;
        }

        // Resets a static flag shared by heart views, so another page does not inherit a favorite
        // in progress.
        FavImageView.isFavoriting = false;

        // Clears queued UI messages and the worker handler before super tears down the views they
        // would touch.
        removeUiCallbacks();
        cancleHandler(dataHandler);

        super.onDestroyView();

        // Pending special-radio requests are cancelled after super so their callbacks cannot reach
        // the destroyed view.
        SpecialRadioEntranceDelegate specialRadioView = this.specialRadioView;
        if (specialRadioView != null)
            specialRadioView.cancelRequests();
    }

    /**
     * A null token removes every pending callback and message of uiHandler, including the delayed
     * birthday check.
     */
    public void removeUiCallbacks() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Maps edit-mode positions to songs and skips any position past the end of the data. It does
     * nothing until today's bundle is loaded, and deletion happens only after the confirmation
     * dialog.
     */
    @Override
    public void onDeleteSelected(int[] positions) {
        if (dailyBillData != null && dailyBillData.getCurrentBundle() != null) {
            List<KGSong> datas = adapter.getDatas();
            List<KGSong> list = new ArrayList<>();
            if (datas != null) {
                for (int position : positions) {
                    if (position < datas.size()) {
                        list.add(datas.get(position));
                    }
                }
            }
            confirmDelete(list);
        }
    }

    /**
     * Runs on getWorkLooper(), so loading, song scans, favorite loads and the birthday update stay
     * off the main thread.
     */
    private DataHandler dataHandler;

    public UiHandler getUiHandler() {
        return uiHandler;
    }

    private UiHandler uiHandler;
    /**
     * Volatile guard so only one load-more request runs at a time. Both result paths clear it.
     */
    private volatile boolean addingSongs = false;

    public void loadMoreSongs() {
        // Load-more is allowed once per day: more than one bundle means the extra songs were
        // already added, and the user gets a toast instead.
        if (dailyBillData == null) {
            return;
        }

        if (dailyBillData.getBundles() != null && dailyBillData.getBundles().size() > 1) {
            ToastUtils.show(getContext(), "您已享受特权，明天再来吧");
            return;
        }

        // When a mobile-data confirmation is needed, this call returns false and the dialog's
        // button calls loadMoreSongs again later.
        if (!checkNetworkForAction(new Action1<Object>() {
            @Override
            public void call(Object o) {
                loadMoreSongs();
            }
        })) {
            return;
        }

        if (addingSongs) {
            return;
        }
        addingSongs = true;

        loadingLayout.setVisibility(View.VISIBLE);

        // On an io thread it collects the song id of every song now in the adapter and sends them
        // with the request.
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, MoreBillsProtocol.MoreBillsResponse>() {
            @Override
            public MoreBillsProtocol.MoreBillsResponse call(String s) {
                List<KGSong> dailyMusics = new ArrayList<>();
                List<Long> songIds = new ArrayList<>();
                dailyMusics.addAll(adapter.getDatas());

                for (int i = 0; i < dailyMusics.size(); i++) {
                    songIds.add(Long.valueOf(dailyMusics.get(i).getSongId()));
                }
                MoreBillsProtocol.MoreBillsResponse response = new MoreBillsProtocol().requestMoreBills(getContext(), songIds);
                if (response != null && response.isSuccess() && response.getResult() != null && response.getResult().getSongs() != null
                        && response.getResult().getSongs().size() > 0) {
                    // 过滤掉黑名单
                    response.getResult().getSongs().removeAll(ExclusiveSongFilter.filterSongs(response.getResult().getSongs()));
                }
                // Any songs that ExclusiveSongFilter.filterSongs returns from the response are
                // removed before the response reaches the main thread.
                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MoreBillsProtocol.MoreBillsResponse>() {
            @Override
            public void call(MoreBillsProtocol.MoreBillsResponse response) {
                // A usable response adds a new bundle, re-renders from dailyBillData, persists and
                // pushes the longer list to today's cloud playlist if it is favorited. An empty or
                // failed response only shows the failure toast.
                if (response != null && response.isSuccess() && response.getResult() != null && response.getResult().getSongs() != null
                        && response.getResult().getSongs().size() > 0) {
                    dailyBillData.addBundle(response.getResult());
                    showSongs(dailyBillData.getSongsWithSource(getPageSource()));
                    dailyBillData.persist();
                    syncCloudPlaylist();
                    ToastUtils.show(getContext(), "添加成功，已尊享多听30首歌曲特权");
                } else {
                    ToastUtils.show(getContext(), "添加失败，稍后再试一试吧");
                }

                // Both the success and the error path hide the spinner and release the guard, so a
                // failed attempt can be retried.
                loadingLayout.setVisibility(View.GONE);
                addingSongs = false;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtils.show(getContext(), "添加失败，稍后再试一试吧");
                loadingLayout.setVisibility(View.GONE);
                addingSongs = false;
            }
        });
    }

    /**
     * One-shot flag: the VIP-add exposure is traced at most once per fragment instance.
     */
    boolean hasReachedEnd;

    /**
     * Forwards scroll events to scrollHelper. Outside edit mode it dims the locate button while
     * the list moves and relocates the playing song after every state change.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            scrollHelper.onScrollStateChanged(view, scrollState);
            if (!getEditModeDelegate().isEditMode()) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    locationHelper.setDimmed(false);
                } else {
                    locationHelper.setDimmed(true);
                }
                getLocationViewDeleagate().locateSongList(adapter.getDatas());
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            scrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // The end of the list is reached when the first visible index plus the visible count
            // equals the total. For example, 5 rows from index 30 of 35 gives 35. The trace fires
            // only then, while the VIP button shows and exactly one bundle is loaded.
            if (visibleItemCount + firstVisibleItem == totalItemCount && !hasReachedEnd
                    && addVipButton != null && addVipButton.getVisibility() == View.VISIBLE
                    && dailyBillData != null && dailyBillData.getBundles() != null && dailyBillData.getBundles().size() == 1) {
                BackgroundServiceUtil.trace(EasyTraceKeys.DAILY_BILL_VIP_ADD_EXPOSE);
                hasReachedEnd = true;
            }
            if (firstVisibleItem == 0) {
                View item = view.getChildAt(0);
                if (item != null) {
                    item.getTop();
                }
            }
        }
    };

    /**
     * Click handler for the header bar buttons. DataCollector failures are swallowed so statistics
     * can never block the click itself.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable e) {
            }
            onViewClicked(v);
        }

        public void onViewClicked(View v) {
            int id = v.getId();
            if (id == R.id.c3g) {
                turnToEditMode();
            } else if (id == R.id.c3l) {
                // Play-all snapshots the adapter's songs and hands playback to DataHandler message
                // 2. Removing any queued message 2 first collapses rapid repeated taps into one
                // start.
                selectedSongs = adapter.getSongs();
                if (selectedSongs != null && selectedSongs.length == 0) {
                    showToast(R.string.yq);
                } else {
                    dataHandler.removeMessages(2);
                    dataHandler.sendEmptyMessage(2);
                }
            } else if (id == R.id.c3d) {
                getEditModeDelegate().exitEditMode();
            } else if (id == R.id.xn) {
                getEditModeDelegate().toggleSelectAll();
            }
        }

    };

    /**
     * 展示歌曲列表
     */
    public void showSongs(final List<KGSong> songs) {
        // Copies the songs into a fresh list so the adapter never shares a list object with
        // dailyBillData, which is mutated on delete and load-more.
        if (adapter == null) {
            return;
        }
        ArrayList<KGSong> datas = new ArrayList<>();
        datas.addAll(songs);
        adapter.setData(datas);
        adapter.notifyDataSetChanged();
        // Registers the shown songs with the play counter and posts a count event, so the
        // played/total header updates.
        DailyBillPlaySongCounter.getInstance().addData(songs, 0, UserPrefs.getUserId());
        postPlayCountEvent();
        // Favorite marks refresh 200 ms later, through scheduleFavStateRefresh and its suppression
        // window.
        Observable.just("").subscribeOn(Schedulers.io()).delay(200L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                scheduleFavStateRefresh();
            }
        });
        // Locating the playing song is posted to the list view so it runs after the new rows are
        // laid out.
        getListDelegate().getListView().post(new Runnable() {
            @Override
            public void run() {
                getLocationViewDeleagate().locateSongsWithFlags(songs, true, true);
            }
        });
        getListDelegate().getListView().requestLayout();

        updateHeader();
        // The personalization hint animates in only when personalized recommendation is off and
        // the hint is not already visible, so a re-render does not restart it.
        if (!AudioEffectPreferences.getInstance().isPersonFmEnabled() && hintView.getVisibility() != View.VISIBLE) {
            showHintAnimation();
        }

        // Worker message 3 rescans the songs for local files and then asks the UI thread to redraw
        // the list.
        dataHandler.sendEmptyMessage(3);
    }

    /**
     * Shows the hint's container, then grows the hint vertically from 40% to full height about the
     * container's centre over 400 ms. The hint itself becomes visible when the animation starts.
     */
    private void showHintAnimation() {
        ((View) hintView.getParent()).setVisibility(View.VISIBLE);
        Animation anim = new ScaleAnimation(1.0f, 1.0f, 0.4f, 1.0f, Animation.RELATIVE_TO_PARENT, 0.5F,
                Animation.RELATIVE_TO_PARENT, 0.5F);
        anim.setDuration(400L);
        anim.setStartTime(1000L);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                hintView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        hintView.startAnimation(anim);
    }

    /**
     * Fades the hint out over 300 ms. When the fade ends it hides the container, empties the list,
     * hides the header, zeroes the counts and starts a fresh load through refreshData.
     */
    private void hideHintAndReload() {
        final View hint = findViewById(R.id.f46);
        ((View) hint.getParent()).setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(1.0F, 0.0F);
        anim.setDuration(300L);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((View) hint.getParent()).setVisibility(View.GONE);
                adapter.clearData();
                adapter.notifyDataSetChanged();
                headerView.setVisibility(View.GONE);
                updatePlayedCount(0, 0);
                refreshData();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hint.startAnimation(anim);
    }

    /**
     * Needs the adapter, header and footer to exist. Before views are built it does nothing.
     */
    private void updateHeader() {

        if (adapter == null || headerView == null || moreFooter == null) {
            return;
        }

        // The "共有N首歌曲" line counts what the adapter holds, so deleted and filtered songs are
        // excluded.
        int counts = adapter.getCount();
        ((TextView) headerView.findViewById(R.id.c4a)).setText("共有" + counts + "首歌曲");
        // The VIP add button shows only while exactly one bundle is loaded, which is when
        // load-more is still possible.
        if (dailyBillData != null && dailyBillData.getBundles().size() == 1) {
            addVipButton.setVisibility(View.VISIBLE);
        } else {
            addVipButton.setVisibility(View.GONE);
        }
        // Removing both views and then re-adding headerView keeps it in the list exactly once over
        // repeated renders. The placeholder footer added in setupViews is gone after the first
        // render.
        getKGPullListDelegate().removeHeaderView(moreFooter);
        getKGPullListDelegate().removeHeaderView(headerView);
        getKGPullListDelegate().addHeaderView(headerView, null, false);
        headerView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads a comma-separated list of user-id tails from config and reports whether the user id
     * ends with any of them. With config "7,23", user 100023 matches through "23". Empty config
     * never matches.
     */
    private boolean isHistoryWhitelisted() {
        String onlyMeInHisList = ConfigManager.getInstance().getString(AppConstants.DAILY_HISTORY_UID_TAILS);
        String uid = "" + UserPrefs.getUserId();
        boolean hit = false;
        if (!TextUtils.isEmpty(onlyMeInHisList)) {
            String[] nums = onlyMeInHisList.split(",");
            if (nums != null && nums.length > 0) {
                for (int i = 0, len = nums.length; i < len; i++) {
                    if (uid.endsWith(nums[i])) {
                        hit = true;
                    }
                }
            }
        }
        return hit;
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    /**
     * Wires the collapsing header, its buttons and the edit and normal bars. Users matched by
     * isHistoryWhitelisted get the history button and the progress text instead of the tip view.
     */
    public void initHeader() {
        slideHeaderView = getSlideHeaderView();
        historyButton = findViewById(R.id.fe0);
        historyButton.setOnClickListener(this);
        historyButton.setVisibility(isHistoryWhitelisted() ? View.VISIBLE : View.GONE);

        getKGPullListDelegate().getSlideListView().setSlideHeaderView(slideHeaderView);
        headerTopView = slideHeaderView.findViewById(R.id.fds);
        headerBgView = slideHeaderView.findViewById(R.id.fdr);
        fadeView = findViewById(R.id.fdw);

        // The slide header's default height is fixed at 200 dp. The scroll layout's maximum offset
        // in setupViews is derived from the same 200 dp.
        statusBarHeight = DisplayUtils.getStatusBarHeight();
        getKGPullListDelegate().getSlideListView().setDefaultSlideHeaderViewHeight(DisplayUtil.dip2px(getContext(), 200.0F));

        favButton = (KGTransImageButton) slideHeaderView.findViewById(R.id.hb);
        favButton.setOnClickListener(this);

        slideHeaderView.findViewById(R.id.fdz).setOnClickListener(this);

        headerBar = findViewById(R.id.fdj);
        normalBar = headerBar.findViewById(R.id.y_);
        listenProgressText = (TextView) findViewById(R.id.gzo);
        listenProgressText.setVisibility(isHistoryWhitelisted() ? View.VISIBLE : View.GONE);

        tipView = slideHeaderView.findViewById(R.id.fe2);
        tipView.setVisibility(isHistoryWhitelisted() ? View.GONE : View.VISIBLE);

        playedCountText = (TextView) slideHeaderView.findViewById(R.id.fe3);
        totalCountText = (TextView) slideHeaderView.findViewById(R.id.fe4);

        findViewById(R.id.fbd).setVisibility(View.VISIBLE);

        // With a play-mode delegate the play-all button is bound to it; only without one does
        // clickListener handle the tap.
        playAllButton = normalBar.findViewById(R.id.c3l);
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindPlayModeView(playAllButton, getSourcePath());
        } else {
            playAllButton.setOnClickListener(clickListener);
        }

        editModeButton = normalBar.findViewById(R.id.c3g);
        editModeButton.setOnClickListener(clickListener);
        normalBar.findViewById(com.zaltatro.common.R.id.ic_list_common_bar_header_editmode).setVisibility(View.GONE);
        normalBar.findViewById(R.id.fbf).setVisibility(View.VISIBLE);

        editBar = headerBar.findViewById(R.id.y6);
        editBar.setOnClickListener(clickListener);
        editBar.setVisibility(View.GONE);
        editSelectButton = editBar.findViewById(R.id.xn);
        editCancelButton = editBar.findViewById(R.id.c3d);
        editTitleText = (TextView) editBar.findViewById(R.id.zu);
        selectAllCheckBox = (CheckBox) editBar.findViewById(R.id.gn);
        editSelectButton.setOnClickListener(clickListener);
        editCancelButton.setOnClickListener(clickListener);
        slideHeaderView.findViewById(R.id.h9).setOnClickListener(this);

        adPlaceholderIcon = (ImageView) slideHeaderView.findViewById(R.id.epj);

        birthdayBgImage = (ImageView) slideHeaderView.findViewById(R.id.fdu);
        birthdayText = (TextView) findViewById(R.id.he);
        titleSubText = (TextView) findViewById(R.id.hd);
        // On a day that counts as the birthday, the header switches to the birthday background and
        // greeting. showAd then refuses to replace it.
        if (DateUtils2.isBirthdayToday()) {
            loadBirthdayBackground();
            showBirthdayGreeting();
        }

        // With personalized recommendation off, the subtitle shows a fixed popular-picks text
        // instead of the default.
        if (!AudioEffectPreferences.getInstance().isPersonFmEnabled()) {
            titleSubText.setText("热门推荐");
        }

        // An ad that finished loading before the header views existed is shown now and then
        // dropped.
        DailyBillAdDelegate.AdData pendingAd = this.pendingAd;
        if (pendingAd != null) {
            showAd(pendingAd);
            this.pendingAd = null;
        }

        // The placeholder image is blurred at the lowest priority, so an ad or birthday image that
        // blurs later replaces it.
        Drawable adDrawable = adPlaceholderIcon.getDrawable();
        if (adDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) adDrawable;
            blurBackground(bitmapDrawable.getBitmap(), 1, 1.0f);
        }

        initPlayAllEntry();

    }

    /**
     * Hides one bar element, sets the play-all entry's container padding to 10 dp left and 5 dp
     * right, and sends taps on the entry to onClick.
     */
    private void initPlayAllEntry() {
        findViewById(R.id.e18).setVisibility(View.GONE);
        View playAllEntry = findViewById(R.id.c7u);
        findViewById(R.id.c7i).setPadding(DisplayUtil.dip2px(getContext(), 10.0F),
                0, DisplayUtil.dip2px(getContext(), 5.0F), 0);
        playAllEntry.setVisibility(View.VISIBLE);
        playAllEntry.setOnClickListener(this);
    }

    private void checkBirthdayDialog() {
        // Asks at most once per day: the shown day key is compared with today's before anything
        // else.
        if (DateUtils2.getTodayKey() == DailyBillsPreference.getInstance().getLastShowAlterBirthday()) {
            return;
        }

        // Prompts only when today counts as the birthday and the stored birthday is still the
        // fixed default string. The day key is saved before showing, so dismissing the dialog also
        // counts as asked.
        if (DateUtils2.isBirthdayToday() && PreferenceManager2.getInstance().getBirthday().equals("1900-01-01")) {
            DailyBillsPreference.getInstance().setLastShowAlterBirthday(DateUtils2.getTodayKey());
            final MessageDialog dialog = new MessageDialog(getContext());
            dialog.setTitleVisible(false);
            dialog.setMessage("小助手记错你的生日了吗？");
            dialog.getmText().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    this.getResources().getDimension(com.zaltatro.common.R.dimen.dialog8_bottom_area_text_size));
            dialog.setNegativeHint("没错，就是今天");
            dialog.setPositiveHint("错了，去完善信息");
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    showBirthdayPicker();
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Only logged-in users can edit the birthday. The chosen value goes to worker message 5, so
     * the network update does not run on the main thread.
     */
    private void showBirthdayPicker() {
        if (!UserPrefs.isLogin()) {
            return;
        }

        birthdayDialog = new BirthdayPickerDialog(getContext());
        birthdayDialog.addOptionRow("确定");
        birthdayDialog.setSubTitle("");
        birthdayDialog.setTips("");
        birthdayDialog.setBirthday(PreferenceManager2.getInstance().getBirthday());
        birthdayDialog.initPicker();
        birthdayDialog.setActionListener(new ActionSheetClickListener() {
            @Override
            public void onOptionClick(DialogOption dialogOption) {
                String birthday = birthdayDialog.getSelectedBirthday();
                birthdayDialog.dismiss();
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = birthday;
                dataHandler.sendMessage(msg);
            }

            @Override
            public void onNegativeClick() {
            }
        });
        birthdayDialog.show();
    }

    /**
     * Runs on the worker looper. It sends the new birthday and the constellation derived from it
     * to the account service, and only leaves other profile fields alone.
     */
    public void updateBirthday(Message msg) {
        UserUpdateProtocol protocol = new UserUpdateProtocol();
        UpdateUserInfo userInfo = new UpdateUserInfo();
        String birthday = (String) msg.obj;
        userInfo.setBirthday(birthday);
        userInfo.setUpdateAll(false);
        userInfo.setConstellation(String.valueOf(ConstellationUtil.getConstellation(birthday)));
        UserUpdateProtocol.UpdateResult result =
                protocol.update(String.valueOf(UserPrefs.getUserId()), userInfo);
        // Status 1 is success: it broadcasts the change, stores the birthday locally and shows a
        // success toast. Any other status shows the mapped error message, or a default failure
        // text when none maps.
        if (result.status == 1) {
            EventBus.getDefault().post(new UserInfoChangeEvent(3).setBirthday(birthday));
            PreferenceManager2.getInstance().setBirthday(birthday);
            showResultToast(true, "修改生日成功");
        } else {
            String message = ErrorMessageMapper.getMessage(result.errorCode, result.errorMessage);
            showResultToast(false, TextUtils.isEmpty(message) ? "修改生日失败" : message);
        }
    }

    /**
     * Posted to the UI thread because callers run on the worker looper. The icon depends on
     * success, and nothing is shown once the fragment is no longer alive.
     */
    public void showResultToast(boolean isSuccess, final String message) {
        final int resID = isSuccess ? R.drawable.dp0 : R.drawable.doy;
        if (!isAlive()) {
            return;
        }
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.showCustomIconToast(KGApplication.getContext(), resID, message, 0).show();
            }
        });
    }

    /**
     * Replaces the title, greeting and subtitle with birthday text. The subtitle includes the
     * user's nickname.
     */
    private void showBirthdayGreeting() {
        if (birthdayText != null) {
            birthdayText.setText("祝你生日快乐");
        }

        if (titleSubText != null) {
            titleSubText.setText("亲爱的" + UserPrefs.getNickname());
        }
        getTitleDelegate().setTitle((CharSequence) "生日快乐");
    }

    private boolean isAdDisabled() {
        // Ads are off on the birthday so the birthday header is never covered.
        if (DateUtils2.isBirthdayToday()) {
            return true;
        }
        String uid = String.valueOf(UserPrefs.getUserId());
        String[] tails = getAdDisabledTails();
        if (DebugLog.isEnabled()) {
            DebugLog.logInfo("Daily-AD", "禁用尾号：" + StringUtils.join(tails, "|"));
        }
        // Empty tails are skipped so a stray comma does not disable ads for everyone. With tails
        // "3,45", user 1045 matches "45" and ads are disabled.
        if (tails != null && tails.length > 0) {
            for (String tail : tails) {
                if (TextUtils.isEmpty(tail) || !uid.endsWith(tail)) {
                    continue;
                }
                if (DebugLog.isEnabled()) {
                    DebugLog.logInfo("Daily-AD", "禁用广告，当前尾号：" + UserPrefs.getUserId());
                }
                return true;
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.logInfo("Daily-AD", "允许广告，当前尾号：" + UserPrefs.getUserId());
        }
        return false;
    }

    /**
     * Splits the configured tails on commas. A single value with no comma yields one element.
     */
    private String[] getAdDisabledTails() {
        return ConfigManager.getInstance().getString(AppConstants.DAILY_AD_DISABLED_UID_TAILS).split(",");
    }

    /**
     * Loads a fixed birthday image into the header. When it is ready it is also blurred at the
     * highest priority, 3. Returning false in both callbacks leaves Glide's own handling in place,
     * so the image still reaches the view.
     */
    private void loadBirthdayBackground() {
        ImageView birthdayBgImage = this.birthdayBgImage;
        if (birthdayBgImage != null) {
            birthdayBgImage.setVisibility(View.VISIBLE);
            findViewById(R.id.fdo).setVisibility(View.VISIBLE);
            Glide.with(getContext()).load("http://media.example/b4fc33a5906a3e2975c360f8e6f9fd7f.jpg")
                    .asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                        boolean isFromMemoryCache, boolean isFirstResource) {
                    blurBackground(resource, 3, 1.0F);
                    return false;
                }
            }).into(this.birthdayBgImage);
        }
    }

    /**
     * Nothing loads when isAdDisabled says so, which leaves adManager null. onDestroyView checks
     * for that.
     */
    private void initAd() {
        if (isAdDisabled()) {
            return;
        }
        if (DebugLog.DEBUG) {
            FeesLog.start("dailybillAdDelegate");
        }
        adManager = new DailyBillAdDelegate(this);
        adManager.setListener(new DailyBillAdDelegate.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(DailyBillAdDelegate.AdData ad) {
                // The ad may arrive before initHeader has run. In that case it is parked for
                // initHeader to show.
                if (adPlaceholderIcon == null) {
                    pendingAd = ad;
                } else {
                    showAd(ad);
                }
                if (DebugLog.DEBUG) {
                    FeesLog.mark("dailybillAdDelegate", "setupAd");
                }
                if (DebugLog.DEBUG) {
                    FeesLog.end("dailybillAdDelegate", "end");
                }
            }
        });
        adManager.load();
    }

    /**
     * The birthday header wins over ads. Otherwise the ad image is shown with its bean in the tag
     * for click handling, blurred at priority 2 and faded in over 100 ms.
     */
    private void showAd(DailyBillAdDelegate.AdData ad) {
        if (DateUtils2.isBirthdayToday()) {
            return;
        }
        final ImageView adView = (ImageView) findViewById(R.id.fdt);
        adView.setTag(ad.getAdBean());
        adView.setImageBitmap(ad.getBitmap());
        blurBackground(ad.getBitmap(), 2, 1.0F);
        adView.setOnClickListener(this);
        adView.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(100L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (Float) valueAnimator.getAnimatedValue();
                adView.setAlpha(alpha);
            }
        });
        // The placeholder is hidden whether the fade ends or is cancelled, so it never stays
        // behind the ad.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                adPlaceholderIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                adPlaceholderIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        animator.start();
        findViewById(R.id.fdv).setVisibility(View.VISIBLE);
    }

    /**
     * 点击事件
     */
    public void handleClick(View v) {
        // Single dispatch point for the header, ad, VIP and hint clicks routed through onClick.
        int id = v.getId();
        if (id == R.id.fe0) {

            StatisticsReporter.report(EasyTraceKeys.DAILY_BILL_HISTORY_CLICK);

            startFragment(HisMainFragment.class, null);
        } else if (id == R.id.fdz || id == R.id.lly) {

            // Both the header VIP entry and the in-list add button pass their id so the purchase
            // guide can tell them apart.
            actionDelegate.onVipEntryClick(id);

        } else if (id == R.id.xx || id == R.id.hb) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.DAILY_BILL_FAV_CLICK));
            // A logged-out tap opens login and remembers the request: pendingLogin is set and the
            // key is registered with CloudPlaylistManager. The favorite completes when
            // cloud_music_saved arrives. A logged-in tap discards any earlier pending collect.
            if (UserPrefs.getUserId() == 0L) {
                KGSystemUtil.startLoginFragment(getContext(), false, "收藏");
                pendingLogin = true;
                CloudPlaylistManager.registerPlaylistToFav(playlistKey);
                return;
            } else {
                PendingCollectManager.getInstance().clear();
            }
            toggleFavPlaylist(v);
        } else if (id == R.id.ha || id == R.id.c7u) {
            // Play-all needs network. Playback starts from index 0 after the note animation
            // finishes.
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailable(1001);
                return;
            }

            DailyBillsPreference.getInstance().writeBoolean("show_feedback_dialog", false);
            playAllWithAnimation(0, v);

            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.DAILY_BILL_PLAY_ALL).setSource(getSourcePath()));

        } else if (id == R.id.h9) {

            // Download-all is skipped while fee clicks are blocked or the network is down.
            if (MusicFeeUtils.isClickBlocked()) {
                return;
            }

            // 判断是否可以进行联网操作
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.c2a);
                return;
            }
            // Only runs with at least one song, so reading songs[0] below is always in range.
            if (adapter != null && adapter.getDatas() != null && adapter.getDatas().size() > 0) {
                String downPath = DownloadPaths.getPath("/mixes/down_c/default/");

                int len = adapter.getDatas().size();
                KGSong[] songs = new KGSong[len];
                for (int i = 0; i < len; i++) {
                    songs[i] = adapter.getDatas().get(i);
                }
                // The trace records today's cloud list id, or 0 when the list is not collected.
                // The channel and extra data come from the first song.
                Playlist playlist = KGPlayListDao.getPlaylistByName(playlistKey, 2);
                DownloadTraceModel traceModel = new DownloadTraceModel();
                traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.ALl);
                traceModel.setMediaType("歌单");
                traceModel.setExtraInfo("下载弹窗");
                traceModel.setItemType(len);
                traceModel.setChannel(songs[0].getSource());
                traceModel.setPlaylistId(String.valueOf(playlist == null ? 0 : playlist.getCloudListId()));
                traceModel.setPageId(200602);
                traceModel.setExtraData(songs[0].getTraceExtra());

                downloadMusicWithSelector(songs, downPath, traceModel);
            }

            // The download-all trace is recorded even when the list was empty and nothing
            // downloaded.
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.DAILY_BILL_DOWNLOAD_ALL).setSource(getSourcePath()));
        } else if (id == R.id.gzs) {
            actionDelegate.onVipEntryClick();
        } else if (id == R.id.fdt) {
            // A click on the ad view without an ad bean in its tag is ignored.
            if (!(v.getTag() instanceof DailyBillAdEntity.DataBean.AdsBean)) {
                return;
            }

            DailyBillAdClickHandler.onAdClick(this, (DailyBillAdEntity.DataBean.AdsBean) v.getTag());
        } else if (id == R.id.f47) {
            enablePersonalization();
        }
    }

    /**
     * Enables personalized recommendation and resets the interest update time to zero on an io
     * thread. The main thread then confirms with a toast and reloads through hideHintAndReload.
     * Errors are ignored silently.
     */
    private void enablePersonalization() {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                // 打开个性化推荐
                AudioEffectPreferences.getInstance().setPersonFmEnabled(true);
                PersonalFmInterestManager.getInstance().setInterestUpdateTime(0L);
                return null;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object obj) {
                ToastUtils.show(getContext(), "您已成功开启个性化服务");
                hideHintAndReload();
            }
        });
    }

    private int statusBarHeight;

    /**
     * The collapsing header root view, looked up by id.
     */
    private View getSlideHeaderView() {
        return findViewById(R.id.fdl);
    }

    /**
     * Returns true only when the network is up and no mobile-data confirmation is needed. In the
     * confirmation case it shows the dialog and returns false; the dialog's button runs the given
     * action later, so callers must simply stop.
     */
    private boolean checkNetworkForAction(final Action1<Object> action) {
        final FragmentActivity activity = getActivity();
        if (!DisplayUtils.checkNetwork(activity, true)) {
            return false;
        }
        if (DisplayUtils.needMobileNetworkConfirm(activity)) {
            DisplayUtils.showMobileDataDialog(activity, "继续浏览", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                    }
                    action.call(null);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Cleared by every final state. The delayed spinner in onActivityCreated shows only while it
     * is still true.
     */
    private boolean isFirstLoad = true;

    /**
     * elapsedRealtime of the last heart tap. It starts at 0, so nothing is suppressed before the
     * first tap.
     */
    private volatile long lastFavTime = 0L;

    /**
     * The status bar area becomes clickable while loading and on failure, and stops taking clicks
     * once content is shown.
     */
    private void showLoadingState() {
        loadingLayout.setVisibility(View.VISIBLE);
        failureView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        statusBarView.setClickable(true);
    }

    /**
     * The header bar becomes invisible rather than gone, so the layout keeps its space.
     */
    private void showFailureState() {
        LoadInfo loadingHelper = this.loadingHelper;
        if (loadingHelper != null) {
            loadingHelper.showLoadFailed();
        }
        isFirstLoad = false;
        loadingLayout.setVisibility(View.GONE);
        failureView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        headerBar.setVisibility(View.INVISIBLE);
        statusBarView.setClickable(true);
    }

    /**
     * The only state that reveals the scroll container and the header bar.
     */
    private void showContentState() {
        LoadInfo loadingHelper = this.loadingHelper;
        if (loadingHelper != null) {
            loadingHelper.succeed();
        }
        isFirstLoad = false;
        loadingLayout.setVisibility(View.GONE);
        failureView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        headerBar.setVisibility(View.VISIBLE);
        statusBarView.setClickable(false);
    }

    /**
     * The empty state leaves the scroll container and header bar as they were.
     */
    private void showEmptyState() {
        LoadInfo loadingHelper = this.loadingHelper;
        if (loadingHelper != null) {
            loadingHelper.succeed();
        }
        isFirstLoad = false;
        loadingLayout.setVisibility(View.GONE);
        failureView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void refreshSongList() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void notifyPlayingChanged() {
        // Redraws the adapter so the playing marker follows playingIndex.
        notifyDataSetChanged(adapter);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // 未登录时关闭页面
        if (!UserPrefs.isLogin()) {
            Observable.just("").delay(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    finish();
                }
            });
        }

        if (specialRadioView != null) {
            specialRadioView.resume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (specialRadioView != null)
            specialRadioView.pause();
    }


    @Override
    public void onDestroy() {
        // Undoes the registrations made in onActivityCreated and cancels the favorite load still
        // running. actionDelegate and adapter are assumed to exist, which holds once
        // onActivityCreated has run.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(receiver);

        if (mainLayout != null)
            mainLayout.release();

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        actionDelegate.unregisterReceiver();
        adapter.release();
    }

    public void onEventMainThread(NetworkStateEvent networkStateEvent) {
    }


    /**
     * Edit-mode deletion uses the counted message, not the single-song wording.
     */
    private void confirmDelete(List<KGSong> songList) {
        showDeleteDialog(songList, false);
    }

    /**
     * The dialog is attached to the parent activity when this one is nested. A menu deletion gets
     * the single-song text; edit mode gets the counted message. Confirming always leaves edit
     * mode, whether the delete ran or failed for lack of data.
     */
    private void showDeleteDialog(final List<KGSong> songList, boolean fromMenu) {
        MessageDialog dialog = new MessageDialog(getActivity().getParent() == null ? getActivity() : getActivity()
                .getParent());
        dialog.setTitle(getActivity().getString(com.zaltatro.common.R.string.kg_pop_delete_audio));
        String msg = getActivity().getString(com.zaltatro.common.R.string.kg_dialog_delete_edit_title, Integer.valueOf(songList.size()), "每日推荐");
        dialog.setMessage(fromMenu ? String.format("确定将该歌曲从“%s”中移除?", "每日推荐") : msg);
        dialog.setNegativeHint("取消");
        dialog.setPositiveHint("确定");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (dailyBillData != null) {
                    deleteSongs(songList);
                } else {
                    ToastUtils.showFailure(getActivity(), "删除歌曲失败");
                }
                getEditModeDelegate().exitEditMode();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        dialog.show();
    }

    /**
     * Removes the songs from the in-memory data on the main thread, saves on an io thread and
     * re-renders through UI message 1. Removing a queued message 1 first avoids a double render.
     */
    private void deleteSongs(List<KGSong> songList) {
        dailyBillData.removeSongs(songList);

        Observable.just(dailyBillData).observeOn(Schedulers.io()).subscribe(new Action1<DailyBillData>() {
            @Override
            public void call(DailyBillData dailyBillData) {
                DailyBillStore.save(dailyBillData);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DebugLog.isEnabled()) {
                    DebugLog.logError(throwable);
                }
            }
        });
        Message message = new Message();
        message.what = 1;
        getUiHandler().removeMessages(1);
        getUiHandler().sendMessage(message);
    }

    /**
     * Keeps a local reference because dailyBillData may be replaced while the filter runs. The
     * filter runs on io; removal, save and re-render happen on the main thread. The blacklist
     * broadcast and PositionInfo rank 306 trigger it.
     */
    private void filterBlackList() {
        DailyBillData data = this.dailyBillData;
        if (data != null) {
            Observable.just(data.getSongs()).subscribeOn(Schedulers.io()).map(new Func1<List<KGSong>, List<KGSong>>() {
                @Override
                public List<KGSong> call(List<KGSong> songs) {
                    return ExclusiveSongFilter.filterSongs(songs);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<KGSong>>() {
                @Override
                public void call(List<KGSong> songs) {
                    dailyBillData.removeSongs(songs);
                    DailyBillStore.save(dailyBillData);

                    Message message = new Message();
                    message.what = 1;
                    getUiHandler().removeMessages(1);
                    getUiHandler().sendMessage(message);
                }
            });
        }
    }

    @Override
    public void turnToEditMode() {
        // Edit mode needs at least one song. It hides the locate button and swaps the normal bar
        // for the edit bar before entering.
        SongListAdapter adapter = this.adapter;
        if (adapter != null && adapter.getCount() > 0) {
            getLocationViewDeleagate().hideLocationView();
            normalBar.setVisibility(View.GONE);
            editBar.setVisibility(View.VISIBLE);
            getEditModeDelegate().setEditType(28);
            getEditModeDelegate().setSourcePath(getSourcePath());
            getEditModeDelegate().enterEditMode(this.adapter, getListDelegate().getListView());
        } else {
            showToast(com.zaltatro.common.R.string.to_editmode_song_is_empty);
        }
    }

    @Override
    public void onBlackItemSelected(final KGMusic item, final int position, final BlackItem bid) {
        // The dislike request runs on an io thread and is cut off at DESTROY. On error, the
        // progress dialog is closed and the failure toast shown, the same as the listener's own
        // failure path.
        Observable.just("")
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                DislikeHelper.dislike(getContext(), DailyBillFragment.this,
                        item, position, bid, "", "");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onDislikeFinish();
                onDislikeFailed();
            }
        });

    }

    /**
     * DislikeHelper calls these three hooks around the request: progress on start, dismissal on
     * finish, a toast on failure.
     */
    @Override
    public void onDislikeStart() {
        showProgressDialog();
    }

    @Override
    public void onDislikeFinish() {
        dismissProgressDialog();
    }

    @Override
    public void onDislikeFailed() {
        ToastUtils.show(getContext(), R.string.ag_);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * 广播事件监听
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Dispatches the actions registered in initHandlersAndReceiver. Play state, download
        // state, favorites, login, VIP state and the blacklist each lead to a targeted refresh.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.e("dev_tag", "action = " + action);

            if ("com.zaltatro.android.music.listchanged".equals(action)) {
                // 无需处理
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                // Both the hash and the extension must be present before the adapter is told that
                // the song stopped.
                String currentPlayHashValue = intent.getStringExtra("currentplayhashvalue");
                String currentPlayExtName = intent.getStringExtra("currentplayextname");
                if (currentPlayHashValue != null && currentPlayExtName != null && adapter != null) {
                    adapter.onPlayStopped(currentPlayHashValue, currentPlayExtName);
                }
            } else if ("com.zaltatro.android.action.download_complete".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)) {// 下载完成修改状态
                // Finished downloads and caches change which rows play locally, so worker message
                // 3 rescans and then redraws.
                dataHandler.sendEmptyMessage(3);
            } else if ("com.zaltatro.android.clear_song_cache".equals(action)) {// 全部清除缓存
                dataHandler.sendEmptyMessage(3);
            } else if ("com.zaltatro.android.cloud_music_saved".equals(action)) {
                // After a cloud save the fav button follows the local database. A favorite left
                // pending from a logged-out tap is then completed with a null view, so an
                // already-collected list only gets a toast instead of the dialog.
                Playlist playlist = KGPlayListDao.getPlaylistByName(playlistKey, 2);
                if (playlist != null) {
                    int id = playlist.getListId();
                    updateFavStateById(id);
                }
                if (pendingLogin) {
                    toggleFavPlaylist((View) null);
                }
                pendingLogin = false;
            } else if ("com.zaltatro.android.add_net_fav_success".equals(action)) {
                dismissProgressDialog();
                // The button updates only when the saved list is today's list. The toasts appear
                // only for a collect, never a delete: cloudResult 0, 1 and 2 each pick a different
                // message.
                int id = intent.getIntExtra("playlistId", 0);
                Playlist playlist = KGPlayListDao.getPlaylistByName(playlistKey, 2);
                if (playlist != null && playlist.getListId() == id) {
                    playlistId = id;
                    updateFavStateById(id);
                }
                boolean isDelete = intent.getBooleanExtra("is_delete", false);
                boolean isCollectPlayList = intent.getBooleanExtra("iscollectPlaylist", false);
                int cloudResult = intent.getIntExtra("cloudResult", 0);
                if (!isDelete && isCollectPlayList) {
                    if (cloudResult == 0) {// 成功
                        ToastMaker.makeText(getActivity(), "收藏歌单成功", 0).show();
                    } else if (cloudResult == 1) {
                        ToastMaker.makeText(getActivity(), com.zaltatro.common.R.string.fees_cloud_success_some_need_buy, 0).show();
                    } else if (cloudResult == 2) {
                        ToastMaker.makeText(getActivity(), R.string.a1p, 0).show();
                    }
                }
            } else if ("com.zaltatro.android.add_net_has_fav_list".equals(action)) {
                Playlist playlist = KGPlayListDao.getPlaylistByName(playlistKey, 2);
                if (playlist != null) {
                    int id = playlist.getListId();
                    updateFavStateById(id);
                }
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                // Id 0 always maps to the not-favorited icon.
                updateFavStateById(0);
            } else if ("com.zaltatro.android.action.finish_login".equals(action)) {
                // pendingLogin survives only when it was already set and the login succeeded.
                if (!(pendingLogin && intent.getBooleanExtra("result_login", false))) {
                    pendingLogin = false;
                } else {
                    pendingLogin = true;
                }
            } else if ("com.zaltatro.android.action.vip_state_change".equals(intent.getAction())) {
                Initiator initiator = Initiator.create(getPageKey());
                PendingCollectManager.PendingItem item = PendingCollectManager.getInstance().getPending();
                // Finishes an add-to-playlist started from this page's menu: the pending item must
                // name this fragment's class. It is then added with the VIP state updated, and
                // cleared.
                if (item != null && item.getClassName().equals(DailyBillFragment.this.getClass().getName())) {
                    CloudPlaylistManager2.getInstance().addToPlaylist(getContext(), initiator, item.getMusics(), -1L, new ActionCallback() {
                        @Override
                        public void onAction() {
                        }
                    }, instanceTag);
                    PendingCollectManager.getInstance().clear();
                }

            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // After a row tap, the next track change redraws the whole list. Otherwise only
                // the playing row is located again.
                if (adapter != null) {
                    if (needsRefresh) {
                        adapter.notifyDataSetChanged();
                    } else {
                        getLocationViewDeleagate().locateSongList(adapter.getDatas());
                    }
                }
                needsRefresh = false;
            } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                // Every cloud favorite outcome, success or out of space, resyncs the favorite
                // marks.
                scheduleFavStateRefresh();
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                scheduleFavStateRefresh();
            } else if ("android.intent.action.cloudmusic.fail.song.outofspace".equals(action)
                    || "android.intent.action.cloudmusic.fail.fav.outofspace".equals(action)) {
                scheduleFavStateRefresh();
            } else if ("com.zaltatro.android.user_info_changed".equals(action)) {
                // A profile change can change the favorites playlist and the recommendations, so
                // both are reloaded.
                scheduleFavStateRefresh();
                reloadDailyBill();
            } else if ("com.zaltatro.android.rec_black_list".equals(action)) {
                filterBlackList();
            }
        }
    };

    /**
     * 收藏或取消收藏每日推荐歌单
     */
    protected void toggleFavPlaylist(final View v) {
        // Collecting or removing needs network and online mode.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {// 判断联网
            showToast(R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(getContext());
            return;
        }
        // A positive id means today's list is already collected. A tap with a real view asks
        // before removing it; the login callback, which passes null, only shows a toast.
        playlistId = KGPlayListDao.getPlaylistIdByName(playlistKey, 2);
        if (playlistId > 0) {
            if (DebugLog.DEBUG) {
                DebugLog.logDebug("SpecialDetailFragment", "删除每日推荐");
            }
            if (v != null) {
                showUnfavDialog(playlistId);
            } else {
                showToast(R.string.ber);
            }
        } else {
            if (adapter != null && adapter.getCount() > 0) {
                // Otherwise every song is collected as a new playlist named by playlistKey, with
                // create type 1 and list type 2. Double taps within one second are prevented.
                DisplayUtils.preventDoubleClick(v, 1000);

                ArrayList<KGMusic> musics = new ArrayList<KGMusic>();
                List<KGSong> list = adapter.getDatas();
                if (list != null) {
                    for (KGSong song : list) {
                        musics.add(song.toKGMusic());
                    }
                }

                final Playlist playlist = new Playlist();
                playlist.setListName(playlistKey);
                playlist.setCreateType(1);
                playlist.setListType(2);
                playlist.setVersion(0);

                CloudMusicModel model = new CloudMusicModel();
                model.setTitle(getContext().getString(R.string.ah7));
                model.setShowToast(true);
                model.setSource("");
                model.setSourceType(DownloadTraceTypes.EasyTraceSourceType.ALl);
                model.setPlace("歌单封面");
                Initiator initiator = Initiator.create(getPageKey());
                CloudMusicUtil.getInstance().favoriteMusicsWithModel(initiator, musics, playlist, model,
                        getActivity(), getContext().getMusicFeesDelegate());

            } else {// 因为歌单为空，不能进行收藏
                showToast(com.zaltatro.common.R.string.all_favorite_song_is_empty);
            }
        }
    }

    /**
     * Shows favorited only when both the list id and the user id are positive, so a logout always
     * clears the icon.
     */
    public void updateFavStateById(int id) {
        if (id > 0 && UserPrefs.getUserId() > 0L) {
            updateFavButton(true);
        } else {
            updateFavButton(false);
        }
    }

    private void setFavState(boolean flag) {
        if (flag && UserPrefs.getUserId() > 0L) {
            updateFavButton(flag);
        } else {
            updateFavButton(flag);
        }
    }

    /**
     * Swaps the icon, color filter and accessibility text between the two states. Before
     * initHeader it does nothing.
     */
    private void updateFavButton(boolean flag) {
        KGTransImageButton button = favButton;
        if (button == null) {
            return;
        }
        if (flag) {
            button.setImageResource(R.drawable.fio);
            favButton.setColorFilter(0);
            favButton.setContentDescription(getContext().getString(R.string.d4));
        } else {
            button.setImageResource(R.drawable.fje);
            favButton.setColorFilter(-1);
            favButton.setContentDescription(getContext().getString(com.zaltatro.common.R.string.accessibility_fav_playlist));
        }
    }

    /**
     * 取消收藏每日推荐歌单
     */
    private void showUnfavDialog(final int playlist_id) {
        // Any unfavorite dialog still showing is dismissed, so only one exists at a time.
        MessageDialog dialog = unfavDialog;
        if (dialog != null && dialog.isShowing()) {
            unfavDialog.dismiss();
        }
        unfavDialog = new MessageDialog(getContext());
        unfavDialog.setCanceledOnTouchOutside(false);
        unfavDialog.setTitleVisible(false);
        unfavDialog.setMessage(getContext().getString(com.zaltatro.common.R.string.kg_tip_delete_playlist));
        unfavDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                Initiator initiator = Initiator.create(getPageKey());

                // Reads the song count from dailyBillData for the trace, so dailyBillData must be
                // loaded when the user confirms.
                CloudFavTraceModel traceModel = CloudFavTraceModel.create("收藏歌单", getSourcePath(), "歌单",
                        DownloadTraceTypes.EasyTraceSourceType.ALl, dailyBillData.getSongs().size(), "歌单封面");

                boolean isSuccess = CloudPlaylistManager.getInstance()
                        .deletePlaylistFromFav(getContext(), initiator, playlist_id,
                                getContext().getString(com.zaltatro.common.R.string.kg_tip_unfoucusplaylist_success),
                                getContext().getString(com.zaltatro.common.R.string.kg_tip_unfoucusplaylist_fail), traceModel);
                // The icon resets only if the cloud removal reports success.
                if (isSuccess) {
                    updateFavButton(false);
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        unfavDialog.show();
    }

    private void scheduleFavStateRefresh() {
        // Replaces any queued refresh with one refresh. It runs at once when the last tap was at
        // least favStateDelay ago; otherwise it waits the full delay. A tap 1 s earlier gives a
        // 3000 ms wait, so the load lands 4 s after the tap and passes the filter in
        // loadFavStates.
        dataHandler.removeMessages(4);
        DataHandler handler = dataHandler;
        long elapsed = SystemClock.elapsedRealtime() - lastFavTime;
        long delay = favStateDelay;
        handler.sendEmptyMessageDelayed(4, elapsed >= delay ? 0L : delay);
    }

    /**
     * Returns true when a confirmation dialog was shown, telling back handling to stop. Its
     * negative button closes the page.
     */
    private boolean checkExitDialog() {
        if (!ExitConfirmHelper.shouldConfirm()) {
            return false;
        }
        return ExitConfirmHelper.showConfirm(getContext(), new DialogClickListener() {
            @Override
            public void onNegativeClick() {
                finish();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }

            @Override
            public void onPositiveClick() {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. The special radio pauses on back even when the exit
        // confirmation then keeps the page open.
        if (keyCode == 4) {
            SpecialRadioEntranceDelegate specialRadioView = this.specialRadioView;
            if (specialRadioView != null) {
                specialRadioView.pause();
            }
        }

        if (keyCode == 4 && checkExitDialog()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void postPlayCountEvent() {
        EventBus.getDefault().post(new PlayCountEvent(1));
    }

    /**
     * Values of 100 or more switch the played count from 30 dp to 20 dp text to make room, so 100
     * uses 20 dp and 99 uses 30 dp. listenProgressText is set without a null check, so initHeader
     * must have run.
     */
    public void updatePlayedCount(int played, int totalCount) {

        listenProgressText.setText("已听" + played + "/" + totalCount);
        if (playedCountText != null) {
            playedCountText.setText("" + played);
            if (played >= 100) {
                playedCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(getContext(), 20.0F));
            } else {
                playedCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(getContext(), 30.0F));
            }
        }

        if (totalCountText != null) {
            totalCountText.setText(totalCount + "首");
        }

    }

    /**
     * Fades the header's foreground out as its blurred background fades in. Percent 0.25 gives the
     * top, fade and tip views alpha 0.75 and the background 0.25.
     */
    private void updateHeaderAlpha(float percent) {
        View headerTopView = this.headerTopView;
        float alpha = 1.0f - percent;
        headerTopView.setAlpha(alpha);
        fadeView.setAlpha(alpha);
        tipView.setAlpha(alpha);
        headerBgView.setAlpha(percent);
    }

    /*
     * 用于与云端校准的功能
     */
    protected void syncCloudPlaylist() {
        // Pushes the current songs to today's favorited cloud list, if it exists and has room,
        // without a toast. It runs after load-more and after a render whose message has arg1 set
        // to 1.
        playlistId = KGPlayListDao.getPlaylistIdByName(playlistKey, 2);
        if (playlistId > 0) {
            SongListAdapter adapter = this.adapter;
            if (adapter != null && adapter.getCount() > 0) {
                ArrayList<KGMusic> musics = new ArrayList<KGMusic>();
                for (KGSong song : this.adapter.getDatas()) {
                    musics.add(song.toKGMusic());
                }

                Playlist playlist = KGPlayListDao.getPlaylistById((long) playlistId);

                CloudMusicModel model = new CloudMusicModel();
                model.setTitle(getContext().getString(R.string.ah7));
                model.setShowToast(false);
                model.setSource("");
                model.setSourceType(DownloadTraceTypes.EasyTraceSourceType.ALl);

                Initiator initiator = Initiator.create(getPageKey());
                if (CloudMusicUtil.canAddToPlaylist(playlist, musics.size(), false)) {
                    CloudMusicUtil.getInstance().favoriteMusics(initiator, false, musics, playlist, false, false, "", "",
                            false, getContext().getMusicFeesDelegate(), null, "歌曲列表");
                }
            }
        }
    }

    public void reloadDailyBill() {
        reloadDailyBill(false);
    }

    /**
     * With store loading allowed, it clears the list and favorite marks and reloads normally.
     * Otherwise a forced request runs only when reload is true and the app is online; in every
     * other case the failure state is shown.
     */
    public void reloadDailyBill(boolean reload) {
        if (MusicStoreUtils.canLoad(getContext())) {
            showLoadingState();
            SongListAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.clearData();
                favStateCache.favMap.clear();
                this.adapter.notifyDataSetChanged();
            }
            requestDailyBill(false, System.currentTimeMillis());
        } else {
            if (reload && EnvManager.isOnline()) {
                requestDailyBill(reload, System.currentTimeMillis());
            } else {
                showFailureState();
            }
        }
    }

    public void refreshData() {
        // Connected and online clears the list and loads normally. Otherwise a forced request
        // follows the no-network path through the cache.
        if (DisplayUtils.isNetworkAvailable(getContext()) && EnvManager.isOnline()) {
            showLoadingState();
            SongListAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.clearData();
                favStateCache.favMap.clear();
                this.adapter.notifyDataSetChanged();
            }
            requestDailyBill(false, System.currentTimeMillis());
        } else {
            requestDailyBill(true, System.currentTimeMillis());
        }
    }

    /**
     * Uses the device's current date and time zone. It is built once in setupViews, so a page left
     * open past midnight keeps the earlier key.
     */
    private String buildPlaylistKey() {
        StringBuilder buffer = new StringBuilder("每日歌曲推荐");
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateStr = simpleDateFormat.format(date);
        if (!TextUtils.isEmpty(dateStr)) {
            buffer.append(dateStr);
        }
        return buffer.toString();

    }

    /**
     * Sets the icon from whether a list with this name and list type 2 exists locally.
     */
    private void updateFavState(String dailyBillKey) {
        boolean isFav = KGPlayListDao.hasPlaylistWithName(dailyBillKey, 2);
        Log.e("dev_tag", "isFav = " + isFav + " " + dailyBillKey);
        setFavState(isFav);
    }

    /**
     * Inflates a footer row showing the shared "more" text. setupViews adds it hidden as a header,
     * and updateHeader later removes it.
     */
    private View createMoreFooter() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bt9, null);
        moreText = (TextView) view.findViewById(R.id.d13);
        moreText.setText(com.zaltatro.common.R.string.more);
        return view;
    }

    private void initTips() {
    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public int getThisPage() {
        return 41;
    }

    @Override
    public String getCloudIdentifySourceName() {
        // Cloud operations started here are attributed to today's playlist name.
        return playlistKey;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        adapter.notifyDataSetChanged();
    }

    private void initHandlersAndReceiver() {
        // uiHandler is created here without a looper argument. dataHandler runs on the fragment's
        // work looper.
        uiHandler = new UiHandler(this);

        dataHandler = new DataHandler(getWorkLooper(), this);

        // Must list every action that the receiver's dispatch handles, or that branch never fires.
        IntentFilter reconnectfil = new IntentFilter();
        reconnectfil.addAction("com.zaltatro.android.music.listchanged");
        reconnectfil.addAction("com.zaltatro.android.music.changeto_stopstate");
        reconnectfil.addAction("com.zaltatro.android.action.cache_complete");
        reconnectfil.addAction("com.zaltatro.android.add_net_fav_success");
        reconnectfil.addAction("com.zaltatro.android.cloud_music_saved");
        reconnectfil.addAction("com.zaltatro.android.add_net_has_fav_list");
        reconnectfil.addAction("com.zaltatro.android.user_logout");
        reconnectfil.addAction("com.zaltatro.android.action.finish_login");
        reconnectfil.addAction("com.zaltatro.android.clear_song_cache");
        reconnectfil.addAction("com.zaltatro.android.action.vip_state_change");
        reconnectfil.addAction("com.zaltatro.android.music.metachanged");
        reconnectfil.addAction("com.zaltatro.android.cloud_music_delete_success");
        reconnectfil.addAction("android.intent.action.cloudmusic.success");
        reconnectfil.addAction("com.zaltatro.android.action.download_complete");
        reconnectfil.addAction("android.intent.action.cloudmusic.fail.song.outofspace");
        reconnectfil.addAction("android.intent.action.cloudmusic.fail.fav.outofspace");
        reconnectfil.addAction("com.zaltatro.android.rec_black_list");
        BroadcastHelper.registerReceiver(receiver, reconnectfil);

        // Entry flags that getPageSource uses to pick the source path.
        if (getArguments() != null) {
            fromRecPage = getArguments().getBoolean("isfromrecpage");
            fromNavi = getArguments().getBoolean("isfromnavi");
            isFromQueue = getArguments().getBoolean("is_from_queue");
            fromMessage = getArguments().getBoolean("IS_FROM_MSG");
        }
    }

    private void updateFocusImage(String url) {
    }

    /**
     * The force flag goes in obj, and the autoplay flag and request time go in the bundle.
     * Removing a queued load first means only the latest request runs.
     */
    private void requestDailyBill(boolean forceUpload, long time) {
        Message m = dataHandler.obtainMessage(1);
        m.obj = forceUpload;
        Bundle bundle = new Bundle();
        bundle.putBoolean("autoPlay", autoPlayOnStart);
        bundle.putLong("mill", time);
        m.setData(bundle);
        dataHandler.removeMessages(1);
        dataHandler.sendMessage(m);
    }

    /**
     * Playback starts only after the note animation ends. playingIndex and the redraw follow the
     * start.
     */
    private void playAllWithAnimation(final int index, View view) {
        ActionSheetHelper.animateToPlayNote(getContext(), view, new ActionSheetHelper.ActionSheetCallback() {
            @Override
            public void onAnimationEnd() {
                playFrom(index);
                playingIndex = index;
                notifyPlayingChanged();
            }
        });
    }

    private void playFrom(int position) {
        // The position must be a valid index. Each song is marked with play source 1014 before the
        // whole list is played from that position, and a trace is recorded for the first song.
        KGSong[] songs = adapter.getSongs();
        if (songs != null && songs.length > 0) {
            KGSong[] terrorSongs = new KGSong[]{songs[position]};
            MusicTraceTask.trace(PlayInfoFactory.create(terrorSongs[0].getHash(), "", terrorSongs[0].getExtName()));
            int len = songs.length;
            for (int i = 0; i < len; i++) {
                songs[i].playSource = 1014;
            }
            Initiator initiator = Initiator.create(getPageKey());
            PlaybackServiceUtil.playAll(getContext(), songs, position, -3L, initiator, getContext()
                    .getMusicFeesDelegate(), true);
        }
    }

    /**
     * Holds the fragment weakly so queued work cannot keep it alive, and drops any message once
     * the fragment is gone or not alive.
     */
    private static class DataHandler extends SafeHandler {
        private WeakReference<DailyBillFragment> fragmentRef;

        public DataHandler(Looper looper, DailyBillFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<DailyBillFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final DailyBillFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive())
                return;

            switch (msg.what) {
                case 1: {// 加载数据
                    // Binds a new load-info helper to the failure view for each load.
                    fragment.loadingHelper = LoadInfoBuilder.getInstance().bindView(fragment.failureView).build();

                    PerformanceTracker.begin("42215");
                    long start = SystemClock.elapsedRealtime();
                    boolean force = (Boolean) msg.obj;
                    Bundle bundle = msg.getData();
                    long time = bundle.getLong("mill");
                    boolean autoPlay = bundle.getBoolean("autoPlay");
                    // 按日期读取缓存
                    DailyBillData data = DailyBillStore.load(DailyBillStore.buildKey(time));
                    // hasData is true when songs came from the cache, from a fetch or from the
                    // latest cache. isNewData is true only when a fetched list was stored for the
                    // first time or nothing was found.
                    boolean hasData;
                    boolean isNewData;
                    // A cache miss for the day triggers a fetch. If the fetched key already has a
                    // cached copy, that copy wins so local deletions and played records survive;
                    // otherwise the fetched data is saved as new. A failed fetch falls back to the
                    // most recent cache.
                    if (data == null) {
                        DailyBillData fetched = fragment.fetchDailyBill(force);
                        if (fetched != null) {
                            data = fetched;
                            hasData = true;
                        } else {
                            hasData = false;
                        }
                        if (data != null) {
                            DailyBillData cached = DailyBillStore.load(data.getKey());
                            if (cached != null) {
                                data = cached;
                                isNewData = false;
                            } else {
                                DailyBillStore.save(data);
                                isNewData = true;
                            }
                        } else {
                            // 取最近一次缓存
                            data = DailyBillStore.load(DailyBillStore.getLatestKey());
                            if (data != null) {
                                hasData = true;
                                isNewData = false;
                            } else {
                                isNewData = true;
                            }
                        }
                    } else {
                        hasData = true;
                        isNewData = false;
                    }
                    // Records timing point 1 of the load.
                    PerformanceTracker.addPoint("42215", "1", String.valueOf(SystemClock.elapsedRealtime()));
                    List<KGSong> dailyMusic;
                    if (data == null) {
                        dailyMusic = new ArrayList<KGSong>();
                    } else {
                        dailyMusic = data.getSongs();
                    }
                    // Loads the played records of this list into the counter before rendering, so
                    // the played/total header is right at once.
                    if (data != null) {
                        DailyBillPlaySongCounter.getInstance().changeData(data.getKey(), dailyMusic, data.getPlayedRecords(), UserPrefs.getUserId());
                        fragment.postPlayCountEvent();
                    }
                    if (dailyMusic != null && hasData) {
                        if (DebugLog.DEBUG) {
                            DebugLog.logInfo("devLog", "time1:" + (SystemClock.elapsedRealtime() - start));
                        }

                        // 过滤黑名单
                        data.removeSongs(ExclusiveSongFilter.filterSongs(dailyMusic));
                        // Saves the list after the blacklisted songs were removed.
                        DailyBillStore.save(data);

                        // 如果列表为空
                        if (dailyMusic.size() == 0 && (isNewData || data.getOriginalSize() == 0)) {
                            // Only a list that is empty and new, or whose original size was zero,
                            // counts as empty. A cached list whose songs were all blacklisted goes
                            // down the content path and shows zero rows.
                            fragment.dailyBillData = null;
                            fragment.traceModel.getErrorInfo().setErrorCode("999");
                            fragment.traceModel.getErrorInfo().setErrorType("E5");
                            Message message = new Message();
                            ScanUtil.scanSongs(dailyMusic, false);
                            message.what = 5;
                            // After waiting for the first start, the fragment is checked again
                            // because it may have died meanwhile.
                            fragment.waitForFragmentFirstStart();
                            if (!fragment.isAlive()) return;
                            fragment.getUiHandler().removeMessages(5);
                            fragment.getUiHandler().sendMessage(message);
                        } else {
                            Message message = new Message();
                            ScanUtil.scanSongs(dailyMusic, false);
                            fragment.dailyBillData = data;
                            message.what = 1;
                            fragment.waitForFragmentFirstStart();
                            if (!fragment.isAlive()) return;
                            fragment.getUiHandler().removeMessages(1);
                            fragment.getUiHandler().sendMessage(message);
                        }
                    } else {
                        // With no data the UI gets the failure message.
                        fragment.waitForFragmentFirstStart();
                        if (!fragment.isAlive()) return;
                        fragment.getUiHandler().removeMessages(2);
                        fragment.getUiHandler().sendEmptyMessage(2);
                    }
                    // Autoplay is posted after the render message, so it runs once the adapter
                    // holds the songs.
                    if (autoPlay) {
                        fragment.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.autoPlay();
                            }
                        });
                    }
                    // A forced load that found nothing is traced as error 112.
                    if (!hasData && force) {
                        fragment.traceModel.getErrorInfo().setErrorCode("112");
                        fragment.traceModel.getErrorInfo().setState(4);
                        fragment.traceModel.getErrorInfo().setErrorType("E6");
                    }
                    fragment.postPlayCountEvent();
                    if (DebugLog.DEBUG) {
                        DebugLog.logInfo("devLog", "time1:" + (SystemClock.elapsedRealtime() - start));
                    }
                    PerformanceTracker.addPoint("42215", "2", String.valueOf(SystemClock.elapsedRealtime()));

                    PerformanceTracker.end("42215", hasData, fragment.traceModel);

                    break;
                }
                case 2: {
                    // Plays the play-all snapshot from index 0 on the worker looper.
                    Initiator initiator = Initiator.create(fragment.getPageKey());
                    PlaybackServiceUtil.playAllSongs(fragment.getApplicationContext(), fragment.selectedSongs, 0,
                            -3L, initiator, fragment.getContext().getMusicFeesDelegate());
                    break;
                }
                case 3:
                    if (!fragment.isAlive()) return;
                    // Rescans the shown songs for local files, then asks the UI thread to redraw.
                    ScanUtil.scanSongs(fragment.adapter.getDatas(), false);
                    fragment.getUiHandler().sendEmptyMessage(4);
                    break;
                case 4:// 更新收藏状态
                    // A clone of the adapter list is passed, so the io-thread lookup iterates a
                    // snapshot while the adapter may change.
                    fragment.favStateCache.loadFavStates((Collection<KGSong>) fragment.adapter.getDatas().clone());
                    break;
                case 5:
                    fragment.updateBirthday(msg);
                    break;
            }
        }
    }

    /**
     * Same weak-reference and liveness guard as DataHandler, for messages that touch views.
     */
    private static class UiHandler extends SafeHandler {
        private WeakReference<DailyBillFragment> fragmentRef;

        public UiHandler(DailyBillFragment fragment) {
            fragmentRef = new WeakReference<DailyBillFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final DailyBillFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive())
                return;

            switch (msg.what) {
                case 1: {// 数据加载完成，展示内容
                    // The first render of a bundle reports its song ids, and the bundle is marked
                    // shown and persisted. A failure while reading the data is logged, leaves
                    // songs null and skips the render.
                    fragment.uploadShownSongs();
                    List<KGSong> songs = null;
                    try {
                        songs = fragment.dailyBillData.getSongsWithSource(fragment.getPageSource());
                        fragment.dailyBillData.getCurrentBundle().setShown(true);
                        fragment.dailyBillData.persist();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (songs != null) {
                        fragment.showSongs(songs);
                    }

                    Message message = new Message();
                    message.what = 7;
                    // The focus image comes from the first song's image URL with its first "120"
                    // changed to "480". For example ".../120/a.jpg" becomes ".../480/a.jpg". A URL
                    // equal to "album" is skipped.
                    if (songs != null && songs.size() > 0) {
                        KGSong song = songs.get(0);
                        if (!"album".equals(song.getImageUrl())) {
                            String url = song.getImageUrl();
                            if (!TextUtils.isEmpty(url)) {
                                message.obj = url.replaceFirst("120", "480");
                            }
                        }
                    }

                    fragment.getUiHandler().removeMessages(7);
                    fragment.getUiHandler().sendMessage(message);

                    // Content is shown even when the render was skipped.
                    fragment.showContentState();

                    if (msg.arg1 == 1) {
                        fragment.syncCloudPlaylist();
                    }

                    // The birthday dialog check waits 3 s after content appears.
                    fragment.getUiHandler().sendEmptyMessageDelayed(9, 3000L);
                    break;
                }
                case 2:// 加载失败
                    fragment.showFailureState();
                    break;
                case 3:
                    fragment.updateHeader();
                    break;
                case 4:
                    fragment.refreshSongList();
                    break;
                case 5:// 空的情况处理
                    fragment.showEmptyState();
                    break;
                case 6:
                    // Message 6 carries the playlist id as an Integer in obj.
                    fragment.showUnfavDialog(((Integer) msg.obj).intValue());
                    break;
                case 7: {
                    String url = (String) msg.obj;
                    if (!TextUtils.isEmpty(url)) {
                        fragment.updateFocusImage(url);
                    } else {
                        fragment.updateFocusImage((String) null);
                    }
                    break;
                }
                case 8:
                    fragment.loadBirthdayBackground();
                    break;
                case 9:
                    fragment.checkBirthdayDialog();
                    break;
            }
        }
    }

    /**
     * Opens recording for the chosen song. It needs network and online mode, and a null song is
     * ignored.
     */
    private void goRecord(final int index) {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.c2a);
            return;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }

        KGSong song = adapter.getSongAt(index);
        if (song != null) {
            RoomEnterUtil.goRecord(song.getSingerName(), song.getDisplayName(), song.getHash(), getActivity(), "ktv_ting_yueku_category_gorecord",
                    SourcePathTracer.getInstance().append(getSourcePath()).append("分类页").toString(), song.getMixId(), "");
        }
    }

    @Override
    public void onLocateClick(View view) {
        // Locates the playing song among the loaded songs when the locate button is tapped.
        getLocationViewDeleagate().locateSongsFlagged(adapter.getDatas(), true, true, true);
    }

    /**
     * The loader is created once, with the first call's source or the page's source path, and its
     * callbacks cover plain songs, radio and special lists. Later calls only update the source
     * path. Nothing loads until the placeholder view exists.
     */
    public void playFocusContent(int id, int type, String source) {
        if (songDataLoader == null) {
            songDataLoader = new RadioSongLoader(this, new RadioSongLoader.SongDataCallback() {
                @Override
                public void onGetSongDataComplete(KGSong[] songs) {
                    if (songs != null && songs.length > 0) {
                        String pagePath = getPagePath();
                        Initiator initiator = Initiator.create(getPageKey()).setPath(pagePath);
                        PlaybackServiceUtil.playAll(getActivity(), songs, -1, -3L, initiator,
                                getContext().getMusicFeesDelegate());
                    }
                }

                @Override
                public void onGetRadioSongDataComplete(KGSong[] songs, int channelId, int fmType, Channel channel) {
                    // A radio channel without an image gets a channel object built from its id and
                    // type if it is null, and the image of the first FM list item. The initiator
                    // path gets a ",90" suffix.
                    if (channel == null || TextUtils.isEmpty(channel.getImageUrl())) {
                        if (channel == null) {
                            channel = new Channel();
                            channel.setChannelId(channelId);
                            channel.setFmType(fmType);
                        }
                        FmListLoader.FmListResult result = new FmListLoader(getActivity()).fetchFmList(channelId, fmType);
                        if (result != null && result.isSuccess() && result.items.size() > 0) {
                            channel.setImageUrl(result.items.get(0).imgUrl);
                        }
                    }
                    Initiator initiator = Initiator.create(getPageKey()).setPath(getPagePath() + ",90");
                    PlaybackServiceUtil.setChannel(channel, initiator);
                    PlaybackServiceUtil.playRadio(getContext(), songs, 0, channelId, -4L, initiator,
                            getContext().getMusicFeesDelegate());
                }

                @Override
                public void onGetSpecialSongDataComplete(KGSong[] songs, long specialId, int count) {
                    // Special-list playback also passes the special id and song count.
                    if (songs != null && songs.length > 0) {
                        String pagePath = getPagePath();
                        Initiator initiator = Initiator.create(getPageKey()).setPath(pagePath);
                        PlaybackServiceUtil.playSpecial(getActivity(), songs, -1, -3L, initiator,
                                getContext().getMusicFeesDelegate(), specialId, count);
                    }
                }
            }, source != null ? source : getSourcePath());
        }
        if (adPlaceholderIcon != null) {
            songDataLoader.setSourcePath(source == null ? "每日推荐焦点图/广告/电台" : source);
            songDataLoader.load(adPlaceholderIcon, id, type, 5);
        }
    }

    /**
     * Fetches through the parser. A successful fetch records today as the last request day,
     * removes the key's cached entry from preferences and takes over the parser's trace.
     */
    private DailyBillData fetchDailyBill(boolean forceRefresh) {
        DailyBillsParser parser = new DailyBillsParser(getApplicationContext());
        DailyBillData data = parser.fetch(forceRefresh);

        List<DailyBillData.SongBundle> songList = null;

        if (data != null) {
            songList = data.getBundles();
            DailyBillsPreference.getInstance().setLastRequestDay(DailyBillStore.formatDay(System.currentTimeMillis()));
            DailyBillsPreference.getInstance().removeCached(data.getKey());
        }

        traceModel = parser.getTrace();
        traceModel.getErrorInfo().setState(1);

        // Without bundles a forced fetch returns null, which the load treats as no data. A normal
        // fetch still returns the data.
        if (null == songList) {
            // 歌单为空
            if (forceRefresh) {
                return null;
            } else {
                return data;
            }
        } else {
            return data;
        }
    }

    /**
     * The entry flags are checked in a fixed order: recommendation page, navigation, play queue,
     * message, default.
     */
    private String getPageSource() {

        String pageSource = "";
        if (fromRecPage) {
            pageSource = "/乐库/推荐页/个性化推荐/今日歌单";
        } else if (fromNavi) {
            pageSource = "首页/发现/推荐/为你推荐歌单/每日歌曲推荐";
        } else if (isFromQueue) {
            pageSource = "/播放队列跳转/每日歌曲推荐";
        } else if (fromMessage) {
            pageSource = "/消息推送/每日歌曲推荐";
        } else {
            pageSource = "每日歌曲推荐";
        }

        return pageSource;
    }

    /**
     * Type 1 refreshes the played/total header. The total is the adapter's count, and both show
     * zero until data is loaded.
     */
    public void onEventMainThread(PlayCountEvent positionInfo) {
        if (positionInfo.type == 1) {
            DailyBillPlaySongCounter counter = DailyBillPlaySongCounter.getInstance();
            if (dailyBillData != null) {
                updatePlayedCount(counter.getPlayedNum(), adapter.getCount());
            } else {
                updatePlayedCount(0, 0);
            }
        }
    }

    /**
     * Rank 306 triggers a blacklist filter pass.
     */
    public void onEventMainThread(PositionInfo positionInfo) {
        if (positionInfo.rank == 306) {
            filterBlackList();
        }
    }

    private void setupViews(View view) {
        // Delegates must be enabled before the title bar and list are used below.
        setupDelegates();
        getTitleDelegate().setBackgroundMode(0);
        getTitleDelegate().setRightButtonVisible(true);
        // The title's right button gets a 7 dp right margin and opens the feedback page.
        KGTransImageButton rightBtn = (KGTransImageButton) getView().findViewById(R.id.zg);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rightBtn.getLayoutParams();
        lp.rightMargin = DisplayUtil.dip2px(getContext(), 7.0F);
        rightBtn.setLayoutParams(lp);
        rightBtn.setImageResource(R.drawable.c3m);
        getTitleDelegate().setOnRightClickListener(new TitleDelegate.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                // Opens the configured feedback URL, or a fixed default when config is empty.
                // Entering the page is recorded so checkBbsTips never shows the tip again.
                String configUrl = ConfigManager.getInstance().getString(ConfigKeys.DAILY_BILL_FEEDBACK_URL);
                String url = TextUtils.isEmpty(configUrl) ? "https://survey.example/fb/bbs/home/100077" : configUrl;

                NavigationUtils.startFelxoWebFragment(DailyBillFragment.this, null, url);
                DailyBillsPreference.getInstance().writeBoolean("KEY_ENTER_BBS", true);
                hideBbsTips();
            }
        });

        getTitleDelegate().setSearchVisible(true);
        getTitleDelegate().setOnSearchClickListener(new TitleDelegate.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view) {
                NavigationUtils.startSearchFragment(DailyBillFragment.this, "/每日推荐/搜索");
            }
        });

        view.findViewById(R.id.f47).setOnClickListener(this);

        view.findViewById(R.id.fdk).setVisibility(View.VISIBLE);

        statusBarView = view.findViewById(R.id.c0w);
        statusBarView.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);

        loadingLayout = (LinearLayout) view.findViewById(R.id.c6p);
        failureView = (KGLoadFailureCommonView1) view.findViewById(R.id.d5n);
        mainLayout = (SkinMainFramLyout) view.findViewById(R.id.w_);

        // The empty view gets a fixed prompt text.
        emptyView = view.findViewById(com.zaltatro.common.R.id.common_empty);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.dhz);
        emptyText.setText("要多听歌，才能给你推荐哦");
        emptyText.setVisibility(View.VISIBLE);

        scrollView = view.findViewById(R.id.dn2);

        initTips();

        // 重试加载
        failureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                onRetryClicked(v);
            }

            public void onRetryClicked(View v) {
                reloadDailyBill();
            }
        });


        // The adapter uses the list delegate's menu listener. Its heart taps go to the listener
        // below, and its favorite marks come from favStateCache.
        adapter = new SongListAdapter(this, false, null, getListDelegate()
                .getMenuListener(), null, AnimationHelper.createMenu(this),
                SongListAdapter.MODE_PLAYLIST.shortValue());
        adapter.enableDailyStyle();
        adapter.setFavEnabled(true);
        adapter.setItemMarginLeft(DisplayUtil.dip2px(getContext(), 6.0F));
        adapter.setAnimDelay(400);
        adapter.setShowMenu(true);
        adapter.disableLongClick();
        adapter.setFavListener(new SongListAdapter.SongFavoriteListener() {
            @Override
            public void onFavoriteClick(KGSong v) {
                // The shared favoriting flag clears 300 ms after each tap, whatever the outcome.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FavImageView.isFavoriting = false;
                    }
                }, 300L);
                if (v == null) {
                    return;
                }

                KGMusic music = v.toKGMusic();

                String hash = v.getHash();
                long mixId = v.getMixId();
                // The song must exist in the local music table. It is inserted from the song when
                // missing, and the tap is ignored if it still cannot be read.
                KGMusic cached = KGMusicDao.getMusic(mixId, hash);

                if (cached == null) {
                    if (music == null) {
                        return;
                    }
                    KGMusicDao.insertMusic(v.toKGMusic());
                    cached = KGMusicDao.getMusic(mixId, hash);
                }

                if (cached == null) {
                    return;
                }
                // The tap time is stamped before the cloud call, so any favorite-state load that
                // finishes in the next favStateDelay is discarded.
                lastFavTime = SystemClock.elapsedRealtime();

                cached.setSource(v.getSource());
                cached.setFavType(4);
                cached.setTrackerData(v.getTrackerData());
                EverydayRecReporter.attach(cached, v);
                cached.setExpContent(v.getExpContent());

                // The target list is the one named "我喜欢" for logged-in users when it exists,
                // otherwise the local list with id 1. A song already in it means this tap removes
                // it.
                Playlist likedPlaylist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
                Playlist mFavPlaylist = UserPrefs.getUserId() == 0L || likedPlaylist == null
                        ? KGPlayListDao.getPlaylistById(1L) : likedPlaylist;
                int count = PlaylistSongDao.countSong(mFavPlaylist.getListId(), mixId, hash);

                boolean isCancelFav = count > 0;
                EventBus.getDefault().post(new FavChangedEvent(isCancelFav));

                Initiator initiator = Initiator.create(getPageKey());

                if (!isCancelFav) {
                    List<KGMusic> mCloudMusics = new ArrayList<KGMusic>();
                    mCloudMusics.add(cached);

                    // Adding respects the list's capacity. Logged-in users get an optimistic true
                    // mark right away.
                    if (CloudMusicUtil.canAddToPlaylist(mFavPlaylist, mCloudMusics.size(), true)) {
                        CloudMusicUtil.getInstance().favoriteMusics(initiator, true, mCloudMusics, mFavPlaylist, false, true, null,
                                "personal_fm", false, ((AbsBaseActivity) getActivity()).getMusicFeesDelegate(), null, "歌曲列表");
                        if (UserPrefs.isLogin()) {
                            favStateCache.favMap.put(v.getFileFavKey(), true);
                            favStateCache.favTimeMap.put(hash, new Pair<Long, Boolean>(SystemClock.elapsedRealtime(), true));
                        }
                    }
                } else {
                    // Removal needs the list item. On success the mark becomes false, the song's
                    // auto-download is dropped if the list auto-downloads, and an update broadcast
                    // goes out; on failure the mark stays true.
                    CloudMusicItem musicItem = PlaylistSongDao.getSongItem(mFavPlaylist.getListId(), mixId, hash);
                    if (musicItem != null) {
                        PlayerUtils.notifyUnfav(musicItem.getPlaylistSongId(), v.toKGMusic());
                        List<CloudMusicItem> items = new ArrayList<CloudMusicItem>();
                        items.add(musicItem);

                        CloudFavTraceModel model = CloudFavTraceModel.create("我喜欢", v.getSource(), "单曲",
                                DownloadTraceTypes.EasyTraceSourceType.Single, 1, "歌曲列表");

                        if (CloudMusicUtil.getInstance().deleteMusicsBySongs(getContext(), initiator, items, mFavPlaylist.getListId(), false, model)) {
                            if (com.zaltatro.common.utils.WifiAutoDownloadManager.getInstance().isPlaylistAutoDownload(mFavPlaylist.getListId())) {
                                DownloadManager2.getInstance().removeDownload(musicItem.getHash(), musicItem.getMixId(), mFavPlaylist.getListId());
                            }
                            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_audio_list"));
                            if (UserPrefs.isLogin()) {
                                favStateCache.favMap.put(v.getFileFavKey(), false);
                                favStateCache.favTimeMap.put(hash, new Pair<Long, Boolean>(SystemClock.elapsedRealtime(), false));
                            }
                        } else {
                            if (UserPrefs.isLogin()) {
                                favStateCache.favMap.put(v.getFileFavKey(), true);
                                favStateCache.favTimeMap.put(hash, new Pair<Long, Boolean>(SystemClock.elapsedRealtime(), true));
                            }
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }, favStateCache);

        // Location follows the pull list view and this adapter.
        locationHelper = new LocationDelegate.ListViewLocationTarget(getKGPullListDelegate().getListView(), adapter);
        enableLocationViewDeleagate(locationHelper, this, 6);
        getLocationViewDeleagate().initLocationSize();

        // The header is inflated here but only attached to the list by updateHeader.
        headerView = getContext().getLayoutInflater().inflate(R.layout.c8r, null);

        moreFooter = createMoreFooter();
        moreFooter.setVisibility(View.GONE);

        headerView.findViewById(R.id.llx).setVisibility(View.VISIBLE);
        // The VIP add button is 192 by 30 dp with 12 dp text and routes taps to onClick.
        addVipButton = (KGCommonButton) headerView.findViewById(R.id.lly);
        addVipButton.setVisibility(View.VISIBLE);
        addVipButton.setSize(5);
        addVipButton.setText("VIP尊享多听30首歌，点击添加");

        addVipButton.getLayoutParams().width = DisplayUtils.dp2px(192.0F);
        addVipButton.getLayoutParams().height = DisplayUtils.dp2px(30.0F);
        addVipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);

        addVipButton.setOnClickListener(DailyBillFragment.this);

        getKGPullListDelegate().addHeaderView(moreFooter, null, false);

        getTitleDelegate().setTitle((CharSequence) "每日歌曲推荐");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setShadowVisible(false);
        getTitleDelegate().setTitleDividerVisible(false);

        // initHeader runs before the adapter is set, so header views exist when the first rows
        // bind.
        this.initHeader();
        getKGPullListDelegate().setAdapter(adapter);
        getKGPullListDelegate().getSlideListView().setSlideEnable(true);
        scrollHelper = new HeaderScrollHelper(getKGPullListDelegate().getListView(), findViewById(R.id.fdk));
        getKGPullListDelegate().setOnScrollListener(scrollListener);
        // playlistKey is built before the fav state is read by name.
        playlistKey = buildPlaylistKey();
        updateFavState(playlistKey);

        scrollLayout = (KtvScrollableLayout) findViewById(R.id.dn2);
        scrollLayout.setHandleCancalCus(true);
        scrollLayout.getHelper().setCurrentScrollableContainer(new ScrollableHelper.ScrollableContainer() {
            @Override
            public View getScrollableView() {
                return getKGPullListDelegate().getSlideListView();
            }
        });

        // The largest scroll is the 200 dp header minus a dimension resource, the title bar height
        // and 15 dp. For instance, with a 40 dp resource and a 48 dp title bar that gives 97 dp.
        scrollLayout.setMaxY(DisplayUtil.dip2px(getContext(), 200.0F)
                - (int) getContext().getResources().getDimension(R.dimen.oh)
                - DisplayUtils.getTitleBarHeight(getContext()) - DisplayUtil.dip2px(getContext(), 15.0F), true);
        scrollLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currY, int maxY, int headerY) {
                // A fully collapsed header hides the feedback tip. currY over maxY drives the
                // fades, so 50 of 100 gives 0.5.
                if (currY >= maxY) hideBbsTips();
                updateHeaderAlpha((float) currY / maxY);
            }

            @Override
            public void onAction(MotionEvent event, int state, int currY, int maxY) {
            }
        });

        // The hint view found here is animated by showHintAnimation.
        hintView = findViewById(R.id.f46);
    }

    private void setupDelegates() {
        enableRxLifeDelegate();
        // Row taps subtract the header rows to get the adapter index. An index equal to the count
        // is outside the songs and is ignored.
        enableKGPullListDelegate(new DelegateFactory.DelegateMenuListener() {
            @Override
            public void onItemClick(ListView listView, View view, int position, long id) {
                boolean hasNetwork = DisplayUtils.isNetworkAvailable(getApplicationContext());
                boolean isOnline = EnvManager.isOnline();
                boolean alwaysLocalMode = PreferenceManager2.getInstance().isAlwaysLocalMode();
                // 无网络或离线时检查当前歌曲是否需要联网
                if (!hasNetwork || !isOnline || alwaysLocalMode) {
                    // With no network, offline mode or always-local mode, tapping the playing song
                    // pauses it. A song that is neither cached (cache type -1) nor local gets the
                    // matching notice and does not play.
                    int pos = position - listView.getHeaderViewsCount();
                    if (pos < adapter.getCount()) {
                        KGSong song = adapter.getSongAt(pos);
                        if (song == null)
                            return;

                        if (PlaybackServiceUtil.comparePlaySongAndInputSong(song) && PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause(7);
                            return;
                        }

                        boolean isLocalSource = song.isLocal();

                        if (KGSongDao.getDownloadFileCacheType(song, DataChecks.getCurrentQuality(getApplicationContext())) == -1 && !isLocalSource) {

                            if (!hasNetwork) {
                                showToast(R.string.c2a);
                                return;
                            }

                            if (!isOnline) {
                                DisplayUtils.showOfflineDialog(getContext());
                                return;
                            }

                            if (DisplayUtils.needMobileNetworkConfirm(getContext())) {
                                DisplayUtils.showMobileDataDialog(getContext(), "继续播放");
                                return;
                            }
                        }
                    }
                }

                // When the tapped song is current, the tap toggles between pause and play.
                final int pos = position - listView.getHeaderViewsCount();
                if (pos < adapter.getCount()) {

                    KGSong singleSong = adapter.getSongAt(pos);

                    notifyDataSetChanged(adapter);
                    if (PlaybackServiceUtil.comparePlaySongAndInputSong(singleSong)) {
                        // 如果正在播放，则播放或暂停
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause(7);
                        } else {
                            PlaybackServiceUtil.play();
                        }
                        playingIndex = pos;
                    } else if (playingIndex == pos && PlaybackServiceUtil.comparePlaySongAndInputSong(singleSong)) {
                        View listItem = listView.getChildAt(pos - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                        listItem = listItem == null ? view : listItem;

                        ActionSheetHelper.animateToPlayNote(getApplicationContext(), listItem, new ActionSheetHelper.ActionSheetCallback() {

                            @Override
                            public void onAnimationEnd() {
                                PlaybackServiceUtil.play();
                            }
                        });
                    } else {
                        // 修改上一次出现loading效果的行
                        View cur = getListDelegate().getListView().getChildAt(clickedIndex);
                        // Otherwise the spinner moves from the row tapped before to this row, and
                        // the index is remembered.
                        if (cur != null && cur.findViewById(android.R.id.progress) != null) {
                            cur.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
                        }
                        // 开启loading图标
                        if (view.findViewById(android.R.id.progress) != null) {
                            view.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                        }
                        clickedIndex = pos;

                        // After the note animation the whole list plays from this index. The
                        // tapped song is flagged as a click play and every song gets play source
                        // 1014.
                        if (singleSong != null) {
                            View listItem = listView.getChildAt(pos - listView.getFirstVisiblePosition()
                                    + listView.getHeaderViewsCount());
                            listItem = listItem == null ? view : listItem;

                            ActionSheetHelper.animateToPlayNote(getApplicationContext(), listItem, new ActionSheetHelper.ActionSheetCallback() {
                                @Override
                                public void onAnimationEnd() {
                                    KGSong[] songs = adapter.getSongs();
                                    if (songs != null && songs.length > 0) {
                                        KGSong[] terrorSongs = new KGSong[]{songs[pos]};
                                        MusicTraceTask.trace(PlayInfoFactory.create(terrorSongs[0].getHash(), "", terrorSongs[0].getExtName()));
                                        if (songs.length > pos && songs[pos] != null) {
                                            songs[pos].setClickPlay(true);
                                        }
                                        int len = songs.length;
                                        for (int i = 0; i < len; i++) {
                                            songs[i].playSource = 1014;
                                        }
                                        Initiator initiator = Initiator.create(getPageKey());
                                        PlaybackServiceUtil.playAll(getContext(), songs, pos, -3L, initiator, getContext().getMusicFeesDelegate());
                                    }
                                }
                            });

                            playingIndex = pos;
                        }
                    }

                    DailyBillsPreference.getInstance().writeBoolean("show_feedback_dialog", false);
                }

                // Marks that the next track change should redraw the whole list.
                needsRefresh = true;
            }

            @Override
            public void onMenuItemClick(final MenuItem item, final int position,
                                        final View anchor) {
                EasyTraceTask.traceMenuClick(item.getItemId(), getApplicationContext(), getSourcePath());
                int id = item.getItemId();
                // Menu positions are used directly as adapter indexes. Add-to-playlist records a
                // pending collect for this class first, so a VIP state change can finish it.
                if (id == R.id.cyz) {
                    KGSong singleSong = adapter.getSongAt(position);
                    List<KGSong> list = new ArrayList<KGSong>();
                    list.add(singleSong);
                    PendingCollectManager.getInstance().setPending(new PendingCollectManager.PendingItem(
                            DailyBillFragment.this.getClass().getName(), KGMusic.fromSongs(list)));

                    Initiator initiator = Initiator.create(getPageKey());
                    KGSystemUtil.addToPlayList(getContext(), initiator, singleSong, -1L, "", getCloudIdentifySourceName());
                } else if (id == R.id.cyx) {// 收藏歌曲
                    KGSong singleSong = adapter.getSongAt(position);
                    FavTagHelper.getInstance().collectSong(getPageKey(), singleSong.toKGMusic(), instanceTag,
                            getContext().getMusicFeesDelegate());
                } else if (id == R.id.czr) {// 分享到

                    // Sharing needs network and online mode and tags the song with fixed
                    // statistics fields.
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.c2a);
                        return;
                    }

                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineDialog(getContext());
                        return;
                    }

                    Initiator initiator = Initiator.create(getPageKey());

                    ShareSong shareSong = ShareSong.fromKGSong(adapter.getSongAt(position));
                    shareSong.statSource = "14";
                    shareSong.statType = "1";

                    ShareUtils.shareSong(getContext(), initiator, shareSong);
                } else if (id == R.id.cz4 || id == R.id.czv || id == R.id.cz5) {// 下载

                    KGSong singleSong = adapter.getSongAt(position);

                    boolean isBestQuality = false;
                    // Only the czv menu id asks for the best quality.
                    if (id == R.id.czv) {
                        isBestQuality = true;
                    }
                    if (singleSong != null) {
                        String fileNamePath = DownloadPaths.getPath("/mixes/down_c/default/");

                        DownloadTraceModel traceModel = new DownloadTraceModel();
                        traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                        traceModel.setMediaType("单曲");
                        traceModel.setExtraInfo("下载弹窗");
                        traceModel.setItemType(1);
                        traceModel.setChannel(singleSong.getSource());
                        traceModel.setPageId(200602);

                        downloadMusicWithSelector(singleSong, fileNamePath, isBestQuality, traceModel);
                    }
                } else if (id == R.id.czj) {
                    // Insert-play queues the position; the insert happens through playHandler
                    // after the animation ends.
                    pendingPlayIndices.add(Integer.valueOf(position));
                    ActionSheetHelper.animateInsertSong(getApplicationContext(), anchor, new ActionSheetHelper.ActionSheetCallback() {
                        @Override
                        public void onAnimationEnd() {
                            playHandler.sendEmptyMessage(1);
                        }
                    });
                } else if (id == com.zaltatro.common.R.id.pop_rightmenu_play) {
                    Initiator initiator = Initiator.create(getPageKey());
                    PlaybackServiceUtil.insertPlay(getApplicationContext(),
                            adapter.getSongAt(position), true, initiator, getContext().getMusicFeesDelegate());// 插入播放
                } else if (id == R.id.cza) {// 来电铃声
                    ConfirmDialogHelper.showKGMusicConfirmFile(adapter.getSongAt(position).toKGMusic(), (DelegateFragment) DailyBillFragment.this);
                } else if (id == R.id.cz2) { // 评论
                    KGSong v = adapter.getSongAt(position);
                    CommentHelper.showComments(DailyBillFragment.this, v.getHash(), v.getSongName(), 3, null, "播放展开栏", v);
                } else if (id == R.id.czd) {// MV
                    MvPlayHelper.openMvFromSongList(adapter.getDatas(), getSourcePath(), position, -1);
                } else if (id == R.id.czb) {// 不喜欢
                    KGSong v = adapter.getSongAt(position);
                    List<KGSong> list = new ArrayList<KGSong>();
                    list.add(v);

                    KGMusic music = v.toKGMusic();
                    if (music != null) {
                        DislikeDialog.builder(1)
                                .setCallback(DailyBillFragment.this).setFragment(DailyBillFragment.this)
                                .setSingerItems(DislikeDialog.singerItemsOf(v)).setModuleId(2).setSong(music).build().show();
                    }

                } else if (id == R.id.cyu) {// 去开唱
                    goRecord(position);
                } else if (id == R.id.cz8) {
                    GoHotUtil.openGoHot(adapter.getSongAt(position));
                } else if (id == R.id.cz3) {// 删除歌曲
                    KGSong singleSong = adapter.getSongAt(position);
                    List<KGSong> list = new ArrayList<KGSong>();
                    list.add(singleSong);
                    showDeleteDialog(list, true);
                }
            }

            // Subtracts the header rows. The position just past the last song is enabled, local
            // songs are disabled, and a missing song is enabled.
            @Override
            public boolean isMenuEnabled(int position) {
                int pos = position - getListDelegate().getListView().getHeaderViewsCount();
                if (pos == adapter.getCount()) {
                    return true;
                }
                KGSong iMusicData = adapter.getSongAt(pos);
                return iMusicData == null || !iMusicData.isLocal();
            }

            @Override
            public void onMenuDismissed(int displayCount) {
            }
        });

        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            @Override
            public void onTitleChanged(String title) {
                if (editTitleText != null) {
                    editTitleText.setText(title);
                }
            }

            @Override
            public void onEditStart() {
                CheckBox box = selectAllCheckBox;
            }

            @Override
            public void onSelectAllChanged(boolean selectAll) {
                if (selectAllCheckBox != null) {
                    selectAllCheckBox.setChecked(getEditModeDelegate().isAllSelected());
                }
            }

            // Ending edit mode restores the normal bar, unchecks select-all and hides the locate
            // button if it shows.
            @Override
            public void onEditEnd() {
                if (headerContainer != null) {
                    headerContainer.setVisibility(View.GONE);
                }
                if (scrollContainer != null) {
                    scrollContainer.setVisibility(View.VISIBLE);
                }
                if (editBar != null) {
                    editBar.setVisibility(View.GONE);
                }
                if (normalBar != null) {
                    normalBar.setVisibility(View.VISIBLE);
                }
                if (selectAllCheckBox != null) {
                    selectAllCheckBox.setChecked(false);
                }
                if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isShowing()) {
                    getLocationViewDeleagate().hideLocationView();
                }
            }
        });

        // The song-source, title and play-mode delegates must be enabled before initDelegates sets
        // them all up.
        enableSongSourceDelegate();

        enableTitleDelegate(null);

        enablePlayModeDelegate();

        // 初始化各个Delegate
        initDelegates();

        getTitleDelegate().setSearchIcon(com.zaltatro.common.R.drawable.skin_kg_comm_ic_main_top_search_normal);

        // Tapping the title scrolls the list back to the top.
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {

            @Override
            public void onTitleClick(View v) {
                if (getKGPullListDelegate() != null
                        && getKGPullListDelegate().getListView() != null) {
                    getKGPullListDelegate().getListView().setSelection(0);
                }
            }
        });

        // Back in the title bar may show the exit confirmation instead of closing.
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {

                if (checkExitDialog()) {
                    return;
                }

                finish();
            }
        });

        // Edit-mode actions report page id 200602, the same id the download traces use.
        getEditModeDelegate().setPageId(200602);

    }

    private synchronized void blurBackground(final Bitmap bitmap, final int level, final float radius) {
        // Only an equal or higher priority may replace the background: a level 2 ad after the
        // level 3 birthday image is ignored, while a repeat at the same level replaces it. The
        // in-flight blur is cancelled so a slower earlier result cannot overwrite the newer one.
        if (blurLevel > level) {
            return;
        }
        blurLevel = level;
        if (blurSubscription != null && !blurSubscription.isUnsubscribed()) {
            blurSubscription.unsubscribe();
            blurSubscription = null;
        }

        blurredBitmap = bitmap;

        blurSubscription = Observable.just(bitmap).map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap bitmap) {
                return blurBitmap(getContext(), bitmap, radius);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                // The blurred result becomes the header background on the main thread, and the
                // work is cut off at DESTROY.
                View v = findViewById(R.id.fdr);
                if (v != null) {
                    v.setBackground(new BitmapDrawable(getResources(), bitmap));
                    v.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // Halves both sides, so 1000 by 600 becomes 500 by 300, and darkens it with a translucent
        // black mask before blurring. The blur radius is the given value times 25: 1.0 gives 25.
        Bitmap result = BitmapUtils.applyMask(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
                bitmap.getHeight() / 2, true), Color.parseColor("#30000000"));
        return BlurUtils.blur(KGCommonApplication.getContext(), result, (int) (radius * 25.0F));
    }

    private void uploadShownSongs() {
        if (dailyBillData != null) {
            // Each bundle's song ids are reported once. A response with status 1 marks the bundle
            // uploaded and persists it on the io thread, and errors are ignored.
            final DailyBillData.SongBundle songBundle = dailyBillData.getCurrentBundle();
            if (songBundle != null && !songBundle.isUploaded()) {
                Map<String, Object> p = RequestParamsBuilder.buildRequestParams(getContext());
                new JSONArray();
                long[] songIds = new long[1];
                List<KGSong> songList = dailyBillData.getCurrentBundle().getSongs();
                if (songList != null) {
                    songIds = new long[songList.size()];
                    for (int i = 0; i < songList.size(); i++) {
                        songIds[i] = songList.get(i).getSongId();
                    }
                }
                p.put("songid_list", songIds);
                new UploadShowedProtocol().upload(p)
                        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<UploadShowedResult>() {
                    @Override
                    public void call(UploadShowedResult ret) {
                        if (ret.getStatus() == 1) {
                            songBundle.setUploaded(true);
                            dailyBillData.persist();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        t.getMessage();
                    }
                });
            }
        }
    }

    public void checkBbsTips() {
        // The feedback tip shows at most once per calendar day and three times in all, and never
        // after the feedback page was opened. The time and count are stored before showing, so a
        // count of 2 shows once more and then stops.
        Observable.just(Long.valueOf(System.currentTimeMillis())).subscribeOn(Schedulers.io()).map(new Func1<Long, Boolean>() {
            @Override
            public Boolean call(Long now) {
                DailyBillsPreference preference = DailyBillsPreference.getInstance();
                boolean show = false;
                boolean enteredBbs = preference.readBoolean("KEY_ENTER_BBS", false);
                long lastShowTime = preference.readLong("KEY_PRE_SHOW_BBS_TIPS", 0L);
                int showCount = preference.readInt("KEY_BBS_TIP_SHOW_COUNT", 0);
                boolean sameDay = DateUtils2.isSameDay(now.longValue(), lastShowTime);
                if (!enteredBbs && !sameDay && showCount < 3) {
                    show = true;
                }
                if (show) {
                    preference.writeLong("KEY_PRE_SHOW_BBS_TIPS", now.longValue());
                    preference.writeInt("KEY_BBS_TIP_SHOW_COUNT", showCount + 1);
                }
                return show;
            }
        }).delay(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean show) {
                // The stub is inflated 1 s after the check and the tip hides itself after 10 s.
                if (show) {
                    ViewStub stub = (ViewStub) getView().findViewById(R.id.fdm);
                    bbsTipView = stub.inflate();
                    bbsTipView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideBbsTips();
                        }
                    }, 10000L);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.logError(throwable);
            }
        });
    }

    /**
     * Hides the tip only if it was inflated and is still visible.
     */
    private void hideBbsTips() {
        View bbsTipView = this.bbsTipView;
        if (bbsTipView != null && bbsTipView.getVisibility() == View.VISIBLE) {
            this.bbsTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Click statistics are collected first, and a failure there never blocks handleClick.
        try {
            DataCollector.getInstance().onClick(view);
        } catch (Throwable e) {
        }
        handleClick(view);
    }

}
