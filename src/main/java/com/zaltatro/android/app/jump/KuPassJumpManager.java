/*
 * Turns a JSON jump request into navigation to one app screen, and records a statistics event for
 * each request that is neither malformed nor deferred. A caller binds the current MediaActivity
 * once through bindActivity, then calls jump with a source label and the JSON text. jump reads the
 * integer "type" field, picks the matching private jumpTo method and passes it the fields that
 * type needs. Each jumpTo method checks its inputs, and usually the current fragment from
 * FragmentLauncher, logs in debug builds and returns silently on failure. Several types are held
 * in pendingJson while the activity's skin dialog is showing, and the dismiss callback installed
 * in bindActivity replays them.
 */
package com.zaltatro.android.app.jump;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.miniapp.main.process.contact.MiniAppShareHelper;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.recommend.RelateRecommendController;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.audiobook.ProgramTagsFragment;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.launcher.Launcher;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentHelper;
import com.zaltatro.android.netmusic.ablumstore.AlbumConcertLauncher;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.RankingAlbumSongFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.videorank.RankingVideoListFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsPreference;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.netmusic.discovery.dailybills.dialog.LoginPromptDialog;
import com.zaltatro.android.netmusic.discovery.dailybills.shortcut.ShortcutIconHelper;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryRankFelxoWebFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.maincontainer.MainContainerEvent;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.event.KuPassJumpEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.framework.service.WrapperSlot;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Single;

/**
 * Stateful singleton: the bound activity and the deferred request live in fields, so all callers
 * share one pending slot and each new bind replaces the activity.
 */
public class KuPassJumpManager {

    /**
     * Used for the skin dialog check, the music fees delegate and the mini game and mini app
     * launches. It stays null until bindActivity runs.
     */
    private MediaActivity activity;

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile KuPassJumpManager instance;

    /**
     * Raw JSON of the last request held back while the skin dialog was showing; an empty string
     * means nothing is waiting.
     */
    private String pendingJson = "";
    /**
     * Source label of the most recent jump call, reused when a deferred request is replayed.
     */
    private String source = "";

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private KuPassJumpManager() {
    }

