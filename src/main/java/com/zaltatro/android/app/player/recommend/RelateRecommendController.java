/*
 * Drives the related-recommendation panel under the player, which holds similar songs, playlists
 * containing the current song, a snap-chat card and a section run by KuqunRecController.
 * onSectionChanged takes a bit mask and clears one loaded flag per requested section before
 * starting its load. Similar songs and hot playlists load on an RxJava io thread, and their
 * results are cached in pairs keyed by the song hash (the snap-chat card by album audio id). Each
 * finished load sets its flag and calls refreshContent, which renders only once all four flags are
 * true and a cache key matches the current song. A SafeHandler debounces timeouts, refreshes, the
 * loading spinner and visibility pushes.
 */
package com.zaltatro.android.app.player.recommend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.StatHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.comment.event.CommentEvent;
import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.domain.func.data.FuncStateEvent;
import com.zaltatro.android.app.player.domain.func.data.ScrollActionEvent;
import com.zaltatro.android.app.player.domain.rec.HotPlayListRequest;
import com.zaltatro.android.app.player.recommend.cache.RecommendCache;
import com.zaltatro.android.app.player.recommend.data.SimilarSongLoader;
import com.zaltatro.android.app.player.recommend.data.SimilarSongResult;
import com.zaltatro.android.app.player.recommend.data.SnapChatData;
import com.zaltatro.android.app.player.recommend.kuqunrec.KuqunRecController;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentHelper;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.fanxing.plugin.dynamic.entrance.callback.DynamicCallback;
import com.zaltatro.fanxing.plugin.dynamic.entrance.cupid.CupidAgent;
import com.zaltatro.fanxing.router.ActivityRouter;
import com.zaltatro.fanxing.util.QianbanLauncher;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Player domain that owns the panel's views and load state; the onEventMainThread methods follow
 * greenrobot EventBus naming, so once the instance is registered they run on the main thread.
 */
public class RelateRecommendController extends PlayerDomainBase {
    private PlayerFragment playerFragment;
    private View rootView;
    private CommonLoadingView loadingView;
    private KGLoadFailureCommonViewBase failureView;
    private SimilarSongView similarSongView;
    private HotPlayListView hotPlayListView;
    private SnapChatView snapChatView;
    private RelatePresenter presenter;
    private LoadInfo cupidLoadTask;
    /**
     * Kept so onSectionChanged can unsubscribe a load still in flight before starting a new one
     * for the same section.
     */
    private Subscription similarSongSubscription;
    private Subscription hotPlayListSubscription;
    //当前缓存歌曲hash与播放hash相等时候才会显示
    private Pair<String, SimilarSongResult> similarSongCache;
    /**
     * Hot playlist songs paired with the hash they were loaded for; refreshContent shows them only
     * while that hash equals the playing song's hash.
     */
    private Pair<String, ArrayList<AlbumSong>> hotPlayListCache;
    /**
     * Passed to cancelSubscription; a null value is skipped there.
     */
    private Subscription snapChatSubscription;
    private KGMusicWrapper currentWrapper;
    /**
     * Snap-chat item paired with the album audio id it was built for; refreshContent compares that
     * id with the current one.
     */
    private Pair<Long, SnapChatData.Item> snapChatCache;
    /**
     * 1-based page of similar songs being shown; it is read and clamped on the io thread, so it is
     * changed under lock.
     */
    private int pageIndex = 0;
    /**
     * Number of similar-song pages, derived from the server total in the similar-song subscriber,
     * e.g. a total of 23 with a page size of 10 gives (23 + 9) / 10 = 3.
     */
    private int pageCount = 0;
    /**
     * Hash the paging state belongs to; a different hash in loadSimilarSongs resets the page to 1
     * of 1, and a result whose hash differs from it is dropped.
     */
    private String lastHash = "";
    /**
     * Guards pageIndex, pageCount and lastHash between the io-thread mapper and the main-thread
     * subscriber.
     */
    private Object lock = new Object();

    /**
     * The four loaded flags start true so refreshContent can run before any load; each load clears
     * its own flag and sets it again on every exit path, or the panel would never render.
     */
    private boolean similarSongLoaded = true;
    private boolean hotPlayListLoaded = true;
    private boolean snapChatLoaded = true;
    private boolean relateRecLoaded = true;
    /**
     * Last value given to setActive; message 3 reads it when handled, not when scheduled.
     */
    private boolean visible;
    private KuqunRecController kuqunRecController = null;
    private int position = 1;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public SimilarSongView getSimilarSongView() {
        return similarSongView;
    }

