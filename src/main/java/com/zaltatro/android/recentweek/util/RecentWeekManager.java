/*
 * Loads a user's weekly listen count, the recent-week and total song rank lists, the users who lit
 * songs, and the rank-list visibility switch. Each load is an RxJava 1 chain that does its request
 * or cache read on the io scheduler and reports to the callbacks on the Android main thread. Rank
 * lists come from a local cache file first and then from the server. Each raw DefaultRankListener
 * result becomes a list of KGSong objects, and songs whose hash also appears in the callback's
 * listened-songs list are marked lit. When the listened list is not ready yet, a polling loop
 * retries the marking every 200 ms before showing the list. Every subscription goes into one
 * CompositeSubscription, so clearSubscriptions can cancel all pending work at once.
 */
package com.zaltatro.android.recentweek.util;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.recentweek.RankCountCallback;
import com.zaltatro.android.recentweek.RankListCallback;
import com.zaltatro.android.recentweek.RankSwitchListener;
import com.zaltatro.android.recentweek.RecentDataCallback;
import com.zaltatro.android.recentweek.event.RecentCountEvent;
import com.zaltatro.android.recentweek.model.AuditionListResult;
import com.zaltatro.android.recentweek.model.BaseResult2;
import com.zaltatro.android.recentweek.model.DefaultRankListener;
import com.zaltatro.android.recentweek.model.ListenCountResult;
import com.zaltatro.android.recentweek.model.RankSongItem;
import com.zaltatro.android.recentweek.model.RankSwitchResponse;
import com.zaltatro.android.recentweek.model.RecentWeekUser;
import com.zaltatro.android.recentweek.request.AuditionListRequest;
import com.zaltatro.android.recentweek.request.AuditionNoticeRequest;
import com.zaltatro.android.recentweek.request.RankListRequest;
import com.zaltatro.android.recentweek.request.RankSwitchRequest;
import com.zaltatro.android.recentweek.request.TotalListenRequest;
import com.zaltatro.android.userCenter.newest.event.StatusIdHolder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Callbacks are optional and are set only by the constructors. The polling state in delayCount and
 * sameSongFound belongs to the instance and is shared by every rank-detail request it runs.
 */
public class RecentWeekManager {

    private RecentDataCallback weekCountCallback;// 单独的听歌量回调
    private RankListCallback rankListCallback;// 排行列表回调
    private RankCountCallback rankCountCallback;// 点亮数回调
    private RankSwitchListener switchListener;// 单独的排行榜开关回调
    private List<RankSwitchListener> switchListeners;// 排行榜开关的集合回调
    /**
     * Public, but the request methods reach it through getSubscriptions, which creates it on
     * demand; clearSubscriptions sets it back to null.
     */
    public CompositeSubscription subscriptions;// 可统一取消的订阅
    /**
     * Creates the composite lazily so every request method can add to it, including after
     * clearSubscriptions has dropped the old one. In RxJava 1 an unsubscribed
     * CompositeSubscription unsubscribes anything added to it at once, so reusing the old one
     * would cancel new requests.
     */
    public CompositeSubscription getSubscriptions()
    {
        if( subscriptions == null )
            subscriptions = new CompositeSubscription();
        return subscriptions;
    }
    /**
     * Used only to show the test-mode error toasts.
     */
    private Context context;

    /**
     * No callbacks are set here. Results are then reported only by postWeekCount, which uses
     * EventBus; the other paths have nothing to notify.
     */
    public RecentWeekManager(Context context) {
        this.context = context;
    }

    /**
     * Sets the callback that fetchWeekCountAndUpdate reports to through handleWeekCountResult.
     */
    public RecentWeekManager(Context context, RecentDataCallback countCallback) {
        this(context);
        this.weekCountCallback = countCallback;
    }

    /**
     * Sets the single listener that applySwitchState notifies for both switch reads and writes.
     */
    public RecentWeekManager(Context context, RankSwitchListener switchListener) {
        this(context);
        this.switchListener = switchListener;
    }

    /**
     * The list is stored by reference, and applySwitchState notifies every listener in it in list
     * order.
     */
    public RecentWeekManager(Context context, List<RankSwitchListener> switchListeners) {
        this(context);
        this.switchListeners = switchListeners;
    }

    /**
     * Full rank-screen setup: it chains to the switch-listener constructor, then sets the
     * rank-list and lit-count callbacks used by the rank-list and visitor paths.
     */
    public RecentWeekManager(Context context, RankListCallback rankListener, RankSwitchListener switchListener, RankCountCallback rankCountCallback ) {
        this(context, switchListener);
        this.rankListCallback = rankListener;
        this.rankCountCallback = rankCountCallback;
    }

