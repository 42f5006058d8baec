package com.zaltatro.framework.service;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.store.FileCacheStore;
import com.zaltatro.common.filemanager.store.FileQuery;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.SongPlayParams;
import com.zaltatro.common.filemanager.protocol.SongUrlRequestor;
import com.zaltatro.common.filemanager.service.core.DownloadManager2;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.module.dlna.tools.IDLNATools;
import com.zaltatro.common.musicfees2.model.entity.FeeResponse;
import com.zaltatro.common.musicfees2.model.entity.SongInfo2;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.kugouplayer.EchoEngine;
import com.zaltatro.common.player.kgplayer.KGPlayerSettings;
import com.zaltatro.common.player.manager.KGPlayerSessionEntity;
import com.zaltatro.common.prefs.network.NetworkCheck;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager2;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.remote.cache.SongIdCache;
import com.zaltatro.framework.service.util.MusicPlayerCore;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;

public class PlayerManager extends AbstractPlayer {
    public static boolean enabled = true;
    private volatile KGPlayerSessionEntity sessionEntity;
    private volatile boolean isReplaying;
    private PlayerEngine channelController;
    private int currentQuality = QualityLevel.QUALITY_NONE.getValue();
    public long lastPosition = -1;
    private StepTimer timing;
    public final int initValue;
    public final int baseValue;
    public final int startValue;
    public boolean autoStart;
    public boolean autoPlay;
    private boolean buffering2;
    private long currentPosition;
    private int bufferCount2;
    private volatile boolean released;
    private boolean autoPlay4;
    private EchoEngine.OnEchoEngineListener echoListener;
    private ExecutorService executor2;
    private MusicPlayerCore dlnaController;
    private FeesManager2 feesManager;
    private KGPlayerSettings kgPlayer;
    private boolean cacheFlagS;
    private long lastPlayTime;
    public static class NonRepeatRandom {
        public int lastIndex;
        public Random random = new Random();
        /**
         * Returns 0 for n <= 0, and n == 1 always returns 0. For n > 1 the previous index is never
         * repeated. Since lastIndex starts at 0, the first call with n > 1 never returns 0.
         */
        public int nextIndex(int n) {
            if (n <= 0) {
                return 0;
            }
            int next;
            do {
                next = this.random.nextInt(n);
            } while ((next == this.lastIndex) && (n > 1));
            this.lastIndex = next;
            return next;
        }
    }
    private boolean checkCache(KGMusicWrapper wrapper) {
        // No voucher means nothing to consume, and playback may proceed.
        if(TextUtils.isEmpty(wrapper.getCacheVoucher())){
            return true;
        }
        SongPlayParams params = SongPlayParams.SHARED;
        params.setEnabled(true);
        SongUrlRequestor requestor = new SongUrlRequestor(wrapper.getHash(), "", wrapper.getQuality(), false, false, false, params, false, false, false, null, false,null, wrapper.getCacheVoucher());
        requestor.setPaid(PurchaseUtils.isWrapperPaid(wrapper));
        CommNetSongUrlInfo info = requestor.fetchUrl();
        // A failed or empty URL ends playback with the mapped error and returns false.
        if (info.isError() || TextUtils.isEmpty(info.getUrl())) {
            if (DebugLog.isDebug) {
                DebugLog.debug("zzm-log", "请求到的url为空");
            }
            handleNetPlayError(-1000, mapSessionType(info.getErrorCode()));
            return false;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("zzm-log", "缓存消耗劵成功");
        }
        return true;
    }
    private void updateFileProgress(KGFile file) {
        if (file != null) {
            KGPlayerSettings player = kgPlayer;
            if (player != null && player.getFileKey().equals(file.getFileKey())) {
                KGFileDownloadInfo info = DownloadManager2.getDownloadInfo(file.getFileKey());
                long foreGroundDowloadSize = 0L;
                if (info != null) {
                    foreGroundDowloadSize = info.getDownloadedSize();
                }
                long fileSize = file.getFileSize();
                if (foreGroundDowloadSize > 0L) {
                    // Percent is the downloader's count against the file size, in long math; a
                    // zero file size gives 0. Example: 3,000,000 of 6,000,000 bytes gives 50.
                    // Nothing is set until some bytes are downloaded.
                    kgPlayer.setBufferPercent((int) (fileSize == 0  ? 0 : (foreGroundDowloadSize * 100L / fileSize)));
                }
            }
        }
    }

