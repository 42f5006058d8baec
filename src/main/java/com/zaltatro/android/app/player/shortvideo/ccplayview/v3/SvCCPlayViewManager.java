/*
 * Drives one KuPlayerView through an ordered list of video segments, keeping one SvSourceInfo per
 * segment in a list addressed by position and a map keyed by video id. syncIndex marks the segment
 * being watched; prepare, seek and the error handler move it, and the player callbacks in
 * playerListener read it to decide whether a finished load should start playback. The usual path
 * is prepare, then onPrepared calls prepareSegment, then onLoadSuccess calls startPlayAt, and each
 * start schedules a timer that prepares the next segment early. Playback starts or resumes only
 * while both resumed and userVisibleHint are true, and syncIndex is also read from timer callbacks
 * and runnables posted to the view.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview.v3;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.fragment.ShortVideoBaseFragment;
import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;
import com.zaltatro.common.base.uiframe.FragmentViewBase;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.SvDecodeConfigHelper;
import com.zaltatro.shortvideo.rx.SimpleErrorAction;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.KuPlayerView;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.media.common.SourceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class SvCCPlayViewManager {
    private KuPlayerView playView;
    /**
     * Compared by reference in setSegmentInfos; sourceInfoList is built from it, and each built
     * entry stores its position in this list as index.
     */
    private List<SvCCSegmentVideoInfo> segmentInfoList; // 视频片段的信息
    /**
     * Pending timer from preCreateNext; it is cancelled before a new one is scheduled and in
     * stopPlay and reset.
     */
    private Subscription prepareSubscription;// 提前准备数据

    /**
     * Read by position through getSourceInfo, so syncIndex and segment indices are used directly
     * as list positions.
     */
    private List<SvSourceInfo> sourceInfoList = new ArrayList<>(); // 信息集合
    /**
     * Lets onSourceInfoChanged find an existing entry by video id; with duplicate ids the map
     * keeps the last entry while the list keeps both.
     */
    private ArrayMap<String, SvSourceInfo> sourceInfoMap = new ArrayMap<>();//视频信息的map

    /**
     * Cleared by onSourceInfoChanged once every segment has a URL, and set back to true by reset.
     */
    private boolean needUpdate = true;//信息集控空间的时候，数据未必处理完毕，如果未处理完毕，则变成true
    /**
     * -1 means no segment; getSourceInfo and getSegmentVideoInfo return null for it.
     */
    private int syncIndex = -1;//当前播放的索引
    private boolean userVisibleHint = false; //用户可见的时候
    private boolean resumed = false; //页面resume的时候
    /**
     * Read by checkHevcDecode when a segment is prepared; error 20 sets it false for one retry.
     */
    private boolean hevcDecode = true;//是否采用h265解码
    private volatile boolean pendingSetup = true;//是否延时设置,播放器尚未准片

    private ShortVideoBaseFragment fragment;

    public SvCCPlayViewManager(ShortVideoBaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 绑定播放器视图
     *
     * @param ccVideoViewDelegate
     */
    public void bindPlayView(KuPlayerView ccVideoViewDelegate) {
        // The same playerListener receives both surface and player events; a null view is stored
        // and leaves every later view call skipped.
        playView = ccVideoViewDelegate;
        if (playView != null) {
            playView.setSurfaceUpdateListener(playerListener);
            playView.setKuPlayerListener(playerListener);
        }
    }

    public void pause() {
        if (DebugLog.isDebugEnabled()) DebugLog.logDebug("SvCCPlayViewManager", "pausePlay " + this.toString());
        if (playView != null) {
            // Play time is folded into the current segment after pausing, so a paused interval is
            // not counted.
            playView.pausePlay();
            SvSourceInfo info = getSourceInfo(syncIndex);
            if (info != null) {
                info.calculationVideoPlayTime();
            }
        }
    }

    /**
     * Does nothing unless the view is in playback state and the page is resumed and visible; a
     * prepared segment resumes at the listener position, otherwise it is prepared and
     * onLoadSuccess starts it later.
     */
    public void resumePlay() {
        boolean prepared = isSourcePrepared(syncIndex);
        if (DebugLog.isDebugEnabled())
            DebugLog.logDebug("SvCCPlayViewManager", "resumePlay isPrepared = " + prepared + this.toString());
        if (playView != null) {
            if (isInPlaybackState() && isRealUserVisible()) {
                if (prepared) {
                    startPlayAt(syncIndex);
                } else {
                    prepareSegment(syncIndex);
                }
            }
        }
    }

    public void stopPlay() {
        if (DebugLog.isDebugEnabled()) DebugLog.logDebug("SvCCPlayViewManager", "stopPlay: " + this.toString());
        // The pending pre-prepare timer is cancelled first so it cannot prepare the next segment
        // after the stop.
        SubscriptionUtils.unsubscribe(prepareSubscription);
        // Restores the HEVC preference so the next prepare tries HEVC again even after an error 20
        // fallback.
        hevcDecode = true;
        if (playView != null) {
            playView.stopPlay();
            SvSourceInfo info = getSourceInfo(syncIndex);
            if (info != null) {
                info.resetState();
                info.calculationVideoPlayTime();
            }
            // 停止播放的时候，剩下的所有状态都要重置一下
            resetAllStates();
        }
    }

    private void resetAllStates() {
        if (sourceInfoList != null) {
            for (SvSourceInfo sourceInfo : sourceInfoList) {
                if (sourceInfo != null) {
                    sourceInfo.resetState();
                }
            }
        }
    }

    /**
     * 设置监听
     *
     * @param listener 回调
     */
    public void setDisplayMode(SvPlayCallback listener) {
        // A null listener detaches the callback, as reset does.
        if (playerListener.getWrapperCallback() != listener) {
            this.playerListener.setWrapperCallback(listener);
        }
    }


    public void setSegmentInfos(List<SvCCSegmentVideoInfo> videoInfoList) {
        // A null or empty list is ignored and the previous segments stay in place.
        if (CollectionUtils.isEmpty(videoInfoList)) return;
        // Rebuilds only for a different list instance or when the stored list is empty; changes
        // made inside the same instance are picked up by onSourceInfoChanged instead.
        if (this.segmentInfoList != videoInfoList || CollectionUtils.isEmpty(segmentInfoList)) {
            this.segmentInfoList = videoInfoList;
            buildSourceInfos(this.segmentInfoList);
        }
    }

    /**
     * 具体的当前播放某个视频片段的哪个职位
     *
     * @param segIndex     片段的索引
     * @param segSeekTime  跳转的时间点
     * @param isUserDrag   是否为用户拖拽
     */
    public synchronized void seek(int segIndex, long segSeekTime, boolean isUserDrag) {
        // Returns when the page is not really visible or the index is past the end; segIndex equal
        // to the count is rejected too.
        if (!isRealUserVisible() || segIndex >= getSegmentCount()) {
            if (DebugLog.isDebugEnabled())
                DebugLog.logDebug("SvCCPlayViewManager", "seek segIndex return in thread: " + Thread.currentThread().getName() + ",segIndex = " + segIndex + ",segSeekTime=" + segSeekTime + " ,isUserDrag = " + isUserDrag + this.toString());
            return;
        }
        if (DebugLog.isDebugEnabled())
            DebugLog.logDebug("SvCCPlayViewManager", "seek segIndex=" + segIndex + ",segSeekTime=" + segSeekTime + " ,isUserDrag = " + isUserDrag);
        // Negative indices and times are rejected after logging.
        if (segIndex < 0 || segSeekTime < 0) {
            return;
        }
        // The offset is treated as milliseconds by startPlay; values above Integer.MAX_VALUE would
        // wrap in this cast.
        int seekTime = (int) segSeekTime;
        if (syncIndex == segIndex) { // 当前视频
            if (playView != null) {
                // Same segment: only the position changes, with no segment-change notification.
                playView.seekTo(seekTime, 1);
            }
            if (DebugLog.isDebugEnabled())
                DebugLog.logDebug("SvCCPlayViewManager", "seek segIndex cur seek= " + seekTime + this.toString());
        } else { // 下个视频到下个视频
            int oldSegmentIndex = syncIndex;
            // syncIndex is updated before shutdown and prepare, so an onLoadSuccess for the new
            // index already matches it and one for the old index is ignored.
            syncIndex = segIndex;
            pauseAndShutDown(oldSegmentIndex);
            boolean targetPrepared = isSourcePrepared(segIndex);
            if (DebugLog.isDebugEnabled())
                DebugLog.logDebug("SvCCPlayViewManager",
                        "seek segIndex next seek= " + seekTime + ",oldIndex=" + oldSegmentIndex + ",newIndex=" + segIndex +
                                ",targetPrepared=" + targetPrepared);
            if (targetPrepared) {
                // The loaded segment starts straight away at seekTime.
                startPlay(segIndex, seekTime);
            } else {
              if (playView != null) {
                  // Not loaded yet: buffered data is flushed and the segment is prepared;
                  // onLoadSuccess later starts it at the position computed by startPlayAt.
                  playView.seekFlush();
              }
              prepareIfReady(segIndex, false);
            }
            SvSourceInfo oldSourceInfo = getSourceInfo(oldSegmentIndex);
            SvSourceInfo newSourceInfo = getSourceInfo(segIndex);
            // Fired after the switch so the callback sees the new syncIndex.
            notifySegmentChanged(oldSourceInfo, newSourceInfo, oldSegmentIndex, segIndex);
        }
    }

    /**
     * Only shuts down the download client keyed by the old segment's source path, and only while a
     * view is bound; no pause call is made here.
     */
    private void pauseAndShutDown(int oldIndex) {
        SvSourceInfo old = getSourceInfo(oldIndex);
        if (old == null) {
            return;
        }
        if (playView != null) {
            if (DebugLog.isDebugEnabled()) DebugLog.logDebug("SvCCPlayViewManager", "pauseAndShutDown: " + this.toString());
            MediaDownload.shutdownClient(old.mSourcePath);
        }
    }

    /**
     * 改变片段
     *
     * @param oldInfo          旧的片段的信息
     * @param newInfo          新的片段的信息
     * @param oldSegmentIndex  旧的片段的索引
     * @param newSegmentIndex  新的片段的索引
     */
    protected synchronized void notifySegmentChanged(final SvSourceInfo oldInfo, final SvSourceInfo newInfo, final int oldSegmentIndex,
                                                     final int newSegmentIndex) {
        if (DebugLog.isDebugEnabled())
            DebugLog.logDebug("SvCCPlayViewManager", "oldSegmentIndex=" + oldSegmentIndex + ",newSegmentIndex=" + newSegmentIndex);
        if (playerListener != null) {
            playerListener.onSegmentChanged(oldInfo, newInfo, oldSegmentIndex, newSegmentIndex);
        }
        if (oldInfo != null) {
            oldInfo.resetState();
        }
    }

    /**
     * 用户是否可见
     *
     * @param userVisibleHint 是否可见
     */
    public void setUserVisibleHint(boolean userVisibleHint) {
        // Combined with resumed in isRealUserVisible; neither flag alone allows playback.
        this.userVisibleHint = userVisibleHint;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public int getSyncIndex() {
        return syncIndex;
    }

    /**
     * 重置所有状态，恢复初始化的时候，都是这个状态
     */
    public void reset() {
        // segmentInfoList is kept, so a later prepare rebuilds sourceInfoList from it because that
        // list is now empty.
        syncIndex = -1;
        needUpdate = true;
        SubscriptionUtils.unsubscribe(prepareSubscription);
        setDisplayMode(null);
        sourceInfoList.clear();
        sourceInfoMap.clear();
        if (playView != null) {
            // Listeners are detached before stopPlay, so stop callbacks from the view no longer
            // reach playerListener.
            playView.setSurfaceUpdateListener(null);
            playView.setKuPlayerListener(null);
            playView.stopPlay();
        }
    }

    /**
     * Needs a non-empty segment list; syncIndex is set even when no view is bound, and the data
     * source is whatever getSourceInfo returns for that index, which is null when the index is out
     * of range.
     */
    public void prepare(int syncIndex, boolean isPlay) {
        if (segmentInfoList != null && segmentInfoList.size() > 0) {
            this.syncIndex = syncIndex;
            if (CollectionUtils.isEmpty(sourceInfoList)
                    && !CollectionUtils.isEmpty(this.segmentInfoList)) {
                buildSourceInfos(this.segmentInfoList);
            }
            // 如果构建过数据，并且有播放的view，则设置数据进去
            if (!CollectionUtils.isEmpty(sourceInfoList) && playView != null) {
                // pendingSetup is cleared only here, once a data source has been handed to the
                // view.
                pendingSetup = false; // 如果播放器准備好
                this.playView.setDataSource(getSourceInfo(syncIndex), true);
                this.playView.setUseMediacodecForVideo(true);
                this.playView.prepareAsync();
                if (isPlay) {
                    // With isPlay true playback starts right after the async prepare request; the
                    // error 31 retry uses this.
                    this.playView.startPlay();
                }
            }
            if (DebugLog.isDebugEnabled()) DebugLog.logDebug("SvCCPlayViewManager", "prepareAsync " + this.toString());
        }
    }


    /**
     * Null segments and null results from createSourceInfo are skipped; index keeps the position
     * in infoList.
     */
    private void buildSourceInfos(List<SvCCSegmentVideoInfo> infoList) {
        if (!CollectionUtils.isEmpty(infoList)) {
            sourceInfoList.clear();
            sourceInfoMap.clear();
            for (int i = 0; i < infoList.size(); i++) {
                SvCCSegmentVideoInfo segInfo = infoList.get(i);
                if (segInfo != null) {
                    SvSourceInfo sourceInfo = createSourceInfo(segInfo);
                    if (sourceInfo != null) {
                        sourceInfo.index = i;
                        sourceInfoMap.put(segInfo.getVideo_id(), sourceInfo);
                        sourceInfoList.add(sourceInfo);
                    }
                }
            }
        }
    }

    /**
     * Fills in source data for segments whose URL arrives later; it returns at once if there are
     * no segments or a previous pass already found every URL.
     */
    public void onSourceInfoChanged() {
        boolean emptySource = CollectionUtils.isEmpty(segmentInfoList);
        if (emptySource || !needUpdate) {
            if (DebugLog.isDebugEnabled())
                DebugLog.logDebug("SvCCPlayViewManager", "onSourceInfoChanged emptySource = " + emptySource + ",mNeedUpdate = " + needUpdate);
            return;
        }
        boolean stillNeedUpdate = false;
        // Entries missing from the map are created and appended, so this also covers segments
        // added to the same list instance.
        for (int i = 0; i < segmentInfoList.size(); i++) {
            SvCCSegmentVideoInfo segInfo = segmentInfoList.get(i);
            if (segInfo != null) {
                SvSourceInfo sourceInfo = sourceInfoMap.get(segInfo.getVideo_id());
                if (sourceInfo == null) {
                    sourceInfo = createSourceInfo(segInfo);
                    sourceInfo.index = i;
                    sourceInfoMap.put(segInfo.getVideo_id(), sourceInfo);
                    sourceInfoList.add(sourceInfo);
                }
                // Only entries still without a path are refreshed; entries that have one keep
                // their earlier duration.
                if (TextUtils.isEmpty(sourceInfo.mSourcePath)) {
                    // Duration is end minus start; for example s_time 10 and e_time 25 give 15.
                    sourceInfo.mDurationS = segInfo.getE_time() - segInfo.getS_time();
                    sourceInfo.mSourcePath = segInfo.getUrl();
                    if (TextUtils.isEmpty(sourceInfo.mSourcePath)) {
                        // Example: with three segments and the second URL still empty, needUpdate
                        // stays true and the next call retries that segment.
                        stillNeedUpdate = true;
                    }
                }
            }
        }
        needUpdate = stillNeedUpdate;
        if (DebugLog.isDebugEnabled()) DebugLog.logDebug("SvCCPlayViewManager", "onSourceInfoChanged mNeedUpdate = " + needUpdate);
    }

    /**
     * Overridable hook; the default builds a fresh SvSourceInfo through fillSourceInfo.
     */
    protected SvSourceInfo createSourceInfo(SvCCSegmentVideoInfo segInfo) {
        return fillSourceInfo(null, segInfo);
    }

    /**
     * Fills the given info or a new one from the segment; with a null segment it returns the given
     * info unchanged, which may be null.
     */
    public SvSourceInfo fillSourceInfo(SvSourceInfo sourceInfo, SvCCSegmentVideoInfo mVideoInfo) {
        if (mVideoInfo != null) {
            if (sourceInfo == null) {
                sourceInfo = new SvSourceInfo();
            }
            sourceInfo.mVideoInfo = mVideoInfo;
            // Start time is always 0 here; startPlay compares the seek offset against it.
            sourceInfo.mStartTimeS = 0;
            sourceInfo.mDurationS = mVideoInfo.getE_time() - mVideoInfo.getS_time();
            sourceInfo.mSourcePath = mVideoInfo.getUrl();
            sourceInfo.meidaType = 0;//传给SDK播放器的信息
            sourceInfo.useMediacodec = true;//是否硬解
            sourceInfo.videoId = mVideoInfo.getVideo_id();//传给SDK播放器的信息
            if (mVideoInfo.getCurPlayVideoInfo() != null) {
                sourceInfo.m264Url = mVideoInfo.getCurPlayVideoInfo().url;
            }
        }
        return sourceInfo;
    }

    /**
     * Based on the listener's own playing state, not the view's isPlaying.
     */
    private boolean isPlayerReady() {
        return playerListener != null && playerListener.isPlaying();
    }

    public SvSourceInfo getSourceInfo(int index) {
        // Any index outside the list, including -1, gives null.
        return index < sourceInfoList.size() && index > -1 ? sourceInfoList.get(index) : null;
    }

    /**
     * Unlike prepareIfReady this skips the beforePrepare check; source path and decoder are
     * refreshed first.
     */
    public void justPrepareAsync(int index) {
        checkHevcDecode(index);
        SvSourceInfo mSourceInfo = getSourceInfo(index);
        if (mSourceInfo != null && mSourceInfo.canPrepared() && playView != null) {
            if (DebugLog.isDebugEnabled())
                DebugLog.logDebug("SvCCPlayViewManager", "justPrepareAsync: syncIndex=" + index + ",info=" + mSourceInfo.toString() + this.toString());
            playView.prepareAsync(mSourceInfo);
            mSourceInfo.resetPlayTime();
        }
    }

    /**
     * 连接数据源，请求数据，妆载了第一帧的时候，就接着播放信息
     *
     * @param syncIndex
     */
    private void prepareSegment(int syncIndex) {
        prepareIfReady(syncIndex, false);
    }

    private void prepareIfReady(int prepareIndex, boolean fromNext) {
        SvSourceInfo info = getSourceInfo(prepareIndex);
        if (info == null || playView == null) {
            return;
        }
        // beforePrepare is called before canPrepared is checked, so the callback hears about every
        // attempt even when nothing is prepared.
        boolean foregroundNotFull = playerListener.beforePrepare(prepareIndex, fromNext);
        if (info.canPrepared() && foregroundNotFull) {
            // Source path and decoder choice are refreshed just before the request so an HEVC
            // fallback applies to this prepare.
            checkHevcDecode(prepareIndex);
            playView.prepareAsync(info);
            info.resetPlayTime(); //第一次请求的时候，重置计算时间
        }
    }

    /**
     * Offset is the listener position in ms minus the segment start in seconds times 1000; for
     * example 12500 ms with s_time 10 gives 2500 ms, and with no segment info it is 0.
     */
    private void startPlayAt(int syncIndex) {
        SvCCSegmentVideoInfo video = getSegmentVideoInfo(syncIndex);
        int curPos = 0;
        if (video != null && playerListener != null) {
            curPos = (int) (playerListener.getCurrentPositionMs() - (video.getS_time() * 1000));
        }
        startPlay(syncIndex, curPos);
    }

    /**
     * Returns without starting when there is no info, no view, or the listener is not in its
     * playing state.
     */
    private void startPlay(int syncIndex, int mesc) {
        SvSourceInfo info = getSourceInfo(syncIndex);
        if (DebugLog.isDebugEnabled())
            DebugLog.logDebug("SvCCPlayViewManager", "startPlay: syncIndex=" + syncIndex + ",mesc=" + mesc + ",canPlaying="
                    + isPlayerReady() + ",isPlaying=" + (playView != null && playView.isPlaying()) + ",info=" + info);
        if (info == null || playView == null || !isPlayerReady()) {
            return;
        }
        if (!playView.isPlaying()) {
            playView.startPlay();
        }
        if (playerListener != null) {
            // Tells the callback whether a positive offset is about to be applied.
            playerListener.onBeforeStartPlay(info, mesc > 0); // 播放之前的回调
        }
        // mesc is in milliseconds and is converted to seconds for the range check.
        float seekSecondS = (mesc / 1000f);
        // Seeks only for offsets above 0.2 s and below the total end time; for example 2500 ms
        // gives 2.5 s and seeks when the total end is 15 s, while 150 ms gives 0.15 s and starts
        // from the beginning.
        if (seekSecondS > 0.2f && seekSecondS < info.mTatalEndTimeS && mesc > info.mStartTimeS) {
            playView.seekTo(mesc, 1);
        }
        playView.startPlay(info);
        info.calculationVideoPlayTime(); // 每次开始时候需要计算一下下
        info.setStartPlayTime();
        // Each start schedules early preparation of the next segment.
        preCreateNext(syncIndex); //只要播放了，就需要缓存下个片段
    }

    public boolean isSourcePrepared(int index) {
        SvSourceInfo info = getSourceInfo(index);
        // isPrepared is set to true in onLoadSuccess.
        return info != null && info.isPrepared;
    }

    public boolean isInPlaybackState() {
        return playView != null && playView.isInPlaybackState();
    }

    @Override
    public String toString() {
        // Used in the debug logs; it reads listener and view state as well as the fields.
        return " SvCCPlayViewManager={" +
                "" +
                ",bindCCIndex=" + (playerListener == null ? -1 : playerListener.getDefaultIndex()) +
                ",mSyncIndex=" + syncIndex +
                ",mUserVisibleHint=" + userVisibleHint +
                ",mResumed=" + resumed +
                ",mDataSource size=" + (segmentInfoList == null ? 0 : segmentInfoList.size()) +
                ",mSourceInfoList size=" + (sourceInfoList == null ? 0 : sourceInfoList.size()) +
                ",canPlaying=" + isPlayerReady() +
                ",isPrepared=" + isInPlaybackState() +
                '}';
    }

    /**
     * 预先缓存一个数据，等到差不多一个视频的时间，就告诉sdk缓存视频
     *
     * @param syncIndex 当前播放的片段index
     */
    private void preCreateNext(int syncIndex) {
        // Picks the next segment, skipping played ads and shorter segments.
        final int nextSegIndex = findNextSegment(syncIndex);
        if (isSourcePrepared(nextSegIndex)) { //已经初始化过了
            if (DebugLog.isDebugEnabled())
                DebugLog.logDebug("SvCCPlayViewManager", "preCreatePlayInfo: already created nextSegIndex=" + nextSegIndex);
            return;
        }
        SvCCSegmentVideoInfo nextSegment = getSegmentVideoInfo(nextSegIndex);
        if (nextSegment != null) {
            // Gap between the next segment's start and the listener's getCurrentPosition(); half
            // of it, truncated to whole seconds, becomes the delay.
            float startTimeFromOnePlayEnd = nextSegment.getS_time() - playerListener.getCurrentPosition();
            final long delayTimeS = (long) (startTimeFromOnePlayEnd / 2);
            //预先创建,时间不超过2秒,不进行解析
            if (DebugLog.isDebugEnabled())
                DebugLog.logDebug("SvCCPlayViewManager", "preCreatePlayInfo ,delayTimeS = " + delayTimeS + ",nextSegIndex = " + nextSegIndex + ",mSyncIndex=" + syncIndex);
            // Example: next start 30 and position 20 give a 5 s timer, while position 26 gives 2
            // and nothing is scheduled, neither now nor later.
            if (delayTimeS > 2) {
                //下一个视频，重新解析
                SubscriptionUtils.unsubscribe(prepareSubscription);
                // Observable.timer fires on RxJava's computation scheduler by default, so
                // prepareIfReady runs off the caller's thread; any earlier timer was cancelled
                // first.
                prepareSubscription = Observable.timer(delayTimeS, TimeUnit.SECONDS)
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                if (DebugLog.isDebugEnabled())
                                    DebugLog.logDebug("SvCCPlayViewManager", "preCreatePlayInfo ,start prepare = " + delayTimeS + ",nextSegIndex = " + nextSegIndex + ",mSyncIndex=" + syncIndex);
                                prepareIfReady(nextSegIndex, true);
                            }
                        }, new SimpleErrorAction());
            }
        }
    }

    private SvCCSegmentVideoInfo getSegmentVideoInfo(int syncIndex) {
        // Null for a missing list or any index outside 0 to size - 1.
        return (segmentInfoList != null && syncIndex <= segmentInfoList.size() - 1 && syncIndex >= 0)
                ? segmentInfoList.get(syncIndex) : null;
    }


    /**
     * Counts 0 for a null list; used to bound seek and findNextSegment.
     */
    private synchronized int getSegmentCount() {
        if (segmentInfoList != null) {
            return segmentInfoList.size();
        }
        return 0;
    }


    /**
     * 不处理已经播放过的广告短视频
     *
     * @param syncIndex 当前播放片段的index
     * @return 下个片段的index
     */
    private int findNextSegment(int syncIndex) {
        SvCCSegmentVideoInfo current = getSegmentVideoInfo(syncIndex);
        float eTime = (current != null ? current.getE_time() : 0);
        for (int i = syncIndex; i < getSegmentCount(); i++) {
            SvCCSegmentVideoInfo nextInfo = getSegmentVideoInfo(i + 1);
            if (nextInfo != null) {
                if (DebugLog.isDebugEnabled()) DebugLog.logDebug("SvCCPlayViewManager", "find next data= " + nextInfo.toString());
                if (VideoTypeHelper.isAdType(nextInfo.getType()) && nextInfo.isAdPlayed()) {
                    if (DebugLog.isDebugEnabled()) DebugLog.logDebug("SvCCPlayViewManager", "find played ad continue: " + (i + 1));
                    continue;  //已经看过广告短视频
                }
                // Example: if the current segment ends at 40, a candidate ending at 35 is skipped
                // and one ending at 50 is returned.
                if (nextInfo.getE_time() < eTime) { //短视频不如意，跳过
                    if (DebugLog.isDebugEnabled()) DebugLog.logDebug("SvCCPlayViewManager", "find next short: " + (i + 1));
                    continue;
                }
                //其他情况
                if (DebugLog.isDebugEnabled()) DebugLog.logDebug("SvCCPlayViewManager", "find next= " + (i + 1));
                return i + 1;
            }
        }
        // When every later entry is skipped, this returns syncIndex + 1 anyway, which may be past
        // the end; seek and getSourceInfo reject such an index.
        return syncIndex + 1;
    }


    private PlayCallbackWrapper playerListener = new PlayCallbackWrapper() {

        // Set when the surface is destroyed and cleared when the delayed start runs, so only the
        // first start after recreation waits.
        boolean surfaceDestroyed = false;

        @Override
        public void onPrepared(IVideoPlayer player) {
            super.onPrepared(player);
            // Once the player is ready, the segment at syncIndex is requested.
            prepareSegment(syncIndex); //如果播放器准备好的时候，那么就需要请求一个数据进行解析了
        }

        @Override
        public void onLoadSuccess(SourceInfo sourceInfo) {
            super.onLoadSuccess(sourceInfo);
            if (DebugLog.isDebugEnabled())
                DebugLog.logDebug("SvCCPlayViewManager", "onLoadSuccess: index=" + sourceInfo + ",thread=" + Thread.currentThread().getName() + SvCCPlayViewManager.this.toString());
            // A load for a segment other than the current one is marked as pre-created; the retry
            // count is saved and cleared on success.
            if (sourceInfo instanceof SvSourceInfo) {
                ((SvSourceInfo) sourceInfo).isPrepared = true;
                ((SvSourceInfo) sourceInfo).isPreCreate = sourceInfo.index != syncIndex; // 是否预先缓存的
                ((SvSourceInfo) sourceInfo).mRetryBeforeReset = ((SvSourceInfo) sourceInfo).mRetryTimes;
                ((SvSourceInfo) sourceInfo).mRetryTimes = 0;
            }
            // Only the segment being watched goes on to start playback.
            if (sourceInfo == null || sourceInfo.index != syncIndex || playView == null) {
                return;
            }
            // Waits FragmentViewBase.LIFECYCLE_DELAY only after the surface was destroyed. The
            // index is checked again inside because syncIndex can change during the delay.
            playView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    surfaceDestroyed = false;
                    if (sourceInfo.index == syncIndex && isPlayerReady()) { // 当播放器便利，并且是正在观看的情况，直接播放
                        startPlayAt(sourceInfo.index);
                    }
                }
            }, surfaceDestroyed ? FragmentViewBase.LIFECYCLE_DELAY : 0);

        }

        @Override
        public void onRelease(SourceInfo sourceInfo) {
            // Releasing or stopping a source clears its state so it must be prepared again.
            super.onRelease(sourceInfo);
            if (sourceInfo instanceof SvSourceInfo) {
                ((SvSourceInfo) sourceInfo).resetState();
            }
        }

        @Override
        public void onStopped(IVideoPlayer player, SourceInfo sourceInfo) {
            super.onStopped(player, sourceInfo);
            if (sourceInfo instanceof SvSourceInfo) {
                ((SvSourceInfo) sourceInfo).resetState();
            }
        }

        @Override
        public void onCompletion(IVideoPlayer player, SourceInfo sourceInfo) {
            super.onCompletion(player, sourceInfo);
            if (sourceInfo instanceof SvSourceInfo) {
                ((SvSourceInfo) sourceInfo).resetState();
                SvCCSegmentVideoInfo videoInfo = getSegmentVideoInfo(((SvSourceInfo) sourceInfo).index);
                // Movie or long types, or a segment that cannot be found, stop at completion;
                // other types move on.
                boolean eventShort = videoInfo == null || VideoTypeHelper.isMvOrLongType(videoInfo.getType());
                if (!eventShort) {
                    // The next segment is found from syncIndex, not from the completed info's
                    // index, and is started 200 ms in through seek with its visibility and range
                    // checks.
                    int nextSegment = findNextSegment(syncIndex);
                    seek(nextSegment, 200, false);
                }
            }
        }

        @Override
        public boolean onError(IVideoPlayer player, SourceInfo sourceInfo, int i, int j) {
            // State is reset before handling so the retry below prepares the source again; the
            // return value comes from the wrapper.
            if (sourceInfo instanceof SvSourceInfo) {
                ((SvSourceInfo) sourceInfo).resetState();
                onHandleError((SvSourceInfo) sourceInfo, i, j);
            }
            return super.onError(player, sourceInfo, i, j);
        }

        @Override
        public void onSurfaceDestory() {
            super.onSurfaceDestory();
            // Makes the next onLoadSuccess wait FragmentViewBase.LIFECYCLE_DELAY before starting.
            surfaceDestroyed = true;
        }

        @Override
        public String toString() {
            return SvCCPlayViewManager.this.toString();
        }
    };

    /**
     * 是否初始化硬解
     */
    private void checkHevcDecode(int index) {
        SvSourceInfo mSourceInfo = getSourceInfo(index);
        SvCCSegmentVideoInfo mVideoInfo = getSegmentVideoInfo(index);
        if (mVideoInfo != null && mSourceInfo != null) {
            mVideoInfo.setHevcDecode(isHevcDecode());
            mSourceInfo.mSourcePath = mVideoInfo.getUrl();
            if (mVideoInfo.getCurPlayVideoInfo() != null) {
                mSourceInfo.m264Url = mVideoInfo.getCurPlayVideoInfo().url;
            }
            // 一旦解码失败，切换h264
            if (!isHevcDecode()) {
                setHevcDecode(true); //解码已经调整好了
                mVideoInfo.setHevcDecode(true);
            }
            // Hardware decoding follows the global soft-decode setting at each prepare.
            mSourceInfo.useMediacodec = !SvDecodeConfigHelper.isSoftDecode();
        }
        if (DebugLog.isDebugEnabled())
            DebugLog.logDebug("SvCCPlayViewManager", "checkHevcDecode: segIndex=" + index + ",isHevcDecode=" + isHevcDecode() + ",info = " + mSourceInfo);
    }

    public boolean isHevcDecode() {
        return hevcDecode;
    }

    public void setHevcDecode(boolean useHevc) {
        this.hevcDecode = useHevc;
    }

    /**
     * 错误回调
     *
     * @param sourceInfo 错误的数据源
     * @param error      错误码
     * @param extra      异常; 暂时不处理
     */
    protected void onHandleError(SvSourceInfo sourceInfo, int error, int extra) {
        if (sourceInfo == null || playView == null) {
            return;
        }
        if (DebugLog.errorLogEnabled) {
            DebugLog.logError("SvCCPlayViewManager", "onHandleError: what=" + error + " extra=" + extra + ",info = " + sourceInfo.toString() + this.toString());
        }
        // Error 31 stops the whole view and calls prepare, which also moves syncIndex to this
        // source's index and starts playback.
        if (error == 31) { // 停止整个播放后重新准备
            sourceInfo.mRetryBeforeReset = sourceInfo.mRetryTimes;//异常的时候，重置
            // The count is raised before canRetry is checked, and the earlier count is kept in
            // mRetryBeforeReset.
            sourceInfo.mRetryTimes++;
            playView.stopPlay(); //停掉以前的

            if (sourceInfo.canRetry()) {
                prepare(sourceInfo.index, true); //请求数据
            }
        } else if (error == 3
                || error == 4
                || error == 1
                || error == 10
                || error == 20) { // 只停止当前数据源后重新准备
            sourceInfo.mRetryBeforeReset = sourceInfo.mRetryTimes;//异常的时候，重置
            sourceInfo.mRetryTimes++;
            // These codes stop only this source and prepare it again through prepareIfReady, which
            // still needs beforePrepare to agree.
            playView.stopPlay(sourceInfo); //停掉以前的

            if (sourceInfo.canRetry()) {
                if (error == 20) {
                    // Error 20 turns HEVC off; checkHevcDecode applies this to the retry and then
                    // turns it back on.
                    setHevcDecode(false);
                }
                prepareSegment(sourceInfo.index); //请求数据
            }
        }
    }

    private boolean isRealUserVisible() {
        if (DebugLog.isDebugEnabled())
            DebugLog.logDebug("SvCCPlayViewManager", "isRealUserVisible: mResumed=" + resumed + ",mUserVisibleHint=" + userVisibleHint);
        // Both the resumed flag and the visibility hint must be true.
        return resumed && userVisibleHint;
    }

    public void release() {
        // Only drops the view reference; it does not stop playback, detach listeners or cancel the
        // timer, which stopPlay and reset do.
        playView = null;
    }
}
