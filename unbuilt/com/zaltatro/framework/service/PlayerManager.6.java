package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.android.netmusic.radio.runner.RunnerNotifier;
import com.zaltatro.android.netmusic.radio.runner.core.RunnerController;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtil;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.exceptionreport.ExceptionSwitch;
import com.zaltatro.common.filemanager.DownloadEngine;
import com.zaltatro.common.filemanager.StreamFactory;
import com.zaltatro.common.filemanager.db.FileHolderQuery;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.PlayStreamInfo;
import com.zaltatro.common.filemanager.service.stream.DownloadManager2;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.network.check.NetworkChecker;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayerSettings;
import com.zaltatro.common.player.kgplayer.NetStreamSource;
import com.zaltatro.common.player.kgplayer.error.PlayerErrorCode;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.syncplayer.PartyStateListener;
import com.zaltatro.common.setting.CommonSettings;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SortUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.ipc.client.cloud.CloudMusicIpc;
import com.zaltatro.framework.service.stat.PlayStatistics;
import com.zaltatro.framework.service.util.PlayLogger;
import com.zaltatro.framework.service.util.PlaybackConstants;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerManager extends AbstractPlayer {
    public static PlayerManager instance;
    private PlayStateListener listener;
    public String currentChannelId;
    private String currentHash;
    private String currentUrl2;
    private long endPos;
    public int bufferCount5;
    private boolean isStopped = false;
    private boolean cacheHit = false;
    private int currentQuality = QualityLevel.QUALITY_NONE.getValue();
    public long lastPosition = -1;
    private StepTimer timing;
    private LoadInfoHelper loadInfoHelper;
    public final int maxPrevRetry;
    public final int bufferSize;
    private boolean cacheFlagV;
    public boolean autoStart;
    private boolean buffering;
    private volatile boolean released;
    PartyStateListener syncPlayer;
    private Context context;
    private NetStreamSource kgPlayer;

    private static class LoadInfoHelper {
        private volatile LoadInfo reporter;
        private volatile boolean reportFailed;

        public void startReport(int type) {
            reporter = LoadReporter.newBuilder().setType(type)
                    .setId(964257877)
                    .setTimeout(2147483647L)
                    .build();
            reportFailed = false;
        }

        /**
         * After markFailed, success is ignored until startReport starts a new report. This keeps a
         * failed load from also being reported as a success.
         */
        public void reportSuccess() {
            if (reportFailed) {
                if (DebugLog.isDebug) {
                    DebugLog.verbose("LoadInfoHelper", "reportSucc-HasReportFail");
                }
                return;
            }

            // The volatile field is read into a local once, so the null check and the call use the
            // same reporter even if startReport runs at the same time.
            LoadInfo reporter = this.reporter;
            if (reporter != null) {
                reporter.succeed();
            }

            if (DebugLog.isDebug) {
                DebugLog.verbose("LoadInfoHelper", "reportSucc");
            }
        }

        public void reportFailure() {
            LoadInfo reporter = this.reporter;
            if (reporter != null) {
                reporter.fail();
            }

            if (DebugLog.isDebug) {
                DebugLog.verbose("LoadInfoHelper", "reportFail");
            }
        }

        public void markFailed() {
            reportFailed = true;
        }
    }

    private static class StepTimer {
        private volatile long startTime;
        private volatile int code;
        private String tag;
        /**
         * A plain ArrayList, so marks must be added from one thread at a time.
         */
        private List<Pair<String, Long>> marks = new ArrayList<>();
        private long elapsed;

        /**
         * This clears the previous run before taking the new start time, so marks and the code
         * never mix two runs.
         */
        public void start() {
            reset();

            startTime = now();
        }

        public void markEnd() {
            addMark("e2");
        }

        /**
         * This packs two codes into one number: setCode(3, 2) gives 32, and setCode(1, 4) gives
         * 14. code2 must stay within 0 to 9. Otherwise pairs overlap, for example (1, 13) and (2,
         * 3) both give 23.
         */
        public void setCode(int code1, int code2) {
            code = code1 * 10 + code2;
        }

        public void setTag(String pTag) {
            tag = pTag;
        }

        public void addMark(String tag) {
            marks.add(new Pair<String, Long>(tag, now()));
        }

        private long now() {
            return SystemClock.elapsedRealtime();
        }

        private void reset() {
            startTime = -1;
            code = 0;
            tag = null;
            elapsed = 0;
            marks.clear();
        }
    }

    /**
     * Reports whether a fully downloaded local copy of the song exists. The file on disk must
     * match the size recorded for the download, and a file holder must reference it. It sets
     * cacheHit and the download-miss flag only when checkState is true, so a call with false has
     * no side effects on statistics.
     */
    private boolean isFileCached(KGMusicWrapper m, boolean checkState) {
        String path = m.getFilePath();
        KGFile file = m.getKGFile();
        boolean downloadCompleted = false;
        boolean useVip = file != null && !file.isMissing() && !UserPrefs.isSimpleMode() && file.getQualityLevel() >= 0;
        KGFileDownloadInfo info = DownloadEngine.getInstance().getDownloadInfo(m.getFileKey(),
                DownloadEngine.resolveQuality(FeeGate.getDefaultQuality(), useVip));
        if ((info == null) && checkState) {
            PlayStatistics.getInstance();
            PlayStatistics.downloadMissFlag = "1";
        }
        if ((info != null) && (info.getDownloadState() == 1)) {
            List<FileHolder> fileHolder = FileHolderQuery.queryHolders(m.getFileId());
            boolean isRestore = false;
            // The song's file is reloaded before isRestore is decided, so that decision uses the
            // refreshed KGFile. useVip above was computed from the file as it was before the
            // reload.
            reloadKGFile(m);
            file = m.getKGFile();
            if (file != null && !file.isMissing() && !UserPrefs.isSimpleMode() && file.getQualityLevel() >= 0) {
                isRestore = true;
            }
            if (fileHolder != null && fileHolder.size() > 0) {
                // With a usable KGFile, only LISTEN and CACHE holders count, and the path must
                // also pass the invalid-file check. Otherwise OFFLINE and LOCAL holders count too.
                if (isRestore) {
                    for (FileHolder holder : fileHolder) {
                        if (((holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue())
                                || (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()))
                                && (path != null) && !FileUtils.isInvalidFile(new LocalFile(path))) {
                            File f = new LocalFile(path);
                            long ptrInfo = info.getFileSize();
                            String cryptoKey = FileUtils.isEncrypted(path) ? FileUtils.getEncryptKey(path) : null;
                            if (!TextUtils.isEmpty(cryptoKey)) {
                                ptrInfo += FileUtils.encryptHeaderLength;
                            }
                            // The expected length is the recorded file size, plus the encryption
                            // header when the file carries a non-empty key. A path ending in the
                            // kge suffix may also be 1024 bytes longer. For example, an
                            // unencrypted kge file recorded at 5,000,000 bytes matches at
                            // 5,000,000 or 5,001,024.
                            long ptrInfoLen = (!TextUtils.isEmpty(path) && path.endsWith(StoragePaths.kgeSuffix)) ? ptrInfo + 1024 : ptrInfo;
                            if (new LocalFile(path).exists() && ((ptrInfo == f.length()) || (ptrInfoLen == f.length()))) {
                                downloadCompleted = true;
                            }
                            // downloadCompleted is never cleared inside the loop. Once any holder
                            // has matched, a later CACHE holder also sets cacheHit.
                            if (downloadCompleted && (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()) && checkState) {
                                cacheHit = true;
                            }
                        }
                    }
                } else {
                    for (FileHolder holder : fileHolder) {
                        if (((holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue())
                                || (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue())
                                || (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue())
                                || (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue()))
                                && (path != null)) {
                            File f = new LocalFile(path);
                            long ptrInfo = info.getFileSize();
                            String cryptoKey = FileUtils.isEncrypted(path) ? FileUtils.getEncryptKey(path) : null;
                            if (!TextUtils.isEmpty(cryptoKey)) {
                                ptrInfo += FileUtils.encryptHeaderLength;
                            }
                            long ptrInfoLen = (!TextUtils.isEmpty(path) && path.endsWith(StoragePaths.kgeSuffix)) ? ptrInfo + 1024 : ptrInfo;
                            if (new LocalFile(path).exists()
                                    && ((ptrInfo == f.length()) || (ptrInfoLen == f.length()))) {
                                downloadCompleted = true;
                            }
                            if (downloadCompleted && (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()) && checkState) {
                                cacheHit = true;
                            }
                        }
                    }
                }
            }
        }
        return downloadCompleted;
    }

    @Override
    protected void onNextSongNull(boolean isEnd) {
        super.onNextSongNull(isEnd);
        clearPlayState();
        if (isEnd) {
            ExceptionReporter.getInstance().report(11286897);
        } else {
            ExceptionReporter.getInstance().report(11600063, 124);
        }
        PlayLogger.warn("KGPlayerManager", "onNextSongNull: " + isEnd);
    }

    @Override
    protected void onLoadDataSourceNull() {
        super.onLoadDataSourceNull();
        clearPlayState();
        ExceptionReporter.getInstance().report(11600063, 124);
        PlayLogger.warn("KGPlayerManager", "onLoadDataSourceNull");
    }

    public void playAt(int index) {
        onError(index, 0);
    }

    // Looks for the next song that can be played without the network.
    private void playNext() {
        if (this.isQueueLoaded()) {
            return;
        }
        int curIndex = playQueue.getCurrentIndex();
        ArrayList list = new ArrayList<>();
        // The scan runs over a snapshot of the queue. This is why the chosen index is checked
        // again against the live queue size before it is applied.
        list.addAll(playQueue.getList());
        KGMusicWrapper musicWrapper = null;
        int index = curIndex;
        boolean flag = false;
        boolean isFound = false;
        // This scans forward from the current index and wraps to the start once, unless
        // stopAtQueueEnd is set. The current song is never tried again. With 5 songs and curIndex
        // 3, it checks 4, 0, 1 and 2, then stops at 3. A null entry ends the scan with nothing
        // found.
        do {
            index++;
            if (index >= list.size()) {
                if (stopAtQueueEnd) {
                    break;
                }
                index = 0;
                flag = true;
            }
            if (flag && index >= curIndex) {
                break;
            }
            musicWrapper = (KGMusicWrapper) list.get(index);
            if (musicWrapper == null)
                break;

            // A wrapper with source type 0 counts as playable without checking the cache. Any
            // other wrapper needs a complete local copy.
            isFound = musicWrapper.getSourceType() == 0 || isFileCached(musicWrapper, false);
        } while (!isFound);

        if (isFound) {
            if (NetworkChecker.isAvailable())
                postMessage(context.getString(R.string.next_song_no_network));

            if (index < playQueue.getSize()) {
                playQueue.setCurrentIndex(index);
            }

            if (musicWrapper != null) {
                applyTrackerInfo(musicWrapper, true);
                setPlaySource(37);
                playWrapper(musicWrapper, true);
            } else {
                ExceptionReporter.getInstance().report(11600063, 116);
            }
        } else if (NetworkChecker.isAvailable()) {
            postMessage(context.getString(R.string.no_play_no_network));
        }
    }

    /**
     * Only young mode with transfer parameters can mark a song grey. Every other case returns
     * false.
     */
    private boolean isMusicFeeGray(KGMusicWrapper paramKGMusicWrapper) {
        if (YoungModeManager.isYoungModeOn()) {
            MusicTransParamEnenty localMusicTransParamEnenty = paramKGMusicWrapper.getTransParam();
            if (localMusicTransParamEnenty != null) {

                boolean isGray = MusicFeeUtils.isGray(localMusicTransParamEnenty);
                if (DebugLog.isDebug)
                    DebugLog.debug("dev_youngmode", "isGray1: " + isGray);
                return isGray;
            }
        }
        if (DebugLog.isDebug)
            DebugLog.debug("dev_youngmode", "isGray2: " + false);
        return false;
    }

    /**
     * This runs synchronized, and the core-player path can sleep for a second while holding the
     * lock. Another call to play blocks until this one returns.
     */
    protected synchronized void playNetMusic(KGMusicWrapper m, boolean checkState, long startMs, long endMs, boolean preload) {

        // if cloudMusic but not in cloudList ,play cloudSong fail.
        if (m.getKGFile().getSource() == 20 && m.getCloudUserId() > 0) {
            if (m.getCloudUserId() != UserPrefs.getUserId()) {
                removeSongs(new long[]{m.getKGFile().getId()}, false);
                ExceptionReporter.getInstance().report(11555341);
                DebugLog.d("cloudLog", "wrapper :" + m.getDisplayName());
                postMessage("找不到云盘歌曲");
                return;
            }
        }
        PlayStatistics.getInstance().setSourceType(3L);
        timing.setCode(3, 2);
        boolean isAvalidNetSetting = DisplayUtils.isNetSettingValid(this.context);
        if (DebugLog.isDebug)
            DebugLog.i("KGPlayerManager", "playNetMusic isAvalidNetSetting = " + isAvalidNetSetting + ", useMeidaPlayer = " + preload);
        if (isAvalidNetSetting && NetworkChecker.isAvailable()) {

            if (isMusicFeeGray(m)) {
                handleNetPlayError(-1000, 32);
                return;
            }

            // A missing SD card aborts playback unless this is a preload. Low space only posts a
            // warning, and playback continues.
            if (!preload && !DisplayUtils.hasSdcard()) {
                ExceptionReporter.getInstance().report(11851859, 2);
                postMessage(context.getString(R.string.no_sdcard));
                BroadcastUtil.send(new Intent("com.zaltatro.android.cancel_buffering"));
                PlayStatistics.getInstance().cancel();
                return;
            } else {
                if (!preload && DisplayUtils.isSpaceLow())
                {
                    ExceptionReporter.getInstance().report(11851859, 3);
                    postMessage(context.getString(R.string.no_enough_space));
                    EasyTraceTask.reportNoSpace();
                }
            }
            String hash = m.getHash();
            if (TextUtils.isEmpty(hash)) {
                ExceptionReporter.getInstance().report(11348203, 1, "" + m.getSourcePath() + "#" + m.getSongId() + "#" + m.getDisplayName());

                // This runs at most once, while the stored flag is false. The flag is set only
                // when the switch is enabled.
                if (!CommonStats.getInstance().getBoolean(129, false)) {
                    if (ExceptionSwitch.getInstance().isEnabled(String.valueOf(11348203))) {
                        SortUtils.apply(3);
                        CommonStats.getInstance().putBoolean(129, true);
                    }
                }
                postMessage("歌曲hash值为空");
                return;
            }

            if (m.getSong() != null && m.getSong().getSongSource() == 11 && m.getKGFile() != null) {
                m.getKGFile().setSource(13);
            }

            // This decides whether the song plays as a cloud file (source 20) or falls back to
            // source 1. Only the logged-in owner's songs can keep source 20. For anyone else,
            // source 20 is always reset to 1.
            if (m.getCloudUserId() > 0L && m.getCloudUserId() == UserPrefs.getUserId()) {
                boolean isSuccess = false;
                if (CloudMusicIpc.isCloudFile(m.getKGFile()) && m.isCloudAvailable())
                    isSuccess = true;

                if (m.isFromCloudList() && !isSuccess) {
                    if (m.getKGFile().getSource() == 20)
                        m.getKGFile().setSource(1);
                } else {
                    boolean inCloud = !m.isCloudFile() ? CloudMusicIpc.isCloudSong(m.getSong(), true) : isSuccess;
                    if (!inCloud) {
                        if (m.getKGFile().getSource() == 20)
                            m.getKGFile().setSource(1);
                    } else {
                        m.getKGFile().setSource(20);
                        MusicCloudInfo cloudInfo;
                        if (m.isCloudFile()) {
                            cloudInfo = CloudMusicIpc.getCloudInfo(m.getKGFile().getHashValue());
                        } else {
                            cloudInfo = m.getSong().getCloudInfo();
                        }
                        if (cloudInfo != null) {
                            m.getKGFile().setExtension(cloudInfo.getExtension());
                            m.getKGFile().setBitrate(cloudInfo.getBitrate());
                            m.getKGFile().setDuration(cloudInfo.getDuration());
                            m.getKGFile().setSize(cloudInfo.getSize());
                            m.getKGFile().setDisplayName(cloudInfo.getSongName());
                            m.getKGFile().setHash(cloudInfo.getHash());

                            // strip the extension from the cloud file name
                            if (cloudInfo.getFileName().endsWith(cloudInfo.getExtension())) {
                                String songName = cloudInfo.getFileName().replace("." + cloudInfo.getExtension(), "");
                                m.getKGFile().setDisplayName(songName);
                            } else {
                                m.getKGFile().setDisplayName(cloudInfo.getFileName());
                            }
                        }
                    }
                }

            } else if (m.getKGFile().getSource() == 20) {
                m.getKGFile().setSource(1);
            }

            // When true, the user has already been notified here or in isNetworkBlocked, so
            // returning without an error callback is enough.
            if (isNetworkBlocked(checkState)) {
                ExceptionReporter.getInstance().report(11358750);
                return;
            }
            // currentHash and autoStart must be set before currentChannelId is built, because the
            // key is derived from them.
            currentHash = m.getDisplayName();
            if ("mp3".equalsIgnoreCase(currentUrl2) && !autoStart && !cacheFlagV) {
                autoStart = true;
            }
            currentChannelId = DataChecks.buildKey(currentHash, m.getHash(), currentUrl2, currentQuality);
            // The buffer count and the prepared flag are reset before either player starts, so
            // nothing from the previous song carries into this one.
            this.bufferCount5 = 0;
            this.listener.setPrepared(false);
            // The media player is used for preloads, when the core player is off, or when it is
            // forced or preferred. Only the first two cases report an exception.
            if (preload || !isCorePlayerEnabled() || isMediaPlayerForced() || isMediaPlayerPreferred()) {
                if (!isMediaPlayerForced() && !isMediaPlayerPreferred())
                    ExceptionReporter.getInstance().report(11242319);
                playNetMusicByMediaPlayer(m, checkState, startMs, endMs);
            } else {
                playNetMusicByCorePlayer(m, checkState, startMs, endMs);
            }
        } else {
            if (!NetworkChecker.isAvailable())
                ExceptionReporter.getInstance().report(11591483);
            if ((RunnerManager.isRunnerMode() && !RunnerManager.isRadioMode())
                    || RunnerManager.isRadioMode() && CommonSettings.getInstance().getRunnerNetMode() == 1) {
                postMessage(this.context.getString(R.string.no_network));
                RunnerNotifier.onNetworkLost(this.context);
            } else {
                // When stopped, a single-song queue has its status set to 2 before the 1005 error
                // is raised. Otherwise the error is only recorded, and playNext looks for a song
                // that can play offline.
                if (isStopped) {
                    int playNextIndex = playQueue.getSize();
                    if (1 == playNextIndex) {
                        this.setStatus(2);
                    }
                    onError(PlayerErrorCode.ErrorCode_1005.getValue(), 0);
                } else {
                    PlayStatistics.getInstance().reportError(PlayerErrorCode.ErrorCode_1005.getValue(), 0, 0);
                    playNext();
                }
            }
            BroadcastUtil.send(new Intent("com.zaltatro.android.cancel_buffering"));
        }
    }

    /**
     * Returns true when offline mode or traffic protection blocks network playback. The argument
     * only controls whether the dialogs and runner callbacks fire. The result is the same either
     * way.
     */
    private boolean isNetworkBlocked(boolean bool) {
        if (!UserPrefs.isOnlineMode()) {
            if (bool) {
                BroadcastUtil.send(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                if (RunnerManager.isRunnerMode()) {
                    if (!NetworkUtils.isConnected(KGCommonApplication.getContext()) || UserPrefs.isOnlineMode()) {
                        RunnerNotifier.onNetworkLost(this.context);
                    } else {
                        RunnerController.handleNetRestricted();
                    }
                }
            }
            return true;
        }
        if (DisplayUtils.isTrafficProtected(this.context)) {
            if (bool) {
                BroadcastUtil.send(new Intent("com.zaltatro.android.action.traffic.protection"));
                if (RunnerManager.isRunnerMode())
                    RunnerController.handleNetRestricted();
            }
            return true;
        }
        return false;
    }

    /**
     * This does nothing unless the decode player is in use and the player accepts
     * KGPlayerSettings.
     */
    private void setDecodePlayerFlag(boolean isDecodePlayer) {
        if (useDecodePlayer() && player instanceof KGPlayerSettings)
            ((KGPlayerSettings) this.player).setDecodeMode(isDecodePlayer);
    }

    protected void playNetMusicByCorePlayer(KGMusicWrapper paramKGMusicWrapper, boolean paramBoolean, long paramLong1, long paramLong2) {
        KGFile kgfile = paramKGMusicWrapper.getKGFile();
        if (kgfile != null) {
            // Only the wrapper that is still the current song is prepared, compared by identity. A
            // request for a song that has since been replaced only reports and returns.
            if (paramKGMusicWrapper == this.currentMusic) {
                if (paramKGMusicWrapper.isSkipDecode()) {
                    setDecodePlayerFlag(false);
                } else {
                    setDecodePlayerFlag(true);
                }
                FileHolder defaultHolder = PlaybackConstants.defaultFileHolder;
                // Group playback uses its own LISTEN holder. All other playback uses the shared
                // default holder.
                FileHolder holder = PlaybackServiceUtil.isKuqunPlaying()
                        ? new FileHolder(FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue(), "酷群") : defaultHolder;

                DownloadManager2.prepare(DownloadManager2.createRequest(paramKGMusicWrapper.getKGFile(), 81920), holder.getType());
                this.timing.addMark("m3");
                PlayStreamInfo localIKGPlayerParam = StreamFactory.makeStream(paramKGMusicWrapper.getKGFile(), holder);
                this.timing.addMark("m4");
                // A missing or unready stream gets one retry after a one-second blocking sleep.
                // Only a null result after the retry fails. A stream that is still not ready falls
                // through to the validity checks below.
                if ((localIKGPlayerParam == null) || (!localIKGPlayerParam.isReady())) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException localInterruptedException) {
                        DebugLog.e(localInterruptedException);
                    }
                    this.timing.addMark("m5");
                    localIKGPlayerParam = StreamFactory.makeStream(paramKGMusicWrapper.getKGFile(), holder);
                    this.timing.addMark("m6");
                    if (localIKGPlayerParam == null) {
                        ExceptionReporter.getInstance().report(11816691);
                        if (DebugLog.isDebug)
                            DebugLog.i("playerror", "stream_to_play = null");
                        PlayErrorInfo localPlayErrorInfo = new PlayErrorInfo();
                        localPlayErrorInfo.setMessage(getString3(R.string.info_play_failure_net_music_get_failed_and_retry));
                        localPlayErrorInfo.setErrorCode(PlayerErrorCode.ErrorCode_1003.getValue());
                        setStatus(2);
                        onPlayError(localPlayErrorInfo, -100, -100);
                        return;
                    }
                }
                // A valid path means playing from a local file. The wrapper's own path must exist
                // too, or the song is passed to onError(1, 0) instead.
                if (localIKGPlayerParam.isPathValid()) {
                    String str = paramKGMusicWrapper.getFilePath();
                    if ((TextUtils.isEmpty(str)) || (!FileUtils.isFileExist(str))) {
                        onError(1, 0);
                        return;
                    }
                    PlayStatistics.getInstance().setSourceType(1L);
                    this.timing.setCode(1, 3);
                    // The audio type is 5 for group playback, 14 for party mode, and the default
                    // AudioTypeInfo otherwise. The stream branch below uses the same mapping.
                    if (isKuqunPlaying2()) {
                        AudioTypeInfo localAudioTypeInfo = new AudioTypeInfo();
                        localAudioTypeInfo.audioType = 5;
                        this.timing.addMark("d1");
                        setDataSource(localIKGPlayerParam.getPath(), paramLong1, paramLong2, localAudioTypeInfo);
                        this.timing.addMark("d2");
                    } else if (isPartyMode()) {
                        AudioTypeInfo localAudioTypeInfo = new AudioTypeInfo(1, getAudioParam());
                        localAudioTypeInfo.audioType = 14;
                        this.timing.addMark("d5");
                        setDataSource(localIKGPlayerParam.getPath(), paramLong1, paramLong2, localAudioTypeInfo);
                        this.timing.addMark("d6");
                    } else {
                        this.timing.addMark("d3");
                        setDataSource(localIKGPlayerParam.getPath(), paramLong1, paramLong2, new AudioTypeInfo(1, getAudioParam()));
                        this.timing.addMark("d4");
                    }
                    if (DebugLog.isDebug)
                        DebugLog.i("KGPlayerManager", "setDataSource: path = " + localIKGPlayerParam.getPath() + ", startMs = " + paramLong1);
                    PlayLogger.info("KGPlayerManager", "playNetMusicByCorePlayer-PathValid, path: " + localIKGPlayerParam.getPath());
                    this.timing.setTag(localIKGPlayerParam.getPath());
                    setShowDialog(paramBoolean);
                    setFileId(String.valueOf(paramKGMusicWrapper.getFileId()));
                    startPrepare();
                    this.timing.addMark("p2");
                } else if (localIKGPlayerParam.isStreamValid()) {
                    PlayLogger.info("KGPlayerManager", "playNetMusicByCorePlayer-StreamValid, isLocalStream: " + localIKGPlayerParam.isLocalStream());
                    // A local stream is used only if checkCache accepts it. Otherwise this returns
                    // without reporting an error.
                    if ((localIKGPlayerParam.isLocalStream()) && (!checkCache(paramKGMusicWrapper)))
                        return;
                    // The stream, track key and local flag must be set on kgPlayer before it is
                    // handed to setStreamDataSource.
                    this.kgPlayer.setStream(localIKGPlayerParam.getStream());
                    this.kgPlayer.setTrackKey(kgfile.getTrackKey());
                    this.kgPlayer.setLocalStream(localIKGPlayerParam.isLocalStream());
                    if (localIKGPlayerParam.isLocalStream()) {
                        PlayStatistics.getInstance().setSourceType(1L);
                        this.timing.setCode(1, 4);
                    } else {
                        this.timing.setCode(3, 4);
                    }
                    if (isKuqunPlaying2()) {
                        AudioTypeInfo localAudioTypeInfo = new AudioTypeInfo();
                        localAudioTypeInfo.audioType = 5;
                        this.timing.addMark("d5");
                        setStreamDataSource(kgPlayer, paramLong1, paramLong2, localAudioTypeInfo);
                        this.timing.addMark("d6");
                    } else if (isPartyMode()) {
                        AudioTypeInfo localAudioTypeInfo = new AudioTypeInfo(1, getAudioParam());
                        localAudioTypeInfo.audioType = 14;
                        this.timing.addMark("d9");
                        setStreamDataSource(kgPlayer, paramLong1, paramLong2, localAudioTypeInfo);
                        this.timing.addMark("d10");
                    } else {
                        this.timing.addMark("d7");
                        setStreamDataSource(kgPlayer, paramLong1, paramLong2, new AudioTypeInfo(1, getAudioParam()));
                        this.timing.addMark("d8");
                    }
                    if (DebugLog.isDebug)
                        DebugLog.i("KGPlayerManager", "setDataSource:Stream:" + localIKGPlayerParam.getStream());
                    setShowDialog(paramBoolean);
                    setFileId(String.valueOf(paramKGMusicWrapper.getFileId()));
                    startPrepare();
                    this.timing.addMark("p3");
                    // Download progress is tracked only for network streams. A local stream has
                    // nothing to download.
                    if (!localIKGPlayerParam.isLocalStream())
                        updateFileProgress(kgfile);
                } else {
                    PlayLogger.info("KGPlayerManager", "playNetMusicByCorePlayer-MakeNetStreamPtrInvalid");
                    ExceptionReporter.getInstance().report(11649748);
                    handleNetPlayError(-1000, 4097);
                }
            } else {
                ExceptionReporter.getInstance().report(11249394);
            }
        } else {
            ExceptionReporter.getInstance().report(11813810);
        }

    }
}
