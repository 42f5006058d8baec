/*
 * Builds the clip feed for a mix: it pages rows of segment videos from the server, removes
 * repeated or already-played content, and fills each segment with detailed video info.
 * fetchVideoList runs on the io scheduler and passes each page through filterRepeatData,
 * rebuildData, floorVideos and buildVideoList; buildVideoList then calls fetchVideoInfos, which
 * serves beans from VideoInfoCache or asks fetchFromServer in batches of at most 12. The presenter
 * is a process-wide singleton, and its id sets (repeatVideoFilterSet, playedVideoIds,
 * firstRowVideoIds) are guarded by one private lock. Videos marked invalid, or replayed videos,
 * are passed to the floor helper, and the ids it returns join the repeat set so later pages skip
 * them. reset() clears this state together with the shared caches and the ad and live presenters.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.shortvideo.cache.PlayRecordManager;
import com.zaltatro.android.app.player.shortvideo.cache.ShortVideoHub;
import com.zaltatro.android.app.player.shortvideo.cache.VideoActionCache;
import com.zaltatro.android.app.player.shortvideo.ccvideo.cache.VideoInfoCache;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCMusicSwitchInfo;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCVideoV7ProtocolEntity;
import com.zaltatro.android.app.player.shortvideo.ccvideo.protocol.ListenFocusSwitchProtocol;
import com.zaltatro.android.app.player.shortvideo.ccvideo.protocol.SvCCSegVideoInfoProtocol;
import com.zaltatro.android.app.player.shortvideo.ccvideo.protocol.SvCCVideoV7IdProtocol;
import com.zaltatro.android.app.player.shortvideo.entity.AdRequest;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;
import com.zaltatro.android.app.player.shortvideo.request.LoadApmUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.shortvideo.rx.SimpleErrorAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Singleton whose paging counters and id sets persist across every caller until reset() is called.
 */
public class SvCCVideoPresenter {

    /**
     * Monitor for the id sets and some list edits; it is an intrinsic lock and so reentrant, which
     * lets filterRepeatData call containsRepeatVideoId while already holding it.
     */
    private final Object lock = new Object();
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile SvCCVideoPresenter instance;
    /**
     * Empty means no current video; buildVideoList only picks one on a first-page load while this
     * is empty, and fetchFromServer reads it to decide which APM events to send.
     */
    private String currentPlayVideoId = "";
    /**
     * Not guarded by the lock; the last writer wins, and reset() puts it back to empty.
     */
    public void setCurPlayVideoId(String curPlayVideoId) {
        this.currentPlayVideoId = curPlayVideoId;
        if (DebugLog.isEnabled()) {
            DebugLog.log("SvCCVideoPresenter", "mCurPlayVideoId= "+ currentPlayVideoId);
        }
    }

    /**
     * One-based page number sent to the list protocol; a refresh sets it to 1 and each later page
     * or extra fetch adds 1.
     */
    private int curPage  = 1;
    /**
     * Records whether the current list request is a refresh; buildVideoList and
     * buildFirstRowVideoIds read it afterwards, so it must be set before either runs.
     */
    private boolean firstPageLoad = false;
    /**
     * Copied from the last page's next_page flag; fetchVideoList returns an empty list without
     * calling the server when it is false and the request is not a refresh.
     */
    private boolean hasNextPage  = false;
    /**
     * -1 until setMixInfo supplies a value; fetchFromServer ignores non-positive ids, so detail
     * fetches through fetchMoreSegments do nothing until then.
     */
    private long mixId  = -1;
    /**
     * Zero until setMixInfo or the first page's theme_id sets it; once positive it overrides the
     * theme on every later list request.
     */
    private int themeId;
    private boolean hasMixInfo = false;
    /**
     * Counts retries in a row of the invalid-video floor step; fetchFromServer sets it back to
     * zero after a batch with no invalid beans.
     */
    private int floorInvalidTime = 0;
    private HashMap<String,SvVideoInfoEntity.DataBean> videoDataMap = new HashMap<>();
    private Subscription subscription;
    /**
     * Ids already placed in the list or replaced by the floor helper; new rows are checked against
     * it to drop repeats.
     */
    private HashSet<String> repeatVideoFilterSet = new HashSet<>();
    /**
     * Filled only through addPlayedVideoId; getAllPlayRecords merges a copy of it into the ids
     * that decide which non-MV segments get floored.
     */
    private HashSet<String> playedVideoIds = new HashSet<>();
    /**
     * Video ids of the first row from the latest refresh, in row order.
     */
    private ArrayList<String> firstRowVideoIds = new ArrayList<>();

    /**
     * Floor helper that swaps out invalid or already-played segments; the presenter passes it the
     * candidates and a set of ids to avoid.
     */
    private FloorVideoFetcher floorHelper;

    private SvCCVideoPresenter(){
        floorHelper = FloorVideoPresenter.getInstance();
    }
    /**
     * Double-checked locking on the class object, so at most one instance is ever built even under
     * concurrent first calls.
     */
    public static SvCCVideoPresenter getInstance(){
        if(instance == null){
            synchronized (SvCCVideoPresenter.class){
                if(instance== null){
                    instance = new SvCCVideoPresenter();
                }
            }
        }

        return instance;
    }

    /**
     * Used as context in the debug logs of filterRepeatData and fetchVideoList.
     */
    @Override
    public String toString() {
        return "SvCCVideoPresenter={" +
                ",mixid=" + mixId +
                ",themeId=" + themeId +
                ",removedCCLines=" + removedCCLines +
                ",hasNextPage=" + hasNextPage +
                ",curPage=" + curPage +
                "}";
    }

    private int removedCCLines;