    public void updateDownloadingProgress(KGDownloadingInfo dlInfo) {
        if ((dlInfo != null) && !StringUtils.isEmpty(kgPlayer.getFileKey()) && !StringUtils.isEmpty(dlInfo.getFileKey())) {
            if (kgPlayer.getFileKey().equals(dlInfo.getFileKey())) {
                long downSize = dlInfo.getDownloadedSize();
                long totalSize = dlInfo.getTotalSize();
                // A total of 0 or less leaves the buffer percent untouched. Example: 1,500 of
                // 6,000 bytes gives 25.
                if (totalSize > 0L) {
                    kgPlayer.setBufferPercent((int) (downSize * 100 / totalSize));
                }
            }
        }
    }

    protected void playNetMusic(KGMusicWrapper wrapper, boolean isPlay, long startPosition, long endPosition) {
        if (DebugLog.isDebug) {
            DebugLog.info("InfoQueryProtocol", "playNetMusic isSupportProcess =" + KGCommonApplication.isSupportProcess()
                    + ",isUsingCrossPlatformPlayer=" + isUsingCrossPlatformPlayer() + ",getQualityWIFIPlay=" + SettingPreferences.getInstance().getWifiPlayQuality()
                    + ",getQualityTYPE=" +UserPrefs.getKey157Value()+ ",wrapper id=" + wrapper.getMusicId() + ",autoStart=" + isPlay + ",startMs=" + startPosition + ",endMs=" + endPosition);
        }

        // Applies only with the cross-platform player and key 157 value 6 or 7. A super preference
        // is lowered to highest after saving the previous value. Off Wi-Fi, value 6 also lowers a
        // low mobile preference to highest; value 7 lowers only super.
        if (isUsingCrossPlatformPlayer() && (UserPrefs.getKey157Value() == 6 || UserPrefs.getKey157Value() == 7)) {
            if (DebugLog.isDebug) {
                DebugLog.info("InfoQueryProtocol", "onReceive: 进入降低音质 " + UserPrefs.getKey157Value());
            }
            if (NetworkUtils.isWifiConnected(KGCommonApplication.getContext())) {
                if (SettingPreferences.getInstance().getWifiPlayQuality() == QualityLevel.QUALITY_SUPER.getValue()) {
                    SettingPreferences.getInstance().setOldWifiQuality(SettingPreferences.getInstance().getWifiPlayQuality());
                    SettingPreferences.getInstance().setPlayWifiQuality(QualityLevel.QUALITY_HIGHEST.getValue());
                }
            } else {
                if (UserPrefs.getKey157Value() == 6) {
                    if (SettingPreferences.getInstance().get2GQuality() == QualityLevel.QUALITY_SUPER.getValue()
                            || SettingPreferences.getInstance().get2GQuality() == QualityLevel.QUALITY_LOW.getValue()) {
                        SettingPreferences.getInstance().setOld2GQuality(SettingPreferences.getInstance().get2GQuality());
                        SettingPreferences.getInstance().setPlay2GQuality(QualityLevel.QUALITY_HIGHEST.getValue());
                        SettingPreferences.getInstance().setHasManualSwitch2GPlayQuality(true);
                    }
                } else {
                    if (SettingPreferences.getInstance().get2GQuality() == QualityLevel.QUALITY_SUPER.getValue()) {
                        SettingPreferences.getInstance().setOld2GQuality(SettingPreferences.getInstance().get2GQuality());
                        SettingPreferences.getInstance().setPlay2GQuality(QualityLevel.QUALITY_HIGHEST.getValue());
                        SettingPreferences.getInstance().setHasManualSwitch2GPlayQuality(true);
                    }
                }
            }

            // The current item itself is re-resolved too: for super always, for low only with
            // value 7. Each change broadcasts the quality-set action.
            if (wrapper.getQuality() == QualityLevel.QUALITY_SUPER.getValue()) {
                refreshQuality(wrapper, true);
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.online_listen_quality_set_sucess"));
            }

            if (wrapper.getQuality() == QualityLevel.QUALITY_LOW.getValue() && UserPrefs.getKey157Value() == 7) {
                refreshQuality(wrapper, false);
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.online_listen_quality_set_sucess"));
            }
        }

        SongUrlRequestor requestor = new SongUrlRequestor(wrapper, false, false);
        if (DebugLog.isDebug) {
            DebugLog.info("KGPlayerManager", "start url request");
        }
        if (IDLNATools.isKGPCUsing()) {
            requestor.setFreePart(wrapper.getFreePart());
            IDLNATools.setKGPCListenPartHashOffset(wrapper.getListenPartHashOffset());
        }
        if (isUsingCrossPlatformPlayer()) {
            requestor.setFreePart(wrapper.getFreePart());
        }

        try {
            CommNetSongUrlInfo info = requestor.fetchUrl();
            // A null result is reported and shown as a message instead of going through
            // handleNetPlayError.
            if (info == null) {
                ExceptionReporter.getInstance().report(11439026);
                postMessage("请求到的url为空");
                return;
            }
            if (info.isError()) {
                // Error codes 9 and 11 above standard quality lower the current item's quality and
                // retry through this whole method. The retry repeats the quality preference block
                // before asking for a URL again.
                if (((11 == info.getErrorCode()) || (9 == info.getErrorCode())) && (wrapper.getQuality() > QualityLevel.QUALITY_STANDARD.getValue())) {
                    if (refreshQuality(wrapper, true)) {
                        if (isUsingCrossPlatformPlayer()) {
                            showTipMessage("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");
                        }
                        playNetMusic(wrapper, isPlay, startPosition, endPosition);
                    } else {
                        // refreshQuality returns false only when the wrapper is no longer the
                        // current item. The cross-platform engine, if available, still gets the
                        // URL from the error response.
                        if ((isUsingCrossPlatformPlayer()) && (channelController.isAvailable())) {
                            channelController.playUrl(info.getUrl(), isPlay, startPosition, endPosition, false);
                        } else {
                            ExceptionReporter.getInstance().report(11117522);
                            handleNetPlayError(-1000, 4096);
                        }
                    }
                } else if (((25 != info.getErrorCode()) && (26 != info.getErrorCode()) && (27 != info.getErrorCode()) && (29 != info.getErrorCode()) && (30 != info.getErrorCode())
                        && (31 != info.getErrorCode())) && (28 != info.getErrorCode())) {
                    // Reached for codes outside 25 to 31 that are not the downgrade case. Without
                    // an available cross-platform engine this becomes the generic 4096 error.
                    if (!isUsingCrossPlatformPlayer() || !channelController.isAvailable()) {
                        ExceptionReporter.getInstance().report(11117522);
                        handleNetPlayError(-1000,4096);
                    } else {
                        channelController.playUrl(info.getUrl(), isPlay, startPosition, endPosition, false);
                    }
                } else if ((isUsingCrossPlatformPlayer()) && (channelController.isAvailable())) {
                    channelController.playUrl(info.getUrl(), isPlay, startPosition, endPosition, false);
                } else {
                    // Codes 25 to 31 keep their own session type through mapSessionType instead of
                    // 4096.
                    handleNetPlayError(-1000, mapSessionType(info.getErrorCode()));
                }
            } else if (TextUtils.isEmpty(info.getUrl())) {
                ExceptionReporter.getInstance().report(11721750);
                handleNetPlayError(-1000, 4096);
            } else {
                // The URL request blocks, so the queue may have moved on. A result for a wrapper
                // that is no longer the current item, compared by reference, is reported and
                // dropped.
                if (wrapper == currentWrapper) {
                    // Output priority is the DLNA renderer, then the cross-platform engine, then
                    // the built-in player.
                    if (hasDlnaRenderer()) {
                        dlnaController.play(info.getUrl(), isPlay, startPosition);
                        return;
                    } else {
                        if(isUsingCrossPlatformPlayer() ) {
                            channelController.playUrl(info.getUrl(), isPlay, startPosition, endPosition, isReplaying);
                            return;
                        }else{
                            // setCode(3, 5) stores 35. Marks d1 and d2 bracket setDataSource, and
                            // p4 follows startPlay.
                            timing.setCode(3, 5);
                            timing.addMark("d1");
                            setDataSource(info.getUrl(), startPosition, endPosition);
                            timing.addMark("d2");
                            setAutoStart(isPlay);
                            setFileId(String.valueOf(wrapper.getFileId()));
                            startPlay();
                            timing.addMark("p4");
                        }

                    }
                } else{
                    ExceptionReporter.getInstance().report(11266740);
                    if (DebugLog.isDebug) {
                        DebugLog.info("KGPlayerManager", "当前歌曲已经发生变化");
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in the URL request or playback setup ends as the generic 4096 network
            // play error.
            DebugLog.error(e);
            ExceptionReporter.getInstance().report(11284501, e);
            handleNetPlayError(-1000, 4096);
        }
        if (DebugLog.isDebug) {
            DebugLog.info("KGPlayerManager", "playNetMusic end");
        }
    }

    public boolean isUsingCrossPlatformPlayer() {
        // The field is read once into a local so the null check and the call see the same engine.
        PlayerEngine engine = this.channelController;
        return (engine != null) && (engine.isUsing());
    }

    public boolean isPlayingCrossPlatform(String strPlayPath) {
        PlayerEngine engine = this.channelController;
        return (engine != null) && (engine.isPlayingPath(strPlayPath));
    }

    private boolean refreshQuality(KGMusicWrapper mKGMusicWrapper, boolean returnFalse) {
        // Acts only when the wrapper is the current item by reference. It then returns true even
        // if neither branch could change the file.
        if(mKGMusicWrapper!=null && currentWrapper != null && currentWrapper == mKGMusicWrapper){
            if (mKGMusicWrapper.hasKGFile()) {
                KGFile sourceFile = mKGMusicWrapper.getKGFile();
                KGFile copy = sourceFile.copyWithQuality(QualityLevel.fromValue(getAutoReduceSongQuality(mKGMusicWrapper.getQuality(), returnFalse)));
                mKGMusicWrapper.setKGFile(copy);
                // Each replacement resets cacheFlagS and fires event 35.
                cacheFlagS = false;
                notifyEvent(35);
            } else if (mKGMusicWrapper.hasKGMusic()) {
                // Looks up by id and hash, falling back to the alternative query. No match leaves
                // the wrapper unchanged.
                KGMusic music = KGMusicDao.findMusic(mKGMusicWrapper.getMusicId(), mKGMusicWrapper.getHash());
                if(music == null){
                    music = KGMusicDao.findMusicAlternative(mKGMusicWrapper.getMusicId(), mKGMusicWrapper.getHash());
                }
                if (music != null) {
                    KGFile localFile = music.toKGFile(QualityLevel.fromValue(getAutoReduceSongQuality(mKGMusicWrapper.getQuality(), returnFalse)));
                    mKGMusicWrapper.setKGFile(localFile);
                    cacheFlagS = false;
                    notifyEvent(35);
                }
            }
            return true;
        }
        return false;
    }

    /*
       用户选择的音质已缓存时，在后台查询该歌曲的下载资费，
       符合条件则以缓存文件替换本地音乐并下载
     */
    private void processCachedQuality(final KGMusicWrapper wrapper) {
        boolean isPaid = PurchaseUtils.isWrapperPaid(wrapper);
        // Runs only for unpaid wrappers whose chosen quality is cached and when the network is
        // available. The fee lookup and any replacement run on executor2, off the caller's thread.
        if (!(isPaid) && (wrapper.isQualityCached()) && (NetworkCheck.isAvailable())) {
            if (DebugLog.isDebug) {
                DebugLog.info("zlx_quality", "用户选择的音质已经缓存好，下载到本地处理");
            }
            executor2.execute(new Runnable() {
                @Override
                public void run() {
                    if (wrapper != null) {
                        FeeListUtils feeListUtils = new FeeListUtils();
                        FeeResponse result = feeListUtils.requestFees(MusicFeeUtils.buildFeeRequest(wrapper), wrapper.getFeeSource(), "download", 1);
                        if ((result != null) && (result.getSongInfos() != null)) {
                            boolean isCanDel = false;
                            boolean isUseBatch = false;
                            int cachedQuality = MusicFeeUtils.toQualityType(wrapper.getQualityLevel());
                            // A quality type of 1 is matched as 2.
                            if (cachedQuality == 1) {
                                cachedQuality = 2;
                            }
                            // Only the first returned song info decides whether the song is a paid
                            // type; if it is, nothing is replaced.
                            if (PurchaseUtils.isPaidType((SongInfo2) result.getSongInfos().get(0))) {
                                return;
                            }
                            // The first entry whose quality matches decides and ends the task. A
                            // non-matching entry that has related infos also ends the task once
                            // they are scanned. Later entries are reached only when earlier ones
                            // have no related list.
                            for (int i = 0; i < result.getSongInfos().size(); i++) {
                                SongInfo2 info2 = (SongInfo2) result.getSongInfos().get(i);
                                if (info2 != null && info2.getQuality() == cachedQuality) {
                                    // Songs that need a paid user qualify only for paid users;
                                    // other songs qualify only when free.
                                    if (MusicFeeUtils.needsPaidUser(info2)) {
                                        isCanDel = UserPrefs.isPaidUser();
                                    } else {
                                        isCanDel = MusicFeeUtils.isFree(info2);
                                    }
                                    if (isCanDel) {
                                        // Batch mode is used only when FeeGate is enabled and
                                        // supports this entry. The same flag makes
                                        // replaceLocalMusic filter local copies.
                                        if ((FeeGate.isEnabled()) && (FeeGate.supportsBatch(info2))) {
                                            isUseBatch = true;
                                        }
                                        // The cached download starts only if the local copy was
                                        // replaced or none existed.
                                        if (replaceLocalMusic(wrapper, isUseBatch)) {
                                            DownloadErrorChecker.downloadCached(wrapper.getDisplayName(), wrapper.getHash(), wrapper.getMusicId(), wrapper.getQualityLevel(), wrapper.getDownloadSource(), wrapper.getDownloadExtra(), isUseBatch);
                                        }
                                    }
                                    return;
                                }
                                List<SongInfo2> songInfo1s = info2.getRelatedInfos();
                                if (songInfo1s != null) {
                                    Iterator<SongInfo2> it = songInfo1s.iterator();
                                    while (it.hasNext()) {
                                        SongInfo2 info3 = it.next();
                                        if (info3 != null && info3.getQuality() == cachedQuality) {
                                            if (MusicFeeUtils.needsPaidUser(info3)) {
                                                isCanDel = UserPrefs.isPaidUser();
                                            } else {
                                                isCanDel = MusicFeeUtils.isFree(info3);
                                            }
                                            if (isCanDel) {
                                                if ((FeeGate.isEnabled()) && (FeeGate.supportsBatch(info3))) {
                                                    isUseBatch = true;
                                                }
                                                if (replaceLocalMusic(wrapper, isUseBatch)) {
                                                    DownloadErrorChecker.downloadCached(wrapper.getDisplayName(), wrapper.getHash(), wrapper.getMusicId(), wrapper.getQualityLevel(), wrapper.getDownloadSource(), wrapper.getDownloadExtra(), isUseBatch);
                                                }
                                            }
                                            return;
                                        }
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }
            });
        }
    }

    /*
       本地音乐音质低于缓存音质时，删除本地音乐并改用缓存文件的id；
       没有本地音乐时同样返回 true
     */
    private boolean replaceLocalMusic(KGMusicWrapper wrapper, boolean deleteFee) {
        if (wrapper == null) {
            return false;
        }
        ArrayList<LocalMusic> localMusics = LocalMusicDao.queryByHash(wrapper.getHash(), wrapper.getMusicId());
        LocalMusic localMusic;
        if (deleteFee) {
            // With deleteFee set the list is filtered first, so filtered entries are neither
            // compared nor deleted.
            FeeGate.filter(localMusics);
        }
        // Starts true so that having no local copy counts as replaceable. This covers a null or
        // empty list, including one emptied by filtering.
        boolean isDel = true;
        if ((localMusics != null) && (!localMusics.isEmpty())) {
            if (localMusics.size() >= 2) {
                DataChecks.sort(localMusics);
            }
            // Only the last entry after sorting is compared and possibly deleted; other local
            // copies stay.
            localMusic = localMusics.get(localMusics.size() - 1);
            // The cached quality must be strictly higher. Equal quality keeps the local file and
            // returns false.
            if (wrapper.getQualityLevel().getValue() > localMusic.getLocalFile().getQualityValue()) {
                if (DebugLog.isDebug) {
                    DebugLog.info("zlx_quality", "本地的音质小于缓存的音质，执行删除本地音乐，下载缓存音乐操作");
                }
            } else {
                isDel = false;
            }
            if (isDel) {
                // Deletion order is the file, the download task, the id cache entry, then the
                // local music row. After that the old file id is remapped to the cache file id.
                long fileid = localMusic.getFileId();
                DownloadManager2.removeFile(fileid, 2);
                DownloadTaskDao.deleteDwonloadBySongFileId(localMusic.getHash(),localMusic.getFileId(),0);
                SongIdCache.getInstance().remove(localMusic.getMixId());
                LocalMusicDao.deleteLocalMusic(new LocalMusic[]{localMusic});
                long songFileID = localMusic.getFileId();
                long cacheFileId = wrapper.getFileId();
                // Remapping failures are only logged. The local copy is already deleted at this
                // point and true is still returned.
                try {
                    DownloadCacheDao.updateFileId(songFileID, cacheFileId);
                    FileCacheStore.replaceFileId(songFileID, cacheFileId);
                } catch (Exception e) {
                    DebugLog.error(e);
                }
                if (localMusic.getLocalFile() != null) {
                    // The cache file id takes over the deleted file's path.
                    FileQuery.updatePath(cacheFileId, localMusic.getLocalFile().getFilePath());
                }
                PlaybackServiceUtil.removeTrackById(new long[]{localMusic.getFileId()});
            }
        }
        return isDel;
    }

    public boolean isBuffering2() {
        return buffering2;
    }

    public synchronized void setBuffering2(boolean buffering) {
        buffering2 = buffering;
    }

    public int getResumePosition() {
        return bufferCount2;
    }

    public void playTrack(String trackName, int quality, boolean isPlay) {
        setBuffering2(true);
        currentPosition = getCurrentPosition();
        long position = currentPosition;
        // The position is saved only when positive, so a zero or negative reading keeps the
        // previous resume value. The int cast holds positions up to about 24 days in milliseconds.
        if (position > 0) {
            bufferCount2 = (int) position;
        }
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            wrapper.setAutoPlay(isPlay);
            // The item's track and quality are switched before stopping, so restartPlay runs on
            // the changed item.
            wrapper.switchQuality(trackName, QualityLevel.fromValue(quality));
        }
        notifyEvent(9);
        stopPlay();
        restartPlay();
    }
    private static class LoadInfoHelper {
        private volatile LoadInfo reporter;
        private volatile boolean reportFailed;
        public void startReport(int lastPos) {
            // The timeout is Integer.MAX_VALUE milliseconds. Starting a report also clears any
            // earlier failure mark.
            reporter = LoadReporter.newBuilder().setType(lastPos).setEventId(964257877).setTimeout(2147483647L).build();
            reportFailed = false;
        }
        public void reportSuccess() {
            // After markFailed, success is not reported until startReport runs again;
            // reportFailure is not blocked.
            if (reportFailed) {
                if (DebugLog.isDebug) {
                    DebugLog.verbose("LoadInfoHelper", "reportSucc-HasReportFail");
                }
                return;
            }
            // The volatile field is read once so the null check and the call use the same
            // reporter.
            LoadInfo r = reporter;
            if (r != null) {
                r.succeed();
            }
            if (DebugLog.isDebug) {
                DebugLog.verbose("LoadInfoHelper", "reportSucc");
            }
        }
        public void reportFailure() {
            LoadInfo r = reporter;
            if (r != null) {
                r.fail();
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
        private long elapsed;
        private List<Pair<String, Long>> marks = new ArrayList<>();
        public void start() {
            reset();
            startTime = now();
        }
        public void markEnd() {
            addMark("e2");
        }
        public void setCode(int groupCode, int resultCode) {
            // Example: setCode(3, 5) gives 35. A resultCode of 10 or more would overlap the next
            // group.
            code = groupCode * 10 + resultCode;
        }
        public void setTag(String s) {
            tag = s;
        }
        public void addMark(String label) {
            marks.add(new Pair<String, Long>(label, now()));
        }
        private long now() {
            // elapsedRealtime is monotonic, so marks are unaffected by wall clock changes.
            return SystemClock.elapsedRealtime();
        }
        private void reset() {
            // -1 means not started.
            startTime = -1;
            code = 0;
            tag = null;
            elapsed = 0;
            marks.clear();
        }
    }

    private class CachedFile {
        long delayMillis;
        KGFile file;
        public CachedFile(KGFile kgFile, long delayMillis) {
            this.delayMillis = delayMillis;
            file = kgFile;
        }
    }
}