    /**
     * Message codes: 0 ends the similar-song wait and may report hot playlist exposure, 1 forwards
     * a refresh flag, 2 reveals the loading spinner, 3 pushes the visibility to
     * KuqunRecController.
     */
    protected Handler handler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Hot playlist exposure is reported here only once the presenter says it is
                    // ready.
                    presenter.onTimeout();
                    if (hotPlayListView != null && presenter.ready) {
                        hotPlayListView.reportExposure();
                    }
                    break;
                case 1:
                    // The Boolean was boxed into obj by scheduleRefresh.
                    presenter.onFlagChanged((Boolean) msg.obj);
                    break;
                case 2:
                    // Sent with a 500 ms delay by onSectionChanged and removed when loading
                    // finishes, so the spinner only appears for slow loads.
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    kuqunRecController.onVisibleChanged(visible);
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Looks up the child views, styles the loading view, wires snap-chat clicks and binds the
     * fragment to the list views. KuqunRecController and the presenter are created last, after
     * every view field is set.
     */
    public RelateRecommendController(View rootView,PlayerFragment playerFragment){
        this.playerFragment=playerFragment;
        this.rootView = rootView;
        loadingView = rootView.findViewById(R.id.lji);
        loadingView.setType(117);
        loadingView.setSkinEnable(false);
        loadingView.setLoadingColors(getFragmentContext().getResources().getColor(R.color.a6w), Color.WHITE, getFragmentContext().getResources().getColor(R.color.a6v), getFragmentContext().getResources().getDrawable(R.drawable.lw));
        failureView = rootView.findViewById(R.id.ljj);
        similarSongView = rootView.findViewById(R.id.lje);
        hotPlayListView = rootView.findViewById(R.id.ljh);
        snapChatView = rootView.findViewById(R.id.ljf);
        snapChatView.setClickListener(new SnapChatView.ClickListener() {
            @Override
            public void onSnapChatClick(View view) {
                RelateRecommendController.this.onSnapChatClick(view);
            }

            @Override
            public void onLoginClick(View view) {
                RelateRecommendController.this.onLoginClick(view);
            }

            @Override
            public void onFanxingClick(View view) {
                openFanxingEntrance();
            }
        });
        similarSongView.bindFragment(playerFragment);
        hotPlayListView.bindFragment(playerFragment);
        snapChatView.init();

        // The snap-chat card's starting visibility comes from the saved setting rather than from
        // loaded data.
        PlayerUtils.setViewsVisible(SettingPreferences.getInstance().isSnapchatViewDefaultVisible(), snapChatView);

        similarSongView.setChangeOtherListener(new SimilarSongView.ChangeOtherListener() {
        });
        kuqunRecController = new KuqunRecController(playerFragment,rootView);
        presenter = new RelatePresenter(this);
    }

    /**
     * Falls back to an empty URL when no item or URL is present; openWebWithCurrentSong then uses
     * its default page.
     */
    private void openSnapChat() {
        SnapChatData.Item data = snapChatView.getData();
        String url = "";
        if (data != null && !TextUtils.isEmpty(data.url)) {
            url = data.url;
        }
        openWebWithCurrentSong(url);

    }

    /**
     * Makes the snap-chat exposure report fire once per player show; onPlayerShow clears it.
     */
    private boolean exposureReported = false;

    /**
     * Reports snap-chat exposure the first time the card's global rect has its top above the
     * status bar height and its bottom below the screen top edge; a null view or another position
     * leaves the flag unset so a later call can retry.
     */
    public void reportExposure() {
        if (exposureReported) {
            return;
        }
        if (snapChatView == null) {
            return;
        }
        Rect rect = new Rect();
        snapChatView.getGlobalVisibleRect(rect);
        int statusBarHeight = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
        if (rect.top < statusBarHeight && rect.bottom > 0) {
            StatisticsReporter.report(EasyTraceKeys.SNAPCHAT_EXPOSURE);
            exposureReported = true;
        }
    }

    /**
     * Hands off to MeetByAccidentHelper with a fixed source tag; both login-gated click paths end
     * here or in openSnapChat.
     */
    private void jumpToLogin() {
        MeetByAccidentHelper.openLogin(playerFragment, "", "login_from_meet_by_accident_by_home_page", 0);
    }