    /**
     * Creates the single instance lazily. The outer null check skips locking once the instance
     * exists, and the inner check stops two threads that both passed the outer one from building
     * two managers.
     */
    public static KuPassJumpManager getInstance() {
        if (instance == null) {
            synchronized (KuPassJumpManager.class) {
                if (instance == null) {
                    instance = new KuPassJumpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before jump, because the deferring branches and several jumpTo methods go
     * through the activity field. It also installs the dismiss callback on that activity.
     */
    public void bindActivity(MediaActivity activity) {
        this.activity = activity;
        // 弹窗关闭后补执行被挂起的跳转
        activity.setDismissCallback(new MediaActivity.ActionCallback() {
            @Override
            public void onDone() {
                // Replays the held request through jump with the stored source. If the dialog is
                // showing again, the request is simply held once more; when nothing is pending,
                // the dismissal does nothing.
                if (!TextUtils.isEmpty(pendingJson)) {
                    jump(source, pendingJson);
                }
            }
        });
    }

    public void jump(String source, String json) {
        try {
            // Stored before parsing so that the dismiss callback can replay a deferred request
            // with the same source.
            this.source = source;
            // Text that is not a JSON object throws JSONException here, which the catch at the end
            // handles.
            JSONObject object = new JSONObject(json);

            // The event goes out before the type is checked, so listeners hear of every parsed
            // request, including unknown types and ones deferred below; a deferred request that is
            // replayed later posts it a second time.
            EventBus.getDefault().post(new KuPassJumpEvent());

            // A missing or non-numeric type yields 0, which falls to the default branch. For
            // example, {"albumId":5} with no type only logs and still reports.
            int type = object.optInt("type");
            // svar1 carries the main id of the request into the report; types without an id leave
            // it empty, and fo stays empty in every branch.
            String fo = "", svar1 = "";
            switch (type) {
                case 1: {
                    jumpToEqualizer();
                    break;
                }
                case 2: {
                    jumpToMusicHunter();
                    break;
                }
                case 3: {
                    // globalId is a string id; an empty one is recorded as an empty svar1 and
                    // rejected by jumpToPlaylist.
                    String globalId = object.optString("globalId");
                    jumpToPlaylist(globalId);
                    svar1 = globalId;
                    break;
                }
                case 4: {
                    // optInt gives 0 when albumId is absent, so svar1 becomes "0" and jumpToAlbum
                    // returns early, yet the report below is still sent.
                    int albumId = object.optInt("albumId");
                    jumpToAlbum(albumId);
                    svar1 = String.valueOf(albumId);
                    break;
                }
                case 5: {
                    int singerId = object.optInt("singerId");
                    jumpToSinger(singerId);
                    svar1 = String.valueOf(singerId);
                    break;
                }
                case 6: {
                    String hash = object.optString("hash");
                    String filename = object.optString("filename");
                    long mixId = object.optLong("mixId");
                    boolean autoPlay = object.optBoolean("autoPlay");

                    // For {"type":6,"mixId":42} the hash and filename are empty strings, autoPlay
                    // is false and svar1 is "42"; jumpToPlayerPage accepts this because a positive
                    // mixId alone is enough.
                    jumpToPlayerPage(hash, filename, mixId, autoPlay);
                    svar1 = String.valueOf(mixId);
                    break;
                }
                case 7: {
                    jumpToGuessYouLike();
                    break;
                }
                case 8: {
                    jumpToDailyBill();
                    break;
                }
                case 9: {
                    // rankType selects the ranking screen inside jumpToRank, while svar1 records
                    // only rankId.
                    int type_rank = object.optInt("rankType");
                    int rankId = object.optInt("rankId");
                    String h5Url = object.optString("");

                    jumpToRank(type_rank, rankId, h5Url);
                    svar1 = String.valueOf(rankId);
                    break;
                }
                case 10: {
                    jumpToAlbumSquare();
                    break;
                }
                case 11: {
                    jumpToAlbumStore();
                    break;
                }
                case 12: {
                    jumpToFxMain();
                    break;
                }
                case 13: {
                    // Case 13 and six other cases defer while the skin dialog is up: the raw JSON
                    // is kept, and the method returns before the report, so the statistics event
                    // is sent only when the dismiss callback replays the request. Only these
                    // deferring branches reset pendingJson; the other types leave it as it was.
                    if (activity.isSkinDialogShowing()) {
                        pendingJson = json;
                        return;
                    } else {
                        pendingJson = "";
                    }
                    int roomId = object.optInt("roomId");
                    jumpToFxRoom(roomId);
                    svar1 = String.valueOf(roomId);
                    break;
                }
                case 14: {
                    // jumpToWebPage requires both url and title; the title is recorded in svar1
                    // even when the page is not opened.
                    String url = object.optString("url");
                    String title = object.optString("title");
                    svar1 = title;
                    jumpToWebPage(url, title);
                    break;
                }
                case 15: {
                    jumpToKtvMain();
                    break;
                }
                case 16: { //K歌点歌界面
                    if (activity.isSkinDialogShowing()) {
                        pendingJson = json;
                        return;
                    } else {
                        pendingJson = "";
                    }
                    jumpToKtvSong();
                    break;
                }
                case 17: {
                    jumpToSearch();
                    break;
                }
                case 18: {
                    jumpToProgramTags();
                    break;
                }
                case 19: {
                    jumpToProgramRank();
                    break;
                }
                case 20: {
                    int albumId = object.optInt("albumId");
                    jumpToProgramDetail(albumId);
                    svar1 = String.valueOf(albumId);
                    break;
                }
                case 21: { //跳转意外社交
                    if (activity.isSkinDialogShowing()) {
                        pendingJson = json;
                        return;
                    } else {
                        pendingJson = "";
                    }
                    jumpToMeetByAccident();
                    break;
                }
                case 22: {
                    if (activity.isSkinDialogShowing()) {
                        pendingJson = json;
                        return;
                    } else {
                        pendingJson = "";
                    }
                    jumpToSnapchat();
                    break;
                }
                case 23: {
                    jumpToMultiRoom();
                    break;
                }
                case 24: { //跳转听友评论
                    // jumpToMusicComment needs a positive mixId plus a non-empty hash and
                    // filename; svar1 is the mixId either way.
                    long mixId = object.optLong("mixId");
                    String hash = object.optString("hash");
                    String filename = object.optString("filename");
                    jumpToMusicComment(mixId, hash, filename);
                    svar1 = String.valueOf(mixId);
                    break;
                }
                case 25: { //跳转MV详情页
                    if (activity.isSkinDialogShowing()) {
                        pendingJson = json;
                        return;
                    } else {
                        pendingJson = "";
                    }
                    // svar1 records the MV hash, while musicHash is passed on and may be empty.
                    String mvHash = object.optString("mvHash");
                    svar1 = mvHash;
                    String musicHash = object.optString("musicHash");
                    jumpToMvDetail(mvHash, musicHash);
                    break;
                }
                case 26: { //跳转小游戏首页
                    jumpToMiniGameMain();
                    break;
                }
                case 27: { //跳转H5小游戏详情页
                    if (activity.isSkinDialogShowing()) {
                        pendingJson = json;
                        return;
                    } else {
                        pendingJson = "";
                    }
                    int gameId = object.optInt("gameId");
                    jumpToMiniGameDetail(gameId);
                    svar1 = String.valueOf(gameId);
                    break;
                }
                case 28: { //跳转小程序首页
                    jumpToMiniAppMain();
                    break;
                }
                case 29: { //跳转小程序详情页
                    if (activity.isSkinDialogShowing()) {
                        pendingJson = json;
                        return;
                    } else {
                        pendingJson = "";
                    }
                    // The pid is required; path is optional and is percent-encoded later in
                    // jumpToMiniAppDetail.
                    String pid = object.optString("pid");
                    svar1 = pid;
                    String path = object.optString("path");
                    jumpToMiniAppDetail(pid, path);
                    break;
                }
                // Unknown types, including the 0 that optInt gives for a missing type, land here;
                // the report below is still sent with an empty svar1.
                default: {
                    if (DebugLog.isDebug) {
                        DebugLog.e("KuPassJumpManager", "jump switch default break");
                    }
                    break;
                }
            }
            // Reached by every non-deferred branch, whether or not the target screen actually
            // opened; ivar1 carries the caller's source label.
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.KU_PASS_JUMP).setFo(fo)
                    .setSvar1(svar1).setIvar1(source));
        } catch (JSONException e) {
            DebugLog.e(e);
        }
    }

    /**
     * Opens the equalizer from the current fragment only when storage permission is already
     * granted; without it the method only logs, and no permission is requested here.
     */
    private void jumpToEqualizer() {
        if (!PermissionHandler.hasStoragePermission(KGApplication.getContext())) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToEqualizer : No storage permission");
            }
            return;
        }

        // Most jumpTo methods use the foreground fragment as the host for navigation and give up
        // when there is none.
        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToEqualizer : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToEqualizer : ok");
        }

