/*
 * Hosts the game-list tab, which shows a mini-app web start page for app id "110" and reacts to
 * events from that page and from the game home state. On view creation it reads its arguments.
 * When music is playing, it first checks whether the current song appears in a song-game list,
 * either fetched from the network or read from the local cache or a raw resource. It then builds
 * the web page path, with the song name when one matched, and embeds the start page as a child
 * fragment. Events posted on EventBus and GameHomeManager state changes drive game launches,
 * recharge, the rank-activity dialog and a reload of all games. Visible time is summed between
 * onResume and onPause and reported when the view is destroyed.
 */
package com.zaltatro.android.app.minigame.home.tab.square;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppCache;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5MainPage;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5StartPage;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.RankActivityInfoEntity;
import com.zaltatro.android.app.minigame.api.SingleGameInfoEntity;
import com.zaltatro.android.app.minigame.data.AllGamesLoader;
import com.zaltatro.android.app.minigame.data.CodeResult;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.gift.GiftQueue;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.minigame.home.tab.BaseTabFragment;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.AppItemHolder;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.ClassifyChangedEvent;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.EmptyGameListItem;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.EmptyGameListModel;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.GameListReadyEvent;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.IntValueHolder;
import com.zaltatro.android.app.minigame.rank.RankDialogs;
import com.zaltatro.android.app.minigame.rank.RankMainFragment;
import com.zaltatro.android.app.player.PlayerStateHolder;
import com.zaltatro.android.app.player.entity.SongGameListEntity;
import com.zaltatro.android.app.player.protocol.SongGameListProtocol;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.base.uiframe.FragmentViewBase;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 游戏列表
 */
@FragmentId(id = 388370867)
@PageTitle(title = "游戏列表页")
public class GameFragment extends BaseTabFragment implements Observer<GameHomeState> {
    /**
     * Created by addStartPage and replaced on each call; until then it is null, so callers check
     * it before calling into the web page.
     */
    private H5StartPage startPage;
    private View headerView;
    private LinearLayout contentLayout;
    private View placeholderView;
    /**
     * Taken from the "songHash" argument; when set, it is appended as the id query value of game
     * 801's route in the AppItemHolder handler.
     */
    private String songHash;
    /**
     * Starts as the "songName" argument and is overwritten with the parsed name when
     * checkCurrentSongGame finds the playing song in the song-game list.
     */
    private String songName;

    /**
     * Read from the "tab_type" argument inside addStartPage, so getArguments() must be non-null by
     * then.
     */
    private int tabType;
    /**
     * Lets handleGameState schedule the non-link rank-activity check only once per fragment
     * instance, however many state changes arrive.
     */
    private boolean firstRankCheck = true;
    /**
     * Set just before opening recharge for a logged-in user and cleared on the next resume after
     * pause, so the page's JS refresh call runs once per trip to recharge.
     */
    private boolean returnFromRecharge = false;

    private long resumeTime = 0; // 界面显示的时刻, 用于统计界面的时长
    private long totalDuration = 0; // 界面显示的总时长, 用于统计界面的时长

    /**
     * Captured when the fragment object is constructed and used by remainingDelay as the start of
     * the elapsed-time measurement.
     */
    private long createTime = SystemClock.elapsedRealtime();

    /**
     * Shared by every state change so that removeCallbacks can cancel a pending run; it reads the
     * manager's current state instead of a captured one, so a delayed run acts on the newest
     * state.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the refresh when the fragment is no longer alive, since the runnable may fire
            // after a delay.
            if (isAlive()) {
                handleGameState(GameHomeManager.getInstance().getCallback().getState());
            }
        }
    };

    /**
     * Registers on EventBus here and unregisters in onDestroyView, so the onEvent and
     * onEventMainThread handlers below receive events only while the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.bzc, container, false);
    }

    /**
     * The call order matters: the views must be bound before loadGameData, whose callbacks use
     * placeholderView and contentLayout, and readArguments must run first so the non-playing path
     * uses the argument song name.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        readArguments();
        loadGameData();
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                StatisticsKeys.GAME_LIST_SHOW));

        // Observing last means onChanged can use the views and arguments already set up above.
        GameHomeManager.getInstance().observe(this);
    }

    private void hideContent() {
        contentLayout.setVisibility(View.GONE);
    }

    protected void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any non-null classify change makes the embedded web page rerun its logged-in hook, if the
     * page and its web fragment exist.
     */
    public void onEvent(ClassifyChangedEvent event) {
        if (event == null) {
            return;
        }
        if (startPage != null && startPage.getWebFragment() != null) {
            MiniAppUtils.evaluateScript(startPage.getWebFragment().getWebView(), "javascript:KgWebMobileCall.onGameCenterLogined()");
        }
    }