    /**
     * 获取听歌量，然后通过EventBus通知更新
     */
    public void postWeekCount(final long userId )
    {
        // The request runs on io and the result is posted as a RecentCountEvent on the main thread
        // whatever its status, so an event is also posted for a failed request.
        Subscription subscription = Observable.just(userId)//
                .map(new Func1<Long, ListenCountResult>() {
                    @Override
                    public ListenCountResult call(Long userId) {
                        TotalListenRequest req = new TotalListenRequest(userId);
                        req.setParamMode(true);
                        return req.execute(new ListenCountResult());
                    }
                }).subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread()).//
                subscribe(new Action1<ListenCountResult>() {
            @Override
            public void call(ListenCountResult listenCountResult) {
                EventBus.getDefault().post(new RecentCountEvent(userId,listenCountResult));
            }
        });
        // Adding the subscription lets clearSubscriptions cancel a request that is still running.
        getSubscriptions().add(subscription);
    }

    // 获取听歌量并回调
    public void fetchWeekCountAndUpdate(final long userId) //
    {
        // Sends the same request as postWeekCount but also sets the private-list flag. The result
        // goes to handleWeekCountResult instead of EventBus.
        Subscription subscription = Observable.just(userId)//
                .map(new Func1<Long, ListenCountResult>() {
                    @Override
                    public ListenCountResult call(Long userId) {
                        TotalListenRequest req = new TotalListenRequest(userId);
                        req.setParamMode(true);
                        req.setPrivateList(true);
                        return req.execute(new ListenCountResult());
                    }
                }).subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread()).//
                subscribe(new Action1<ListenCountResult>() {
                    @Override
                    public void call(ListenCountResult listenCountResult) {
                        handleWeekCountResult(listenCountResult, userId);
                    }
                });
        getSubscriptions().add(subscription);
    }

    /**
     * Status 1 means success. The callback receives the result on success and on failure alike.
     * Only a successful result with a positive listen total also posts a StatusIdHolder, and only
     * when weekCountCallback is set. For example, a status 1 result with total 0 reaches the
     * callback but posts no event.
     */
    private void handleWeekCountResult(ListenCountResult result, long userId)
    {
        if( result.getStatus() == 1 )// 成功
        {
            if( DebugLog.isDebug )
                DebugLog.log("RecentWeek", "fetchWeekLisentCount success");

            if( weekCountCallback != null )
            {
                weekCountCallback.onResult(result);
                if (result.getListenTotal() > 0) {
                    EventBus.getDefault().post(new StatusIdHolder( userId));
                }
            }
        }
        else
        {
            if( DebugLog.isDebug )
                DebugLog.log("RecentWeek", "fetchWeekLisentCount failed");

            // The mapped error-code toast appears in test mode only. The callback below is still
            // told about the failure.
            if( DebugLog.isTestMode() )
                ToastUtils.show(context, RecentWeekConstant.getErrorMessage(result.getErrorCode()));

            if( weekCountCallback != null )
                weekCountCallback.onResult(result);
        }
    }

    public void loadRankList( final long userId, final long friendId )//
    {
        // concat subscribes to the server request only after the cache observable completes. A
        // cached list is therefore shown first and the server list is delivered after it. When the
        // cache is missing or unreadable, only the server result arrives.
        Subscription subscription = Observable.concat(//
                getRankListFromCache(friendId),//
                getRankListFromServer(friendId, userId, true)//
        )
                .onBackpressureBuffer()//
                .filter(new Func1<DefaultRankListener, Boolean>() {
                    @Override
                    public Boolean call(DefaultRankListener detail) {
                        handleRankListDetailResult(detail);
                        return detail.getStatus() == 1;
                    }
                })//
                .map(new Func1<DefaultRankListener, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(DefaultRankListener detail) {
                        // With isMix false the songs are appended to the callback's rank song
                        // list, and that list is what is returned.
                        return transformToKGSongs(detail.getSongList(), false);
                    }
                })//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Action1<ArrayList<KGSong>>() {
                    @Override
                    public void call(ArrayList<KGSong> songs) {
                        // refresh is true, so a null or empty conversion result reports
                        // onEmptyList rather than onLoadFailed.
                        processRankListEntity(songs, true, false);
                    }
                });
        getSubscriptions().add(subscription);
    }

    public void loadTotalRankList( final long userId, final long friendId )//
    {
        // Same cache-then-server flow as loadRankList, but it reads the total cache file and sends
        // the server request with the private-list flag.
        Subscription subscription = Observable.concat(//
                getTotalRankListFromCache(friendId),//
                getTotalRankListFromServer(friendId, userId, true)//
        )
                .onBackpressureBuffer()//
                .filter(new Func1<DefaultRankListener, Boolean>() {
                    @Override
                    public Boolean call(DefaultRankListener detail) {
                        handleRankListDetailResult(detail);
                        return detail.getStatus() == 1;
                    }
                })//
                .map(new Func1<DefaultRankListener, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(DefaultRankListener detail) {
                        return transformToKGSongs(detail.getSongList(), false);
                    }
                })//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Action1<ArrayList<KGSong>>() {
                    @Override
                    public void call(ArrayList<KGSong> songs) {
                        processRankListEntity(songs, true, false);
                    }
                });
        getSubscriptions().add(subscription);
    }

    /**
     * Refreshes the rank list from the server into the caller's def object. It then marks the lit
     * songs against the callback's listened list before showing the result.
     */
    public void applyRankDetail( final long userId, final long friendId, DefaultRankListener def )//
    {
        Subscription subscription = Observable.just(def)//
                .map(new Func1<DefaultRankListener, DefaultRankListener>() {
                    @Override
                    public DefaultRankListener call(DefaultRankListener def) {
                        // isFake is false here, while the cache-then-server flows pass true to the
                        // same request.
                        RankListRequest req = new RankListRequest(userId, friendId, false);
                        req.setParamMode(true);
                        return req.execute(def);
                    }
                })//
                .subscribeOn(Schedulers.io())//
                .filter(new Func1<DefaultRankListener, Boolean>() {
                    @Override
                    public Boolean call(DefaultRankListener detail) {
                        handleRankListDetailResult(detail);
                        return detail.getStatus() == 1;
                    }
                })//
                .map(new Func1<DefaultRankListener, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(DefaultRankListener detail) {
                        // Conversion appends to the callback's shared rank song list before
                        // marking, so the lit flags land on the songs in that list.
                        ArrayList<KGSong> kgSongs = transformToKGSongs(detail.getSongList(), false);
                        ArrayList<KGSong> kgLisenSongs = null;
                        boolean isFinished = false;
                        if( rankListCallback != null )
                        {
                            kgLisenSongs = rankListCallback.getListenedSongs();// 获取听歌量,如果为空,就不比对
                            isFinished = rankListCallback.isListenRequestFinished();// 获取请求状态的结束与否
                        }
                        // If the listen request has not finished, this returns without marking
                        // anything, and the subscriber below hands the list to the polling loop.
                        compareIsListenSameSong(kgSongs, kgLisenSongs, isFinished);// 标记是否点亮
                        return kgSongs;
                    }
                })//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Action1<ArrayList<KGSong>>() {
                    // A non-empty list whose listen request is still running waits in
                    // delayHandleEntity. An empty list, or one whose request has finished, is
                    // shown at once.
                    @Override
                    public void call(ArrayList<KGSong> songs) {
                        // 判断isFinished,就不用这个延迟线程了
                        if( songs != null && songs.size() > 0 && rankListCallback.isListenRequestFinished() == false )
                        {
                            if( DebugLog.isDebug )
                                DebugLog.log("RecentWeek", "delayHandleEntity");
                            delayHandleEntity(songs);
                        }
                        else
                        {
                            if( DebugLog.isDebug )
                                DebugLog.log("RecentWeek", "processRankListEntity others");
                            processRankListEntity(songs, true, false);
                        }
                    }
                });
        getSubscriptions().add(subscription);
    }

    /**
     * Same as applyRankDetail, except that the request carries the private-list flag, so it serves
     * the total list.
     */
    public void applyTotalRankDetail( final long userId, final long friendId, DefaultRankListener def )//
    {
        Subscription subscription = Observable.just(def)//
                .map(new Func1<DefaultRankListener, DefaultRankListener>() {
                    @Override
                    public DefaultRankListener call(DefaultRankListener def) {
                        RankListRequest req = new RankListRequest(userId, friendId, false);
                        req.setParamMode(true);
                        req.setPrivateList(true);
                        return req.execute(def);
                    }
                })//
                .subscribeOn(Schedulers.io())//
                .filter(new Func1<DefaultRankListener, Boolean>() {
                    @Override
                    public Boolean call(DefaultRankListener detail) {
                        handleRankListDetailResult(detail);
                        return detail.getStatus() == 1;
                    }
                })//
                .map(new Func1<DefaultRankListener, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(DefaultRankListener detail) {
                        ArrayList<KGSong> kgSongs = transformToKGSongs(detail.getSongList(), false);
                        ArrayList<KGSong> kgLisenSongs = null;
                        boolean isFinished = false;
                        if( rankListCallback != null )
                        {
                            kgLisenSongs = rankListCallback.getListenedSongs();// 获取听歌量,如果为空,就不比对
                            isFinished = rankListCallback.isListenRequestFinished();// 获取请求状态的结束与否
                        }
                        compareIsListenSameSong(kgSongs, kgLisenSongs, isFinished);// 标记是否点亮
                        return kgSongs;
                    }
                })//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Action1<ArrayList<KGSong>>() {
                    @Override
                    public void call(ArrayList<KGSong> songs) {
                        if( songs != null && songs.size() > 0 && rankListCallback.isListenRequestFinished() == false)
                        {
                            if( DebugLog.isDebug )
                                DebugLog.log("RecentWeek", "delayHandleEntity");
                            delayHandleEntity(songs);
                        }
                        else
                        {
                            if( DebugLog.isDebug )
                                DebugLog.log("RecentWeek", "processRankListEntity others");
                            processRankListEntity(songs, true, false);
                        }
                    }
                });
        getSubscriptions().add(subscription);
    }

    // 延迟重复的次数,以及是否已完成比对
    long delayCount = 0;
    /**
     * delayCount and sameSongFound are shared by every running delayHandleEntity loop on this
     * instance. They are reset only when a loop ends in takeWhile.
     */
    boolean sameSongFound = false;
    /**
     * Polls the listen request: the same song list is re-emitted every 200 ms on io, and each pass
     * marks the lit songs once the listen request has finished. The main-thread takeWhile ends the
     * loop after a finished comparison or after the fifth pass, then shows the list once. For
     * example, if the request never finishes, passes run at about 0, 200, 400, 600 and 800 ms; the
     * fifth raises delayCount to 5 and processRankListEntity is called.
     */
    private void delayHandleEntity(final ArrayList<KGSong> songs)
    {
        Subscription subscription = Observable.just(songs)//
                .repeatWhen(new Func1<rx.Observable<? extends Void>, rx.Observable<?>>() {
                    @Override
                    public rx.Observable<?> call(rx.Observable<? extends Void> trigger)
                    {
                        if( DebugLog.isDebug )
                            DebugLog.log("RecentWeek", "delayHandleEntity1");
                        // repeatWhen resubscribes to just(songs) each time the completion trigger
                        // fires, delayed by 200 ms. The same list object is emitted again on every
                        // pass.
                        return trigger.delay(200L//
                                , TimeUnit.MILLISECONDS, Schedulers.io());
                    }
                }).map(new Func1<ArrayList<KGSong>, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(ArrayList<KGSong> kgSongs)
                    {
                        // Passes true as isFinished because the check has just confirmed it.
                        // sameSongFound is set even when no hash matches, because it only records
                        // that the comparison ran.
                        if( rankListCallback != null && rankListCallback.isListenRequestFinished() == true )// 如果请求已执行完毕,就直接比对
                        {
                            if( DebugLog.isDebug )
                                DebugLog.log("RecentWeek", "delayHandleEntity2");
                            compareIsListenSameSong(kgSongs, rankListCallback.getListenedSongs(), true);// 标记是否点亮
                            sameSongFound = true;
                        }
                        if( DebugLog.isDebug )
                            DebugLog.log("RecentWeek", "delayHandleEntity3");
                        // Counted on every pass, whether or not anything matched, which caps the
                        // loop at five passes.
                        delayCount++;
                        return kgSongs;
                    }
                }).observeOn(AndroidSchedulers.mainThread())//
                .takeWhile(new Func1<ArrayList<KGSong>, Boolean>() {
                    @Override
                    public Boolean call(ArrayList<KGSong> songs) {
                        // Returning true keeps the loop repeating. The false branch is the only
                        // exit: it shows the list and resets the shared state for the next call.
                        if (delayCount < 5 && sameSongFound == false)
                            return true;
                        if( DebugLog.isDebug )
                            DebugLog.log("RecentWeek", "delayHandleEntity4");
                        processRankListEntity(songs, true, false);
                        sameSongFound = false;
                        delayCount = 0;
                        return false;
                    }
                }).subscribe();
        getSubscriptions().add(subscription);
    }

    /**
     * Marks each rank song whose hash equals the hash of any listened song, using a nested scan of
     * rank size times listened size comparisons. Each matched rank index is reported through
     * onSongLit. The inner loop stops at the first match, so duplicates in the listened list count
     * once. For example, rank hashes [a, b, c] against listened [c, a] light indices 0 and 2 and
     * report onLitCount(2).
     */
    private void compareIsListenSameSong(ArrayList<KGSong> kgSongs//
            , ArrayList<KGSong> kgLisenSongs//
            , boolean isFinished)
    {
        if( DebugLog.isDebug )
            DebugLog.log("RecentWeek", "compareIsListenSameSong1");
        long time = System.currentTimeMillis();
        // An unfinished request returns before onLitCount, so no count is reported until the
        // comparison can actually run.
        if (isFinished == false)// 如果请求没有执行完成,就不进行后续的比较
            return;
        // Empty or null inputs also return before onLitCount, so no zero count is sent in that
        // case.
        if (kgLisenSongs == null || kgLisenSongs.size() <= 0
                || kgSongs == null || kgSongs.size() <= 0)// 没有听歌量或排行列表,就不遍历了
            return;
        int num = 0;
        if( kgSongs != null && kgSongs.size() > 0 )// 排行列表
            for (int i = 0; i < kgSongs.size(); i++) {
                for (int p = 0; p < kgLisenSongs.size(); p++)
                {
                    KGSong kgSong = kgSongs.get(i);
                    KGSong kgLisenSong = kgLisenSongs.get(p);
                    // Null songs and empty hashes are skipped on both sides, so two songs without
                    // hashes never match.
                    if( kgSong == null || TextUtils.isEmpty(kgSong.getHashValue() )|| kgLisenSong == null || TextUtils.isEmpty(kgLisenSong.getHashValue() ))
                        continue;
                    if (kgSong.getHashValue().equals(kgLisenSong.getHashValue() ))
                    {
                        kgSong.setLitFlag( 1 );// 改为1,显示点亮
                        num++;
                        if( rankListCallback != null )
                            rankListCallback.onSongLit(i);
                        break;
                    }
                }
            }
        if( DebugLog.isDebug )
            DebugLog.log("RecentWeek", "compareTime: " + (System.currentTimeMillis() - time) );
        if( DebugLog.isDebug )
            DebugLog.log("RecentWeek", "compareIsListenSameSong2");

        // Once the scan has run, the count is reported even when it is zero. For example, a scan
        // with no matching hash gives onLitCount(0).
        if( rankListCallback != null )// 点亮数
            rankListCallback.onLitCount(num);
    }

    /**
     * Called from the filters for every emitted result. A failure notifies onLoadFailed and, in
     * test mode, toasts the mapped error code; a success only logs. The calling filter still
     * decides whether the result goes on.
     */
    private void handleRankListDetailResult(DefaultRankListener result)
    {
        boolean isSuccess = result.getStatus() == 1;
        if( isSuccess )
        {
            if( DebugLog.isDebug )
                DebugLog.log("RecentWeek", "fetchRankListDetail success");
        }
        else
        {
            if( DebugLog.isDebug )
                DebugLog.log("RecentWeek", "fetchRankListDetail failed");

            if( rankListCallback != null )
                rankListCallback.onLoadFailed();

            if( DebugLog.isTestMode() )
                ToastUtils.show(context, RecentWeekConstant.getErrorMessage(result.getErrorCode()));
        }
    }

    /**
     * Requests the user list of the given list type for friendId, filling the caller's result
     * object on io. It then reports through applyRankCountResult on the main thread.
     */
    public void fetchRankCountAndApply(final long friendId, final AuditionListResult result, final int listType) {
        Subscription subscription = Observable.just(friendId)//
                .subscribeOn(Schedulers.io())//
                .map(new Func1<Long, AuditionListResult>() {
                    @Override
                    public AuditionListResult call(Long friendId) {
                        return new AuditionListRequest(friendId, listType).execute(result);
                    }
                }).observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Action1<AuditionListResult>() {
                    @Override
                    public void call(AuditionListResult auditionListResult) {
                        applyRankCountResult(auditionListResult);
                    }
                });
        getSubscriptions().add(subscription);
    }

    /**
     * A negative visitor total is clamped to 0. The visitors are passed only for a non-zero total,
     * otherwise null. For example, a total of -1 reports onVisitorsLoaded(0, null). A failed
     * request also reports (0, null).
     */
    private void applyRankCountResult(AuditionListResult result) {
        // Status 1 is success. Without a rankCountCallback nothing is reported in either branch.
        boolean isSuccess = result.getStatus() == 1;
        if (isSuccess) {
            if (rankCountCallback != null) {
                int hasListenFlag = result.getTotal();// 看有没有点亮过
                if( hasListenFlag < 0 )
                    hasListenFlag = 0;
                ArrayList<RecentWeekUser> visitors = null;
                if (hasListenFlag != 0) {// 看有没有点亮过
                    visitors = result.getUsers();
                }
                rankCountCallback.onVisitorsLoaded(hasListenFlag, visitors);
            }
        } else {
            if (rankCountCallback != null) {
                rankCountCallback.onVisitorsLoaded(0, null);
            }
        }
    }

    /**
     * Builds KGSong objects from server items. With isMix false the songs are appended to the list
     * from rankListCallback.getRankSongs(), which is also returned, and nothing here clears that
     * list first. With isMix true they go into a fresh list handed to onMixSongs, and null is
     * returned. Null is also returned for null or empty input, or when there is no
     * rankListCallback.
     */
    private ArrayList<KGSong> transformToKGSongs(List<RankSongItem> songSources, boolean isMix)
    {
        long time = System.currentTimeMillis();
        ArrayList<KGSong> tempResult = new ArrayList<KGSong>();// 混拼时使用的临时集合
        if (songSources != null && songSources.size() > 0 && rankListCallback != null)
        {
            for( RankSongItem item : songSources )
            {
                KGSong kgSong = new KGSong("");
                kgSong.setSongId(item.getSongId());
                // Source type 300 and, further down, song type 1 are set the same way for every
                // converted song.
                kgSong.setSourceType(300);
                kgSong.setHash(item.getHash());
                kgSong.setBitrate(item.getBitrate());
                kgSong.setDuration(item.getDuration());
                kgSong.setSingerName(item.getSingerName());
                kgSong.setDisplayName(item.getDisplayName());
                // 取拆分后的歌名
                String[] songNames = SongNameParser.parse(item.getDisplayName());
                // Takes index 1 of the parsed display name, which requires the parser to return at
                // least two entries.
                kgSong.setTrackName(songNames[1]);

                kgSong.setMixId(item.getAlbumAudioId());
                kgSong.setExtName(item.getExtName());

                kgSong.setChargeType(item.getChargeType());
                kgSong.setFeeStatus(item.getFeeStatus());
                kgSong.setCopyrightType(item.getCopyrightType());
                kgSong.setPrivilege(item.getPrivilege());
                // The alt extension set here replaces the one set from getExtName above.
                kgSong.setExtName(item.getAltExtName());
                kgSong.setAudioId( item.getYoutubeSongId() );
                // A non-empty high-quality hash replaces the plain hash, lowercased. Otherwise the
                // plain hash from getHash is kept as it came.
                if (!TextUtils.isEmpty(item.getHighQualityHash())) {
                    kgSong.setHash(item.getHighQualityHash().toLowerCase());
                }
                if (!TextUtils.isEmpty(item.getSuperQualityHash())) {
                    kgSong.setSuperQualityHash(item.getSuperQualityHash().toLowerCase());
                }
                kgSong.setRemark( item.getRemark());

                if( !TextUtils.isEmpty( item.getMvHash() ) )
                    kgSong.setMvHash(item.getMvHash().toLowerCase());
                kgSong.setMvName( item.getMvName() );

                kgSong.setSongType(1);

                kgSong.setHashOffset(item.getHashOffset());

                if( !TextUtils.isEmpty( item.getAccompanyHash() ) )
                    kgSong.setAccompanyHash( item.getAccompanyHash().toLowerCase() );
                kgSong.setFileSizes( item.getFileSize(),item.getHighQualityFileSize(),item.getSuperQualityFileSize() );

                if( isMix )
                    tempResult.add(kgSong);
                else
                    rankListCallback.getRankSongs().add( kgSong );
            }
            if( isMix == false )
            {
                if( DebugLog.isDebug )
                    DebugLog.log("RecentWeek", "transformToKGSong spend Time: " + (System.currentTimeMillis() - time));
                return rankListCallback.getRankSongs();
            }
            else
            {
                // The mixed list goes to the callback here, and the caller gets null.
                rankListCallback.onMixSongs(true, tempResult);
            }
        }
        return null;
    }

    /**
     * 处理返回的排行数据
     */
    private void processRankListEntity(ArrayList<KGSong> songs,//
                                       boolean refresh,// 是否清空
                                       boolean isMix)// 混拼时失败不回调视图层
    {
        if( DebugLog.isDebug)
            DebugLog.log("RecentWeek", "processRankListEntity");
        // Non-empty songs give onRankListLoaded. An empty list with refresh gives onEmptyList. An
        // empty list without refresh gives onLoadFailed, unless isMix is set, in which case
        // nothing is reported. For example, loadCachedRankList with an empty cache and isFake
        // false reports onLoadFailed.
        if( songs != null && songs.size() > 0 )// 返回了数据
        {
            if( rankListCallback != null )
                rankListCallback.onRankListLoaded( songs );
        }
        else
        {
            if( refresh )
            {
                if( rankListCallback != null )
                    rankListCallback.onEmptyList();
            }
            else
            {
                if( rankListCallback != null )
                {
                    if( !isMix )// 如果不是混拼,才回调
                        rankListCallback.onLoadFailed();
                }
            }
        }
    }

    /**
     * Reads the switch state for userId with mode 1 and reports it through the read branch of
     * applySwitchState.
     */
    public void fetchRankListSwitch(final long userId ) {
        Subscription subscription = Observable.just(userId)//
                .map(new Func1<Long, RankSwitchResponse>() {
                    @Override
                    public RankSwitchResponse call(Long userId) {
                        return new RankSwitchRequest( 1, userId ).execute((new RankSwitchResponse()));
                    }
                }).subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread()).//
                subscribe(new Action1<RankSwitchResponse>() {
                    @Override
                    public void call(RankSwitchResponse result) {
                        applySwitchState(result, 1);
                    }
                });
        getSubscriptions().add(subscription);
    }

    public void updateRankListSwitch(final boolean showState, final long friendId) {
        Subscription subscription = Observable.just(showState)//
                .map(new Func1<Boolean, RankSwitchResponse>() {
                    @Override
                    public RankSwitchResponse call(Boolean showState ) {
                        // Mode 0 writes the switch: true is sent as 1 and false as 0.
                        return new RankSwitchRequest(0, showState ? 1 : 0, friendId).execute((new RankSwitchResponse()));
                    }
                }).subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread()).//
                subscribe(new Action1<RankSwitchResponse>() {
                    @Override
                    public void call(RankSwitchResponse result) {
                        applySwitchState(result, 0);
                    }
                });
        getSubscriptions().add(subscription);
    }

    /**
     * Flag 1 is the read path: a successful read reports switchState == 1, and a failed read
     * reports true. Any other flag is the write path, which forwards the raw response status. For
     * example, a failed read whose switch state is 0 still reports true.
     */
    private void applySwitchState(RankSwitchResponse result, int flag) {
        if (flag == 1) {
            boolean isSuccess = result.getStatus() == 1;
            if (isSuccess) {
                if( DebugLog.isDebug )
                    DebugLog.log("RecentWeek", "fetchRankListSwitchState success");
                if (switchListener != null) {
                    switchListener.onSwitchState(result.getSwitchState() == 1);
                }
                // When both are set, the single listener and every listener in the list are
                // notified.
                if (switchListeners != null && switchListeners.size() > 0) {
                    for (RankSwitchListener rankSwitchListener : switchListeners) {
                        rankSwitchListener.onSwitchState(result.getSwitchState() == 1);
                    }
                }
            } else {
                if( DebugLog.isDebug )
                    DebugLog.log("RecentWeek", "fetchRankListSwitchState failed");
                if (switchListener != null) {
                    switchListener.onSwitchState(true);
                }
                if (switchListeners != null && switchListeners.size() > 0) {
                    for (RankSwitchListener rankSwitchListener : switchListeners) {
                        rankSwitchListener.onSwitchState(true);
                    }
                }
            }
        } else {
            if (switchListener != null) {
                // The write path passes the raw status rather than a boolean. Status 1 is the
                // success value this class checks elsewhere.
                switchListener.onSwitchUpdated(result.getStatus());
            }
            if (switchListeners != null && switchListeners.size() > 0) {
                for (RankSwitchListener rankSwitchListener : switchListeners) {
                    rankSwitchListener.onSwitchUpdated(result.getStatus());
                }
            }
        }
    }

    /**
     * getSubscriptions never returns null, so the first check only creates an empty composite when
     * none exists. After unsubscribing, the field is set to null so the next request gets a fresh
     * composite instead of one that would cancel it at once.
     */
    public void clearSubscriptions() {
        if( getSubscriptions() != null && getSubscriptions().isUnsubscribed() == false )
        {
            getSubscriptions().unsubscribe();//
            subscriptions = null;//
        }
    }

    /**
     * Delivers only the first available rank list. first() unsubscribes after a cache result, so
     * the server request runs only when the cache emits nothing. With isMix true the songs go to
     * onMixSongs during conversion and the subscriber reports nothing.
     */
    public void fetchRankListMerged( final long userId, final long friendId, final boolean isMix )
    {
        Subscription subscription = Observable.concat(//
                getRankListFromCache(userId),//
                getRankListFromServer(userId, friendId, true)//
        )
                .first()//
                .observeOn(Schedulers.io())//
                .map(new Func1<DefaultRankListener, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(DefaultRankListener result) {
                        return transformToKGSongs(result.getSongList(), isMix);
                    }
                })//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Action1<ArrayList<KGSong>>()
                {
                    @Override
                    public void call(ArrayList<KGSong> arrayList) {
                        if (isMix == false)
                            processRankListEntity(arrayList, true, isMix);
                    }
                });
        getSubscriptions().add(subscription);
    }

    /**
     * Total-list counterpart of fetchRankListMerged. It uses the total cache file and the
     * private-list server request.
     */
    public void fetchTotalRankListMerged( final long userId, final long friendId, final boolean isMix )
    {
        Subscription subscription = Observable.concat(//
                getTotalRankListFromCache(userId),//
                getTotalRankListFromServer(userId, friendId, true)//
        )
                .first()//
                .observeOn(Schedulers.io())//
                .map(new Func1<DefaultRankListener, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(DefaultRankListener result) {
                        return transformToKGSongs(result.getSongList(), isMix);
                    }
                })//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Action1<ArrayList<KGSong>>()
                {
                    @Override
                    public void call(ArrayList<KGSong> arrayList) {
                        if (isMix == false)
                            processRankListEntity(arrayList, true, isMix);
                    }
                });
        getSubscriptions().add(subscription);
    }

    /**
     * Reads only the cached recent-week list, with no server request, and shows it with refresh
     * false. An empty or unreadable cache then reports onLoadFailed unless isFake is true. isFake
     * is also passed as isMix, so with true the songs go to onMixSongs and processRankListEntity
     * receives null and reports nothing.
     */
    public void loadCachedRankList( final long userId, final boolean isFake )
    {
        Subscription subscription = Observable.just(RecentWeekConstant.getRankListCachePath(userId, false))//
                .subscribeOn(Schedulers.io())//
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String filePath) {
                        return CacheTextCodec.readText( filePath );
                    }
                })//
                .map(new Func1<String, DefaultRankListener>() {
                    @Override
                    public DefaultRankListener call(String filePath) {
                        // Parses the text read in the previous step. Unlike readRankListFromCache,
                        // empty text is not checked before parsing.
                        return RankListParser.parse(filePath);
                    }
                })//
                .map(new Func1<DefaultRankListener, ArrayList<KGSong>>()
                {
                    @Override
                    public ArrayList<KGSong> call(DefaultRankListener result) {
                        // A null parse result becomes a null list, which processRankListEntity
                        // treats as empty.
                        if (result != null)
                            return transformToKGSongs(result.getSongList(), isFake);
                        else
                            return null;
                    }
                })//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Action1<ArrayList<KGSong>>()
                {
                    @Override
                    public void call(ArrayList<KGSong> arrayList) {
                        processRankListEntity(arrayList, false, isFake);
                    }
                });
        getSubscriptions().add(subscription);
    }

    /**
     * Total-list counterpart of loadCachedRankList. It reads the cache path built with the private
     * flag set to true.
     */
    public void loadCachedTotalRankList( final long userId, final boolean isFake )
    {
        Subscription subscription = Observable.just(RecentWeekConstant.getRankListCachePath(userId, true))//
                .subscribeOn(Schedulers.io())//
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String filePath) {
                        return CacheTextCodec.readText( filePath );
                    }
                })//
                .map(new Func1<String, DefaultRankListener>() {
                    @Override
                    public DefaultRankListener call(String filePath) {
                        return RankListParser.parse(filePath);
                    }
                })//
                .map(new Func1<DefaultRankListener, ArrayList<KGSong>>()
                {
                    @Override
                    public ArrayList<KGSong> call(DefaultRankListener result) {
                        if (result != null)
                            return transformToKGSongs(result.getSongList(), isFake);
                        else
                            return null;
                    }
                })//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Action1<ArrayList<KGSong>>()
                {
                    @Override
                    public void call(ArrayList<KGSong> arrayList) {
                        processRankListEntity(arrayList, false, isFake);
                    }
                });
        getSubscriptions().add(subscription);
    }

    /*
    * 从本地缓存读取排行列表，读不到时不发出数据直接完成
    * */
    public Observable<DefaultRankListener> getRankListFromCache(final long userId) {
        // The cache file is read only when the observable is subscribed, on io. It emits at most
        // one result and then completes, so concat moves on to the server source when nothing was
        // found.
        return Observable.create(new Observable.OnSubscribe<DefaultRankListener>() {
            @Override
            public void call( Subscriber<? super DefaultRankListener> subscriber) {
                if( DebugLog.isDebug )
                    DebugLog.log("RecentWeek", "getRankListFromCache00 + isTotal false");
                readRankListFromCache(subscriber, userId, false);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same as getRankListFromCache, but it reads the total list's cache path.
     */
    public Observable<DefaultRankListener> getTotalRankListFromCache(final long userId) {
        return Observable.create(new Observable.OnSubscribe<DefaultRankListener>() {
            @Override
            public void call( Subscriber<? super DefaultRankListener> subscriber) {
                if( DebugLog.isDebug )
                    DebugLog.log("RecentWeek", "getRankListFromCache00 + isTotal true");
                readRankListFromCache(subscriber, userId, true);
            }
        }).subscribeOn(Schedulers.io());
    }

    /*
    * 返回一个排行列表DefaultRank对象，在io完成
    * */
    public Observable<DefaultRankListener> getRankListFromServer(final long friendId, final long userId
            , final boolean isFake) {
        // The empty DefaultRankListener is created once when this method is called, not once per
        // subscription, and the request fills it in. RankListRequest takes userId first and
        // friendId second, the reverse of this method's parameter order.
        return Observable.just(new DefaultRankListener()).map(new Func1<DefaultRankListener, DefaultRankListener>() {
            @Override
            public DefaultRankListener call(DefaultRankListener newDefault) {
                if( DebugLog.isDebug )
                    DebugLog.log("RecentWeek", "getRankListFromServer00 + isTotal false");
                RankListRequest req = new RankListRequest(userId, friendId, isFake);
                req.setParamMode(true);
                return req.execute(newDefault);
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<DefaultRankListener> getTotalRankListFromServer(final long friendId, final long userId
            , final boolean isFake) {
        // Same as getRankListFromServer, but it also sets the private-list flag on the request.
        return Observable.just(new DefaultRankListener()).map(new Func1<DefaultRankListener, DefaultRankListener>() {
            @Override
            public DefaultRankListener call(DefaultRankListener newDefault) {
                if( DebugLog.isDebug )
                    DebugLog.log("RecentWeek", "getRankListFromServer00 + isTotal true");
                RankListRequest req = new RankListRequest(userId, friendId, isFake);
                req.setParamMode(true);
                req.setPrivateList(true);
                return req.execute(newDefault);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits at most one parsed result and always completes. Missing or empty text and an
     * unparseable result both complete without emitting. isPrivate selects the total list's cache
     * path.
     */
    private void readRankListFromCache(Subscriber<? super DefaultRankListener> subscriber, long userId, boolean isPrivate) {
        String cache = RecentWeekConstant.getRankListCachePath( userId, isPrivate );
        String result = CacheTextCodec.readText(cache);
        if (!TextUtils.isEmpty(result)) {
            DefaultRankListener defaultRank = RankListParser.parse(result);
            if (defaultRank != null) {
                if( DebugLog.isDebug )
                    DebugLog.log("RecentWeek", "getRankListFromCache11 + isTotal " + isPrivate);
                subscriber.onNext(defaultRank);
            } else {
                if( DebugLog.isDebug )
                    DebugLog.log("RecentWeek", "getRankListFromCache22 + isTotal " + isPrivate);
            }
            subscriber.onCompleted();
        } else {
            if( DebugLog.isDebug )
                DebugLog.log("RecentWeek", "getRankListFromCache33 + isTotal " + isPrivate);
            subscriber.onCompleted();
        }
    }

    /**
     * Sends the listen and rank counts on io and ignores the response. No main-thread step
     * follows.
     */
    public void sendRankListUpdate(final long listenCount, final long rankCount) {
        Subscription subscription = Observable.just(listenCount)//
                .subscribeOn(Schedulers.io())//
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        new AuditionNoticeRequest(aLong, rankCount).execute(new BaseResult2());
                    }
                });
        getSubscriptions().add(subscription);
    }

    public void release()
    {

    }
}
