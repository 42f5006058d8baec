package com.zaltatro.android.mv;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.event.VipStateClickEvent;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.mv.comment.CommentContracts;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.event.MvStateEvent;
import com.zaltatro.android.mv.fanxing.FanxingCallbacks;
import com.zaltatro.android.mv.fanxing.MvMatchController;
import com.zaltatro.android.mv.playback.MvPlaybackCallbacks;
import com.zaltatro.android.mv.protocol.MvListProtocol;
import com.zaltatro.android.mv.report.MvPlayInfos;
import com.zaltatro.android.mv.report.MvPlayReport;
import com.zaltatro.android.mv.report.MvPlayReporter;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.adapter.MomentsQualityAdapter;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.tracker.ApmTracker;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.config.audio.quality.SbrFormatter;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.player.kgplayer.error.PlayerError;
import com.zaltatro.common.statistics.trace.Statistics;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiCodeEvent;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@com.zaltatro.common.base.FragmentId(871081135)
@com.zaltatro.common.base.uiframe.FragmentConfig(5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements MvListProtocol.ListCallback, MvPlaybackCallbacks.PlaybackListener,
        CommentContracts.CommentView, FanxingCallbacks.QueryCallback, ScrollScaleRelativeLayout.OnScaleListener, DriveModeFragment, ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener, KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer
{

    protected final Handler uiHandler;
    protected boolean fullScreen;
    protected boolean hasStarted;
    protected MV currentMV;//正在播放的mv


    protected boolean errorReported;
    protected boolean autoPlayPending2;
    private ArrayList<MV> playlist;
    private ArrayList<MV> mHistoryList;
    private int currentIndex;
    private boolean commentsReloading;
    private boolean isShortVideo;
    private int actualIndex;
    /**
     * Static, so shared by every instance of this fragment.
     */
    private static com.zaltatro.android.mv.BufferStatsTracker bufferStatsTracker;
    private static boolean isSeekInProgress;
    private TextView mTitleText;
    com.zaltatro.android.mv.MvPreferences mPlayHelper;
    private long mLastPosition;

    private View loadingView;
    private SwipeTabView swipeTabView;
    private SwipeViewPage swipeViewPage;
    private FrameLayout contentFrame;
    private View bottomView;
    public MvMatchController fanxingController;
    private int mRetryCount;
    private MvPlayInfos.MvPlayInfo adCountdownInfo;
    private boolean hasAd;
    private final String fragmentTag;
    private final int layoutType;
    protected boolean autoSkipAd;
    protected boolean isBuffering;
    boolean isNewBundle;
    private boolean isBufferingFlag;
    private int audioVolume;
    protected AdapterView.OnItemClickListener itemClickListener;

    /**
     * Holds the fragment weakly so a live dialog does not keep it in memory. When the fragment is
     * gone or destroyed the key is not consumed.
     */
    private static class DialogKeyListener implements DialogInterface.OnKeyListener{

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;
        DialogKeyListener(ChildMVPlaybackFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            ChildMVPlaybackFragment fragment = this.fragmentRef.get();
            if(fragment == null || fragment.isDestroyed){
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Removing before sending keeps at most one message 45 queued when back is pressed
                // repeatedly.
                fragment.uiHandler.removeMessages(45);
                fragment.uiHandler.sendEmptyMessage(45);
                dialog.dismiss();
                if(DebugLog.enabled){
                    DebugLog.debug("xinshen-mv", "OnDialogKeyListener - onKey");
                }
                // Only a back key-down is consumed; the dialog is dismissed after the message is
                // posted.
                return true;
            }

            return false;
        }
    }
    private class DownloadRequest {
        String hash;
        String filename;
        String name;
        AudioQuality quality;
        boolean isCached;
        int retryCount;
    }
    private class PlayRecord {
        public MV mv;
        public int position;
        public long startTime;
        public long endTime;
        PlayRecord(MV mv2, int position2, long startTime2, long endTime2) {
            this.mv = mv2;
            this.position = position2;
            this.startTime = startTime2;
            this.endTime = endTime2;
        }
    }

    // Reloads the comments when the comment view asks for a refresh
    private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {

        /**
         * Weak, so a pending refresh callback does not keep a destroyed fragment alive.
         */
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                // The trace is sent only when exactly 20 comments are shown; the refresh itself
                // always runs.
                if (fragment.commentView.getShowCount() == 20) {
                    Statistics.report(new EasyTraceTask(fragment.getContext(),
                            EasyTraceEvent.MV_COMMENT_REFRESH, "\u8bc4\u8bba\u5237\u65b0"));
                }
                fragment.commentPresenter.refresh();
            }
        }
    }

    /**
     * Ignored until the layout is ready. The level is clamped to the range from 0 to the maximum
     * from DataChecks, e.g. 20 with a maximum of 15 becomes 15 and -3 becomes 0; the icon then
     * reflects a zero versus a non-zero level.
     */
    private void setVolumeLevel(int level) {
        if (!layoutReady) {
            return;
        }
        if (level > DataChecks.getMaxVolume(getContext())) {
            level = DataChecks.getMaxVolume(getContext());
        } else if (level < 0) {
            level = 0;
        }
        this.audioVolume = level;
        if (this.audioVolume > 0) {
            this.iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg2);
        } else {
            this.iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg1);
        }
    }

    /**
     * Stops with a message when offline, before any KPI is sent or the fee flow is started.
     */
    private void buyMV() {
        if (!DisplayUtils.isNetworkConnected(this.activity)) {
            KGApplication.showMsg("请先连接网络");
            return;
        }
        sendPlayKpi(false);
        MusicFeeDispatcher.dispatch(getActivity(), 1, 2, 2, getMVHash(), 2020, "");
        pauseOnStopIfNeeded();
        KpiReporter.report(new KpiCodeEvent(1009, 0));
        MvMatchController controller = this.fanxingController;
        if (controller != null) {
            controller.startWatch();
        }
    }
    /**
     * The value is getMVHash(), which is the current MV's singer name, or an empty string when
     * there is no current MV. Index 4001 is set only when unsent is false.
     */
    private void sendPlayKpi(boolean availaible) {
        KpiEvent event = new KpiEvent();
        event.setUnsent(availaible);
        if (!availaible) {
            event.setIndex(4001);
        }
        event.setLevel(3015);
        event.setKind(2020);
        event.setValue(getMVHash());
        KpiReporter.report(new KpiEntityTask(event));
    }


    /**
     * When autoSkipAd is set the controls are shown. Otherwise they are hidden and message 1 is
     * scheduled for five seconds later.
     */
    private void updateControlsVisibility() {
        if (!layoutReady) {
            return;
        }
        if (this.autoSkipAd) {
            setControlsVisible(isMVPlaying());
            this.headerLayout.setVisibility(View.VISIBLE);
            // Sends the KPI with unsent set on every call that takes this branch.
            sendPlayKpi(true);
            this.controlsLayout.setVisibility(View.VISIBLE);
            if (fullScreen) {
                playButton.setVisibility(View.VISIBLE);
            }
        } else {
            setControlsVisible(true);
            this.headerLayout.setVisibility(View.GONE);
            this.controlsLayout.setVisibility(View.GONE);
            this.playButton.setVisibility(View.GONE);
            // Removing the pending message first restarts the five-second timer instead of queuing
            // a second message.
            this.uiHandler.removeMessages(1);
            this.uiHandler.sendMessageDelayed(this.uiHandler.obtainMessage(1), 5000L);
        }
    }
    private void playMV(MV mv) {
        prepareMVToPlay(mv, false, true, true);
    }

    private void reportMVPlayStat() {
        MvPlayInfos.MvPlayInfo playInfo = this.adCountdownInfo;
        // Reported only when the countdown info has an MV with a positive low size and a genre.
        if (playInfo != null && playInfo.mv != null && playInfo.mv.getSizeLow() > 0 && playInfo.mv.getGenre() != null) {
            MvPlayReport report = new MvPlayReport();
            report.status = playInfo.mv.getStatus();
            report.genre = playInfo.mv.getGenre();
            new MvPlayReporter().send(report);
        }
    }

    /**
     * A quality is registered only when both of its hash or URL values are non-empty. Any
     * exception, including one from a null MV, is logged and skips the remaining registrations.
     */
    private void trackResources(MV mv) {
        try {
            if (!TextUtils.isEmpty(mv.getHashSq()) && !TextUtils.isEmpty(mv.getHashHd())) {
                DownloadManager2.addResource(new ResourceTrackerInfo(mv.getSingerName(), AudioQuality.LE.getValue(), mv.getHashSq(), mv.getHashHd(), mv.getHashSqArray(), mv.getSizeSq()));
            }
            if (!TextUtils.isEmpty(mv.getHashSd()) && !TextUtils.isEmpty(mv.getHashLq())) {
                DownloadManager2.addResource(new ResourceTrackerInfo(mv.getSingerName(), AudioQuality.SD.getValue(), mv.getHashSd(), mv.getHashLq(), mv.getHashSdArray(), mv.getSizeSd()));
            }
            if (!TextUtils.isEmpty(mv.getHashHdLow()) && !TextUtils.isEmpty(mv.getHashHdHigh())) {
                DownloadManager2.addResource(new ResourceTrackerInfo(mv.getSingerName(), AudioQuality.HD.getValue(), mv.getHashHdLow(), mv.getHashHdHigh(), mv.getHashHdArray(), mv.getSizeHd()));
            }
            if (!TextUtils.isEmpty(mv.getUrlSq()) && !TextUtils.isEmpty(mv.getUrlHd())) {
                DownloadManager2.addResource(new ResourceTrackerInfo(mv.getSingerName(), AudioQuality.SQ.getValue(), mv.getUrlSq(), mv.getUrlHd(), mv.getUrlSdArray(), mv.getSizeUrl()));
            }
            if (!TextUtils.isEmpty(mv.getHashLqValue()) && !TextUtils.isEmpty(mv.getUrlLq())) {
                DownloadManager2.addResource(new ResourceTrackerInfo(mv.getSingerName(), AudioQuality.RQ.getValue(), mv.getHashLqValue(), mv.getUrlLq(), mv.getUrlLqArray(), mv.getSizeLq()));
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    /**
     * While comments are reloading, the held currentMV is returned as is. An index of -1 selects
     * the first history entry; any other out-of-range index yields null. Each call also resets the
     * default quality: 4 for a downloaded MV, 1 for short video, otherwise 2.
     */
    protected MV getCurrentMV() {
        MV mv = null;
        if (this.commentsReloading && this.currentMV != null) {
            return this.currentMV;
        }
        if (this.currentIndex == -1 && this.mHistoryList != null && this.mHistoryList.size() > 0) {
            mv = this.mHistoryList.get(0);
        } else if (this.currentIndex >= 0 && this.currentIndex < this.playlist.size()) {
            // playlist must be non-null whenever currentIndex is non-negative.
            mv = this.playlist.get(this.currentIndex);
        }
        if (mv != null) {
            int qualityLevel = mv.isDownloaded() ? 4 : (this.isShortVideo ? 1 : 2);
            mv.setDefaultQuality(qualityLevel);
        }
        return mv;
    }

    private String getMVHash() {
        MV mv = getCurrentMV();

        String extra = "";
        if(mv != null){
            extra = mv.getSingerName();
        }
        return extra;
    }
    /**
     * Seconds left, with each value truncated separately, e.g. a duration of 245000 and a position
     * of 61500 give 245 - 61 = 184. msec holds whole seconds.
     */
    private String getRemainingTime(int position) {
        int msec = position / 1000;
        return String.valueOf(getDuration() / 1000 - msec);
    }

    protected boolean isMVPlaying() {
        return this.mPlayHelper != null && this.mPlayHelper.isActive();
    }

    /**
     * Passing true clears the recorded start. Otherwise a start is recorded only while the engine
     * plays and getStateLocked() holds, and an existing start is kept so repeated calls measure
     * from the earliest one.
     */
    public synchronized void startBufferMonitor(String source, boolean isStartBuffer) {
        if (isStartBuffer) {
            this.bufferStartElapsed = 0;
        } else if (PlayerEngine.isPlaying() && getStateLocked()) {
            if (this.bufferStartElapsed <= 0) {
                this.bufferStartElapsed = SystemClock.elapsedRealtime();
            }
        }
        if (DebugLog.enabled) {
            DebugLog.info("40017 ApmMVPlaybackFragment", (isStartBuffer ? "--------->>BufferTime_Reset" : "BufferTime_Start") + ": source = " + source + ", reset = " + isStartBuffer + ", setBufferStartTime = " + this.bufferStartElapsed + ", mBufferStart = " + this.bufferStartMark + ", mSeekStart = " + this.bufferEndElapsed + " isSeekCompletion() = " + getStateLocked() + " MVPlaybackUtil.isMVPlaying() = " + PlayerEngine.isPlaying());
        }
    }

    protected void updateViews() {
        doUpdateViews();
    }


    private int bufferedPosition;
    private SparseIntArray bufferCountMap;
    private SparseIntArray bufferPositionMap;
    /**
     * Zero-length array used only as the monitor for endBufferTimeApm.
     */
    final Byte[] bufferCountLock = new Byte[0];
    private final Object bufferMapLock;
    private long mBytesRead;
    private long bufferStartMark;
    private long bufferEndElapsed;
    private volatile long bufferStartElapsed;
    private boolean isQualityChosen;

    /**
     * Counts are keyed by the MV's hashCode, so MVs with equal hash codes share an entry. The
     * buffered position is stored only on the first increment for a key, and not when buffering is
     * marked skipped or the position map is absent.
     */
    private void incrementBufferCount(MV unistanceId) {
        if (unistanceId == null) {
            return;
        }
        int key = unistanceId.hashCode();
        synchronized (this.bufferMapLock) {
            // SparseIntArray returns 0 for a missing key, which is what marks the first increment.
            int value = this.bufferCountMap.get(key);
            if (value == 0 && !this.isBufferSkipped && this.bufferPositionMap != null) {
                if (DebugLog.enabled) {
                    DebugLog.verbose("40017 bufferCountIncrement", "buf_pts:" + this.bufferedPosition);
                }
                this.bufferPositionMap.put(key, this.bufferedPosition);
            }
            this.bufferCountMap.put(key, value + 1);
        }
    }

    /**
     * Returns 0 for a null MV or an MV with no recorded count.
     */
    private int getBufferCount(MV unistanceId) {
        synchronized (this.bufferMapLock) {
            int i = 0;
            if (unistanceId != null) {
                i = this.bufferCountMap.get(unistanceId.hashCode(), 0);
            }
            return i;
        }
    }

    /**
     * Returns 0 for a null MV, an absent position map, or an MV with no recorded position.
     */
    private int getBufferPosition(MV unistanceId) {
        synchronized (this.bufferMapLock) {
            if (unistanceId == null) {
                return 0;
            } else if (this.bufferPositionMap == null) {
                return 0;
            } else {
                return this.bufferPositionMap.get(unistanceId.hashCode(), 0);
            }
        }
    }

    /**
     * Clears both the count and the position for the MV; a missing key is a no-op.
     */
    private void removeBufferCount(MV unistanceId) {
        if (unistanceId != null) {
            if (DebugLog.enabled) {
                DebugLog.verbose("ApmMVPlaybackFragment", "=======> removeBufferCount");
            }
            synchronized (this.bufferMapLock) {
                int pos = this.bufferCountMap.indexOfKey(unistanceId.hashCode());
                if (pos >= 0) {
                    this.bufferCountMap.removeAt(pos);
                }
                if (this.bufferPositionMap != null) {
                    int pos2 = this.bufferPositionMap.indexOfKey(unistanceId.hashCode());
                    if (pos2 >= 0) {
                        this.bufferPositionMap.removeAt(pos2);
                    }
                }
            }
        }
    }

    /**
     * Reports one buffering episode as event 40017. It returns without reporting when no MV is
     * current or when startBufferMonitor recorded no start time.
     */
    private void endBufferTimeApm(boolean stat, String userId) {
        synchronized (this.bufferCountLock) {
            if (this.currentMV == null) {
                return;
            }
            if (DebugLog.enabled) {
                DebugLog.info("ApmMVPlaybackFragment", "40017 BufferTime_End: bufferStartTime = " + bufferStartElapsed + ", mBufferStart = " + this.bufferStartMark + ", mSeekStart = " + this.bufferEndElapsed);
            }
            if (this.bufferStartElapsed <= 0) {
                return;
            }
            long bufferStart = this.bufferStartMark;
            long seekStart = this.bufferEndElapsed;
            ApmManager instance = ApmManager.getInstance();
            // A recorded seek start takes precedence over a plain buffer start; only the plain
            // buffer case increments the per-MV buffer count.
            if (seekStart > 0) {
                instance.start("40017");
                instance.put("40017", "sap", "2");
                this.isQualityChosen = true;
            } else if (bufferStart > 0) {
                instance.start("40017");
                instance.put("40017", "sap", "1");
                incrementBufferCount(this.currentMV);
                if (DebugLog.enabled) {
                    DebugLog.info("ApmMVPlaybackFragment", "40017 BufferTime_End: 40017 mBufferCount = " + getBufferCount(this.currentMV) + "mBufferingPosition:" + this.bufferedPosition);
                }
            }
            instance.put("40017", "sty", getSourceType());
            instance.put("40017", "format", MV.defaultFormat);
            instance.put("40017", "sbr", SbrFormatter.format(this.currentMV.getQuality().getValue()));
            instance.put("40017", "hash", this.currentMV.getHash());
            instance.put("40017", "state", stat ? "1" : "0");
            if (!TextUtils.isEmpty(userId)) {
                instance.put("40017", "fs", userId);
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Buffer duration on the elapsed-realtime clock, e.g. a start at 10000 and an end at
            // 12500 give 2500 ms. It is added to mBytesRead, which endApmPlayMV sends as the
            // session's total buffer time.
            long bufferTime = elapsedRealtime - this.bufferStartElapsed;
            instance.put("40017", "datetime", String.valueOf(bufferTime));
            if (DebugLog.enabled) {
                DebugLog.info("ApmMVPlaybackFragment", "BufferTime_End_Real: success=" + stat + ", curBufferTime = " + bufferTime + ", curSystemClock = " + elapsedRealtime + ", bufferStartTime = " + bufferStartElapsed);
            }
            this.mBytesRead += bufferTime;
            instance.put("40017", "seq", this.apmSequence);
            instance.end("40017");
            this.bufferEndElapsed = 0;
            this.bufferStartMark = 0;
            // Passing true sets bufferStartElapsed back to 0, so a repeated end call returns early
            // until a new start is recorded.
            startBufferMonitor("endBufferSendApm", true);
        }
    }

    private void sendApmBufferCount(boolean stat, String fs) {
        if (DebugLog.enabled) {
            DebugLog.info("ApmMVPlaybackFragment", (this.currentMV == null) + " " + (this.mLastPosition == 0) + " " + (this.isLoading || this.isPlaying));
        }
        // Reports only inside an open play session (mLastPosition non-zero), with a current MV,
        // and when neither loading nor playing.
        if (this.currentMV != null && this.mLastPosition != 0 && !this.isLoading && !this.isPlaying) {
            logApm("40017 startApmBufferCount--success=" + stat + "\tfs=" + fs + " mBufferCount = " + getBufferCount(this.currentMV));
            ApmManager apmManager = ApmManager.getInstance();
            apmManager.start("40019");
            apmManager.put("40019", "sty", getSourceType());
            apmManager.put("40019", "sap", this.isQualityChosen ? "2" : "1");
            apmManager.put("40019", "buf_cnt", String.valueOf(getBufferCount(this.currentMV)));
            apmManager.put("40019", "para1", String.valueOf(getBufferPosition(this.currentMV)));
            if (DebugLog.enabled) {
                DebugLog.info("ApmMVPlaybackFragment", "40017 BufferTime_End 40019: mBufferCount = " + getBufferCount(this.currentMV) + "mBufferingPosition:" + this.bufferedPosition);
            }
            // Size in KiB, e.g. 5242880 bytes gives "5120".
            apmManager.put("40019", "ss", "" + (this.currentMV.getSize() / 1024L));
            apmManager.put("40019", "state_1", this.isBuffering ? "2" : "1");
            apmManager.put("40019", "format", MV.defaultFormat);
            apmManager.put("40019", "sbr", SbrFormatter.format(this.currentMV.getQuality().getValue()));
            apmManager.put("40019", "hash", this.currentMV.getHash());
            apmManager.put("40019", "state", stat ? "1" : "0");
            if (!TextUtils.isEmpty(fs)) {
                apmManager.put("40019", "fs", fs);
            }
            apmManager.put("40019", "seq", this.apmSequence);
            apmManager.end("40019");
            // Cleared so the next report starts from sap "1" and state_1 "1" unless set again.
            this.isQualityChosen = false;
            this.isBuffering = false;
        }
    }


    @Override
    public void onInitSoftInputMode() {
        getActivity().getWindow().setSoftInputMode(18);
    }

    /**
     * Monitor guarding the start and end of the play session.
     */
    final Byte[] apmLock = new Byte[0];
    private long firstPlayStartTime;   //记录首次播放时间
    private String apmSequence;
    private String apmTransactionId;

    /**
     * "3" when mRetryCount is 9 or 11, "2" for any other value.
     */
    public String getSourceType() {
        int source = this.mRetryCount;
        if (source != 9 && source != 11) {
            return "2";
        }
        return "3";
    }

    String apmPara1;


    private void startApmPlayMV() {
        synchronized (this.apmLock) {
            logApm("startAPMPlayMV");
            // Clears the buffer time accumulated by endBufferTimeApm so the new session starts
            // from zero.
            this.mBytesRead = 0;
            // mLastPosition holds the session start time on the elapsed-realtime clock; a non-zero
            // value is what marks the session as open.
            this.mLastPosition = SystemClock.elapsedRealtime();
            this.apmSequence = String.valueOf(generateUniqueId());
            this.apmTransactionId = ApmTracker.getInstance().begin("40006");
        }
    }

    /**
     * Closes the play session opened by startApmPlayMV. A zero mLastPosition means no session is
     * open, so a second call returns at once. Locks are taken in the order apmLock, this
     * (endApmBuffer), bufferCountLock, then bufferMapLock; keep that order when adding callers.
     */
    private void endApmPlayMV(PlayerError event) {
        synchronized (this.apmLock) {
            if (this.mLastPosition == 0) {
                return;
            }
            // Must run before mLastPosition is cleared below, because sendApmBufferCount only
            // reports while mLastPosition is non-zero.
            endApmBuffer(event);
            logApm("40017 endAPMPlayMV--errorType=" + event.getErrorCode());
            ApmTracker apmTracker = ApmTracker.getInstance();
            apmTracker.put(this.apmTransactionId, "tab", this.errorReported ? "12" : "11");
            apmTracker.put(this.apmTransactionId, "sty", getSourceType());
            if (this.hasAd) {
                apmTracker.put(this.apmTransactionId, "ad_ind", "1");
            } else {
                apmTracker.put(this.apmTransactionId, "ad_ind", "2");
            }
            MV mv = this.currentMV;
            if (mv != null) {
                // true maps to "0", false to "1", and an unset favorite to "-1".
                String favoriteState = mv.getFavorite() != null ? mv.getFavorite().booleanValue() ? "0" : "1" : "-1";
                apmTracker.put(this.apmTransactionId, "state_1", favoriteState);
                apmTracker.put(this.apmTransactionId, "sbr", mv.getQuality().toString());
                apmTracker.put(this.apmTransactionId, "format", MV.defaultFormat);
                String hash = mv.getHash();
                if (TextUtils.isEmpty(hash)) {
                    hash = mv.getSingerName();
                }
                apmTracker.put(this.apmTransactionId, "hash", hash);
                apmTracker.put(this.apmTransactionId, "3rd", mv.getSourceName());
                apmTracker.put(this.apmTransactionId, "para1", this.apmPara1);
                apmTracker.put(this.apmTransactionId, "para2", this.apmPara1 == null ? "" : String.valueOf(DownloadManager2.getTaskId(this.apmPara1)));
            }
            apmTracker.put(this.apmTransactionId, "state_2", (this.isLoading || this.isBufferingFlag) ? "1" : "3");
            apmTracker.put(this.apmTransactionId, "buf_cnt", String.valueOf(getBufferCount(this.currentMV)));
            apmTracker.put(this.apmTransactionId, "para1", String.valueOf(getBufferPosition(this.currentMV)));
            apmTracker.put(this.apmTransactionId, "buf_time", String.valueOf(this.mBytesRead));
            apmTracker.put(this.apmTransactionId, "seq", this.apmSequence);
            apmTracker.put(this.apmTransactionId, "para", String.valueOf(this.actualIndex));
            apmTracker.put(this.apmTransactionId, "transaction", "{99:" + PlayerEngine.getSessionId() + "}");
            // ErrorCode_3000 counts as success; any other code is reported as a failure with its
            // type and code.
            if (event.getErrorCode() == PlayerError.ErrorCode_3000.getErrorCode()) {
                apmTracker.put(this.apmTransactionId, "state", "1");
            } else {
                apmTracker.put(this.apmTransactionId, "state", "0");
                apmTracker.put(this.apmTransactionId, "te", event.getErrorType().getName());
                apmTracker.put(this.apmTransactionId, "position", "01");
                apmTracker.put(this.apmTransactionId, "fs", String.valueOf(event.getErrorCode()));
            }
            bufferStatsTracker.flush();
            long loadTime = PlayerEngine.getLoadTime();
            apmTracker.put(this.apmTransactionId, "loadtime", String.valueOf(loadTime));
            apmTracker.put(this.apmTransactionId, "delay", String.valueOf(bufferStatsTracker.getDelay()));
            apmTracker.put(this.apmTransactionId, "sap", isSeekInProgress ? "1" : "2");
            // Time from session start to first play on the elapsed-realtime clock, e.g. 15200 -
            // 12000 = 3200 ms; "0" when no first play was recorded.
            apmTracker.put(this.apmTransactionId, "datetime", firstPlayStartTime == 0 ? "0" : String.valueOf(firstPlayStartTime - this.mLastPosition));
            apmTracker.end(this.apmTransactionId);
            this.hasAd = false;
            this.firstPlayStartTime = 0;
            // The per-MV buffer count and position are dropped only after they have been put
            // above, so the next session for the same MV starts from zero.
            removeBufferCount(this.currentMV);
            this.mLastPosition = 0;
            this.bufferEndElapsed = 0;
            this.isQualityChosen = false;
            isSeekInProgress = false;
        }
    }

    private void logPlayback(String message) {
        if (DebugLog.isEnabled()) {
            DebugLog.info("BLUE", "MVPlaybackFragment " + message);
        }
    }


    private synchronized void endApmBuffer(PlayerError event) {
        boolean success = true;
        String userId = "";
        if (event.getErrorCode() == PlayerError.ErrorCode_3000.getErrorCode()) {
            // On success, fs is set to "400001" only when autoPlayPending2 is false; otherwise it
            // stays empty and is not put.
            if (!this.autoPlayPending2) {
                userId = "400001";
            }
        } else {
            success = false;
            userId = "" + event.getErrorCode();
        }
        logPlayback("40017 sendApmBufferCount endBufferSendApm");
        // Runs before sendApmBufferCount so a count incremented here is included in the 40019
        // buf_cnt.
        endBufferTimeApm(success, userId);
        sendApmBufferCount(success, userId);
    }

    private boolean isBufferSkipped;

    /**
     * These fields are static, so this reset affects every instance. The tracker may be null here.
     */
    private void resetSeekFlag() {
        isSeekInProgress = false;
        com.zaltatro.android.mv.BufferStatsTracker tracker = ChildMVPlaybackFragment.bufferStatsTracker;
        if (tracker != null) {
            tracker.reset();
        }
    }

    public void onEvent(String data) {
        if (DebugLog.enabled) {
            DebugLog.debug("ChildMVPlaybackFragment", "onEventMainThread");
        }
        if ("mv_share_dilaog_finish".equals(data)) {
            this.hasStarted = false;
            if (DebugLog.enabled) {
                DebugLog.debug("ChildMVPlaybackFragment", "mIsMvShareDialogOpened = false");
            }
        } else if ("share_mv_click".equals(data) || "unicome_to_buy".equals(data)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ChildMVPlaybackFragment.this.pauseOnStopIfNeeded();
                }
            });
        }
    }

    //mv状态改变时
    public void onEvent(MvStateEvent event) {
        if (1 == event.action) {
            if (DebugLog.enabled) {
                DebugLog.warn("zzm-mv", "needAutoStartifComeback:" + isNewBundle);
            }
            // Full screen is left before deciding whether to resume. Resuming happens only for a
            // new bundle when the engine is not already playing.
            if (event.exitFullScreen) {
                switchFullScreenMode(false);
            }

            if (isNewBundle && !PlayerEngine.isPlaying()) {
                updatePlayState();
            }
        }
    }
    public void onEventMainThread(VipStateClickEvent vsc) {
        logPlayback("VipStateClickEvents:" + vsc);
        pauseMV();
    }

    ListView commentListView;
    MomentsQualityAdapter momentsAdapter;

    /**
     * Requires rootView to be inflated. itemClickListener is read at call time, so it must be
     * assigned before this runs to take effect.
     */
    protected void initCommentList() {
        commentListView = (ListView) rootView.findViewById(com.zaltatro.android.remix.R.id.f5f);
        momentsAdapter = new MomentsQualityAdapter();
        momentsAdapter.setShowIcon(false);
        momentsAdapter.setHighlightColor(getResources().getColor(com.zaltatro.common.R.color.color_ffffbd00));
        momentsAdapter.setShowSubtitle(false);
        commentListView.setAdapter(momentsAdapter);
        commentListView.setOnItemClickListener(itemClickListener);
    }

    AbsFrameworkActivity activity;
}