    /**
     * The id sets and paging flags are cleared under the lock, and the live subscription to the ad
     * request is dropped; the shared caches and the other presenters are reset afterwards, outside
     * the lock.
     */
    public void reset() {
        synchronized (lock) {
            videoDataMap.clear();
            repeatVideoFilterSet.clear();
            playedVideoIds.clear();
            floorHelper.reset();
            firstRowVideoIds.clear();
            mixId = -1;
            themeId = 0;
            hasMixInfo = false;
            hasNextPage = false;
            removedCCLines = 0;
            SubscriptionUtils.unsubscribe(subscription);
        }
        VideoInfoCache.getInstance().clear();
        PlayRecordManager.getInstance().clearMvCache();
        VideoActionCache.getInstance().clear();
        CcVideoLivePresenter.getInstance().reset();
        CcVideoAdPresenter.getInstance().clear();
        // With the id empty, the next first-page build picks a new current video.
        currentPlayVideoId = "";
        LoadApmUtil.reset();
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    public int getThemeId() {
        return themeId;
    }

    /**
     * Stores the ids that buildVideoList stamps onto every SvCCVideo and that fetchMoreSegments
     * uses for its detail requests.
     */
    public void setMixInfo(long mixId, int themeId) {
        this.mixId = mixId;
        this.themeId = themeId;
        hasMixInfo = true;
    }

    public boolean containsRepeatVideoId(String videoId) {
        synchronized (lock) {
           return repeatVideoFilterSet.contains(videoId);
        }
    }

    public void addRepeatVideoId(String videoId) {
        synchronized (lock) {
            repeatVideoFilterSet.add(videoId);
        }
    }
    /**
     * Returns a copy taken under the lock, so callers can iterate it while other threads add ids.
     */
    public HashSet<String> getPlayedVideoIds() {
        synchronized (lock){
            return new HashSet<>(playedVideoIds);

        }
    }

    public void addPlayedVideoId(String playedVideoId) {
        synchronized (lock){
            playedVideoIds.add(playedVideoId);
        }
    }


    /**
     * For each segment it skips nulls and segments whose isValid() is true, fills segments
     * straight from VideoInfoCache when the cached bean is valid, and gathers the rest for one
     * server request. It stops collecting at 12, so any segments after the twelfth are not
     * requested in this call; fetchVideoInfosInBatches covers whole lists.
     */
    private void fetchVideoInfos(long mixId, int tId, List<SvCCSegmentVideoInfo> mVideolist){
        if(mVideolist == null || mVideolist.isEmpty()){
            return;
        }

        List<SvCCSegmentVideoInfo> targetVideolist = new ArrayList<>();
        for(SvCCSegmentVideoInfo videoInfo:mVideolist){
            if(videoInfo == null){
                continue;
            }
            String videoId = videoInfo.getVideo_id();
            if(videoInfo.isValid()){
                continue;
            }
            // A cache hit only counts if the bean itself passes isValid; otherwise the segment
            // falls through and is fetched again.
            if(VideoInfoCache.getInstance().hasVideo(videoId)){
                SvVideoInfoEntity.DataBean videoBean = VideoInfoCache.getInstance().getFirstBean(videoId);
                if(SvVideoInfoEntity.isValid(videoBean)){
                    videoInfo.setCCSegVideoInfo(videoBean);
                    VideoActionCache.getInstance().cacheBean(videoBean);
                    continue;
                }
            }
            synchronized (lock) {
                targetVideolist.add(videoInfo);
                if (targetVideolist.size() >= 12) {
                    break;
                }
            }
        }
        // Called even when nothing was collected; fetchFromServer returns right away on an empty
        // list.
        fetchFromServer(mixId, tId, targetVideolist);
    }

    /**
     * Makes one blocking detail request for up to one batch, then merges the returned beans into
     * the segments and into VideoInfoCache. Beans flagged invalid are removed and passed to
     * floorInvalidVideos, which may call this method again for the same segments.
     */
    private void fetchFromServer(long mixId,  int tId, List<SvCCSegmentVideoInfo> targetVideolist) {
        if(targetVideolist == null || targetVideolist.isEmpty() || mixId <=0 ||  tId <= 0){
            return;
        }
        AdRequest adRequest = new AdRequest();
        adRequest.mixId = mixId;
        adRequest.themeId = tId;
        // Played or blocked segments are sent to the floor helper first, so their replacements are
        // part of the request built below.
        floorVideos(adRequest, targetVideolist);
        List<SvCCSegVideoInfoProtocol.SvCCSegVideoRequestInfo> segVideoRequestInfos = new ArrayList<>();
        // 请求列表中是否包含当前播放的视频
        boolean hasFindPage = false;
        // Each request item carries slice id, video id and the row line, and the scan also records
        // whether the current play id is part of this batch.
        for(SvCCSegmentVideoInfo svCCSegmentVideoInfo:targetVideolist){
            SvCCSegVideoInfoProtocol.SvCCSegVideoRequestInfo requestInfo = new SvCCSegVideoInfoProtocol.SvCCSegVideoRequestInfo();
            requestInfo.setSlice_id(svCCSegmentVideoInfo.getSlice_id());
            requestInfo.setVideo_id(svCCSegmentVideoInfo.getVideo_id());
            // Lines starting with kgcustom_ are the local placeholders filterRepeatData gives
            // segments without a line, so they are sent as an empty vstr_id.
            if(TextUtils.isEmpty(svCCSegmentVideoInfo.getLine()) || svCCSegmentVideoInfo.getLine().startsWith("kgcustom_")){
                requestInfo.setVstr_id("");
            }else {
                requestInfo.setVstr_id(svCCSegmentVideoInfo.getLine());
            }
            segVideoRequestInfos.add(requestInfo);
            if(!hasFindPage){
                if(!TextUtils.isEmpty(currentPlayVideoId) &&
                        TextUtils.equals(svCCSegmentVideoInfo.getVideo_id(), currentPlayVideoId) ){
                    hasFindPage = true;
                }
            }
        }

        if(DebugLog.isEnabled()){
            DebugLog.log("SvCCVideoPresenter","fetchFromServer size = "+segVideoRequestInfos.size());
        }
        LoadApmUtil.startLoad(2);
        SvCCSegVideoInfoProtocol protocol = new SvCCSegVideoInfoProtocol();
        // fetchVideoInfo returns its result directly, so this thread waits for the network;
        // fetchVideoList already runs on the io scheduler.
        SvVideoInfoEntity entity = protocol.fetchVideoInfo(mixId, tId, segVideoRequestInfos);
        ApmRecord errorInfo = protocol.getLastError();
        boolean isEntityValide = SvVideoInfoEntity.isValidNoneEmpty(entity);
        // Event 3 is sent only when the failed or empty response was for a batch holding the
        // current video.
        if(!isEntityValide && hasFindPage){
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_apm", "", "3", "");
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY_APM).setSvar1("3"));
        }
        LoadApmUtil.endLoad(isEntityValide, 2, errorInfo, mixId, tId);
        // isValidNoneEmpty only drives the APM result; a response that passes isValid but is empty
        // still continues below.
        if(!(SvVideoInfoEntity.isValid(entity))){
            ExceptionReporter.getInstance().report(11776237, "curThemeId=" + tId+" mixid=" + mixId + PlaybackServiceUtil.getCurrentPlayInfo());
            return;
        }
        if(DebugLog.isEnabled()){
            DebugLog.log("SvCCVideoPresenter","cc video info:"+ JsonUtils.toJson(entity.data));
        }
        // Invalid beans must be taken out of entity.data before append, so they never reach the
        // segments or the cache.
        HashSet<String> invalidVideoId = filterInvalidVideos(entity.data);
        SvCCVideo.append(targetVideolist,entity.data);
        VideoInfoCache.getInstance().addBeans(entity.data);
        // Event 4 marks the case where the current video itself was one of the invalid ones.
        if(invalidVideoId.size() > 0){
            if(!TextUtils.isEmpty(currentPlayVideoId) && invalidVideoId.contains(currentPlayVideoId)){
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_apm", "", "4", "");
                StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY_APM).setSvar1("4"));
            }
            floorInvalidVideos(adRequest, invalidVideoId, targetVideolist);
        }else {
            // A batch with no invalid beans ends the retry run, so the next batch may retry up to
            // three times again.
            floorInvalidTime = 0;
        }
    }

    /**
     * Removes, in place, every bean that fails SvVideoInfoEntity.isValid and returns the ids of
     * the non-null ones. Null entries are removed and counted but add no id, so the count in the
     * log can be larger than the set.
     */
    private HashSet<String> filterInvalidVideos(List<SvVideoInfoEntity.DataBean> videoInfoBeans){
        HashSet<String> invalidVideoIdSet = new HashSet<>();
        if(videoInfoBeans == null || videoInfoBeans.isEmpty()){
            return invalidVideoIdSet;
        }
        Iterator<SvVideoInfoEntity.DataBean> iterator = videoInfoBeans.iterator();
        int removalCount = 0;
        synchronized (lock) {
            while (iterator.hasNext()) {
                SvVideoInfoEntity.DataBean nextItem = iterator.next();
                if (!SvVideoInfoEntity.isValid(nextItem)) {
                    iterator.remove();
                    if (nextItem != null) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("SvCCVideoPresenter", "filerInvalidVideo: " + nextItem.toString());
                        }
                        invalidVideoIdSet.add(nextItem.video_id);
                    }
                    removalCount++;
                }
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("SvCCVideoPresenter", "filerInvalidVideo: removalCount=" + removalCount + ",invalidVideoId=" + invalidVideoIdSet.toString());
        }

        return invalidVideoIdSet;
    }

    /**
     * Clears the cover of each target segment whose id is invalid and asks the floor helper to
     * replace them, passing the invalid ids as ids to avoid. When the helper reports new ids,
     * those ids join the repeat set and the same segments are fetched again through
     * fetchFromServer.
     */
    private void floorInvalidVideos(AdRequest adRequest,HashSet <String> flooredVideoId, List<SvCCSegmentVideoInfo> targetVideolist) {
        if (flooredVideoId == null || flooredVideoId.isEmpty() ||
                targetVideolist == null || targetVideolist.isEmpty() || adRequest == null) {
            return;
        }
        List<SvCCSegmentVideoInfo> segmentVideoInfos = new ArrayList<>();
        for (SvCCSegmentVideoInfo segmentVideoInfo : targetVideolist) {
            if (flooredVideoId.contains(segmentVideoInfo.getVideo_id())) {
                segmentVideoInfo.cover_image = null;
                segmentVideoInfos.add(segmentVideoInfo);
            }
        }
        if (segmentVideoInfos.size() > 0) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("SvCCVideoPresenter", "floorInvalidVideos start size: " + segmentVideoInfos.size());
            }
            // The copy keeps the original segment objects for the refetch, because
            // filterFloorVideos may change segmentVideoInfos.
            List preFloorVideoInfos = new ArrayList<>(segmentVideoInfos);
            HashSet<String> newFloorVideoIds = floorHelper.filterFloorVideos(adRequest, segmentVideoInfos, flooredVideoId);
            if (DebugLog.isEnabled()) {
                DebugLog.log("SvCCVideoPresenter", "floorInvalidVideos end size: " + segmentVideoInfos.size());
            }
            addFlooredVideoIds(newFloorVideoIds);
            // Post-increment caps the loop: with the counter at 0, 1 and 2 the test passes, so
            // there are at most three refetches in a row before the counter is reset.
            if (floorInvalidTime++ < 3 && newFloorVideoIds.size() > 0) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("SvCCVideoPresenter", "floorInvalidVideos fetch now size= " + preFloorVideoInfos.size()+",mFloorInvalidTime="+floorInvalidTime);
                }
                fetchFromServer(adRequest.mixId,adRequest.themeId,preFloorVideoInfos);
            }
        }
    }
    /**
     * Ignores videos without a positive mix and theme id, then requests details for at most the
     * first 12 segments that still need them.
     */
    public void loadVideo(SvCCVideo svCCVideo) {
        if (svCCVideo == null || svCCVideo.mixId <=0 ||  svCCVideo.mThemeId <= 0) {
            return;
        }
        long mixId = svCCVideo.mixId;
        int tId = svCCVideo.mThemeId;
        List<SvCCSegmentVideoInfo> mVideolist = svCCVideo.mVideoInfos;
        fetchVideoInfos(mixId, tId, mVideolist);
    }

    /**
     * Uses the presenter's stored mix and theme ids rather than ones from the segments, so it only
     * fetches after setMixInfo or a first page has set them.
     */
    public void fetchMoreSegments(List<SvCCSegmentVideoInfo> mVideolist) {
        fetchVideoInfos(mixId, themeId, mVideolist);
    }
    /**
     * Unlike fetchVideoInfos, this walks the whole list, sending one fetchFromServer call per
     * group of up to 12 segments that need details.
     */
    public void fetchVideoInfosInBatches(SvCCVideo svCCVideo) {
        if (svCCVideo == null || svCCVideo.mVideoInfos == null || svCCVideo.mVideoInfos.isEmpty()) {
            return;
        }
        long mixId = svCCVideo.mixId;
        int tId = svCCVideo.mThemeId;
        List<SvCCSegmentVideoInfo> mVideolist = svCCVideo.mVideoInfos;
        // 每批最多请求12个视频信息
        for (int i = 0; i < mVideolist.size(); i++) {
            List<SvCCSegmentVideoInfo> targetVideolist = new ArrayList<>();
            // The inner loop shares i with the outer loop; when it breaks at the twelfth item, the
            // outer i++ moves past that item, so the next batch starts at the following one and no
            // segment is sent twice.
            for (; i < mVideolist.size(); i++) {

                SvCCSegmentVideoInfo videoInfo = mVideolist.get(i);
                if (videoInfo == null) {
                    continue;
                }
                String videoId = videoInfo.getVideo_id();
                if (videoInfo.isValid()) {
                    continue;
                }
                if (VideoInfoCache.getInstance().hasVideo(videoId)) {
                    SvVideoInfoEntity.DataBean videoBean = VideoInfoCache.getInstance().getFirstBean(videoId);
                    if (SvVideoInfoEntity.isValid(videoBean)) {
                        videoInfo.setCCSegVideoInfo(videoBean);
                        VideoActionCache.getInstance().cacheBean(videoBean);
                        continue;
                    }
                }
                synchronized (lock) {
                    targetVideolist.add(videoInfo);
                    if (targetVideolist.size() >= 12) {
                        break;
                    }
                }

            }
            // An empty batch, for example when every remaining segment was cached, is dropped by
            // the guard in fetchFromServer.
            fetchFromServer(mixId, tId, targetVideolist);


        }
    }

    /**
     * Starts on the io scheduler and wraps the callback-based ListenFocusSwitchProtocol in an
     * Observable that emits exactly one item and then completes, on success and on failure alike.
     */
    public Observable<SvCCMusicSwitchInfo.SwitchInfo> fetchMusicSwitch(final long lFocusSwitchId) {
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Object, Observable<SvCCMusicSwitchInfo.SwitchInfo>>() {
                    @Override
                    public Observable<SvCCMusicSwitchInfo.SwitchInfo> call(Object o) {
                        return Observable.create(new Observable.OnSubscribe<SvCCMusicSwitchInfo.SwitchInfo>() {
                            @Override
                            public void call(final Subscriber<? super SvCCMusicSwitchInfo.SwitchInfo> subscriber) {
                                new ListenFocusSwitchProtocol(KGCommonApplication.getContext()).requestListenFocusSwitch(lFocusSwitchId, new DataCallback<SvCCMusicSwitchInfo>(SvCCMusicSwitchInfo.class) {
                                    @Override
                                    public void success(SvCCMusicSwitchInfo svCCMusicSwitchInfo, long raw_v) {
                                        // Needs a non-empty list and the open flag; otherwise the
                                        // subscriber gets null.
                                        if(svCCMusicSwitchInfo != null && svCCMusicSwitchInfo.list != null && svCCMusicSwitchInfo.list.size() > 0 && svCCMusicSwitchInfo.open) {
                                            int count = svCCMusicSwitchInfo.list.size();
                                            SvCCMusicSwitchInfo.SwitchInfo switchInfo = null;
                                            for(int i = 0;i < count;i ++) {
                                                switchInfo = svCCMusicSwitchInfo.list.get(i);
                                                // Picks the first entry whose local play count for
                                                // lvid is still below its views limit; for example,
                                                // with limits 3 and 5 and play counts 3 and 1, the
                                                // second entry is chosen.
                                                if (PlayRecordManager.getInstance().getPlayCount(switchInfo.lvid) < switchInfo.views) {
                                                    break;
                                                }
                                                // Cleared so that when every entry has reached its
                                                // limit, the loop ends with null and null is what
                                                // gets emitted.
                                                switchInfo = null;
                                            }
                                            subscriber.onNext(switchInfo);
                                            subscriber.onCompleted();
                                            return;
                                        }
                                        subscriber.onNext(null);
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void fail(int i, String s, ErrorType errorType) {
                                        subscriber.onNext(null);
                                        subscriber.onCompleted();
                                    }
                                });
                            }
                        });
                    }
                });

    }

    /**
     * Loads one page of rows; the page counter changes on the calling thread before subscription,
     * while the requests run on the io scheduler. A refresh that returns two rows or fewer pulls
     * up to two more pages, and every result is de-duplicated, floored and converted into
     * SvCCVideo items.
     */
    public Observable<List<SvCCVideo>> fetchVideoList(final boolean isRefresh, final AdRequest adRequest) {
        if (isRefresh) {
            curPage = 1;
        } else {
            // A non-refresh call with no next page completes at once with an empty list and makes
            // no request.
            if (!getHasNextPage()) {
                return Observable.just(new ArrayList<SvCCVideo>());
            }
            curPage += 1;
        }
        // A known theme wins over whatever theme the caller put in the request.
        if (themeId > 0) {
            adRequest.themeId = themeId;
        }

        return Observable.just(adRequest).subscribeOn(Schedulers.io())
                .flatMap(new Func1<AdRequest, Observable<List<SvCCVideo>>>() {
                    @Override
                    public Observable<List<SvCCVideo>> call(AdRequest adRequest) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("SvCCVideoPresenter", "step 1: V7Protocol" + SvCCVideoPresenter.this.toString());
                        }
                        LoadApmUtil.startLoad(1);
                        // Set inside the io work, so it reflects this request when buildVideoList
                        // and buildFirstRowVideoIds read it below.
                        firstPageLoad = isRefresh;
                        SvCCVideoV7IdProtocol mCcVideoV7Protocol = new SvCCVideoV7IdProtocol(curPage, adRequest);
                        SvCCVideoV7ProtocolEntity entity = mCcVideoV7Protocol.processEntity();
                        ApmRecord errorInfo = mCcVideoV7Protocol.getErrorInfo();
                        if (entity != null) {
                            // The first page's theme_id is adopted only while no theme is known,
                            // and it is written back into the request so later pages use it too.
                            hasNextPage = checkNextPage(entity);
                            if (themeId <= 0) {
                                themeId = entity.theme_id;
                                adRequest.themeId = themeId;
                                adRequest.themeId = themeId;
                            }
                        }
                        // Validity before filtering is kept so the report can tell a bad server
                        // response from a page that filtering emptied.
                        boolean isEntityValidOld = isEntityValid(entity);
                        // The request's line is passed so the MV pass in filterRepeatData leaves
                        // that line's row in place.
                        filterRepeatData(adRequest.vstrId, entity);
                        // Extra pages are only pulled on a refresh, when the first page is invalid
                        // or has at most two rows and the server says more exist.
                        if (needFetchMore(entity) && isRefresh && getHasNextPage()) {
                            int fetchCount = 0;
                            List<List<SvCCSegmentVideoInfo>> newData = new ArrayList<>();
                            if (entity != null && entity.getData() != null) {
                                newData.addAll(entity.getData());
                            }
                            // Trace: the first pass makes fetchCount 1 and the second makes it 2,
                            // which hits the break, so at most two extra pages are loaded even
                            // though the guard allows three.
                            while (fetchCount++ < 3 && getHasNextPage()) {
                                curPage += 1;
                                SvCCVideoV7IdProtocol v7Protocol = new SvCCVideoV7IdProtocol(curPage, adRequest);
                                entity = v7Protocol.processEntity();
                                errorInfo = v7Protocol.getErrorInfo();
                                hasNextPage = checkNextPage(entity);
                                filterRepeatData(adRequest.vstrId, entity);
                                if (isEntityValid(entity)) {
                                    if (themeId <= 0) {
                                        themeId = entity.theme_id;
                                        adRequest.themeId = themeId;
                                    }
                                    newData.addAll(entity.getData());
                                }
                                // Merged rows are written into the last fetched entity, which then
                                // stands for the whole refresh.
                                if (newData.size() > 2 || fetchCount == 2 || !getHasNextPage()) {
                                    if (entity != null) {
                                        entity.setData(newData);
                                    }
                                    break;
                                }
                            }
                        }
                        // When the final entity is invalid, event 1 is sent with the server
                        // errcode, or with 99 when the first page had been valid before filtering.
                        boolean isEntityValid = isEntityValid(entity);
                        if (!isEntityValid) {
                            String genErrorInfo = "";
                            if (entity != null) {
                                genErrorInfo = String.valueOf(entity.getErrcode());
                            }
                            if (isEntityValidOld) {
                                genErrorInfo = "99";
                            }
                            UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_apm", "", "1", "", genErrorInfo);
                            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY_APM).setSvar1("1").setIvar1(genErrorInfo));
                        }
                        // Only a refresh replaces the ad request; the previous subscription is
                        // dropped first, so one ad request is live at a time.
                        if (isRefresh) {
                            SubscriptionUtils.unsubscribe(subscription);
                            subscription = CcVideoAdPresenter.getInstance().getAd(adRequest).subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.log("SvCCVideoPresenter", "getAd: " + aBoolean);
                                    }
                                }
                            }, new SimpleErrorAction());
                        }
                        List<SvCCSegmentVideoInfo> tryFloorVideos = new ArrayList<>();
                        List<SvCCSegmentVideoInfo> repeatSegVideos = new ArrayList<>();
                        // Must come after filterRepeatData, because rebuildData adds every kept id
                        // to the repeat set, and checking afterwards would mark every row as a
                        // repeat of itself.
                        rebuildData(entity, tryFloorVideos, repeatSegVideos);
                        // All kept segments are offered to the floor step, which swaps out ones
                        // already played.
                        floorVideos(adRequest, tryFloorVideos);
                        LoadApmUtil.endLoad(isEntityValid, 1, errorInfo,mixId,themeId);
                        // buildVideoList also starts the first detail fetch, so by the time the
                        // list is emitted, the first segments of the early rows may already hold
                        // their beans.
                        List<SvCCVideo> resultList = buildVideoList(adRequest, entity);
                        // Only a refresh, including one that pulled extra pages, rebuilds
                        // firstRowVideoIds.
                        buildFirstRowVideoIds(resultList);
                        return Observable.just(resultList);
                    }
                });
    }

    /**
     * Returns the live list itself, so a caller sees later rebuilds and shares it with this
     * presenter's thread.
     */
    public ArrayList<String> getFirstRowVideoIds() {
        return firstRowVideoIds;
    }

    /**
     * Replaces the stored ids with those of the first row, in row order, only when the last
     * request was a refresh.
     */
    private void buildFirstRowVideoIds(List<SvCCVideo> resultList) {
        if (resultList == null || resultList.isEmpty()) {
            return;
        }
        synchronized (lock) {
            if (firstPageLoad) {
                SvCCVideo svCCVideo = resultList.get(0);
                List<SvCCSegmentVideoInfo> mVideoInfos = svCCVideo.mVideoInfos;
                firstRowVideoIds.clear();
                if(mVideoInfos != null) {
                    for (SvCCSegmentVideoInfo svCCSegmentVideoInfo : mVideoInfos) {
                        firstRowVideoIds.add(svCCSegmentVideoInfo.getVideo_id());
                    }
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("SvCCVideoPresenter", "buildFirstRowVideoIds: " + JsonUtils.toJson(firstRowVideoIds));
                    }
                }
            }
        }
    }

    /**
     * Turns each non-empty row into an SvCCVideo stamped with the stored mix and theme ids, binds
     * ads to the first row and requests details for the segments most likely to play first.
     * Returns an empty list when the entity is invalid.
     */
    private List<SvCCVideo> buildVideoList(AdRequest adRequest,SvCCVideoV7ProtocolEntity protocolEntity) {
        List<SvCCVideo> resultList = new ArrayList<>();
        if(!isEntityValid(protocolEntity)){
            if (DebugLog.isEnabled()) {
                DebugLog.log("SvCCVideoPresenter", "getSvCCVideoListWith: isEntityValide false,size="+resultList.size());
            }
            return resultList;
        }

        //数据转换
        List<List<SvCCSegmentVideoInfo>> data = protocolEntity.getData();
        List<SvCCSegmentVideoInfo> needFetchVideoInfoList = new ArrayList<>();
        long startIndex = 0;
        // A negative slice id in the request means no start point, so the search starts at 0.
        if(adRequest.sliceId >= 0) {
            startIndex = adRequest.sliceId;
        }
        for (List<SvCCSegmentVideoInfo> viewCCVideos : data) {
            if(viewCCVideos == null || viewCCVideos.isEmpty()){
                continue;
            }
            SvCCVideo video = new SvCCVideo();
            video.mixId = mixId;
            video.mThemeId = themeId;
            video.setVideoInfos(viewCCVideos);
            resultList.add(video);
            // The size check comes before adding up to two segments, so the list can reach 13, for
            // example 11 plus 2; fetchVideoInfos still sends at most 12.
            if(needFetchVideoInfoList.size() < 12) {
                int foundIndex = SvCCVideo.findIndex(video,startIndex,true,true);
                if (DebugLog.isEnabled()) {
                    DebugLog.log("SvCCVideoPresenter", "first page target seg index: " + foundIndex);
                }
                // When findIndex finds nothing (negative), the row's first segment is used.
                int targetIndex = foundIndex >= 0 ? foundIndex : 0;
                // Only a first-page load with no current video picks one, taking the target
                // segment of the first row that gets here.
                if((TextUtils.isEmpty(currentPlayVideoId) && firstPageLoad)) {
                    SvCCSegmentVideoInfo targetVideoInfo = video.getSegVideoInfo(targetIndex);
                    if (targetVideoInfo != null) {
                        setCurPlayVideoId(targetVideoInfo.getVideo_id());
                    }
                }
                // Takes the target segment and the one after it when the row has one; for a row of
                // 5 with target 3 that is segments 3 and 4, and with target 4 only segment 4.
                for(int k = targetIndex;k < targetIndex+ 2 && k < video.getSize();k++){
                    SvCCSegmentVideoInfo videoInfo = video.getSegVideoInfo(k);
                    if(videoInfo == null){
                        continue;
                    }
                    needFetchVideoInfoList.add(videoInfo);
                }
            }
        }
        if(resultList.size() > 0) {
            CcVideoAdPresenter.getInstance().bindAds(resultList.get(0));
        }
        // Detail requests use the ids in the request, while the SvCCVideo items above carry the
        // presenter's stored ids.
        fetchVideoInfos(adRequest.mixId,adRequest.themeId,needFetchVideoInfoList);
        return resultList;
    }

    /**
     * A page is usable only with status 1 and at least one row.
     */
    private boolean isEntityValid(SvCCVideoV7ProtocolEntity entity) {
        if(entity == null ||entity.getStatus() != 1  || entity.getData() == null || entity.getData().isEmpty() ){
            if (DebugLog.isEnabled()) {
                DebugLog.log("SvCCVideoPresenter", "isEntityValide: false");
            }
            return false;

        }
        return true;
    }

    /**
     * True for any unusable page and for one with two rows or fewer; a page of exactly three rows
     * needs no more.
     */
    private boolean needFetchMore(SvCCVideoV7ProtocolEntity entity) {
        if(entity == null ||entity.getStatus() != 1  || entity.getData() == null || entity.getData().isEmpty() || entity.getData().size() <= 2){
            if (DebugLog.isEnabled()) {
                DebugLog.log("SvCCVideoPresenter", "needFetchMore: true");
            }
            return true;
        }
        return false;
    }

    /**
     * Only a next_page value of exactly 1 means more pages; a null entity means none.
     */
    private boolean checkNextPage(SvCCVideoV7ProtocolEntity entity) {

        return (entity != null && entity.getNext_page() == 1) ? true : false;
    }


    /**
     * Edits the page's rows in place: it sorts each row by start time and then drops rows that are
     * mostly repeats or have a segment without times. When short-video history is on, it also
     * drops MV rows whose lead video was already watched. The repeat set is only read here;
     * rebuildData adds the kept ids afterwards.
     */
    private void filterRepeatData(String line, SvCCVideoV7ProtocolEntity entity) {
        if(!isEntityValid(entity)){
            if (DebugLog.isEnabled()) {
                DebugLog.log("SvCCVideoPresenter", "filterRepeatData: isEntityValide false");
            }
            return;
        }

        List<List<SvCCSegmentVideoInfo>> videolists = entity.getData();
        int originSize = videolists.size();
        Iterator<List<SvCCSegmentVideoInfo>> iterator = videolists.iterator();
        HashSet<String> rowVideoIds = new HashSet<>();
        HashSet<String> rowRepeatVideoIds = new HashSet<>();

        while (iterator.hasNext()){
            List<SvCCSegmentVideoInfo> rowVideolist = iterator.next();
            rowRepeatVideoIds.clear();
            // The comparator treats a null segment as equal to anything, so nulls keep their place
            // relative to their neighbours.
            Collections.sort(rowVideolist, new Comparator<SvCCSegmentVideoInfo>() {
                @Override
                public int compare(SvCCSegmentVideoInfo svCCSegmentVideoInfo, SvCCSegmentVideoInfo t1) {
                    if(svCCSegmentVideoInfo == null || t1==null){
                        return 0;
                    }
                    if(svCCSegmentVideoInfo.getS_time() < t1.getS_time()){
                        return -1;
                    }
                    if(svCCSegmentVideoInfo.getS_time() > t1.getS_time()){
                        return 1;
                    }
                    return 0;
                }
            });
            // The threshold computed next is max(min(1, size), (int)(size * 0.7)): a row of 5
            // gives max(1, 3) = 3 and a row of 1 gives 1, while an empty row gives 0, so an empty
            // row always meets it and is removed.
            int repeateCount = 0;
            // 行内重复数达到70%时整行移除
            int gapRowSize = Math.max(Math.min(1, rowVideolist.size()), (int) (rowVideolist.size() * 0.7F));
            // One non-MV segment with both start and end time at or below zero removes the whole
            // row.
            boolean isSegTimeError = false;
            for(SvCCSegmentVideoInfo ccVideo:rowVideolist){
                String line1 = ccVideo.getLine();
                // Segments without a line get a local kgcustom_ line built from superHashCode;
                // fetchFromServer later sends such lines as an empty vstr_id.
                if (TextUtils.isEmpty(line1)) {
                    line1 = "kgcustom_" + ccVideo.superHashCode();
                    ccVideo.setLine(line1);
                }
                String videoId = ccVideo.getVideo_id();
                if(VideoTypeHelper.isMvOrLongType(ccVideo.getType())){
                    //mv去重流程单独处理
                    continue;
                }
                boolean isRepeate = false;
                synchronized (lock){
                    // A repeat is an id already in the repeat set, an id from an earlier kept row
                    // in this page, or an id seen earlier in the same row.
                    isRepeate = containsRepeatVideoId(videoId) || rowVideoIds.contains(videoId) || rowRepeatVideoIds.contains(videoId);
                    if(isRepeate){
                        repeateCount++;
                    }
                    if(ccVideo.getS_time() <=0 && ccVideo.getE_time() <= 0){
                        isSegTimeError = true;
                    }
                }
                // MV and long segments skip this step, so their ids never count toward repeats
                // within the page.
                rowRepeatVideoIds.add(videoId);
            }
            synchronized (lock){
                // Ids from a removed row are not remembered, so they do not count against later
                // rows.
                if (repeateCount >= gapRowSize || isSegTimeError) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("SvCCVideoPresenter", "filterRepeatData cc 'ROW' size=" + originSize + ",repeate=" + repeateCount + ",removeLimit" + gapRowSize + ",isSegTimeError=" + isSegTimeError + toString());
                    }
                    iterator.remove();
                }else {
                    rowVideoIds.addAll(rowRepeatVideoIds);
                }
            }
        }

        // Any removed row sends event 2, once per call.
        boolean result = (originSize == videolists.size())?true:false;
        if(!result){
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_sv_play_apm", "", "2", "");
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY_APM).setSvar1("2"));
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("SvCCVideoPresenter", "filterRepeatData cc 'ROW' result=" + result +toString());
        }

        if(ShortVideoHub.enabled) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("SvCCVideoPresenter", "filterRepeatData cc 'MV',cc size= " + videolists.size() + toString());
            }
            // With only one row left and no next page, the MV pass is skipped, so the page is
            // never emptied by it.
            if (videolists.size() > 1||getHasNextPage()) {
                Iterator<List<SvCCSegmentVideoInfo>> mvIterator = videolists.iterator();
                while (mvIterator.hasNext()) {
                    List<SvCCSegmentVideoInfo> rowVideolist = mvIterator.next();
                    // Every row left here is non-empty, since the first pass removed empty rows,
                    // so get(0) has an element.
                    SvCCSegmentVideoInfo ccVideo0 =  rowVideolist.get(0);
                    // 与当前line相同的行不做MV去重
                    if (!TextUtils.isEmpty(line) && line.equals(ccVideo0.getLine())) {
                        continue;
                    }
                    if (!VideoTypeHelper.isMvOrLongType(ccVideo0.getType())) {
                        continue;
                    }
                    // A row is dropped only when its first video's id is among the ids
                    // PlayRecordManager returns for that row.
                    HashSet<String> mvVideoIds = PlayRecordManager.getInstance().collectFilteredIds(rowVideolist);
                    String deprecatedMv = ccVideo0.getVideo_id();
                    if (mvVideoIds.contains(deprecatedMv)) {
                        synchronized (lock) {
                            mvIterator.remove();
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("SvCCVideoPresenter", "filterRepeatData cc 'MV' " + ccVideo0.toString() + toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds every segment of every non-empty row to resultData, and puts into repeatData those
     * whose id was already in the repeat set; every id is then added to the repeat set so later
     * pages treat it as seen.
     */
    private void rebuildData(SvCCVideoV7ProtocolEntity entity, List<SvCCSegmentVideoInfo> resultData, List<SvCCSegmentVideoInfo> repeatData) {
        if(!isEntityValid(entity)){
            if (DebugLog.isEnabled()) {
                DebugLog.log("SvCCVideoPresenter", "rebuildData: isEntityValide false");
            }
            return;
        }
        resultData = resultData != null ? resultData : new ArrayList<SvCCSegmentVideoInfo>();
        repeatData = repeatData != null ? repeatData : new ArrayList<SvCCSegmentVideoInfo>();
        if (DebugLog.isEnabled()) {
            DebugLog.log("SvCCVideoPresenter", "rebuildData before mRepeatVideoFilterSet.size: " + repeatVideoFilterSet.size()+  "allSegVideos.size="+ resultData.size()+"repeatSegVideos.size"+repeatData.size());
        }
        for (List<SvCCSegmentVideoInfo> viewCCVideos : entity.getData()) {
            if(viewCCVideos == null || viewCCVideos.isEmpty()){
                continue;
            }
            resultData.addAll(viewCCVideos);
            for (SvCCSegmentVideoInfo ccVideosSegment : viewCCVideos) {
                if (ccVideosSegment == null) {
                    continue;
                }
                // Checked before the add below, so only ids from earlier pages or floors land in
                // repeatData.
                if (containsRepeatVideoId(ccVideosSegment.getVideo_id())) {
                    repeatData.add(ccVideosSegment);
                }
                addRepeatVideoId(ccVideosSegment.getVideo_id());
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("SvCCVideoPresenter", "rebuildData after mRepeatVideoFilterSet.size: " + repeatVideoFilterSet.size()+ ",allSegVideos.size="+ resultData.size()+",repeatSegVideos.size"+repeatData.size());
        }
    }

    /**
     * Collects segments that need replacing: MV or long segments whose current bean has a
     * video_status other than 1, and other segments whose id is in the play records. Their covers
     * are cleared and they go to the floor helper, which must avoid every id already shown or
     * played.
     */
    private void floorVideos(AdRequest adRequest, List<SvCCSegmentVideoInfo> tryFloorVideos) {
        // Empty when short-video history is off, so then only MV segments can be floored here.
        HashSet<String> playVideoIds = getAllPlayRecords(tryFloorVideos);
        List<SvCCSegmentVideoInfo> videosList = new ArrayList<>();
        for (SvCCSegmentVideoInfo videoInfo : tryFloorVideos) {
            if (VideoTypeHelper.isMvOrLongType(videoInfo.getType())) {
                SvVideoInfoEntity.DataBean videoBean = videoInfo.getCurPlayVideoInfo();
                if (videoBean != null && videoBean.video_status != 1) {//mv
                    synchronized (lock) {
                        videoInfo.cover_image = null;
                        videosList.add(videoInfo);
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("SvCCVideoPresenter", "find need floor lookup mv videos: " + videoInfo.toString());
                        }
                    }
                }
            } else if(!VideoTypeHelper.isMvOrLongType(videoInfo.getType())){//cc
                if(playVideoIds.contains(videoInfo.getVideo_id())){
                    synchronized (lock) {
                        videoInfo.cover_image = null;
                        videosList.add(videoInfo);
                    }
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("SvCCVideoPresenter", "find need floor lookup videos: " + videoInfo.toString());
                    }
                }
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("SvCCVideoPresenter", "floorVideos lookupVideo size: " + videosList.size());
        }
        if (videosList.size() > 0) {
            HashSet<String> passIds;
            synchronized (lock) {
                // The avoid set is copied under the lock, so later additions to the repeat set do
                // not change what the helper sees.
                passIds = new HashSet<>(repeatVideoFilterSet);
                passIds.addAll(playVideoIds);
            }
            if (DebugLog.isEnabled()) {
                DebugLog.log("SvCCVideoPresenter", "start floor video size: " + videosList.size());
            }

            // The helper is handed both the list and the avoid set, and it returns the ids it
            // used; those ids join the repeat set.
            HashSet<String> newFloorVideoIds = floorHelper.filterFloorVideos(adRequest, videosList, passIds);

            if (DebugLog.isEnabled()) {
                DebugLog.log("SvCCVideoPresenter", "end floor video size: " + videosList.size());
            }
            addFlooredVideoIds(newFloorVideoIds);
        }
    }

    /**
     * Null is ignored; otherwise every id is added to the repeat set, so later pages filter them
     * as repeats.
     */
    private void addFlooredVideoIds(HashSet<String> flooredVideoIds) {
        synchronized (lock) {
            if (flooredVideoIds != null) {
                repeatVideoFilterSet.addAll(flooredVideoIds);
                if (DebugLog.isEnabled()) {
                    DebugLog.log("SvCCVideoPresenter", "addAll flooredVideoIds: " + flooredVideoIds.toString());
                }
            }
        }
    }

    /**
     * Union of locally recorded played ids and the ids PlayRecordManager reports for the given
     * segments; empty whenever ShortVideoHub is off.
     */
    private HashSet<String> getAllPlayRecords(List<SvCCSegmentVideoInfo> tryFloorVideos) {

        HashSet<String> playRecords = new HashSet<>();
        if (!ShortVideoHub.enabled) {
            return playRecords;
        }

        HashSet<String> playHistoryIds = getPlayedVideoIds();
        if (DebugLog.isEnabled()) {
            DebugLog.log("SvCCVideoPresenter", "getAllPlayRecords playHistoryCache size: " + playHistoryIds.size());
        }
        if (playHistoryIds != null) {
            playRecords.addAll(playHistoryIds);
        }
        // getPlayedVideoIds already returns a copy, so the null checks around these merges only
        // guard the manager's result.
        HashSet<String> playedIds = PlayRecordManager.getInstance().collectFilteredIds(tryFloorVideos);
        if (DebugLog.isEnabled()) {
            DebugLog.log("SvCCVideoPresenter", "getAllPlayRecords playRecords size: " + playedIds.size());
        }
        if (playedIds != null) {
            playRecords.addAll(playedIds);
        }
        return playRecords;
    }

}
