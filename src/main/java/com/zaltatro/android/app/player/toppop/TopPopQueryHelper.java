/*
 * Runs the player page's ad and pop queries through one lazily created instance, which also keeps
 * the state that throttles them. Each pop query runs a blocking network call and falls back to an
 * empty result on any failure. It then stamps the song name, a request id and the query entity
 * onto the result and reports it. The banner path chooses, in this order: the stored ads while the
 * last request is recent or the local cache is valid; nothing while a freeze window is open; or a
 * network request whose reply is merged, saved and passed to PlayerAdSelecter. lastNetRequestTime,
 * requestIntervalMills and cachedBanner2 carry this state from one call to the next.
 */
package com.zaltatro.android.app.player.toppop;

import android.text.TextUtils;

import c.s;

import com.zaltatro.android.ads.api.AdService;
import com.zaltatro.android.ads.model.bean.PlayerBannerResult;
import com.zaltatro.android.app.player.domain.ad.model.AdItem;
import com.zaltatro.android.app.player.domain.ad.model.AdRecordHelper;
import com.zaltatro.android.app.player.domain.banner.entity.AdResponse;
import com.zaltatro.android.app.player.domain.banner.protocol.AdResponseParser;
import com.zaltatro.android.app.player.domain.banner.protocol.FanxingQueryBuilder;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.toppop.banner.LocalAdChecker;
import com.zaltatro.android.app.player.toppop.banner.PlayerAdSelecter;
import com.zaltatro.android.app.player.toppop.banner.PlayerAdStorageDealer;
import com.zaltatro.android.app.player.toppop.banner.PopConfig;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentADForPlayPage;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TopPopQueryHelper extends TopPopSingerNameHelper {
    /**
     * Holds the single instance. It is volatile so that a thread reading it outside the lock in
     * getInstance sees a fully built object.
     */
    private static volatile TopPopQueryHelper cachedBanner;

    /**
     * The last banner picked by a sync or async fetch; clearCache sets it back to null.
     */
    private PlayerBannerResult.PlayerBannerBean cachedBanner2 = null;

    /**
     * Double-checked lazy creation. The second null check, made inside the class lock, stops two
     * racing threads from each building an instance.
     */
    public static TopPopQueryHelper getInstance() {
        if (cachedBanner == null) {
            synchronized (TopPopQueryHelper.class) {
                if (cachedBanner == null) {
                    cachedBanner = new TopPopQueryHelper();
                }
            }
        }
        return cachedBanner;
    }


    // 查询播放页弹窗
    public FanxingQueryV3Result queryPopDialog(FanxingQueryEntity query) {
        // A null query returns an empty result at once, so no request, request id, report or APM
        // entry is made for it.
        if (query == null) {
            DebugLog.d("TopPopQueryHelper", "");
            return new FanxingQueryV3Result();
        }
        String requestSongName = query.songName;
        FanxingQueryV3Result result = null;
        ApmRecord stat = new ApmRecord();
        ApmRecord responseStat;
        // Any exception while building or running the call leaves result null and records an error
        // stat. IllegalStateException shows up only through that stat, while other exceptions also
        // print a stack trace.
        try {
            ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_PLAYFRAGMENT_FANXING_POPDIALOG, System.currentTimeMillis());
            FanxingQueryRequest builder = new FanxingQueryRequest();
            s<FanxingQueryV3Result> response = builder.buildRequest(query).a();
            result = response.d();
            if (result == null) {
                result = new FanxingQueryV3Result();
            }
            responseStat = NetworkUtils.buildResponseStat(response);
            DebugLog.d("TopPopQueryHelper", result.toString());
        } catch (IllegalStateException e) {
            responseStat = NetworkUtils.buildErrorStat(e);
        } catch (Exception e) {
            e.printStackTrace();
            responseStat = NetworkUtils.buildErrorStat(e);
        }
        // Covers both failure branches, so later steps and callers always get a non-null result to
        // stamp and report.
        if (result == null) {
            result = new FanxingQueryV3Result();
        }
        result.setRequestSongName(requestSongName);
        result.setRequestId(generateRequestId());

        //返回结果存储请求参数entity
        result.setFxQueryEntity(query);
        TopPopReporter.reportRequest(result, result.isQuerySuc(), result.isValid());
        // updateApmData folds the response stat or error stat into the APM report, which is filed
        // under the query's own key.
        reportApm(ApmDataEnum.APM_PLAYFRAGMENT_FANXING_POPDIALOG, result.isSuccess(), query.getApmKey(), result.updateApmData(responseStat));

        // Each item carries the song it was requested for, separately from the result object that
        // holds it.
        for (FanxingValidResult item : result.getList()) {
            item.requestSongName = requestSongName;
        }
        return result;
    }


    // 通过气泡接口查询播放页弹窗
    public FanxingQueryV3Result queryPopDialogBubble(FanxingQueryEntity query) {
        // Same flow as queryPopDialog, except the call is built by PageBubbleQuery instead of
        // FanxingQueryRequest. Reports go under the same APM key.
        if (query == null) {
            DebugLog.d("TopPopQueryHelper", "");
            return new FanxingQueryV3Result();
        }
        String requestSongName = query.songName;
        FanxingQueryV3Result result = null;
        ApmRecord stat = new ApmRecord();
        ApmRecord responseStat;
        try {
            ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_PLAYFRAGMENT_FANXING_POPDIALOG, System.currentTimeMillis());
            PageBubbleQuery builder = new PageBubbleQuery();
            s<FanxingQueryV3Result> response = builder.createPageBubbleCall(query).a();
            result = response.d();
            if (result == null) {
                result = new FanxingQueryV3Result();
            }
            responseStat = NetworkUtils.buildResponseStat(response);
            DebugLog.d("TopPopQueryHelper", result.toString());
        } catch (IllegalStateException e) {
            responseStat = NetworkUtils.buildErrorStat(e);
        } catch (Exception e) {
            e.printStackTrace();
            responseStat = NetworkUtils.buildErrorStat(e);
        }
        if (result == null) {
            result = new FanxingQueryV3Result();
        }
        result.setRequestSongName(requestSongName);
        result.setRequestId(generateRequestId());

        //返回结果存储请求参数entity
        result.setFxQueryEntity(query);
        TopPopReporter.reportRequest(result, result.isQuerySuc(), result.isValid());
        reportApm(ApmDataEnum.APM_PLAYFRAGMENT_FANXING_POPDIALOG, result.isSuccess(), query.getApmKey(), result.updateApmData(responseStat));

        for (FanxingValidResult item : result.getList()) {
            item.requestSongName = requestSongName;
        }
        return result;
    }

    /**
     * Joins the time in milliseconds, the user id and a random number from 0 to 99999 with
     * underscores. For example, time 5000, user 7 and draw 123 give "5000_7_123". Two calls made
     * in the same millisecond differ only in the random part.
     */
    public static String generateRequestId() {
        return System.currentTimeMillis() + "_" + UserPrefs.getValidUserId() + "_" + new Random().nextInt(100000);
    }

    // 请求歌词页运营接口
    public AdItem getLyricPageBanner() {
        String authorIdNames = getAuthorIdNames(false);
        // When the author names are empty, the thread waits up to 3 seconds on this object and
        // then reads them once more. The wait releases the monitor, so the synchronized methods
        // here can still run meanwhile. The method goes ahead even if the names are still empty.
        if (TextUtils.isEmpty(authorIdNames)) {
            synchronized (this) {
                try {
                    this.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            authorIdNames = getAuthorIdNames(false);
        }
        // Only the first parsed item is returned. A null response or an empty list gives null.
        AdResponse result = new AdResponseParser().parse(authorIdNames);
        ArrayList<AdItem> items = null;
        if (result == null) {
            items = null;
        } else {
            items = result.getItems();
        }
        // The report is built and sent even when no item comes back.
        TopPopSongInfo songInfo = buildBannerReport(result);

        AdItem adItem = null;
        if (items != null && items.size() > 0) {
            adItem = items.get(0);
        }

        if (adItem != null) {
            adItem.songInfo = songInfo;
        }
        return adItem;
    }


    // 构建歌词页 banner 的上报信息
    private TopPopSongInfo buildBannerReport(AdResponse result) {
        // Each lyric-page request gets a fresh request id as its tag. The report counts success as
        // response code 0, and validity as at least one item.
        TopPopSongInfo songInfo = new TopPopSongInfo();
        songInfo.setTag(generateRequestId());
        songInfo.setSongId(PlaybackServiceUtil.getTrackName());
        songInfo.setCoverUrl(String.valueOf(PlaybackServiceUtil.getCurrentSongId()));
        songInfo.setSingerName("play_lyric_page_banner");
        songInfo.setAlbumName(PlaybackServiceUtil.getHashvalue());
        if (result != null && result.getItems() != null && result.getItems().size() > 0) {
            songInfo.setSubtitle(result.getItems().get(0).subtitle);
        }
        songInfo.setRemark("4");
        TopPopReporter.reportRequest(songInfo,
                result != null && result.getCode() == 0,
                result != null && result.getItems() != null && !result.getItems().isEmpty());
        return songInfo;
    }

    /**
     * The record ad of the playing song's artists: the first valid room of the pop query, or null.
     */
    public AdRecordHelper.AdRecord queryBannerAd() {
        // Builds the query from the playing song's artist names, author ids and hash, then runs
        // the same blocking queryPopDialog. An empty author list gets one wait of up to 3 seconds
        // and a single re-read first.
        String artistName = getArtistNames();
        String authorIdNames = getAuthorIdNames(false);
        String hashvalue = PlaybackServiceUtil.getCurrentHashvalue();

        // 歌手信息为空时等待后重新获取一次
        if (TextUtils.isEmpty(authorIdNames)) {
            synchronized (this) {
                try {
                    this.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            authorIdNames = getAuthorIdNames(false);
        }

        FanxingQueryEntity query = new FanxingQueryBuilder().build(artistName, authorIdNames, hashvalue);
        FanxingQueryV3Result result = queryPopDialog(query);
        return AdRecordHelper.fromQueryResult(result);
    }

    //查询评论区banner
    public CommentADForPlayPage getCommentAd() {
        CommentADForPlayPage ad = null;
        s response = null;
        long songId = PlaybackServiceUtil.getCurrentSongId();
        String hashvalue = PlaybackServiceUtil.getCurrentHashvalue();
        // Only the request's own exceptions are caught. A failure leaves response null before the
        // success check, and ad stays null unless AdService reports success.
        try {
            response = new AdService().requestCommentAdForPlayPage(songId, hashvalue).a();
        } catch (Exception e) {
            DebugLog.e(e);
        }
        if (AdService.isSuccess(response)) {
            ad = (CommentADForPlayPage) AdService.getPayload(response);
        }
        return ad;
    }

    /**
     * Time of the last network banner request, or -1 when none counts. It is set before each
     * request starts, and reset by an interrupted request and by clearCache.
     */
    private volatile long lastNetRequestTime = -1;
    /**
     * Minimum gap in milliseconds between network requests, taken from a valid no-ad reply. Any
     * other successful reply sets it back to -1.
     */
    private volatile long requestIntervalMills = -1;

    /**
     * Only IOException is caught here. Any other exception reaches the caller; in the async path
     * that caller is the error action.
     */
    protected PlayerBannerResult.PlayerBannerBean queryBannerFromNet(PlayerAdSelecter.SongRelatedInfo songInfo, PlayerAdStorageDealer.LocalAdCache localAd) {
        PlayerBannerResult.PlayerBannerBean selectBean = null;
        PlayerBannerResult result = null;
        AdService adService = new AdService();
        s response;
        try {
            response = adService.requestPlayerBanner(PlayerAdStorageDealer.LocalAdCache.toJson(localAd)).a();
        } catch (IOException e) {
            DebugLog.e(e);
            if (e instanceof InterruptedIOException) lastNetRequestTime = -1;// 请求被中断时重置请求时间
            response = null;
        }
        // On success the interval is updated first. The reply is then merged with the local cache
        // and saved. Only after that is a banner selected from the reply's ads and the stored
        // records.
        if (AdService.isSuccess(response)) {
            result = (PlayerBannerResult) AdService.getPayload(response);// 接口返回可能为空
            if (PlayerBannerResult.isValidNoAd(result)) {
                requestIntervalMills = result.getIntervalMills();  // 更新频率优选
            } else {
                requestIntervalMills = -1;// 无广告没有 频率优选
            }

            // 合并本地缓存
            PlayerAdStorageDealer.getInstance().combineLocalAds(result, localAd);
            // 保存数据
            PlayerAdStorageDealer.getInstance().saveResult(result, localAd);
            // 数据选择
            selectBean = PlayerAdSelecter.getInstance().selectBanner(songInfo, result != null ? result.getAds() : null, PlayerAdStorageDealer.getInstance().getRecords());
            // A successful pick replaces cachedBanner2, even when it is null. A failed request
            // leaves cachedBanner2 untouched and returns null.
            return cachedBanner2 = selectBean;
        }
        return selectBean;
    }

    protected void queryBannerAsync(PlayerAdSelecter.SongRelatedInfo songInfo, PlayerAdStorageDealer.LocalAdCache localAd, BannerCallback callback) {
        // queryBannerFromNet runs on an io thread and the callback runs on the main thread. A
        // thrown error goes to onError instead of onBanner.
        Observable.create(new Observable.OnSubscribe<PlayerBannerResult.PlayerBannerBean>() {
            @Override
            public void call(Subscriber<? super PlayerBannerResult.PlayerBannerBean> subscriber) {
                subscriber.onNext(queryBannerFromNet(songInfo, localAd));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PlayerBannerResult.PlayerBannerBean>() {
            @Override
            public void call(PlayerBannerResult.PlayerBannerBean o) {
                if (callback != null) callback.onBanner(o);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
                if (callback != null) callback.onError(throwable);
            }
        });

    }


    public PlayerBannerResult.PlayerBannerBean getBanner(PlayerAdSelecter.SongRelatedInfo songInfo, PlayerAdStorageDealer.LocalAdCache localAd) {
        // The configured pop interval is the window in which the stored ads are reused without a
        // network request.
        return fetchBanner(songInfo, localAd, true, PopConfig.getPopInterval());//频率控制
    }

    /**
     * synchronized, so the choice and the lastNetRequestTime stamp happen together. The network
     * request also runs under this lock, which blocks the other synchronized calls until it
     * returns. localAd must not be null, because every branch reads from it.
     */
    public synchronized PlayerBannerResult.PlayerBannerBean fetchBanner(PlayerAdSelecter.SongRelatedInfo songInfo, PlayerAdStorageDealer.LocalAdCache localAd, boolean cache, long frequency) {
        // Example: with frequency 60000 and a request 20 seconds ago, the stored ads are reused.
        // With a request 90 seconds ago, the call falls through to the freeze check unless
        // LocalAdChecker finds a valid cache.
        if ((cache && isLocalCacheValid(frequency)) || LocalAdChecker.hasValidCache(songInfo, localAd)) {
            DebugLog.log("TopPopQueryHelper", "in loacal query");
            List<PlayerBannerResult.PlayerBannerBean> storedAds = PlayerAdStorageDealer.getInstance().getStoredAds(localAd.userId);// 获取缓存
            return cachedBanner2 = PlayerAdSelecter.getInstance().selectBanner(songInfo, storedAds, PlayerAdStorageDealer.getInstance().getRecords());
        } else if (isRequestFrozen(localAd)) {
            DebugLog.e("TopPopQueryHelper", "triger PlayerBannerAdRequestFrozen!  direct return without net request");
            return null;
        } else {
            DebugLog.log("TopPopQueryHelper", "in net query");
            // The time is stamped before the request. If the request is interrupted,
            // queryBannerFromNet resets it to -1, so the next call does not reuse the stored ads.
            lastNetRequestTime = System.currentTimeMillis();
            return queryBannerFromNet(songInfo, localAd);
        }
    }

    public void getBannerAsync(PlayerAdSelecter.SongRelatedInfo songInfo, PlayerAdStorageDealer.LocalAdCache localAd, BannerCallback callback) {
        fetchBannerWithCallback(songInfo, localAd, true, PopConfig.getPopInterval(), callback);
    }

    /**
     * Makes the same decision as fetchBanner, but the lock covers only the choice and the time
     * stamp. The selection work or network work runs later on an io thread.
     */
    public synchronized void fetchBannerWithCallback(final PlayerAdSelecter.SongRelatedInfo songInfo, final PlayerAdStorageDealer.LocalAdCache localAd, boolean cache, long frequency, final BannerCallback callback) {
        if ((cache && isLocalCacheValid(frequency)) || LocalAdChecker.hasValidCache(songInfo, localAd)) {
            DebugLog.log("TopPopQueryHelper", "in loacal query(callback)");
            // Here the local selection runs on an io thread, and cachedBanner2 is set and the
            // callback invoked on the main thread. An error is only logged, so the callback then
            // gets neither onBanner nor onError.
            Observable.create(new Observable.OnSubscribe<PlayerBannerResult.PlayerBannerBean>() {
                @Override
                public void call(Subscriber<? super PlayerBannerResult.PlayerBannerBean> subscriber) {
                    List<PlayerBannerResult.PlayerBannerBean> storedAds = PlayerAdStorageDealer.getInstance().getStoredAds(localAd.userId);// 获取缓存
                    PlayerBannerResult.PlayerBannerBean bean = PlayerAdSelecter.getInstance().selectBanner(songInfo, storedAds, PlayerAdStorageDealer.getInstance().getRecords());
                    subscriber.onNext(bean);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PlayerBannerResult.PlayerBannerBean>() {
                @Override
                public void call(PlayerBannerResult.PlayerBannerBean o) {
                    cachedBanner2 = o;
                    if (callback != null) callback.onBanner(o);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable o) {
                    DebugLog.e(o);
                }
            });
        } else if (isRequestFrozen(localAd)) {
            DebugLog.e("TopPopQueryHelper", "triger PlayerBannerAdRequestFrozen!  direct return without net request");
            // The frozen case answers null at once, on the calling thread.
            if (callback != null) callback.onBanner(null);
        } else {
            // Stamped before the async request starts. So a call arriving while that request is
            // pending, and within the window, takes the local path.
            lastNetRequestTime = System.currentTimeMillis();
            DebugLog.log("TopPopQueryHelper", "in net query(callback)");
            queryBannerAsync(songInfo, localAd, callback);
        }
    }

    /**
     * Receives either the selected banner, which may be null, or the error from the network path.
     */
    public interface BannerCallback {
        void onBanner(PlayerBannerResult.PlayerBannerBean banner);

        void onError(Throwable throwable);
    }

    private boolean isLocalCacheValid(long frequency) {
        // A negative frequency turns reuse off. Otherwise reuse needs a recorded request younger
        // than frequency milliseconds; the bound is strict.
        if (frequency < 0) return false;
        return lastNetRequestTime > 0 && (System.currentTimeMillis() - lastNetRequestTime < frequency);
    }


    public void clearCache() {
        // Because lastNetRequestTime is also reset, the server-gap freeze is off until the next
        // network request, since that rule needs a recorded time. The timestamp freeze still
        // applies.
        cachedBanner2 = null;
        lastNetRequestTime = -1;
    }


    private boolean isRequestFrozen(PlayerAdStorageDealer.LocalAdCache localAd) {
        // 1. TimeStamp固定时间优选
        long interval = localAd.getInterval2(); // 秒为单位
        // The timestamp and interval are both in seconds, and their sum is scaled to milliseconds.
        // For example, timestamp 1000 and interval 300 freeze requests until 1300000 ms.
        if (interval > 0) {
            long bannerTime2 = localAd.getTimestamp2() + localAd.getInterval2();
            if (System.currentTimeMillis() < bannerTime2 * 1000) return true;
        }

        // 2. Frequency固定次数优选
        if (requestIntervalMills > 0 && lastNetRequestTime > 0 && System.currentTimeMillis() - lastNetRequestTime <= requestIntervalMills) {
            return true;
        }
        return false;
    }


}
