/*
 * Drives a KTV audio player on the shared base manager. initPlayer2 loads the native library and
 * builds the player and a KtvController. setDataSource10 turns each source into a chorus play, a
 * local file, a cached holder or a download-backed stream, then prepares it asynchronously.
 * playerListener2 receives player callbacks: it starts a requested play on prepare, stops on
 * completion, and forwards most events to one registered listener, or to EventBus for prepare and
 * completion. A connectivity receiver set up in the constructor tracks the network type and
 * replays the current source when a network returns after a failed or starved play.
 */
package com.zaltatro.framework.service.ktv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.FileHolderManager;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderItem;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.member.ManagerMember;
import com.zaltatro.common.player.base.BasePlayerManager;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayerSettings;
import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.player.kugouplayer.PlayController;
import com.zaltatro.common.player.kugouplayer.RecordController;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayControlMember;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;
import com.zaltatro.ktv.android.common.helper.KtvLogger;
import com.zaltatro.ktv.framework.event.CompletionEvent;
import com.zaltatro.ktv.framework.event.PreparedEvent;
import com.zaltatro.ktv.framework.service.KtvController;
import com.zaltatro.ktv.framework.service.KtvPlaybackListener;
import com.zaltatro.ktv.framework.service.KtvSaveListener;
import com.zaltatro.ktv.framework.service.KtvRecordListener;
import com.zaltatro.ktv.framework.service.PlayerBufferListener;
import com.zaltatro.ktv.framework.service.PlayerCompletionListener;
import com.zaltatro.ktv.framework.service.PlayerErrorListener;
import com.zaltatro.ktv.framework.service.KtvInfoListener;
import com.zaltatro.ktv.framework.service.KtvPreparedListener;
import com.zaltatro.ktv.framework.service.KtvStateListener;
import com.zaltatro.ktv.framework.service.KtvVolumeListener;

import de.greenrobot.event.EventBus;

import java.util.List;

public class KtvBasePlayerManager extends BasePlayerManager {

    /**
     * The tag includes hashCode so log lines from different manager instances can be told apart.
     */
    private final String logTag = "KtvBasePlayerManager: " + hashCode();
    /**
     * 控制播放结束时是否停止
     */
    private boolean autoStopOnCompletion = true;
    /**
     * 暂停源，准备播放
     */
    private String pendingSource = "";
    /**
     * 暂停锁，用于给playRequested加锁
     */
    private final byte[] pauseLock = new byte[1];
    /**
     * True after startPlay and false after pausePlay or stopPlay; onPrepared reads it to decide
     * whether to start a source that has just finished preparing.
     */
    private boolean playRequested;
    /**
     * 为了在网络模式切换时重新拉起播放
     */
    private boolean needRetryPlay = false;
    /**
     * Last source given to setDataSource10, which playSourceAt replays; empty until the first
     * call.
     */
    private String currentSource = "";

    /**
     * Each slot holds at most one receiver. Only completion, error, info, prepared and score have
     * setters here, and every forwarding call checks its slot for null first.
     */
    private PlayerErrorListener errorListener;
    private KtvInfoListener infoListener;
    private KtvRecordListener dataInfoListener;
    private KtvPreparedListener preparedListener;
    com.zaltatro.ktv.framework.service.KtvScoreListener ktvCallback;
    private PlayerCompletionListener completionListener;
    private PlayerBufferListener bufferingListener;
    private KtvPlaybackListener bufferingEndListener;
    private KtvSaveListener bufferingStartListener;
    private KtvStateListener seekCompleteListener;
    private KtvVolumeListener fallbackListener;

    /**
     * Registers with PlayStateHelper and listens for connectivity broadcasts until release()
     * unregisters the receiver; dataSource is created once here and reused by every
     * setDataSource10 call.
     */
    protected KtvBasePlayerManager() {
        PlayStateHelper.register(playControlMember);
        netStateReceiver = new KtvListenNetStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastHelper.registerReceiver(netStateReceiver, filter);
        dataSource = new KGPlayerSettings();
    }

    /**
     * Guards startPlay, stopPlay and askStop: they do nothing unless ensurePlayer reports a usable
     * player.
     */
    private boolean isReady() {
        return ensurePlayer();
    }

