/*
 * Looks up whether a live room is available for the song now playing, passes the result to a
 * song-list page and opens that room on request. The constructor maps the fragment's page id to a
 * page key. Only when the page is both enabled and supported does it create a query observer, a
 * query manager, the shared subscription manager and a reporter. Results reach the observer, are
 * handled on the main thread, traced and handed to the ResultCallback. Callers drive it with
 * start, refreshForCurrentSong, pause and release. pause drops the observer, refreshForCurrentSong
 * adds it back, and release clears the manager, observer, subscriptions and reporter.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.player.PlayerCountHelper;
import com.zaltatro.android.app.player.domain.fanxing.FanxingQueryManager;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.domain.fanxing.QueryResultObserver;
import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.entity.PlaySource;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.app.player.toppop.TopPopReporter;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playing.PlayingItemUtil;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.Observable;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FanxingLiveHelper {

    private final String logTag = getClass().getSimpleName();
    /**
     * Caller's switch. Together with supported it gates start, pause and refreshForCurrentSong
     * through isActive.
     */
    private boolean enabled;
    private DelegateFragment fragment;
    /**
     * Key resolved from the page id. It stays null for unmapped pages, and then the constructor
     * stops before creating anything.
     */
    private String pageKey;
    private QueryResultObserver observer;
    /**
     * Source label for the expand-song trace. It is left null for the local music and tag pages,
     * where the fragment's page path is used instead.
     */
    private String pageTitle;
    private SubscriptionManager2 subscriptions;
    private FanxingQueryManager queryManager;
    private PlaySource currentSong;
    private TopPopReporter reportHelper;
    private ResultCallback resultListener;
    /**
     * Hash of the song last handled by refreshForCurrentSong. A repeated hash is skipped until
     * pause resets this to null.
     */
    private String lastHash;
    /**
     * Latest result. It is written both by the observer and by refreshForCurrentSong when it
     * restores the manager's last result.
     */
    private FanxingQueryV3Result queryResult;
    private boolean supported;

    public interface ResultCallback {
        void onResult(FanxingQueryV3Result result);
    }

    public FanxingLiveHelper(boolean enabled, DelegateFragment fragment, ResultCallback resultListener) {
        this.enabled = enabled;
        this.fragment = fragment;
        // A disabled helper keeps only the fragment. isActive stays false because supported
        // defaults to false.
        if (!enabled) {
            return;
        }
        resolvePageInfo();
        // Unmapped page ids leave pageKey null, so the helper stays inactive with every other
        // member null.
        if (pageKey == null) {
            return;
        }
        currentSong = new PlaySource(pageKey);
        supported = PlayingItemUtil.isPageEnabled(pageKey);

        // Only supported pages get the callback, observer, manager and reporter. Otherwise these
        // stay null, which the null checks in release tolerate.
        if (supported) {
            this.resultListener = resultListener;

            observer = new QueryResultObserver() {
                @Override
                public void update(Observable o, Object arg) {
                    // The manager notifies with the result as the update argument, and the cast
                    // assumes that type. The field is set before handleQueryResult, which reads
                    // it.
                    queryResult = (FanxingQueryV3Result) arg;
                    handleQueryResult(queryResult);
                }
            };
            queryManager = new FanxingQueryManager();
            queryManager.addObserver(observer);

            subscriptions = SubscriptionManager2.getInstance();

            reportHelper = new TopPopReporter();
        }
    }

    private boolean isActive() {
        return enabled && supported;
    }

    /**
     * Moves the success flag onto the main thread and reports a show. If the query succeeded and a
     * source path exists, it traces an expand-song event, then passes the result to the callback.
     * It is reached from the observer and from the io thread in refreshForCurrentSong, so the
     * explicit observeOn keeps the callback on the main thread. reportShow reads the field, which
     * both callers set to this same result first.
     */
    private void handleQueryResult(FanxingQueryV3Result result) {

        addSubscription(rx.Observable.just(result.isSuccess()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean hasFx) {
                reportHelper.reportShow(queryResult);

                // The page title wins. The fragment's page path is the fallback for pages with no
                // title, and an empty path suppresses the trace.
                String sourcePath = TextUtils.isEmpty(pageTitle) ? fragment.getPagePath() : pageTitle;
                if (hasFx && !TextUtils.isEmpty(sourcePath)) {
                    int songCount = PlayerCountHelper.getInstance().getPlayCount(true);
                    int pid = android.os.Process.myPid();
                    if (DebugLog.isDebug) {
                        DebugLog.d(logTag, "pid:" + pid);
                    }
                    // svar1 holds the play count as text, e.g. a count of 12 gives "12". svar2
                    // joins display name, current play duration and SDK level with "#".
                    String svar1 = songCount + "";
                    String svar2 = PlaybackServiceUtil.getDisplayName() + "#" + PlaybackServiceUtil.getCurrentMusicPlayDuration() + "#" + Build.VERSION.SDK_INT;
                    BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EXPAND_SONG).setSource(sourcePath + "/展开歌曲").setSvar1(svar1).setSvar2(svar2));
                }
                // The callback runs even when the query failed, so listeners also receive
                // unsuccessful results.
                resultListener.onResult(result);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                error.printStackTrace();
            }
        }));
    }

    /**
     * Switches to an io thread; the emitted empty Observable is only a trigger. It reads the
     * current hash and, for a new non-empty hash, replays the manager's cached result if its query
     * matches one built for that hash. It then re-registers the observer and sets the play source
     * on the manager.
     */
    public void refreshForCurrentSong() {
        if (!isActive()) {
            return;
        }
        addSubscription(rx.Observable.just(rx.Observable.empty()).observeOn(Schedulers.io()).subscribe(new Action1<rx.Observable<Object>>() {
            @Override
            public void call(rx.Observable<Object> objectObservable) {
                String hash = PlaybackServiceUtil.getCurrentHashvalue();
                if (TextUtils.isEmpty(hash)) {
                    return;
                }
                // Same song as last time, so nothing is replayed or re-registered.
                if (lastHash != null && lastHash.equals(hash)) {
                    //相同歌曲
                    return;
                }
                lastHash = hash;

                //如果历史结果Hash和参数一样，恢复历史结果
                queryResult = queryManager.getLastResult();
                if (queryResult != null && queryManager.getQueryEntity() != null) {
                    FanxingQueryEntity entity = queryManager.getQueryEntity();
                    FanxingQueryEntity param = buildQueryParam(hash);
                    if (entity.isSameQuery(param)) {
                        handleQueryResult(queryResult);
                    }
                }
                //保护现场
                queryManager.addObserver(observer);
                queryManager.setPlaySource(currentSong);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                error.printStackTrace();
            }
        }));
    }

    public void start() {
        if (!isActive()) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.i(logTag, "开启请求");
        }
        // queryManager is null after release while isActive can still be true, hence the check.
        if (queryManager != null) {
            queryManager.setActive(true);
        }
    }

    public void pause() {
        if (!isActive()) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.i(logTag, "暂停请求");
        }
        // Clearing lastHash makes the next refreshForCurrentSong treat the same song as new, so it
        // re-adds the observer and may replay a cached result.
        lastHash = null;
        if (queryManager != null) {
            queryManager.removeObserver(observer);
        }
        if (queryManager != null) {
            queryManager.setActive(false);
        }
        if (reportHelper != null) {
            reportHelper.finishShowDefault();
        }
    }

    /**
     * Ignores isActive and relies only on null checks, so it runs on any instance and can be
     * called more than once. Nulling subscriptions makes addSubscription drop later subscriptions.
     */
    public void release() {
        if (queryManager != null) {
            queryManager.removeObserver(observer);
            queryManager = null;
            observer = null;
        }
        if (subscriptions != null) {
            subscriptions.unsubscribeAll();
            subscriptions = null;
        }
        if (reportHelper != null) {
            reportHelper.finishShowDefault();
            reportHelper = null;
        }
    }

    /**
     * Synchronized because it is reached from both the io thread and the main thread. With no
     * subscription manager the subscription is not tracked, though it has already been started by
     * subscribe.
     */
    private synchronized void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            return;
        }
        subscriptions.add(subscription);
    }

    /**
     * Builds the query key from the current track. An empty name becomes null. A name ending in
     * "[mqms6]" is cut at its last "[" and trimmed, e.g. "Song [mqms6]" gives "Song". A null name
     * becomes "".
     */
    private FanxingQueryEntity buildQueryParam(String hash) {
        String trackName = StringUtils.nullIfEmpty(PlaybackServiceUtil.getTrackName());
        if (trackName != null && trackName.endsWith("[mqms6]")) {
            trackName = trackName.substring(0, trackName.lastIndexOf("[")).trim();
        }
        trackName = trackName == null ? "" : trackName;
        return new FanxingQueryEntity(trackName, PlaybackServiceUtil.getCurrentSingerId(), PlaybackServiceUtil.getCurrentAlbumId(), hash, pageKey);
    }

    // 按页面 ID 确定统计用的页面 key 与来源名称
    private void resolvePageInfo() {
        // Unmatched ids leave both fields null. The local music and tag pages get a key but no
        // title.
        int pageId = PageIdHelper.getPageId(fragment);
        if (pageId == 596772835) {
            pageKey = "local_music_page";
        } else if (pageId == 516841423) {
            pageKey = "music_library_rank";
            pageTitle = "排行榜";
        } else if (pageId == 208926966) {
            pageKey = "album_list_page";
            pageTitle = "专辑";
        } else if (pageId == 819546328) {
            pageKey = "download_manage_page";
            pageTitle = "下载管理";
        } else if (pageId == 151369488) {
            pageKey = "network_collect_page";
            pageTitle = "网络收藏";
        } else if (pageId == 124613662) {
            pageKey = "recently_play_page";
            pageTitle = "最近播放";
        } else if (pageId == 421572254) {
            pageKey = "cloud_disk_page";
            pageTitle = "云盘";
        } else if (pageId == 969347165) {
            pageKey = "self_songsheet_page";
            pageTitle = "自建歌单";
        } else if (pageId == 424558548) {
            pageKey = "musiclib_songsheet_page";
            pageTitle = "曲库歌单";
        } else if (pageId == 751314543) {
            pageKey = "music_library_tag";
        }
    }

    public FanxingQueryV3Result getQueryResult() {
        return queryResult;
    }

    public String getLastHash() {
        return lastHash;
    }

    /**
     * True only when hash is non-empty, equals lastHash and the hash in the result's query entity,
     * and the result has a valid entry. After pause clears lastHash it returns false even for the
     * same song.
     */
    public boolean isResultFor(String hash) {
        return !TextUtils.isEmpty(hash) && getQueryResult() != null && hash.equals(getLastHash())
                && getQueryResult().getFxQueryEntity() != null && hash.equals(getQueryResult().getFxQueryEntity().hash)
                && (getQueryResult().getValidOneResult() != null);
    }


    /**
     * Network and online checks show a message and stop, and a missing valid entry stops silently.
     * It builds a Source carrying the track-artist name and hash. When
     * FxDiversionFilterHelper.filter returns true, entry is left to the callback passed to it.
     * Otherwise the filter is reset and the room is entered directly, followed by a click report.
     */
    public void openLiveRoom() {
        if (!DisplayUtils.isNetworkAvailable()) {
            fragment.showToast(R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkError(KGCommonApplication.getContext());
            return;
        }
        if (getQueryResult() == null || getQueryResult().getValidOneResult() == null) {
            return;
        }
        final FanxingValidResult validResult = getQueryResult().getValidOneResult();
        // Only entries of type three report playback before entry, and they also add playback data
        // to the builder.
        if (MusicReportParams.isTypeThree(validResult.type)) {
            FxDiversionFilterHelper.reportPlayback(
                    validResult.userId, PlaybackServiceUtil.getDisplayName(),
                    validResult.songName, PlaybackServiceUtil.getCurrentHashvalue(),
                    validResult.roomType);
        }
        final Source source = PlayingItemUtil.toSource(pageKey);

        // P1 is "track-artist", e.g. "Song-Singer", and P2 is the current hash.
        String name = PlaybackServiceUtil.getTrackName() + "-" + PlaybackServiceUtil.getCurrentArtistName();
        source.setP1(name);
        source.setP2(PlaybackServiceUtil.getCurrentHashvalue());

        if (FxDiversionFilterHelper.filter(fragment.getContext(), validResult.roomId, source, new FxDiversionFilterHelper.OnFilterCallback() {
            @Override
            public void onFilter() {
                if (validResult == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The live fragment is started as a new instance first, then the builder enters
                // the room with the fragment's context.
                bundle.putBoolean("flag_new_instance", true);
                bundle.putString("source", "fx_click_ting_local_music_live_bubble");
                fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
                String songName = PlaybackServiceUtil.getDisplayName();
                String hash = PlaybackServiceUtil.getCurrentHashvalue();
                LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain()
                        .setRoomId(validResult.roomId)
                        .setKugouId(validResult.kugouId)
                        .setSource(source)
                        .setLiveRoomType(validResult.platformType == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE)
                        .setOfficialChannel(validResult.isOfficialChannel());
                if (MusicReportParams.isTypeThree(validResult.type)) {
                    builder.setPlayback(validResult.userId, songName, validResult.songName, hash);
                }
                builder.enter(fragment.getContext());
            }
        })) {
            return;
        }
        // Reset before entering directly when the filter did not take over.
        FxDiversionFilterHelper.reset();
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("source", "fx_click_ting_local_music_live_bubble");
        fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
        String songName = PlaybackServiceUtil.getDisplayName();
        String hash = PlaybackServiceUtil.getCurrentHashvalue();
        LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain()
                .setRoomId(validResult.roomId)
                .setKugouId(validResult.kugouId)
                .setSource(source)
                .setLiveRoomType(validResult.platformType == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE)
                .setOfficialChannel(validResult.isOfficialChannel());
        if (MusicReportParams.isTypeThree(validResult.type)) {
            builder.setPlayback(validResult.userId, songName, validResult.songName, hash);
        }
        builder.enter(fragment.getContext());
        // The click is reported only on this direct path.
        TopPopReporter.reportClick(getQueryResult());
    }

}