    /**
     * After returning from recharge, tells the web page to refresh through the same JS hook, once
     * per recharge visit.
     */
    @Override
    public void onFragmentResumeAfterPause() {
        super.onFragmentResumeAfterPause();
        if (returnFromRecharge) {
            returnFromRecharge = false;
            if (startPage != null) {
                MiniAppUtils.evaluateScript(startPage.getWebFragment().getWebView(), "javascript:KgWebMobileCall.onGameCenterLogined()");
            }
        }
    }

    /**
     * Chooses how the page gets its song context. With nothing playing, it loads at once with the
     * argument song name. While playing, it compares the current time in seconds with the server
     * timestamp saved from the last fetch. When now is later, for example 1001 > 1000, the list is
     * fetched again; otherwise, for example 999, the cached list is used.
     */
    private void loadGameData() {
        if (!PlaybackServiceUtil.isPlaying()) {
            //没有在播放音乐时直接加载游戏列表
            loadGamePage(songName);
        } else {
            //音乐播放时，请求网络 || 从缓存获取正在游戏信息
            if (System.currentTimeMillis() / 1000 > PlayerStateHolder.getInstance().getTimestamp()) {
                fetchSongGameList();
            } else {
                loadCachedSongGames();
            }
        }
    }

    /**
     * Reads the song-game list saved by fetchSongGameList. The io-thread map only hops threads and
     * emits null, so the read itself runs in the main-thread subscriber.
     */
    private void loadCachedSongGames() {
        SubscriptionManager2.getInstance().add(Observable.just("").subscribeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String s) {
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // A missing or empty value is handled later: checkCurrentSongGame sees an
                        // empty holder value and falls back to the raw resource.
                        String json = KeyValueStore.open(GameFragment.this.getContext(), "acache_song_game_data")
                                .getString("acache_key_song_game_data");

                        // Stores the JSON array text in the holder under its lastSongHash
                        // accessor, which checkCurrentSongGame reads next.
                        PlayerStateHolder.getInstance().setLastSongHash(json);
                        if (DebugLog.isEnabled()) DebugLog.info("songgamelog", " local————————————  " + json);
                        checkCurrentSongGame();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable throwable = (Throwable) o;
                        if (DebugLog.isEnabled()) {
                            DebugLog.warn("songgamelog", throwable.getMessage());
                        }
                    }
                })
        );
    }

    /**
     * Fetches the song-game list, handling both the result and errors on an io thread. On error it
     * only logs, and the page is not loaded on that path.
     */
    private void fetchSongGameList() {
        SubscriptionManager2.getInstance().add(new SongGameListProtocol().getSongGameList()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        SongGameListEntity gameListEntity = (SongGameListEntity) o;
                        handleSongGameList(gameListEntity);
                    }

                    // Serialises only the list part of the response, so the cache and the holder
                    // hold a JSON array that checkCurrentSongGame can parse with JSONArray.
                    private void handleSongGameList(SongGameListEntity gameListEntity) {
                        String data = new Gson().toJson(gameListEntity.getData().getList());
                        PlayerStateHolder.getInstance().setLastSongHash(data);
                        // This timestamp is what loadGameData compares with the current seconds to
                        // decide when to fetch again.
                        PlayerStateHolder.getInstance().setTimestamp(gameListEntity.getData().getTimestamp());

                        // Persists the array so a later visit within the timestamp window can skip
                        // the network.
                        KeyValueStore.open(getContext(), "acache_song_game_data")
                                .putString("acache_key_song_game_data", data);
                        if (DebugLog.isEnabled())
                            DebugLog.info("songgamelog", " net————————————  " + data);
                        // Runs checkCurrentSongGame from the io thread; it sets its own
                        // schedulers, so the page is still added on the main thread.
                        checkCurrentSongGame();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable throwable = (Throwable) o;
                        if (DebugLog.isEnabled()) {
                            DebugLog.warn("songgamelog", throwable.getMessage());
                        }
                    }
                })
        );
    }

    /**
     * Emits the playing song when its id appears in the song-game list, or null otherwise, then
     * loads the page with or without a song name on the main thread.
     */
    private void checkCurrentSongGame() {
        Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                // With no current song, null is emitted and the page loads without a name.
                KGSong curKGSong = PlaybackServiceUtil.getCurKGSong();
                if (curKGSong == null) {
                    return null;
                }
                String json;
                // Prefers the list held in memory; if that is empty, the bundled raw resource is
                // read as UTF-8 and cached in the holder for later calls.
                if (!TextUtils.isEmpty(PlayerStateHolder.getInstance().getLastSongHash())) {
                    json = PlayerStateHolder.getInstance().getLastSongHash();
                } else {
                    // Uses the fragment context from a background thread; the resource is plain
                    // text that must be a JSON array of objects with an "id" field.
                    json = DisplayUtils.readRawText(GameFragment.this.getContext(), com.zaltatro.common.R.raw.game_song, "UTF-8");
                    PlayerStateHolder.getInstance().setLastSongHash(json);
                }
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                JSONArray array = null;
                try {
                    array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        // Entries without an "id" fall back to 0, so they only match a song whose
                        // id is 0.
                        long id = array.getJSONObject(i).optLong("id", 0L);
                        if (curKGSong.getSongId() == id) {
                            return curKGSong;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached on no match or on a parse error; in both cases the page loads without a
                // song name.
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        KGSong kSong = (KGSong) o;
                        handleCurrentSong(kSong);
                    }

                    // Splits the full song name with SongNameParser and keeps element 1 as the
                    // name sent to the page; the fragment field is updated so later page reloads
                    // reuse it.
                    private void handleCurrentSong(KGSong kSong) {
                        if (kSong != null) {
                            String[] songAndArtist = SongNameParser.parse(kSong.getSongName());
                            songName = songAndArtist[1];
                            if (DebugLog.enabled) {
                                DebugLog.info("gamesonglog", "song playing songname:" + kSong.getSongName());
                            }

                            loadGamePage(songName);
                        } else {
                            loadGamePage(null);
                        }
                    }

                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable throwable = (Throwable) o;
                        handleError(throwable);
                    }

                    // Any failure in the lookup still loads the page, only without a song name.
                    private void handleError(Throwable throwable) {
                        loadGamePage(null);
                    }
                });
    }


    /**
     * Decides whether the cached start page for app "110" can be shown at once. The cache check
     * runs on io, and the UI change happens on the main thread.
     */
    private void loadGamePage(final String songName) {
        Observable.just("110")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String appId) {
                        AppRouteEntity savedData = MiniAppCache.getEntity(appId);
                        if (DebugLog.enabled)
                            DebugLog
                                    .info("kg_miniapp", "startH5PkgPage savedData cache: " + savedData);
                        // Only a cached entity of app type 3 is kept; any other type is removed
                        // from the cache and treated as absent, so isValid then sees null.
                        if (savedData != null && savedData.getAppType() != 3) {
                            MiniAppCache.remove(appId);
                            savedData = null;
                        }
                        // The mapped value is true only for a valid type-3 entity.
                        if (MiniAppCache.isValid(savedData)) {

                            return true;
                        }

                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean b) {
                        // With a valid cache, the placeholder stays visible over the page until
                        // GameListReadyEvent hides it, and the page is added at once.
                        if (b) {
                            placeholderView.setVisibility(View.VISIBLE);
                            addStartPage(songName);
                        } else if (getView() != null) {
                            // Without a valid cache, the content layout is shown and the page is
                            // added after twice LIFECYCLE_DELAY; if the view is already gone,
                            // nothing is added.
                            showContent();
                            // songName here is the method parameter captured by the runnable, not
                            // the field, so a later change to the field does not affect this call.
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addStartPage(songName );
                                }
                            }, FragmentViewBase.LIFECYCLE_DELAY * 2);
                        }

                    }
                });
    }

    /**
     * Builds a new start page with a fresh argument bundle each call, including a beginTime taken
     * at call time, and puts it into the child container.
     */
    private void addStartPage(String songName) {
        startPage = new SquareStartPage();
        startPage.setInvokeFragmentFirstStartBySelf();
        tabType = getArguments().getInt("tab_type");
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_hide_titlebar", true);
        bundle.putBoolean("is_show_title_back_arrow", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putString("pid", "110");
        // With a name the path is "%2FgameCenter.html?from=player&name=<name>&beginTime=<ms>". The
        // leading "%2F" is an already encoded slash, unlike the name, which is encoded here.
        if (songName != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("%2FgameCenter.html")
                    .append("?from=player")
                    // Encoded twice, as the path is decoded once more before it becomes the page URL.
                    .append("&name=").append(Uri.encode(Uri.encode(songName)))
                    .append("&beginTime=").append(System.currentTimeMillis());
            bundle.putString("path", builder.toString());
            if (DebugLog.enabled)
                DebugLog.info("gamesonglog", "include game song path:" + builder.toString());
        } else {
            // Without a song, only beginTime is added to the path.
            bundle.putString("path", "%2FgameCenter.html?beginTime=" + System.currentTimeMillis());
        }

        bundle.putInt("type", 1);
        bundle.putBoolean("web_activity", true);

        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("skin_change", false);
        bundle.putBoolean("kg_felxo_web_fragment_hide_progressbar", false);
        startPage.setArguments(bundle);

        // The arguments are built before this check, but the child transaction needs an attached
        // fragment, so nothing is shown when the fragment is detached.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // commitAllowingStateLoss lets the replace go through even after the host has saved its
        // state; replace drops any start page added before.
        getChildFragmentManager().beginTransaction().replace(R.id.l36, startPage).commitAllowingStateLoss();
        // The page is marked visible right after the commit so it starts as a visible page.
        startPage.setUserVisibleHint(true);
    }

    /**
     * Does nothing when there are no arguments, so songName and songHash stay null; a null
     * songName leads to the path without a name.
     */
    private void readArguments() {
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            String songName = arguments.getString("songName");
            songHash = arguments.getString("songHash");

            if (DebugLog.enabled) {
                DebugLog.info("gamesonglog", "songName :" + songName + "songHash:" + songHash);
            }
            this.songName = songName;
        }
    }

    /**
     * All three views must exist in the inflated layout, since later code uses them without null
     * checks.
     */
    private void initViews(View root) {
        placeholderView = root.findViewById(R.id.c6p);
        headerView = root.findViewById(R.id.d5n);
        contentLayout = (LinearLayout) root.findViewById(R.id.fry);
    }


    /**
     * LiveData-style observer entry point for GameHomeManager; it passes straight on to the
     * debounced handler.
     */
    @Override
    public void onChanged(GameHomeState gameHomeState) {
        onGameStateChanged(gameHomeState);
    }


    /**
     * Returns true while the gift queue is paused; when true, the daily rank dialog in
     * handleRankInfo is skipped.
     */
    final boolean isGiftEnabled() {
        return GiftQueue.getInstance().isPaused();
    }

    @Override
    public void setOnTabChangeListener(MgrFragment.TabListener listener) {

    }

    @Override
    public void setTabVisible(boolean isVisible) {
    }

    /**
     * 显示运营活动弹框
     */
    private void loadRankActivity(final boolean fromLink) {
        // Logs at warn level without the enabled check used elsewhere in the class.
        DebugLog.warn("kg_miniapp", "RankActivityInfoEntity");
        // bindToLifecycle ties the request to this fragment's lifecycle, and the result is handled
        // on the main thread.
        MiniAppApi.getActivityConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .compose(this.<RankActivityInfoEntity>bindToLifecycle()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                RankActivityInfoEntity entity = (RankActivityInfoEntity) o;
                handleRankInfo(entity);
            }

            // Shows the rank dialog according to flags in the "miniapp_rank_activity_info"
            // preferences: "timestamp" of the last show, "knownFromLink" when shown from a link,
            // and "knownEnd" once shown for an ended activity.
            private void handleRankInfo(final RankActivityInfoEntity entity) {
                if (entity == null || entity.getErrcode() != 0) {
                    return;
                }
                if (DebugLog.enabled)
                    DebugLog
                            .warn("kg_miniapp", "RankActivityInfoEntity gson:" + new Gson()
                                    .toJson(entity));

                // A missing payload or a game id of 0 means there is no activity to show.
                if (entity.getData() == null || entity.getData().getGame_id() == 0) {
                    return;
                }

                // The activity's game id is dispatched to the home state before any dialog
                // decision, so it is sent even when no dialog is shown.
                GameHomeManager.getInstance().getCallback().dispatch(new CodeResult(entity.getData().getGame_id()));

                // Shared by every dialog shown below; opening the rank page requires a logged-in
                // user.
                View.OnClickListener rankClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Click tracking errors are swallowed so they cannot block opening the
                        // rank page.
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        onRankClick(v);
                    }

                    void onRankClick(View v) {
                        // When not logged in, starts login and posts a callback that opens the
                        // rank page only if login has succeeded by the time it runs.
                        if (!UserPrefs.hasValidUser()) {
                            NavigationUtils.startLoginFragment(getContext(), "其他");
                            EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                                @Override
                                public void run() {
                                    if (UserPrefs.hasValidUser()) {
                                        openRankPage();
                                    }
                                }
                            }));
                        } else {
                            openRankPage();
                        }
                    }
                };

                // Uses getActivity() without a null check, which relies on the lifecycle binding
                // having cut off the result after detach.
                SharedPreferences sharedPreferences = getActivity()
                        .getSharedPreferences("miniapp_rank_activity_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // A link visit always shows the dialog and sets knownFromLink, which then
                // suppresses every later non-link check until a non-link show removes it.
                if (fromLink) {
                    RankDialogs.showRankDialog(GameFragment.this.getContext(),
                            entity.getData(), rankClickListener, false);

                    edit.putBoolean("knownFromLink", true);

                    edit.apply();
                } else {
                    // -1 means the dialog has never been shown from a non-link path; that case is
                    // treated as "not shown today".
                    long timestamp = sharedPreferences.getLong("timestamp", -1);
                    boolean isAfterKnownFromLink = sharedPreferences
                            .getBoolean("knownFromLink", false);
                    // Defaults to true, but with timestamp -1 the ended branch still shows,
                    // because its first condition fails.
                    boolean isAfterKnownEnd = sharedPreferences.getBoolean("knownEnd", true);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // The year is folded in as year * 1000 + day of the year. A saved day of 120
                    // suppresses the dialog for the rest of day 120, and day 121 shows it again;
                    // a saved day 365 followed by day 1 of the next year also shows it.
                    int curDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                    calendar.setTimeInMillis(timestamp);
                    int saveDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                    if (DebugLog.enabled)
                        DebugLog.info("kg_miniapp", "curDay:" + curDay + " saveDay:" + saveDay);
                    // When knownFromLink is set, nothing is shown and nothing is written.
                    if (isAfterKnownFromLink) {
                        //已经从链接弹出过活动弹框
                    } else {

                        // A positive lefttime means the activity is running. For example, it was
                        // shown on day 2024120 and it is now 2024120, so curDay <= saveDay and it
                        // is skipped. At 2024121 it is shown again.
                        if (entity.getData().getLefttime() > 0) {
                            //表示活动中
                            if (timestamp != -1 && curDay <= saveDay) {
                                //活动中再次进入不弹
                                if (DebugLog.enabled)
                                    DebugLog.info("kg_miniapp", "活动中再次进入不弹");
                            } else {

                                // Returning here skips apply, so neither the new timestamp nor
                                // knownEnd=false is saved, and the next entry checks again.
                                if (isGiftEnabled()) {
                                    return;
                                }
                                edit.putLong("timestamp", System.currentTimeMillis());
                                edit.remove("knownFromLink");
                                RankDialogs.showRankDialog(GameFragment.this.getContext(),
                                        entity.getData(), rankClickListener, false);
                            }
                            // Written whether or not the dialog was shown, so an ended activity
                            // later shows one final dialog even on the same day.
                            edit.putBoolean("knownEnd", false);
                            edit.apply();
                        } else {
                            //活动结束后不再弹
                            if (timestamp != -1 && curDay <= saveDay && isAfterKnownEnd) {
                                //活动结束后再次进入不弹
                                if (DebugLog.enabled)
                                    DebugLog.info("kg_miniapp", "结束后再次进入不弹");
                            } else {

                                // Returning before apply leaves the flags unchanged, so the end
                                // dialog is tried again on the next entry.
                                if (isGiftEnabled()) {
                                    return;
                                }
                                // Marks today, clears the link flag and records knownEnd, so a
                                // same-day re-entry after the activity ended is skipped.
                                edit.putLong("timestamp", System.currentTimeMillis());
                                edit.remove("knownFromLink");
                                edit.putBoolean("knownEnd", true);
                                edit.apply();
                                RankDialogs.showRankDialog(GameFragment.this.getContext(),
                                        entity.getData(), rankClickListener, false);
                            }
                        }
                    }
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                Throwable throwable = (Throwable) o;
                handleError(throwable);
            }

            // Failures are only logged; the game list is unaffected.
            private void handleError(Throwable throwable) {
                if (DebugLog.enabled)
                    DebugLog
                            .warn("kg_miniapp",
                                    "RankActivityInfoEntity gameListFragment:failed" + throwable
                                            .getMessage());
                DebugLog.logThrowable(throwable);
            }
        });
    }

    /**
     * 打开排行榜界面
     */
    void openRankPage() {
        // Checks run in order: no network shows a toast, an offline environment opens the login
        // page, and only then is the rank page started.
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils
                    .showToast(getActivity(), getActivity().getResources().getString(R.string.c2a));
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showLoginPage(getContext());
        } else {
            // The rank page is started on the top framework fragment, not on this one; with no top
            // fragment, an unexpected state is reported.
            AbsFrameworkFragment topFragment = MiniAppLauncher.getTopFragment();
            if (topFragment != null) {
                topFragment.startFragment(RankMainFragment.class, null);
                StatisticsReporter
                        .report(new EasyTraceTask(StatisticsKeys.RANK_CLICK));
                if (DebugLog.enabled)
                    DebugLog
                            .info("kg_miniapp", "statistics: " + StatisticsKeys.RANK_CLICK.getValue());
            } else {
                AppUtils.reportUnexpectedState();
            }
        }

    }

    /**
     * Signals that the web game list is ready: the native content and placeholder are hidden so
     * only the web page shows.
     */
    public void onEventMainThread(GameListReadyEvent event) {
        if (event == null) {
            return;
        }

        hideContent();
        placeholderView.setVisibility(View.GONE);
        // With the "rankActivity" argument, the rank dialog is loaded in link mode 300 ms later,
        // which always shows it.
        if (getArguments() != null && getArguments().getBoolean("rankActivity")) {
            //参数要求时显示活动弹框
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRankActivity(true);
                }
            },300);
        }

        // Asks the home manager to load all games with arguments (1, 0); the result comes back
        // through onChanged.
        GameHomeManager.getInstance().getCallback().execute(AllGamesLoader.loadAllGames(1, 0));
    }

    /**
     * Launches the tapped game. For game 801 with a song hash, the hash is added to the route
     * first.
     */
    public void onEventMainThread(AppItemHolder holder) {
        if (holder == null) {
            return;
        }
        AppItem appItem = holder.appItem;
        if (appItem == null) {
            return;
        }
        // Example: route "a%2Fb" becomes "a%%2Fb?id=%s", and format with "abc" gives
        // "a%2Fb?id=abc". Doubling "%" keeps existing escapes from being read as format
        // specifiers.
        if (appItem.gameId == 801 && !TextUtils.isEmpty(songHash)) {
            String url = appItem.route.replace("%", "%%") + "?id=%s";
            if (DebugLog.enabled)
                DebugLog.info("gamesonglog", "app item click songhash" + url);
            url = String.format(url, songHash);
            // AppItem fields are not changed in place; a copy is made with the new route and the
            // same other values.
            appItem = new AppItem(appItem.appClassify, appItem.hotNum, appItem.gameId,
                    appItem.players, url, appItem.iconUrl, appItem.bannerIconUrl,
                    appItem.label, appItem.desc, appItem.company,
                    appItem.appVersion);
        }
        // Launches from this fragment's view, which may be null if the event arrives after the
        // view is destroyed.
        GameLauncher.launchGameFromView(this.getView(), appItem);
    }

    /**
     * Also posted by the login path of openRecharge, so the web page refreshes its logged-in state
     * before recharge opens.
     */
    public void onEventMainThread(EmptyGameListModel model) {
        if (model == null) {
            return;
        }
        if (startPage != null && startPage.getWebFragment() != null) {
            MiniAppUtils.evaluateScript(startPage.getWebFragment().getWebView(), "javascript:KgWebMobileCall.onGameCenterLogined()");
        }
    }

    /**
     * An item in the empty game list opens recharge.
     */
    public void onEventMainThread(EmptyGameListItem gameListItem) {
        if (gameListItem == null) {
            return;
        }
        openRecharge();
    }

    /**
     * Only positive game ids are launched; 0 or negative ids are ignored.
     */
    public void onEventMainThread(IntValueHolder holder) {
        if (holder == null) {
            return;
        }
        final int gameId = holder.intValue;
        if (gameId > 0) {
            try {
                launchSingleGame(getContext(), gameId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开充值界面
     */
    private void openRecharge() {
        // The click is reported before any checks, so it is counted even when recharge cannot
        // open.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                StatisticsKeys.RECHARGE_CLICK));
        // No connection shows a toast; a connected but offline environment shows the network error
        // dialog, whose dismiss listener does nothing.
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.c2a));
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkErrorDialog(getContext(), null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        } else {
            // Not logged in: starts login and defers recharge to a LoginCompleteEvent callback
            // that runs only after a successful login.
            if (!UserPrefs.hasValidUser()) {
                NavigationUtils.startLoginFragment(getContext(), "其他");
                EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (UserPrefs.hasValidUser()) {
                            // Teen mode blocks recharge and shows its own message; the page
                            // refresh and navigation below are then skipped.
                            if (DisplayUtils.interceptInTeenMode(GameFragment.this.getContext(), "青少年模式下，无法进行充值", null, true, false)) {
                                return;
                            }
                            // This path refreshes the web page before recharge instead of setting
                            // returnFromRecharge, so no refresh happens on return.
                            EventBus.getDefault().post(new EmptyGameListModel());
                            startFragment(RechargeFragment.class, null);
                        }
                    }
                }));
            } else {
                // The logged-in path applies the same teen-mode block before navigating.
                if (DisplayUtils.interceptInTeenMode(getContext(), "青少年模式下，无法进行充值", null, true, false)) {
                    return;
                }
                // Must be set before startFragment so that the resume after recharge triggers the
                // page refresh.
                returnFromRecharge = true;
                startFragment(RechargeFragment.class, null);

            }
        }
    }

    /**
     * Fetches a game's info by id and launches it on the main thread. A non-zero errcode, missing
     * data or a request error shows the same toast.
     */
    private void launchSingleGame(final Context context, int gameId) throws JSONException {
        MiniAppApi.getGameInfo(gameId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                SingleGameInfoEntity gameInfoEntity = (SingleGameInfoEntity) o;
                handleGameInfo(gameInfoEntity);
            }


            private void handleGameInfo(SingleGameInfoEntity gameInfoEntity) {
                buildAndLaunch(gameInfoEntity);
            }

            private void buildAndLaunch(SingleGameInfoEntity gameInfoEntity) {
                SingleGameInfoEntity.DataBean gameInfo = gameInfoEntity.getData();
                AppItem appItem;
                // Both conditions are checked before any field is read.
                if (gameInfo == null || gameInfoEntity.getErrcode() != 0) {
                    ToastUtils.show(GameFragment.this.getContext(), "游戏加载异常");
                    return;
                }
                // The hot number is fixed at 0, since the single-game response does not supply
                // one.
                appItem = new AppItem(gameInfo.getGame_type(), 0,
                        gameInfo.getGame_id(), gameInfo.getPlayers(), gameInfo.getGame_url(),
                        gameInfo.getIcon_url(), gameInfo.getGame_name(), gameInfo.getDetail(),
                        gameInfo.getCompany(), gameInfo.getOs_ver());

                GameResultEntity.UserInfo
                        userInfo = new GameResultEntity.UserInfo();

                // The route uses an empty UserInfo together with the fixed false and 1 flags.
                GameRouteEntity entity = new GameRouteEntity(appItem.gameId, appItem.players, appItem.appVersion, false, 1, userInfo);

                // 只在未结束的 Activity 中启动游戏
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    GameLauncher.launchGame(context, appItem, entity);
                }
            }


        }, new Action1() {
            @Override
            public void call(Object o) {
                Throwable throwable = (Throwable) o;
                handleError(throwable);
            }

            private void handleError(Throwable throwable) {
                DebugLog.logThrowable(throwable);
                ToastUtils.show(GameFragment.this.getContext(), "游戏加载异常");
            }

        });
    }

    /**
     * Elapsed time since construction is never negative, so the second argument is at most
     * LIFECYCLE_DELAY, and the max returns LIFECYCLE_DELAY.
     */
    private long remainingDelay() {
        return Math.max(FragmentViewBase.LIFECYCLE_DELAY, FragmentViewBase.LIFECYCLE_DELAY - (SystemClock.elapsedRealtime() - createTime));
    }

    /**
     * After the first start, refreshes at once. Before it, each change cancels the pending refresh
     * and posts a new one, so bursts of changes lead to a single refresh of the latest state.
     */
    public void onGameStateChanged(GameHomeState state) {
        if (isFragmentFirstStartInvoked()) {
            refreshRunnable.run();
        } else {
            View view = getView();
            if (view != null) {
                // If the view is null, the change is dropped; the next change after the view
                // exists reschedules it.
                view.removeCallbacks(refreshRunnable);
                view.postDelayed(refreshRunnable, remainingDelay());
            }
        }
    }

    /**
     * Null states are ignored. The item count decides between checking the rank activity and
     * requesting a game load.
     */
    private void handleGameState(GameHomeState state) {
        if (state == null) {
            return;
        }
        // Builds the home items with an empty list in place of the second source. More than one
        // item counts as a filled list, and the rank check is scheduled 300 ms later.
        if (GameHomeManager.buildHomeItems(state.getRecentGames(), new ArrayList(),
                state.getHotGames(), state.getCategoryGames()).size() > 1) {
            // Flipped before posting, so the check is scheduled at most once even if the view is
            // null.
            if (firstRankCheck) {
                firstRankCheck = false;
                View view = getView();
                if (view != null) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRankActivity(false);
                        }
                    }, 300);
                }
            }
        } else if (state.isLoaded()) {
            // A loaded state with at most one item triggers another load of all games, which calls
            // onChanged again when it completes.
            GameHomeManager.getInstance().getCallback().execute(AllGamesLoader.loadAllGames(1, 0));
        }
    }

    /**
     * Passes visibility to the child start page so the embedded web page follows the tab's
     * visibility.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (startPage != null) {
            startPage.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

    }
    /**
     * Sends the accumulated visible time in milliseconds, if any; a zero total sends nothing.
     */
    private void reportDuration() {
        if (DebugLog.enabled) {
            DebugLog.info("kg_miniapp", "statistics: " + StatisticsKeys.GAME_DURATION.getValue() + " " + totalDuration);
        }
        if (totalDuration > 0) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                    StatisticsKeys.GAME_DURATION).setSpt(String.valueOf(totalDuration)));
        }
    }

    /**
     * Carries the same fragment id and title as the outer list page.
     */
    @FragmentId(id = 388370867)
    @PageTitle(title = "游戏列表页")
    public static class SquareStartPage extends H5StartPage {

        /**
         * Created once with the start page, so every createWebFragment call returns the same
         * GameWebFragment instance.
         */
        private H5MainPage mainPage = new GameWebFragment();

        @Override
        protected H5MainPage createWebFragment() {
            return mainPage;
        }

    }


    /**
     * Reports duration and then undoes the EventBus and GameHomeManager registrations made in
     * onCreateView and onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reports only what onPause has added; that pause comes before the view is destroyed.
        reportDuration();
        EventBus.getDefault().unregister(this);
        GameHomeManager.getInstance().unobserve(this);
    }


    /**
     * Marks the start of a visible period for duration tracking.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (DebugLog.enabled) {
            DebugLog.info("kg_miniapp", getClass().getSimpleName() + " onResume");
        }
        // elapsedRealtime is used, so changes to the wall clock do not affect the measured time.
        resumeTime = SystemClock.elapsedRealtime();
    }

    /**
     * Closes the visible period opened in onResume and adds it to the total.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (DebugLog.enabled) {
            DebugLog.info("kg_miniapp", getClass().getSimpleName() + " onPause");
        }
        // Example: resumed at 5000 ms and paused at 8000 ms adds 3000 to totalDuration; resumeTime
        // is then reset to 0.
        totalDuration += SystemClock.elapsedRealtime() - resumeTime;
        resumeTime = 0;
    }
}