    /**
     * Set when a chorus source starts with record parameters and cleared by reset(); while it is
     * set, updateKtvPosition skips syncTime.
     */
    private boolean chorusPlaying = false;
    private volatile boolean stopping = false;
    @Override
    protected void initPlayer2(boolean isNeedInitEffect) {
        KtvLogger.error(logTag,"loadLibs() initPlayer() isNeedInitEffect = " + isNeedInitEffect);
        if(LibraryManager.loadLibrary()){
            player = KGPlayer.createPlayer(KGCommonApplication.getContext());
            if (player != null) {
                super.initPlayer2(true);
                if(player instanceof KGPlayer){
                    player.initEffect();
                }
                addPlayStateListener(playerListener2);
                ktvController = new KtvController(player);
            }
        }
    }

    /**
     * Built in setDataSource10 as source + '_' + the standard quality value; getDownloadPercent
     * matches downloads against it.
     */
    private String downloadKey = "";

    private com.zaltatro.ktv.framework.service.KtvController ktvController;

    public com.zaltatro.ktv.framework.service.KtvController getKtvController() {
        return ktvController;
    }

    /**
     * Kept in a field so release() removes the same object that initPlayer2 added.
     */
    private PlayStateListener playerListener2 = new PlayerEventAdapter() {

        @Override
        public void onPrepared() throws RemoteException {
            KtvLogger.debug(logTag, "onPrepared");
            if (playRequested && autoStopOnCompletion) {
                startPlay();
            }
            super.onPrepared();
            try {
                if (preparedListener != null) {
                    KtvLogger.debug(logTag, "onPlayerPreparedListener.onPrepared()");
                    preparedListener.onPrepared();
                } else {
                    EventBus.getDefault().post(new PreparedEvent());
                }
                dataSource.setDownloadPercent(getDownloadPercent());
            } catch (NullPointerException e) {
                DebugLog.logError(e);
                KtvLogger.error(logTag, "onPrepared NullPointerException " + e.getMessage());
            } catch (DeadObjectException e) {
                DebugLog.logError(e);
                KtvLogger.error(logTag, "onPrepared DeadObjectException " + e.getMessage());
                EventBus.getDefault().post(new PreparedEvent());
            }
        }

        @Override
        public void onPause() throws RemoteException {
            super.onPause();
            KtvLogger.debug(logTag, "onPause");
        }

        @Override
        public void onPlay() throws RemoteException {
            super.onPlay();
            KtvLogger.debug(logTag, "onPlay");
        }

        @Override
        public void onError(int what, int extra) throws RemoteException {
            super.onError(what, extra);
            // Any status other than 8 marks the source for a retry when a network comes back.
            if (getPlayStatus() != 8) {
                needRetryPlay = true;
            }
            KtvLogger.debug(logTag, "what" + what + "extra" + extra + "onError");
            // Any RTMP stream is stopped before listeners are told; stopRtmpPlay returns at once
            // if none was started.
            stopRtmpPlay();
            try {
                if (errorListener != null)
                    errorListener.onError(what, extra);
            } catch (Exception e) {
                DebugLog.logError(e);
                KtvLogger.error(logTag, "onError Exception " + e.getMessage());
            }
            // Only what 4 with one of these three extra codes asks the fallback listener to
            // degrade, always with argument 0; other errors end after errorListener.
            if (what == 4 && (extra == 109 || extra == 116 || extra == 118) && fallbackListener != null) {
                //进行降级设置
                fallbackListener.onFallback(0);
            }
        }

        @Override
        public void onInfo(int what, int extra) throws RemoteException {
            super.onInfo(what, extra);
            KtvLogger.debug(logTag, "onInfo what" + what + "extra" + extra);
            try {
                // Codes 0 and 1 map to buffering start and end on bufferingListener; every code,
                // these included, then also goes to infoListener.
                switch (what) {
                    case 1:
                        if (bufferingListener != null) {
                            bufferingListener.onBufferingEnd();
                        }
                        break;
                    case 0:
                        if (bufferingListener != null) {
                            bufferingListener.onBufferingStart();
                        }
                        break;
                }

                if (infoListener != null) {
                    infoListener.onInfo(what, extra);
                }
            } catch (NullPointerException e) {
                DebugLog.logError(e);
                KtvLogger.error(logTag, "onInfo NullPointerException " + e.getMessage());
            }
        }

        @Override
        public void onInfoData(int what, int extra, String data) throws RemoteException {
            super.onInfoData(what, extra, data);
            if (DebugLog.enabled) {
                DebugLog.debug(logTag, "onInfo2 what:" + what + "extra:" + extra + " data:" + data);
            }
            try {
                if (dataInfoListener != null)
                    dataInfoListener.onInfoData(what, extra, data);
            } catch (NullPointerException e) {
                DebugLog.logError(e);
                DebugLog.debug(logTag, "onInfo2 NullPointerException " + e.getMessage());
            }
        }

        @Override
        public void onBufferingEnd() throws RemoteException {
            super.onBufferingEnd();
            try {
                if (bufferingEndListener != null) {
                    bufferingEndListener.onBufferingEnd();
                }
            } catch (NullPointerException e) {
                DebugLog.logError(e);
                DebugLog.debug(logTag, "onBufferingEnd NullPointerException " + e.getMessage());
            }
        }

        @Override
        public void onBufferingStart() throws RemoteException {
            super.onBufferingStart();
            try {
                if (bufferingStartListener != null) {
                    bufferingStartListener.onBufferingStart();
                }
            } catch (NullPointerException e) {
                DebugLog.logError(e);
                DebugLog.debug(logTag, "onBufferingStart NullPointerException " + e.getMessage());
            }
        }

        @Override
        public void onBufferingUpdate(int percent) throws RemoteException {
            super.onBufferingUpdate(percent);
            try {
                if (bufferingListener != null)
                    bufferingListener.onBufferingUpdate(percent);
            } catch (NullPointerException e) {
                DebugLog.logError(e);
                KtvLogger.error(logTag, "onBufferingUpdate NullPointerException " + e.getMessage());
            }
        }

        @Override
        public void onCompletion() throws RemoteException {
            KtvLogger.debug(logTag, "onCompletion");
            if (autoStopOnCompletion) {
                stopPlay();
            }
            if (rtmpActive) {
                stopRtmpPlay();
            }
            super.onCompletion();
            try {
                if (completionListener != null) {
                    completionListener.onCompletion();
                } else {
                    EventBus.getDefault().post(new CompletionEvent());
                }
            } catch (NullPointerException e) {
                DebugLog.logError(e);
                KtvLogger.error(logTag, "onCompletion NullPointerException " + e.getMessage());
            } catch (IllegalStateException e) {
                DebugLog.logError(e);
                KtvLogger.error(logTag, "onCompletion IllegalStateException " + e.getMessage());
            } catch (DeadObjectException e) {
                DebugLog.logError(e);
                KtvLogger.error(logTag, "onCompletion DeadObjectException " + e.getMessage());
                EventBus.getDefault().post(new CompletionEvent());
            }

        }

        @Override
        public void onSeekComplete() throws RemoteException {
            super.onSeekComplete();
            try {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete();
                }
            } catch (NullPointerException e) {
                DebugLog.logError(e);
                KtvLogger.error(logTag, "onSeekComplete NullPointerException " + e.getMessage());
            }
        }
    };

    @Override
    public PlayControlMember getPlayControlMember() {
        // Lazily builds the member with double-checked locking. The anonymous ManagerMember
        // reports the runtime class name, so each subclass matches by its own name as well as by
        // the base rules.
        if (playControlMember == null) {
            synchronized (this) {
                if (playControlMember == null) {
                    playControlMember = new ManagerMember(this) {
                        final String className = KtvBasePlayerManager.this.getClass().getName();

                        @Override
                        public String getName() {
                            return className;
                        }

                        @Override
                        public boolean isMatch(String name) {
                            if (className.equals(name)) {
                                return true;
                            }
                            return super.isMatch(name);
                        }
                    };
                }
            }
        }
        return playControlMember;
    }

    @Override
    public void release() {
        super.release();
        removePlayStateListener(playerListener2);
        KtvListenNetStateReceiver receiver = this.netStateReceiver;
        if (receiver != null) {
            try {
                BroadcastHelper.unregisterReceiver(receiver);
                this.netStateReceiver = null;
            } catch (Exception e) {
                if (DebugLog.enabled) {
                    DebugLog.log(e.getMessage());
                }
            }
        }
    }

    /**
     * Public pause that also clears playRequested, so a later onPrepared will not restart
     * playback.
     */
    public void pausePlay() {
        super.pause();
        KtvLogger.debug(logTag, "pausePlay");
        if (null != pauseLock) {
            synchronized (pauseLock) {
                playRequested = false;
            }
        }
    }

    private synchronized void setPendingSource(final String source) {
        pendingSource = source;
    }

    /**
     * Unlike pausePlay, this also clears pendingSource, so a later play() on an unready player has
     * no source to prepare; it does nothing without a ready player.
     */
    private void stopPlay() {
        if (isReady()) {
            setPendingSource("");
            pause();
            KtvLogger.debug(logTag, "stopPlay");
            synchronized (pauseLock) {
                playRequested = false;
            }
        }
    }

    /**
     * Sets playRequested only when a player exists, so onPrepared starts any source that finishes
     * preparing later.
     */
    public void startPlay() {
        if (isReady()) {
            super.play();
            KtvLogger.debug(logTag, "startPlay");
            synchronized (pauseLock) {
                playRequested = true;
            }
        }
    }

    @Override
    public PlaybackAdapter getPlaybackAdapter() {
        return getKtvController();
    }

    /**
     * Resets the player and KTV state, then picks a path. A local path (starting with "/") with
     * recordParam plays through playWithParams in mix mode 1 with the mute intervals and marks
     * chorus playback. Other local paths use the file holder when the file is valid or cached,
     * otherwise the raw path. Any other source becomes a file key: a local holder plays its local
     * path, a valid remote holder goes through dataSource, and an invalid one reports
     * handleError(-1, -1) and returns.
     */
    private void setDataSource10(String source, long startTime, RecordController.RecordParam recordParam) {
        reset();
        // Starts true and is cleared on every local-file branch, so it stays true for a remote
        // holder or an early return, which makes isPlayLocked report true.
        useNativePlayer = true;
        resetKtvService();
        KtvLogger.debug(logTag, "setDataSource--source:" + source + ", recordParam = " + (recordParam == null ? "null" : "notnull"));
        currentSource = source;
        AudioTypeInfo audioTypeInfo = new AudioTypeInfo();
        audioTypeInfo.audioType = 13;
        if(recordParam != null && source.startsWith("/")) {
            useNativePlayer = false;
            if (DebugLog.enabled) {
                DebugLog.debug(logTag, "setChorusDataSource: path = " + source + ", startMs = " + startTime);
            }

            requestControl();
            if (ensurePlayer()) {
               if(player instanceof KGPlayer){
                   PlayController.PlayParam playParam = new PlayController.PlayParam();
                   playParam.setPath(source).setStartMs(startTime).setMixMode(1).setIntervalsExtend(recordParam.recordMuteIntervals).setIntervalsThird(recordParam.accompany2MuteIntervals);
                   chorusPlaying = true;
                   player.playWithParams(playParam);
               }
            }
        } else{
            if (StringUtils.isEmpty(source)) {
                return;
            }
            if (source.startsWith("/")) {
                useNativePlayer = false;
                FileHolderItem fileHolderItem = null;

                if (FileUtils2.isValidFile(source) || FileUtils2.isCacheFile(source)) {
                    FileHolderItem tempFileHolder = FileHolderManager.getHolderByPath(source);
                    if (tempFileHolder.isValid()) {
                        fileHolderItem = tempFileHolder;
                    }
                }
                if (fileHolderItem!=null) {
                    dataSource.setSource(fileHolderItem.getPath());
                    // The key pairs the path with the standard quality value, for example "/a.mp3"
                    // followed by '_' and that value.
                    downloadKey = source + '_' + QualityLevel.QUALITY_STANDARD.getValue();
                    dataSource.setSource(downloadKey);
                    dataSource.setUseLocalFile(true);
                    setDataSource(dataSource, startTime, 0, audioTypeInfo);
                } else {
                    setDataSource(source, startTime, 0, audioTypeInfo);
                }
            } else {
                KGFile file = new KGFile();
                file.setHash(source);
                file.setFileName(source);
                file.setQuality(QualityLevel.QUALITY_STANDARD.getValue());
                file.setUrl(source);
                downloadKey = source + '_' + QualityLevel.QUALITY_STANDARD.getValue();
                file.setKey(downloadKey);
                // The holder, registered under ktvFileHolder, decides between a local copy and a
                // streaming path.
                FileHolderItem fileHolderItem = FileHolderManager.getHolderByFile(file, ktvFileHolder);
                if (fileHolderItem.isLocal()) {
                    useNativePlayer = false;
                    setDataSource(fileHolderItem.getLocalPath(), startTime, 0, audioTypeInfo);
                } else {
                    if (!fileHolderItem.isValid()) {
                        super.handleError(-1, -1);
                        return;
                    }
                    dataSource.setSource(fileHolderItem.getPath());
                    dataSource.setSource(downloadKey);
                    setDataSource(dataSource, startTime, 0, audioTypeInfo);
                }
            }
        }
        // A local source with no controller gets one here, built against the current player.
        if(ktvController == null && source.startsWith("/")){
            ktvController = new KtvController(player);
        }
        // Auto play is off, so playback starts only from onPrepared, which needs both
        // playRequested and autoStopOnCompletion to be true, or from an explicit start.
        setAutoPlay(false);
        super.setVolume(1);
        prepareAsync();
    }

    @Override
    public void askStop() {
        if (isReady()) {
            if (rtmpActive) {
                stopRtmpPlay();
            } else {
                pausePlay();
            }
        }
    }

    @Override
    public void stop() {
        if (rtmpActive) {
            stopRtmpPlay();
        } else
            super.stop();
    }

    @Override
    public void reset() {
        chorusPlaying = false;
        super.reset();
    }

    @Override
    public void play() {
        // When the player is not ready, this re-runs setDataSource10 with pendingSource from
        // position 0 instead of playing.
        if (isPlayerReady()) {
            super.play();
        } else {
            setDataSource10(pendingSource, 0, null);
        }
    }

    @Override
    public void setVolume(float volume) {
        // Divides the value by DisplayUtils.getMaxVolume to get a fraction, e.g. 5 with a maximum
        // of 15 gives about 0.33; a maximum of 0 or less gives 0.
        super.setVolume(DisplayUtils.getMaxVolume(KGCommonApplication.getContext()) > 0 ? volume / DisplayUtils.getMaxVolume(KGCommonApplication.getContext()) : 0);
    }

    @Override
    public void askResumeVolume() {
        // Restores full volume directly on the base, bypassing the division in setVolume.
        super.setVolume(1);
    }

    public void setCompletionListener(PlayerCompletionListener listener) {
        completionListener = listener;
    }

    public void setErrorListener(PlayerErrorListener listener) {
        errorListener = listener;
    }

    public void setInfoListener(KtvInfoListener listener) {
        infoListener = listener;
    }

    public void setPreparedListener(KtvPreparedListener listener) {
        preparedListener = listener;
    }
    public void setKtvCallback(com.zaltatro.ktv.framework.service.KtvScoreListener listener) {
        ktvCallback = listener;
    }

    public void playSourceAt(int seek) {
        // Does nothing before any source was set; the network receiver calls this with -1.
        if ("".equals(currentSource))
            return;
        setDataSource10(currentSource, seek, null);
    }

    public void playSource(String source,long pos) {
        setDataSource10(source, pos, null);
    }

    @Override
    public int getControllerId() {
        return 3;
    }

    /**
     * Returns 0 in every case, whether or not a controller exists.
     */
    public int setKtvVolume(int volume) {
        if (ktvController != null){
            ktvController.setVolume(volume);
        }
        return 0;
    }

    public void resetKtvService() {
        if (ktvController != null){
            ktvController.reset();
        }
    }

    /**
     * updateTime always runs when a controller exists; syncTime is skipped during chorus playback.
     * Returns 0 in every case.
     */
    public int updateKtvPosition(int position) {
        if (ktvController != null){
            ktvController.updateTime(position);
            if (!chorusPlaying){
                ktvController.syncTime(position);
            }
        }
        return 0;
    }

    /**
     * Shared holder under which KTV-listen files are resolved and their downloads queried or
     * paused.
     */
    public static FileHolder ktvFileHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_KTVLISTEN.getType(), FileHolderType.FILE_HOLDER_TYPE_KTVLISTEN.getSubType());

    /**
     * @return 当前源的下载百分比
     */
    public int getDownloadPercent() {
        // Looks for an active download under downloadKey and returns current*100/size in long
        // arithmetic, e.g. 3,000,000 of 12,000,000 bytes gives 25; a size of 0 or less gives 0.
        // Without an active entry, stored file info with status 1 gives 100 and anything else
        // gives 0.
        DebugLog.debug(logTag, "" + downloadKey);
        List<KGDownloadingInfo> downloadingList = DownloadManager2.getDownloadingInfos(ktvFileHolder);
        if (downloadingList != null && downloadingList.size() > 0) {
            for (KGDownloadingInfo downloadingInfo : downloadingList) {
                if (downloadKey.equals(downloadingInfo.getDownloadKey())) {
                    DebugLog.debug(logTag, "" + downloadingInfo.getCurrentSize());
                    int downloadProgress = downloadingInfo.getFileSize() > 0 ?
                            (int) (downloadingInfo.getCurrentSize() * 100L / downloadingInfo.getFileSize()) : 0;
                    return downloadProgress;
                }
            }
        }

        KGFileDownloadInfo downloadInfo = DownloadManager2.getFileDownloadInfo(downloadKey);
        if (downloadInfo != null && downloadInfo.getStatus() == 1) {
            KtvLogger.debug(logTag, "complete");
            return 100;
        } else
            KtvLogger.debug(logTag, "download 0fail");
        return 0;

    }

    @Override
    public boolean isPlayLocked() {
        // Reports locked whenever useNativePlayer is set, whatever the base state; the receiver
        // uses this to decide on a retry.
        return useNativePlayer || super.isPlayLocked();
    }

    public void stopRtmpPlay() {
        if (DebugLog.enabled) {
            KtvLogger.debug(logTag, "stopPlayWithRTMP");
        }
        // Nothing happens unless rtmpStarted is set; otherwise the base player stops and both RTMP
        // flags are cleared.
        if (!rtmpStarted)
            return;
        super.stop();
        rtmpActive = false;
        rtmpStarted = false;
    }

    /**
     * Tracks the network type as 1 for none, 2 for mobile and 3 for wifi, checking mobile first,
     * and reacts only when the type changes.
     */
    public class KtvListenNetStateReceiver extends BroadcastReceiver {
        private int mCurNetType = 0;
        private int mLastNetType = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored entirely while an RTMP stream is active.
            if (rtmpActive) {
                return;
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                try {
                    DownloadManager2.onNetworkChanged();

                    final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo2G = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo networkInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if (networkInfo2G != null && networkInfo2G.isConnected()) {
                        mCurNetType = 2;
                    } else if (networkInfoWifi != null && networkInfoWifi.isConnected()) {
                        mCurNetType = 3;
                    } else {
                        mCurNetType = 1;
                    }
                    // Repeated broadcasts for the same network type are dropped after the first
                    // one.
                    if (mCurNetType == mLastNetType)
                        return;
                    mLastNetType = mCurNetType;
                    if (mCurNetType == 2) {
                        // On mobile with DisplayUtil reporting mobile data disabled, KTV downloads
                        // are paused and no retry happens.
                        if (DisplayUtil.isMobileDataDisabled(KGCommonApplication.getContext())) {
                            KtvLogger.debug(logTag, "mCurNetType-->:" + mCurNetType);
                            DownloadManager2.pauseAll(ktvFileHolder);
                            return;
                        }
                    }

                    // When a network returns and a retry is pending, currentSource is replayed
                    // through playSourceAt(-1).
                    if (mCurNetType == 2 || mCurNetType == 3) {
                        KtvLogger.debug(logTag, "isNeedToRetryPlay-->:" + needRetryPlay);
                        if (needRetryPlay) {
                            if (!DisplayUtil.isMobileDataDisabled(KGCommonApplication.getContext())) {
                                playSourceAt(-1);
                            }
                        }
                    } else {
                        // With no network, playback that has reached the download, e.g. 40% played
                        // against 40% downloaded (40 > 39), is marked for retry unless the status
                        // is 8 or the player is not locked.
                        int currentVal = getCurrentPosition();
                        int totalDuration = getDuration();
                        int playPercent = totalDuration > 0 ? (int) (currentVal * 100L / totalDuration) : 0;
                        if (playPercent > getDownloadPercent() - 1) {
                            if (getPlayStatus() != 8 && isPlayLocked()) {
                                needRetryPlay = true;
                            }
                        }
                    }
                } catch (Exception | NoSuchMethodError e) {
                    DebugLog.logError(e);
                }
            }
        }
    }

    private KtvListenNetStateReceiver netStateReceiver;

    private KGPlayerSettings dataSource;

    private boolean useNativePlayer = false;

    /**
     * Read by stop, askStop, onCompletion and the receiver; in this class only stopRtmpPlay clears
     * it.
     */
    private boolean rtmpActive = false;
    private boolean rtmpStarted = false;

}