        NavigationMoreUtils.startEqualizer(fragment, 4);
    }

    /**
     * Requires that network services are usable. It then reports a music hunter trace event and
     * opens audio identification, using the same from_source path as the event's fo, so both name
     * the same origin.
     */
    private void jumpToMusicHunter() {
        if (!NetworkChecker.canUseNetService()) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMusicHunter : Can not use net service");
            }
            return;
        }

        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMusicHunter : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToMusicHunter : ok");
        }
        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.MUSIC_HUNTER)
                .setFo("/场景还原/听歌识曲"));

        Bundle bundle = new Bundle();
        bundle.putString("from_source", "/场景还原/听歌识曲");

        NavigationMoreUtils.startAudioIdentify(fragment, bundle);
    }

    private void jumpToPlaylist(String globalId) {
        if (TextUtils.isEmpty(globalId)) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToPlaylist : GlobalId is null");
            }
            return;
        }

        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToPlaylist : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToPlaylist : ok");
        }

        Bundle bundle = new Bundle();
        bundle.putString("global_collection_id", globalId);
        // The playlist page is started from the current fragment, with the id under
        // global_collection_id.
        fragment.startFragment(SpecialDetailFragment.class, bundle);
    }

    private void jumpToAlbum(int albumId) {
        // Rejects zero and negative ids, which include the 0 that optInt returns for a missing
        // albumId.
        if (albumId <= 0) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToAlbum : AlbumId is null");
            }
            return;
        }

        // Only checks that a current fragment exists, then starts the album page through
        // FragmentLauncher rather than through that fragment.
        if (FragmentLauncher.getCurrentFragment() == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToAlbum : Current fragment is null");
            }
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToAlbum : ok");
        }

        Bundle bundle = new Bundle();
        bundle.putInt("albumid", albumId);
        FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
    }

    private void jumpToSinger(int singerId) {
        // Opens the singer page from the current fragment for a positive id; a missing singerId
        // arrives as 0 and is rejected.
        if (singerId <= 0) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToSinger : SingerId is null");
            }
            return;
        }

        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToSinger : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToSinger : ok");
        }
        NavigationUtils.startSingerDetail(fragment, singerId, null);
    }

    /**
     * Opens the player page for a song identified by hash or mixId, first starting that song if it
     * is not already in the player. An empty hash with mixId 0 is rejected, while an empty hash
     * with a positive mixId passes.
     */
    private void jumpToPlayerPage(String hash, String filename, long mixId, boolean autoPlay) {
        if (TextUtils.isEmpty(hash) && mixId <= 0) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToPlayerPage : Hash is empty and mixId is invalid");
            }
            return;
        }

        if (activity == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToPlayerPage : activity is null");
            }
            return;
        }

        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToPlayerPage : Current fragment is null");
            }
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToPlayerPage : ok");
        }

        // Builds a song entry from the request fields, with a fixed quality value, to compare with
        // the current song and possibly feed to the player.
        KGMusic kgMusic = new KGMusic();
        kgMusic.setHash(hash);
        kgMusic.setFilename(filename);
        kgMusic.setMixId(mixId);
        kgMusic.setQuality(2730);

        // Playback starts only when the comparison with the current song returns false, so a
        // request for the song already loaded just brings up the player page.
        if (!PlaybackServiceUtil.comparePlaySongAndInputSong(kgMusic)) {
            // Tags the playback with the current fragment's page key and page, so it is attributed
            // to the screen that was in front.
            Initiator tag = Initiator.create(fragment.getPageKey()).setPage("" + fragment.getThisPage());
            // With autoPlay true, the one-song array goes straight to playMusicList at index 0;
            // otherwise the wrapped song goes through MusicFeesLauncher.startPlaylistFees. Both
            // calls use the bound activity's fees delegate.
            if (autoPlay) {
                PlaybackServiceUtil.playMusicList(fragment.getHostActivity(), new KGMusic[]{kgMusic}, 0
                        , -3L, tag, activity.getMusicFeesDelegate());
            } else {
                KGMusicWrapper wrapper = WrapperSlot.createWrapper(kgMusic, tag);
                MusicFeesLauncher.startPlaylistFees(new KGMusicWrapper[]{wrapper}, 0, false,
                        activity.getMusicFeesDelegate(), false, false, 0, null, false);
            }
        }

        // Showing the player page is delivered through the main-thread scheduler, so it runs on
        // the main thread after the playback request above, whichever thread called jump. The
        // anonymous class captures fragment, which is why that local is never reassigned.
        Single.just((Object) null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                fragment.showPlayerFragment(true);
            }
        });
    }

    private void jumpToGuessYouLike() {
        // Needs only a current fragment; no network or login check is made before opening the
        // personal FM page.
        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToGuessYouLike : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToGuessYouLike : ok");
        }
        PersonalFmMiddlePage.start(fragment, "");
    }

    private void jumpToDailyBill() {
        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToDailyBill : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToDailyBill : ok");
        }

        // A user who is not logged in sees a login prompt only when Launcher.isLoginRequired(2) is
        // true. Otherwise the daily bill page opens, the shortcut icon is reset and the current
        // time in milliseconds is saved as the last open date.
        if (!UserPrefs.isLogin() && Launcher.isLoginRequired(2)) {
            new LoginPromptDialog(fragment.getHostActivity(), fragment).show();
        } else {
            Bundle bundle = new Bundle();
            // The two flags mark this opening as coming from navigation rather than from the
            // recommendation page.
            bundle.putBoolean("isfromrecpage", false);
            bundle.putBoolean("isfromnavi", true);
            fragment.startFragment(DailyBillFragment.class, bundle);

            ShortcutIconHelper.resetShortcutIcon();
            DailyBillsPreference.getInstance().setLastOpenDate(System.currentTimeMillis());
        }
    }

    /**
     * Checks run in the order type, rankId, current fragment; for example, rankType 0 stops at the
     * first check even with a valid rankId.
     */
    private void jumpToRank(int type, int rankId, String h5Url) {
        if (type < 1) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToRank : type is invalid");
            }
            return;
        }

        if (rankId < 1) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToRank : rankId is invalid");
            }
            return;
        }

        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToRank : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToRank : ok");
        }
        // rank_id is put in once and shared by all four targets; type 3 also gets web_url.
        Bundle bundle = new Bundle();
        bundle.putInt("rank_id", rankId);

        // Type 1 opens the song ranking, 2 the album ranking, 3 a web ranking page and 4 the video
        // ranking; a type above 4 passes the checks above but opens nothing.
        switch (type) {
            case 1:
                fragment.startFragment(RankingSongListFragment.class, bundle);
                break;
            case 2:
                fragment.startFragment(RankingAlbumSongFragment.class, bundle);
                break;
            case 3:
                // Only type 3 needs h5Url, so an empty one fails here and not in the earlier
                // checks.
                if (TextUtils.isEmpty(h5Url)) {
                    if (DebugLog.isDebug) {
                        DebugLog.e("KuPassJumpManager", "jumpToRank : h5Url is invalid");
                    }
                    return;
                }
                bundle.putString("web_url", h5Url);
                fragment.startFragment(DiscoveryRankFelxoWebFragment.class, bundle);
                break;
            case 4:
                fragment.startFragment(RankingVideoListFragment.class, bundle);
                break;
            default:
                break;
        }
    }

    private void jumpToAlbumSquare() {
        // API level 21 is Android 5.0; on older systems the album square is not opened at all.
        if (Build.VERSION.SDK_INT < 21) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToAlbumSquare : The system below Android 5.0 does not support this function");
            }
            return;
        }

        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToAlbumSquare : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToAlbumSquare : ok");
        }

        // Opening goes through the launcher variant that handles storage permission, with an empty
        // string and false as its other arguments.
        NavigationUtils.openAlbumContentWithStoragePermission(fragment, "", false);
    }

    private void jumpToAlbumStore() {
        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToAlbumStore : Current fragment is null");
            }
            return;
        }

        // The album store launcher takes a DelegateFragment, so any other kind of current fragment
        // makes this return without a log line.
        if (!(fragment instanceof DelegateFragment)) return;
        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToAlbumStore : ok");
        }

        // Writes the custom identifier into the current fragment's own arguments bundle, where it
        // stays after the store opens.
        fragment.getArguments().putString("key_custom_identifier", "场景还原/唱片店");
        AlbumConcertLauncher.openAlbumConcert((DelegateFragment) fragment, null);
    }

    private void jumpToFxMain() {
        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToFxMain : ok");
        }
        // Switches the main container to tab 98 by posting an event instead of starting a
        // fragment, so neither a current fragment nor a bound activity is needed.
        EventBus.getDefault().post(new MainContainerEvent().setTabId(98).setType(1).setAnimated(true));
    }

    private void jumpToFxRoom(int roomId) {
        // Enters a live room for a positive roomId from the current fragment's host activity,
        // tagging the entry with the pass source.
        if (roomId <= 0) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToFxRoom : roomId is invalid");
            }
            return;
        }

        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToFxRoom : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToFxRoom : ok");
        }

        LiveRoomEnterBuilder.obtain()
                .setRoomIdFromInt(roomId)
                .setSource(Source.TING_KU_PASS)
                .enter(fragment.getHostActivity());
    }

    private void jumpToWebPage(String url, String title) {
        // Both url and title must be non-empty.
        if (TextUtils.isEmpty(url)) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "");
            }
            return;
        }

        if (TextUtils.isEmpty(title)) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "");
            }
            return;
        }

        // The web page opens whether or not a current fragment exists; this check only changes
        // which debug line is written.
        if (FragmentLauncher.getCurrentFragment() == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToFxRoom : Current fragment is null");
            }
            KugouWebUtils.openWebFragment(title, url);
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "");
        }
        KugouWebUtils.openWebFragment(title, url);
    }

    private void jumpToKtvMain() {
        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToKTVMain : ok");
        }
        // Like jumpToFxMain, this switches tabs through an EventBus event, here with tab id 97.
        EventBus.getDefault().post(new MainContainerEvent().setTabId(97).setType(1).setAnimated(true));
    }

    private void jumpToKtvSong() {
        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToKTVSong : ok");
        }
        // Starts the KTV song fragment by its class name string with no arguments, without looking
        // at the current fragment.
        FragmentStartHelper.startFragment3("SongMainFragment", null);
    }

    private void jumpToSearch() {
        if (FragmentLauncher.getCurrentFragment() == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToSearch : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToSearch : ok");
        }
        // Search opens with an empty keyword and a bundle carrying isFromKuPass=true, after only a
        // current-fragment check.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromKuPass", true);
        FragmentRouter.getInstance().startSearch("", bundle, true);
    }

    private void jumpToProgramTags() {
        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToProgramTags : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToProgramTags : ok");
        }
        // Opens the program tags page from the current fragment with no arguments.
        fragment.startFragment(ProgramTagsFragment.class, null);
    }

    private void jumpToProgramRank() {
        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToProgramRank : ok");
        }
        // The ranking URL is read from ConfigManager at call time and opened with an empty title;
        // neither the URL nor the current fragment is checked.
        KugouWebUtils.openWebFragment("",
                ConfigManager.getInstance().getString(AppConstants.PROGRAM_RANK_URL));
    }

    private void jumpToProgramDetail(int albumId) {
        // Opens an audio book album detail from the current fragment for a positive id; a missing
        // albumId arrives as 0 and is rejected.
        if (albumId <= 0) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToProgramDetail : AlbumId is invalid");
            }
            return;
        }

        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToProgramDetail : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToProgramDetail : ok");
        }
        AudioBookNavigator.openAlbumDetailWithSource(fragment, albumId, false);
    }

    private void jumpToMeetByAccident() {
        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMeetInAccident : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToMeetByAccident : ok");
        }
        // Needs only a current fragment; the helper also receives an empty string, a fixed login
        // key string and the number 2.
        MeetByAccidentHelper.start(fragment, "",
                "login_from_meet_by_accident_by_home_page", 2);
    }

    /**
     * Checks the network first, then the current fragment, then login. A logged-in user gets the
     * web page for the current song at once; anyone else is sent to login with a callback that
     * opens it afterwards.
     */
    private void jumpToSnapchat() {
        if (!NetworkUtils.isNetworkAvailable(KGApplication.getContext())) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToSnapchat : network is error");
            }
            return;
        }

        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMeetInAccident : Current fragment is null");
            }
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToSnapchat : ok");
        }

        if (!UserPrefs.isLogin()) {
            // The callback is registered before the login screen starts, so a success on that
            // screen finds it.
            LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                @Override
                public void onLoginSuccess(FrameworkActivity activity) {
                    // Each outcome clears the callback first, so it acts at most once and a later
                    // login elsewhere does not reopen the page.
                    LoginCallbackManager.getInstance().clearCallback();
                    RelateRecommendController.openWebWithCurrentSong("");
                }

                @Override
                public void onRegisterSuccess(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().clearCallback();
                    RelateRecommendController.openWebWithCurrentSong("");
                }

                @Override
                public void onCancel(FrameworkActivity activity) {
                    // Cancelling only removes the callback; nothing is opened.
                    LoginCallbackManager.getInstance().clearCallback();
                }
            });
            KGSystemUtil.startLoginFragment(fragment.getHostActivity(), true, "");
        } else {
            RelateRecommendController.openWebWithCurrentSong("");
        }
    }

    private void jumpToMultiRoom() {
        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMultiRoom : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToMultiRoom : ok");
        }
        // Opens the multi room page from the current fragment with an empty string argument.
        NavigationMoreUtils.startMultiRoom(fragment, "");
    }

    private void jumpToMusicComment(long mixId, String hash, String filename) {
        // All three identifiers are required and are checked in the order mixId, hash, filename,
        // so a request with mixId 0 is rejected without looking at the others.
        if (mixId <= 0) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMusicComment : MixId is invalid");
            }
            return;
        }
        if (TextUtils.isEmpty(hash)) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMusicComment : Hash is invalid");
            }
            return;
        }
        if (TextUtils.isEmpty(filename)) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMusicComment : Filename is invalid");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToMusicComment : ok");
        }

        KGMusic music = new KGMusic("");
        music.setMixId(mixId);
        music.setHash(hash);
        music.setFilename(filename);
        
        // The bundle repeats the mixId under key_album_audio_id, asks for a new page instance and
        // sets key_jump_to_commentlist_page to 0.
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("flag_new_instance", true);
        mBundle.putLong("key_album_audio_id", mixId);
        mBundle.putInt("key_jump_to_commentlist_page", 0);

        // The current fragment is fetched again here as the host; the hash and filename are passed
        // both inside the song object and as separate arguments.
        CommentsListFragment.start("", FragmentLauncher.getCurrentFragment(), hash, null, filename, 1
                , "", "", music, mBundle);
    }

    private void jumpToMvDetail(String mvHash, String hash) {
        // Only mvHash is required; the music hash may be empty and is handed to the MV helper as
        // its last argument.
        if (TextUtils.isEmpty(mvHash)) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMvDetail : MvHash is invalid");
            }
            return;
        }

        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMvDetail : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToMvDetail : ok");
        }

        MvPlayHelper.openMvByHash(mvHash, fragment, "", hash);
    }

    private void jumpToMiniGameMain() {
        AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMiniGameMain : Current fragment is null");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToMiniGameMain : ok");
        }

        // Opens the mini game home fragment from the current fragment with no arguments.
        fragment.startFragment(MgrFragment.class, null);
    }

    private void jumpToMiniGameDetail(int gameId) {
        if (gameId <= 0) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMiniGameDetail : gameId is invalid");
            }
            return;
        }

        // Joins the game through the bound activity instead of the current fragment, so only a
        // positive gameId is checked here.
        MiniAppShareHelper.joinGame(activity, gameId);
    }

    private void jumpToMiniAppMain() {
        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToMiniAppMain : ok");
        }
        // Opens the mini app home with an empty string argument and no fragment check.
        NavigationUtils.openMiniAppHome("");
    }

    private void jumpToMiniAppDetail(String pId, String path) {
        // Only pId is checked; an empty path is still accepted.
        if (TextUtils.isEmpty(pId)) {
            if (DebugLog.isDebug) {
                DebugLog.e("KuPassJumpManager", "jumpToMiniAppDetail : pId is invalid");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("KuPassJumpManager", "jumpToMiniAppDetail : ok");
        }
        // The current fragment comes from the bound activity rather than FragmentLauncher.
        // Uri.encode percent-encodes the path, turning characters such as '/' and '?' into
        // escapes, and an empty path stays empty.
        MiniAppLauncher.openLocalApp(activity.getCurrentFragment(), false, pId, Uri.encode(path), 0, "1");
    }
}