    /**
     * The page URL always comes from config; sVar only tags the click statistic with which
     * fallback led here.
     */
    private void openWebPage(String sVar) {
        String fanxingEntranceUrl = ConfigManager.getInstance().getString(AppConstants.FANXING_ENTRANCE_WEB_URL);
        KugouWebUtils.startWebActivity(playerFragment.getContext(), "", fanxingEntranceUrl);
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FANXING_ENTRANCE_CLICK).setSvar1(sVar));
    }

    /**
     * Tries three routes in order: launching the installed app (stat "3"), a plain web page when
     * the config switch is exactly "0" (stat "2"), or initializing CupidAgent and routing to its
     * activity (stat "1"), which falls back to the web page with stat "4" on error.
     */
    private void openFanxingEntrance() {
        if (QianbanLauncher.isQianbanInstalled(playerFragment.getContext()) && !DisplayUtils.getAppConfig().isNoFxAppEntrance() && QianbanLauncher.launchQianban(playerFragment.getContext())) {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FANXING_ENTRANCE_CLICK).setSvar1("3"));
        } else {
            String url = ConfigManager.getInstance().getString(AppConstants.FANXING_ENTRANCE_WEB_SWITCH);
            // The empty check is covered by equals; only the exact string "0" picks the web page.
            if (!TextUtils.isEmpty(url) && "0".equals(url)) {
                openWebPage("2");
            } else {
                CupidAgent.initWithNetworkCheck(playerFragment.getContext(), new DynamicCallback() {
                    @Override
                    public void onComplete() {
                        // The referer value is passed to the routed activity in a Bundle under the
                        // given key.
                        Bundle bundle = new Bundle();
                        bundle.putInt("KEY_ENTER_CUPID_PLUGIN_REFERER", 90002);
                        ActivityRouter.getInstance().startActivity(getFragmentContext(), 402915195, bundle);
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FANXING_ENTRANCE_CLICK).setSvar1("1"));
                    }

                    @Override
                    public void onError() {
                        openWebPage("4");
                    }

                    @Override
                    public boolean isCancelled() {
                        // Reporting false here means the callback never presents itself as
                        // cancelled.
                        return false;
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        }
    }

    /**
     * Appends the playing song's album audio id, audio id, hash and expire time (divided by 1000)
     * as query parameters; with no playing song the URL is opened unchanged. It is static and uses
     * no controller state.
     */
    public static void openWebWithCurrentSong(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "https://activity.example/vo-activity/page/index.html?needkeyboardheight=1";
        }

        StringBuilder sb = new StringBuilder(url);
        KGMusicWrapper cur = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (cur != null) {
            // Without an existing query a "?" is added and the "&" below follows it, so "page"
            // becomes "page?&album_audio_id=..."; with "page?a=1" it becomes
            // "page?a=1&album_audio_id=...".
            if (url.indexOf("?") == -1) {
                sb.append("?");
            }
            sb.append("&album_audio_id=");
            sb.append(cur.getAlbumAudioId());
            sb.append("&audio_id=");
            sb.append(cur.getAudioId());
            sb.append("&hash=");
            sb.append(cur.getHash());
            sb.append("&expire=");
            sb.append(cur.getExpireTime() / 1000);
        }
        KugouWebUtils.openWebFragment("", sb.toString());

    }

    /**
     * Returns early when MusicZoneUtils reports unavailability. A logged-out user gets a one-shot
     * login callback that continues to jumpToLogin after login or registration; a logged-in user
     * goes straight there.
     */
    private void onLoginClick(View view) {
        if (!MusicZoneUtils.isAvailable(view.getContext(), true)) {
            return;
        }
        StatisticsReporter.report(EasyTraceKeys.MEET_BY_ACCIDENT_LOGIN_CLICK);
        if (!UserPrefs.hasValidUser()) {
            // Every outcome clears the callback, so it cannot fire again on a later, unrelated
            // login.
            LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                @Override
                public void onLoginSuccess(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().clear();
                    jumpToLogin();
                }

                @Override
                public void onRegisterSuccess(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().clear();
                    jumpToLogin();
                }

                @Override
                public void onCancel(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().clear();
                }
            });
            KGSystemUtil.startLoginFragment(view.getContext(), true, "其他");
        } else {
            jumpToLogin();
        }
    }

    /**
     * Same login gate as onLoginClick, but it continues to openSnapChat after login or
     * registration.
     */
    private void onSnapChatClick(View view) {
        if (!MusicZoneUtils.isAvailable(view.getContext(), true)) {
            return;
        }
        StatisticsReporter.report(EasyTraceKeys.SNAPCHAT_CLICK);
        if (!UserPrefs.hasValidUser()) {
            LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                @Override
                public void onLoginSuccess(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().clear();
                    openSnapChat();
                }

                @Override
                public void onRegisterSuccess(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().clear();
                    openSnapChat();
                }

                @Override
                public void onCancel(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().clear();
                }
            });
            KGSystemUtil.startLoginFragment(view.getContext(), true, "其他");
        } else {
            openSnapChat();
        }

    }

    public Context getFragmentContext() {
        return playerFragment.getContext();
    }

    @Override
    public void onHide() {
        super.onHide();
        // The similar-song view is hidden along with the domain.
        similarSongView.hide();
    }

    /**
     * Removing before sending collapses repeated calls within 300 ms into one timeout message.
     */
    public void scheduleSimilarLoad() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Same 300 ms debounce as scheduleSimilarLoad, for the visibility push in message 3.
     */
    public void scheduleKuqunRec() {
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 300);
    }

    public void resetSimilarSong() {
        similarSongView.reset();
    }

    /**
     * Always resets the presenter and resumes the similar-song view; the song is rebound and a
     * refresh scheduled only when the fragment is active and clearCache is set. The exposure flag
     * is cleared before rechecking so each show can report once.
     */
    public void onPlayerShow(boolean clearCache) {
        presenter.reset();
        similarSongView.resume();
        if (playerFragment.isFragmentActive() && clearCache) {
            onSongChanged(PlaybackServiceUtil.getCurKGMusicWrapper());
            scheduleRefresh(false);
        }
        exposureReported = false;
        reportExposure();
    }

    /**
     * A second call within 500 ms replaces the pending message, so only the last isSystemChanged
     * value reaches the presenter.
     */
    public void scheduleRefresh(boolean isSystemChanged) {
        handler.removeMessages(1);
        Message message = handler.obtainMessage(1);
        message.obj = isSystemChanged;
        handler.sendMessageDelayed(message, 500);
    }

    /**
     * Does nothing unless the page is resumed; with clearCache it reloads for the current song,
     * otherwise it only makes the KuqunRecController section visible again.
     */
    public void onResumeWithPlay(boolean clearCache) {
        if (playerFragment.isPageResume()) {
            if (clearCache) {
                onSongChanged(PlaybackServiceUtil.getCurKGMusicWrapper());
                scheduleRefresh(false);
            } else {
                kuqunRecController.setVisible(true);
            }
        }
    }

    /**
     * Only hides the KuqunRecController section when the cache is kept; with clearCache nothing is
     * changed here.
     */
    public void onPageHide(boolean clearCache) {
        if (!clearCache) {
            kuqunRecController.setVisible(false);
        }
    }

    /**
     * Clears the presenter and views and rebinds when either wrapper is null or isSameSong says
     * they differ; for the same song only currentWrapper is replaced. The first call always
     * clears, because currentWrapper starts null.
     */
    public void onSongChanged(KGMusicWrapper wrapper) {
        boolean songChanged = wrapper != null && currentWrapper != null && !wrapper.isSameSong(currentWrapper);
        if (wrapper == null || currentWrapper == null || songChanged) {
            presenter.clear();
            kuqunRecController.onSongChanged(wrapper);
            similarSongView.clearData();
            similarSongView.bindSong(wrapper);
        }
        currentWrapper = wrapper;
    }

    /**
     * Builds a bit mask of sections on screen: 1 for similar songs and 2 for hot playlists when
     * their visible rect starts above the screen bottom and is taller than 50 dp, 4 for snap chat
     * when at least half that. Where 50 dp is 150 px, a 200 px similar block and an 80 px
     * snap-chat card give 1 | 4 = 5.
     */
    public int getVisibleFlags() {
        int flags = 0;
        int screenHeight = DisplayUtil.getScreenHeight(playerFragment.getContext());
        int height = DisplayUtil.dipToPixels(playerFragment.getContext(), 50);
        Rect rect = new Rect();
        // Plain assignment is enough because this is the first bit set.
        if (similarSongView.getGlobalVisibleRect(rect) && !similarSongView.isHidden() && rect.top < screenHeight && rect.height() > height) {
            flags = 1;
        }
        if (hotPlayListView.getGlobalVisibleRect(rect) && rect.top < screenHeight && rect.height() > height) {
            flags |= 2;
        }
        if (snapChatView.getGlobalVisibleRect(rect) && rect.top < screenHeight && rect.height() >= height / 2) {
            flags |= 4;
        }
        return flags;
    }

    /**
     * Sections 0, 1, 2 and 4 set their loaded flags; any other value just rechecks. Once all four
     * are set it completes cupidLoadTask (when the function is disabled), hides the spinner and
     * schedules the similar-song timeout and visibility push.
     */
    public void onEventMainThread(SectionEvent event) {
        switch (event.section) {
            case 0:
                similarSongLoaded = true;
                break;
            case 1:
                hotPlayListLoaded = true;
                break;
            case 2:
                snapChatLoaded = true;
                break;
            case 4:
                relateRecLoaded = true;
                break;
        }
        if (similarSongLoaded && hotPlayListLoaded && snapChatLoaded && relateRecLoaded) {
            if (cupidLoadTask != null) {
                if (!playerFragment.getFuncDelegate().isFuncEnabled()) {
                    cupidLoadTask.succeed();
                }
            }
            handler.removeMessages(2);
            loadingView.setVisibility(View.GONE);
            scheduleSimilarLoad();
            scheduleKuqunRec();
        }
    }

    /**
     * Reads the getVisibleFlags bits; only bits 2 and 4 are reported.
     */
    public void reportFlags(int flags) {
        boolean simialr = (flags & 1) > 0;
        boolean hotList = (flags & 2) > 0;
        boolean snapChat = (flags & 4) > 0;
        if (hotList) {
            BackgroundServiceUtil.trace(new StatisticsEvent(playerFragment.getContext(), EasyTraceEvent.HOT_PLAYLIST_SHOW).setFt("包含这首歌的歌单"));
        }
        if (snapChat) {
            StatisticsReporter.report(EasyTraceKeys.SNAPCHAT_SHOW);
        }
    }

    /**
     * Creates a load report bound to failureView only while the function is disabled; otherwise
     * the previous task, if any, is left as it is.
     */
    private void loadCupidAd() {
        if (!playerFragment.getFuncDelegate().isFuncEnabled()) {
            cupidLoadTask = LoadReporter.newBuilder()
                    .setCallback(failureView)
                    .setLoadType(117).build();
        }
    }

    /**
     * Bits 1, 2, 4 and 8 select similar songs, hot playlists, snap chat and the KuqunRecController
     * section, so flags 5 reloads similar songs and snap chat. Any selected bit hides the failure
     * and loading views and arms the delayed spinner before the loads start.
     */
    public void onSectionChanged(int flags, boolean hasData) {
        boolean simialr = (flags & 1) > 0;
        boolean hotList = (flags & 2) > 0;
        boolean snapChat = (flags & 4) > 0;
        boolean kuqunRec = (flags & 8) > 0;
        if (hotList || snapChat || simialr || kuqunRec) {
            failureView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 500);
            loadCupidAd();
        }
        if (simialr) {
            // An older load for the same section is unsubscribed before its flag is cleared, so it
            // cannot set the flag or overwrite the cache afterwards.
            cancelSubscription(similarSongSubscription);
            similarSongLoaded = false;
            loadSimilarSongs(false, hasData);
        }

        if (hotList) {
            cancelSubscription(hotPlayListSubscription);
            hotPlayListLoaded = false;
            loadHotPlayList(false);
        }
        if (snapChat) {
            cancelSubscription(snapChatSubscription);
            snapChatLoaded = false;
            loadSnapChat(false);
        }
        if (kuqunRec) {
            loadKuqunRec();
        }
    }

    /**
     * When disabled, relateRecLoaded keeps its value and no refresh is triggered from here.
     * Otherwise the flag is cleared, and both callbacks set it back and call refreshContent.
     */
    private void loadKuqunRec() {
        if (!KuqunRecController.isEnabled()) {
            return;
        }
        relateRecLoaded = false;

        kuqunRecController.load(PlaybackServiceUtil.getCurKGMusicWrapper(), new KuqunRecController.Listener() {
            @Override
            public void onFail(String message) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("torahlog RelateRecommendColtroller", "onFail - msg:" + message);
                }
                relateRecLoaded = true;
                refreshContent();
            }

            @Override
            public void onSuccess(String hash) {
                relateRecLoaded = true;
                if (TextUtils.equals(PlaybackServiceUtil.getCurrentHashvalue(), hash)) {
                    refreshContent();
                } else {
                    refreshContent();
                }

            }
        });


    }

    /**
     * Null or already unsubscribed subscriptions are skipped.
     */
    private void cancelSubscription(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void setMinHeight(int minHeight) {
        rootView.setMinimumHeight(minHeight);
    }

    /**
     * Renders only when all four sections are loaded. Each cache is shown only if its key matches
     * the playing song now; otherwise similar songs show a failure and the other views are reset
     * or hidden if they had content.
     */
    private void refreshContent() {
        if (similarSongLoaded && hotPlayListLoaded && snapChatLoaded && relateRecLoaded) {
            handler.removeMessages(2);
            loadingView.setVisibility(View.GONE);
            String hash = PlaybackServiceUtil.getCurrentHashvalue();
            long albumAudioId = PlaybackServiceUtil.getAlbumAudioId();
            if (similarSongCache != null && !TextUtils.isEmpty(similarSongCache.first) && similarSongCache.first.equals(hash)) {
                similarSongView.setData(similarSongCache.second.data.songs);
            } else {
                similarSongView.showFailure();
            }
            if (hotPlayListCache != null && !TextUtils.isEmpty(hotPlayListCache.first) && hotPlayListCache.first.equals(hash)) {
                hotPlayListView.setData(hotPlayListCache.second);
            } else if (hotPlayListView.hasContent()) {
                hotPlayListView.reset();
            }
            // The KuqunRecController section is told whether the hot playlist list ended up empty,
            // since that affects its layout.
            kuqunRecController.update(hash, hotPlayListView.isEmpty());

            // The snap-chat card's bottom margin is 30 dp when the hot playlist is empty and the
            // KuqunRecController section is ready, otherwise -17 dp.
            if (snapChatCache != null && albumAudioId == snapChatCache.first) {
                snapChatView.showContent();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) snapChatView.getLayoutParams();
                if (hotPlayListView.isEmpty() && kuqunRecController.isReady()) {
                    params.bottomMargin = DisplayUtils.dpToPx(30);
                } else {
                    params.bottomMargin = -DisplayUtils.dpToPx(17);
                }
                snapChatView.setLayoutParams(params);
            } else if (snapChatView.hasContent()) {
                snapChatView.hide();
            }
            // The failure view is shown only in this combination: similar songs present, hot
            // playlist empty, snap chat shown and the section ready.
            if (similarSongView.hasData() && hotPlayListView.isEmpty() && snapChatView.isContentShown() && kuqunRecController.isReady()) {
                failureView.setVisibility(View.VISIBLE);
            }

            // Clears the per-section loading state set by the loaders when called with immediate
            // or changeAnother false.
            similarSongView.setMultiLoading(false);
            hotPlayListView.setMultiLoading(false);
            snapChatView.setMultiLoading(false);
        }
    }

    public void onEventMainThread(CommentEvent commentEvent) {
        if (similarSongView != null) {
            // Any comment event clears the similar-song view.
            similarSongView.clear();
        }
    }

    public void onRecommendHidden(boolean updateWhenHidden){

    }

    /**
     * 86,400,000 ms; as a long it makes the product with the int interval below long arithmetic.
     */
    long oneDayMillis = 24 * 60 * 60 * 1000;

    /**
     * Event type 259 with a song wrapper rebinds and refreshes unless the configured interval, in
     * days (default 1, non-positive disables), has not passed since the last show. With 2 days and
     * a last show 30 hours ago, 108,000,000 < 172,800,000 returns early.
     */
    public void onEventMainThread(RecommendEvent event) {
        if (event.type == 259) {
            Object payload = event.payload;
            if (payload instanceof KGMusicWrapper && payload != null) {
                long curShowTime = RecommendManager.getInstance().getLastShowTime();
                int iRelateRecommendInterval = ConfigManager.getInstance().getInt(ConfigKeys.RELATE_RECOMMEND_INTERVAL, 1);
                if (iRelateRecommendInterval <= 0) return;
                if (System.currentTimeMillis() - curShowTime < iRelateRecommendInterval * oneDayMillis)
                    return;
                // The view's hash is set before the check, even when the song is already listed
                // and no reload follows.
                similarSongView.songHash = ((KGMusicWrapper) payload).getHash();
                if (!similarSongView.containsSong(((KGMusicWrapper) payload).getHash())) {
                    onSongChanged((KGMusicWrapper) payload);
                    scheduleRefresh(true);
                }
            }
        }
    }

    protected Set<Integer> shownIds = new HashSet<>();

    /**
     * With changeAnother the view shows its own loading and failure and gets data directly;
     * otherwise the result goes through similarSongCache, the loaded flag and refreshContent. The
     * wrapper is captured now, so a later song change does not alter this request.
     */
    protected void loadSimilarSongs(final boolean changeAnother, final boolean hasData) {
        if (!changeAnother) {
            similarSongView.setMultiLoading(true);
        }
        final KGMusicWrapper snapshot = currentWrapper;
        similarSongSubscription = Observable.create(new Observable.OnSubscribe<KGMusicWrapper>() {
            @Override
            public void call(Subscriber<? super KGMusicWrapper> subscriber) {
                if (snapshot != null) {
                    subscriber.onNext(snapshot);
                } else {
                    // A null wrapper ends in the error handler, which for a normal load still sets
                    // the loaded flag.
                    subscriber.onError(new Throwable("Cur MusicWrapper Is Null"));
                }
                subscriber.onCompleted();
            }
        }).map(new Func1<KGMusicWrapper, SimilarSongResult>() {
            @Override
            public SimilarSongResult call(KGMusicWrapper musicWrapper) {
                // Local copy of the shared page, taken under lock, so the rest of the request uses
                // a fixed value.
                int pageIndex;
                String hash = musicWrapper.getHash();
                if (!TextUtils.isEmpty(hash)) {
                    synchronized (lock) {
                        if (lastHash.equals(hash)) {
                            // Same song: the page is clamped to 1..pageCount, e.g. page 4 with 3
                            // pages becomes 3 and the presenter's page flag is set. A new song
                            // resets paging to 1 of 1.
                            if (RelateRecommendController.this.pageIndex > pageCount) {
                                RelateRecommendController.this.pageIndex = pageCount;
                                presenter.setPageFlag(true);
                            } else {
                                if (RelateRecommendController.this.pageIndex < 1)
                                    RelateRecommendController.this.pageIndex = 1;
                            }
                            similarSongView.setPageInfo(RelateRecommendController.this.pageIndex, pageCount);
                        } else {
                            lastHash = hash;
                            RelateRecommendController.this.pageIndex = 1;
                            pageCount = 1;
                        }
                        pageIndex = RelateRecommendController.this.pageIndex;
                    }
                } else {
                    // An empty hash requests page 1 without touching the shared paging state.
                    pageIndex = 1;
                }
                String key = RecommendCache.buildSimilarKey(musicWrapper.getHash(), musicWrapper.getAlbumId(), pageIndex, SimilarSongView.getPageSize(), 300);
                SimilarSongResult result = RecommendCache.getInstance().getSimilar(key);
                // Only cached results with status 1 are returned; any other cached value falls
                // through to the network.
                if (result != null) {
                    if (result.status == 1) {
                        return result;
                    }
                }
                if (changeAnother) {
                    similarSongView.showLoading();
                }
                boolean success = false;
                String statSession = "";
                boolean reportStat = false;
                // The request runs only with network and EnvManager online; otherwise result is
                // null and the subscriber treats it as a failure.
                if (DisplayUtils.isNetworkAvailable(getFragmentContext()) && EnvManager.isOnline()) {
                    statSession = StatHelper.getStatSession("42247");
                    reportStat = true;
                    result = new SimilarSongLoader().load(playerFragment.getContext(), hash, musicWrapper.getAlbumId(), pageIndex, SimilarSongView.getPageSize(), 300, hasData);
                } else {
                    result = null;
                }

                if (result != null) {
                    // Only non-empty successful pages are cached, so empty answers are fetched
                    // again next time.
                    if (result.status == 1 && result.data != null && result.data.songs != null && result.data.songs.size() > 0) {
                        RecommendCache.getInstance().putSimilar(key, result);
                    }
                    success = result.status == 1;
                }
                // A statistic is sent only when a request was made; cache hits and offline runs
                // send none.
                if (reportStat) {
                    StatHelper.reportStat("42247", statSession, success, result != null ?
                            result.apmRecord : null);
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimilarSongResult>() {

                    @Override
                    public void call(SimilarSongResult similarSongResult) {
                        if (similarSongResult != null && similarSongResult.status == 1) {
                            boolean isEmpty = false;
                            // An empty successful answer for a normal load records the hash as
                            // empty in the presenter and posts RecommendEvent 258.
                            if ((similarSongResult.data == null || similarSongResult.data.songs == null || similarSongResult.data.songs.size() == 0) && !hasData) {
                                presenter.recordEmpty(snapshot.getHash());
                                EventBus.getDefault().post(new RecommendEvent(258));
                                isEmpty = true;
                            }
                            String nowHash = "";
                            if (currentWrapper != null) {
                                nowHash = currentWrapper.getHash();
                            }
                            // The result is applied only when its hash is still lastHash, which
                            // drops answers for a song that is no longer current. lastHash then
                            // moves to the playing song's hash.
                            if (!TextUtils.isEmpty(lastHash) && lastHash.equals(similarSongResult.data.hash)) {
                                synchronized (lock) {
                                    lastHash = nowHash;
                                    // Ceiling division of the total by the page size, e.g. 23
                                    // items at 10 per page gives 3 pages.
                                    pageCount = (similarSongResult.data.total + SimilarSongView.getPageSize() - 1) / SimilarSongView.getPageSize();
                                    similarSongView.setPageInfo(pageIndex, pageCount);
                                    similarSongView.setShowPage(pageIndex);
                                }
                                // A page change updates the presenter state and shows the songs
                                // without touching similarSongCache.
                                if (changeAnother) {
                                    presenter.updateState(1);
                                    similarSongView.setData(similarSongResult.data.songs);
                                } else {
                                    similarSongLoaded = true;
                                    similarSongCache = new Pair<>(nowHash, similarSongResult);
                                    // An empty result skips refreshContent but still hides the
                                    // spinner if every section is loaded.
                                    if (!isEmpty) {
                                        refreshContent();
                                    } else if (similarSongLoaded && hotPlayListLoaded && snapChatLoaded && relateRecLoaded) {
                                        handler.removeMessages(2);
                                        loadingView.setVisibility(View.GONE);
                                    }
                                }
                                // Posted after every accepted result, whether a page change or a
                                // normal load.
                                EventBus.getDefault().post(new ScrollActionEvent(2));
                                EventBus.getDefault().post(new FuncStateEvent(true));
                            } else {
                                // A stale or mismatched result is treated like a failure.
                                if (changeAnother) {
                                    similarSongView.showFailure();
                                } else {
                                    similarSongLoaded = true;
                                    refreshContent();
                                }
                            }
                        } else {
                            if (changeAnother) {
                                similarSongView.showFailure();
                            } else {
                                similarSongLoaded = true;
                                refreshContent();
                            }
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (changeAnother) {
                            similarSongView.showFailure();
                        } else {
                            similarSongLoaded = true;
                            refreshContent();
                        }

                    }
                });
    }

    /**
     * With immediate the view shows its own loading and gets data directly; otherwise the result
     * goes through hotPlayListCache, the loaded flag and refreshContent. The wrapper is captured
     * now, so a later song change does not alter this request.
     */
    protected void loadHotPlayList(final boolean immediate) {
        if (immediate) {
            hotPlayListView.showLoading();
        } else {
            hotPlayListView.setMultiLoading(true);
        }
        final KGMusicWrapper snapshot = currentWrapper;
        // just(1) supplies the value that is passed as the request's fourth argument.
        hotPlayListSubscription = Observable.just(1).subscribeOn(Schedulers.io()).map(new Func1<Integer, Pair<String, BillInfo.Section>>() {
            @Override
            public Pair<String, BillInfo.Section> call(Integer integer) {
                String hash = "";
                long albumAudioId = 0;
                if (snapshot != null) {
                    hash = snapshot.getHash();
                    albumAudioId = snapshot.getAlbumAudioId();
                }
                BillInfo.Section section = null;
                String key = RecommendCache.buildHotKey(hash);
                BillInfo.Section result = RecommendCache.getInstance().getHot(key);
                // A cache hit returns at once, with no network call and no statistic.
                if (result != null) {
                    return new Pair<>(hash, result);
                }
                boolean success = false;
                String statSession = "";

                boolean reportStat = false;
                // Stays an empty record when offline, and is replaced by the request's record
                // otherwise.
                ApmRecord apmEntity = new ApmRecord();
                if (DisplayUtils.isNetworkAvailable(getFragmentContext()) && EnvManager.isOnline()) {
                    reportStat = true;
                    statSession = StatHelper.getStatSession("42246");
                    HotPlayListRequest request = new HotPlayListRequest(playerFragment.getContext(), null, hash, integer);
                    // The album audio id is sent only when positive.
                    if (albumAudioId > 0)
                        request.setAlbumAudioId("" + albumAudioId);
                    request.setType(1);
                    Pair<BillInfo.Section, ApmRecord> pair = request.execute();
                    section = pair.first;
                    apmEntity = pair.second;
                }
                if (section != null) {
                    if (section.success) {
                        success = true;
                        // A successful section is cached whenever its song list is non-null, even
                        // if that list is empty.
                        if (section.songs != null) {
                            RecommendCache.getInstance().putHot(key, section);
                        }
                    }
                }
                if (reportStat) {
                    StatHelper.reportStat("42246", statSession, success, apmEntity);
                }

                return new Pair<>(hash, section);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair<String, BillInfo.Section>>() {
            @Override
            public void call(Pair<String, BillInfo.Section> pair) {
                String nowHash = pair.first;
                String hash = PlaybackServiceUtil.getCurrentHashvalue();
                BillInfo.Section section = pair.second;
                // Results for an empty hash, for a song that is no longer playing or with no
                // section are discarded.
                if (TextUtils.isEmpty(nowHash) || !nowHash.equals(hash) || section == null) {
                    if (immediate) {
                        hotPlayListView.reset();
                    } else {
                        hotPlayListLoaded = true;
                        refreshContent();
                    }
                    return;
                }
                if (section.success && section.songs != null) {
                    if (immediate) {
                        hotPlayListView.setData(section.songs);
                    } else {
                        hotPlayListCache = new Pair<>(nowHash, section.songs);
                        hotPlayListLoaded = true;
                        refreshContent();
                    }
                } else {
                    if (immediate) {
                        hotPlayListView.reset();
                    } else {
                        hotPlayListLoaded = true;
                        refreshContent();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (immediate) {
                    hotPlayListView.reset();
                } else {
                    hotPlayListLoaded = true;
                    refreshContent();
                }
            }
        });
    }

    /**
     * Makes no request: it pairs an empty item with the current album audio id, so refreshContent
     * shows the card for that song. With no playing song it only marks the section loaded.
     */
    protected void loadSnapChat(final boolean immediate) {
        if (immediate) {
            snapChatView.showLoading();
        } else {
            snapChatView.setMultiLoading(true);
        }
        KGMusicWrapper snapshot = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (snapshot != null) {
            SnapChatData.Item item = new SnapChatData.Item();
            snapChatCache = new Pair<>(snapshot.getAlbumAudioId(), item);
            if (immediate) {
                snapChatView.showContent();
            } else {
                snapChatCache = new Pair<>(snapshot.getAlbumAudioId(), item);
                snapChatLoaded = true;
                refreshContent();
            }
        } else {
            snapChatLoaded = true;
            refreshContent();
        }
    }

    /**
     * Repeated calls with the same value do nothing. Becoming active reports a show statistic;
     * becoming inactive cancels any pending cupidLoadTask. Both pass the state on to
     * KuqunRecController.
     */
    public void setActive(boolean active) {
        if (visible == active) return;
        if (active) {
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.RELATE_RECOMMEND_SHOW));
        }
        visible = active;
        kuqunRecController.setVisible(active);
        if (!active) {
            if (cupidLoadTask != null) {
                cupidLoadTask.cancel();
            }
        }
    }


    /**
     * The runtime simple class name is used, so a subclass reports its own name.
     */
    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }
}
