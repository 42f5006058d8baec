/*
 * Drives a native-backed player for one named client in the support process. Callers hand in a URL
 * or a music wrapper plus a CommonPlayerConfig, and each load stops and resets the player, swaps
 * in the new config and returns a fresh session number. Listeners from the replaced load are told
 * of the change with the old session and the last position, then dropped. HTTP(S) URLs and local
 * music go through a stream built for a file holder, while other strings and resolved song URLs go
 * straight to the player. Playback problems are logged through logPlayError with numeric error
 * types.
 */
package com.zaltatro.framework.service.player.common;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.member.ManagerMember;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.StreamFactory;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.PlayStreamInfo;
import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.SongUrlRequestor;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.base.BasePlayerManager;
import com.zaltatro.common.player.kgplayer.KGPlayerEngine;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayerSettings;
import com.zaltatro.common.player.kgplayer.KGPlayerImpl;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayControlMember;
import com.zaltatro.framework.service.ipc.util.CallbackSet;
import com.zaltatro.framework.service.util.ServiceLog;

import java.util.concurrent.atomic.AtomicInteger;

import rx.functions.Action1;

public abstract class CommonPlayerManager extends BasePlayerManager {
    /**
     * Used when a caller passes no config and restored by every reset: autoPlay true, classId -1,
     * no callback, holder name or marks.
     */
    private final CommonPlayerConfig defaultConfig = new CommonPlayerConfig();
    private Context context = KGCommonApplication.getContext();
    private final FileHolder defaultHolder;
    private final String logTag;
    private final String managerName;
    /**
     * Reused stream data source: each stream-backed load overwrites its stream, key and local
     * flag, and buffer progress is written into it.
     */
    private KGPlayerSettings streamSource = new KGPlayerSettings();
    /**
     * Volatile because loads and reset write it on the caller's thread while startMusic reads it
     * on the background worker.
     */
    private volatile CommonPlayerConfig currentConfig = this.defaultConfig;
    /**
     * Counts loads; preparePlayer reports the value before the increment to old listeners and
     * returns the value after it.
     */
    private AtomicInteger sessionCounter = new AtomicInteger();
    private CallbackSet<IDataSourceListener> callbacks = new CallbackSet<>();

    /**
     * Returns the manager name; the play-control member uses it as its name.
     */
    public String initTimer() {
        return getManagerName();
    }

    /**
     * Construction is only permitted in the support process and throws anywhere else. The player
     * is initialised before the default holder is built, and that holder uses the music-ext type
     * with the manager name.
     */
    CommonPlayerManager(String name) {
        if (KGCommonApplication.isSupportProcess()) {
            this.managerName = name;
            this.logTag = name;
            initPlayer2(false);
            this.defaultHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_MUSIC_EXT.getValue(), getManagerName());
            return;
        }
        throw new RuntimeException("CommonPlayerManager can only used in SupportProcess!");
    }

    private String getManagerName() {
        return this.managerName;
    }

    @Override
    protected void initPlayer2(boolean fullPrepare) {
        if (this.player == null && LibraryManager.loadLibrary()) {
            String threadName = getManagerName();
            if (TextUtils.isEmpty(threadName)) {
                threadName = "CommonPlayerManager";
            }
            HandlerThread handlerThread = new HandlerThread(threadName);
            handlerThread.start();
            KGPlayerImpl created = KGPlayerImpl.create(KGCommonApplication.getContext());
            created.setLooper(handlerThread.getLooper());
            this.player = created;
        }
        super.initPlayer2(true);
        KGPlayer kgPlayer = this.player;
        if (kgPlayer == null) {
            kgPlayer = new KGPlayerEngine(KGCommonApplication.getContext());
            this.player = kgPlayer;
            super.initPlayer2(true);
        }
    }

    public int loadUrl(final String url, final boolean autoPlay, final long offsetAt, final long duration, final CommonPlayerConfig commonPlayerConfig) {
        ServiceLog.debug(this.logTag, "loadDataSource: " + url + ",autoStart: " + autoPlay + ",Start: " + offsetAt + ",End: " + duration + ",config: " + commonPlayerConfig);
        if (TextUtils.isEmpty(url)) {
            logPlayError(10, 0, "数据源为空");
            return -1;
        }
        final int session = preparePlayer(commonPlayerConfig);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            playUrl(url, autoPlay, offsetAt, duration);
        } else {
            playNetUrl(url, autoPlay, offsetAt, duration);
        }
        return session;
    }

    /**
     * Prepares the session synchronously and returns it at once. Resolving and starting the music
     * happens on a background executor, where any exception is logged as error type 1 instead of
     * reaching the caller. A null config falls back to the default.
     */
    public int loadMusic(final KGMusicWrapper wrapper, final boolean autoPlay, final long offsetAt, final long duration, CommonPlayerConfig commonPlayerConfig) {
        ServiceLog.debug(this.logTag, "loadDataSource: " + wrapper.getDisplayName() + ",autoStart: " + autoPlay + ",Start: " + offsetAt + ",End: " + duration + ",config: " + commonPlayerConfig);
        if (commonPlayerConfig == null) {
            commonPlayerConfig = this.defaultConfig;
        }
        final int session = preparePlayer(commonPlayerConfig);
        this.callbacks.register(commonPlayerConfig.callback);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    CommonPlayerManager.this.startMusic(wrapper, autoPlay, offsetAt, duration);
                } catch (Exception e2) {
                    CommonPlayerManager.this.reportError(1, Log.getStackTraceString(e2));
                }
            }
        });
        return session;
    }

    private void logPlayError(int errorType, int errorCode, String info) {
        ServiceLog.error(this.logTag, "onPlayError:" + errorType + ", " + errorCode + ", " + info);
    }

    private void reportError(int errorType, String info) {
        logPlayError(errorType, 0, info);
    }

    /**
     * Checks run in a fixed order, and the first failure decides the error type: no network is 2,
     * region not allowed is 3. Only when local play is impossible, a missing SD card gives 6 and
     * low space gives 7. Offline mode or traffic protection gives 4. broadcastUi lets that last
     * check send its dialog broadcast.
     */
    private boolean checkPlayable(boolean broadcastUi, boolean canLocalPlay) {
        if (!DisplayUtils.isNetworkAvailable(this.context)) {
            reportError(2, this.context.getString(R.string.no_network));
            return false;
        } else if (!NetworkChecker.isRegionAllowed()) {
            reportError(3, "该地区无法播放");
            return false;
        } else if (!canLocalPlay && !DisplayUtils.hasSdCard()) {
            reportError(6, "您已经拨出SD卡, 云雀播放器暂时无法使用！");
            return false;
        } else if (!canLocalPlay && DisplayUtils.isSpaceLow()) {
            reportError(7, "SD卡未插入或SD卡空间不足");
            return false;
        } else if (!isBlockedByNetwork(broadcastUi)) {
            return true;
        } else {
            reportError(4, "traffic protect");
            return false;
        }
    }

    /**
     * Synchronized so background starts run one at a time. With no SD card, or when this is not an
     * extended player, the song's URL is resolved and played after the playability checks.
     * Otherwise the wrapper's own KGFile is streamed, and playKGFile decides whether the checks
     * apply.
     */
    private synchronized void startMusic(KGMusicWrapper wrapper, boolean autoPlay, long offsetAt, long duration) {
        boolean canLocalPlay = !DisplayUtils.hasSdCard();
        if (canLocalPlay || !isExtendedPlayer()) {
            if (!checkPlayable(autoPlay, canLocalPlay)) {
                return;
            }
            playMusicUrl(wrapper, autoPlay, offsetAt, duration);
        } else {
            playMusicFile(wrapper, autoPlay, offsetAt, duration);
        }
    }

    /**
     * The class id comes from the current config when it is above -1, else it is 6; for example,
     * classId -1 yields class 6 and classId 0 keeps 0.
     */
    private void playUrl(String url, boolean autoPlay, long offsetAt, long duration) {
        KGFile file = new KGFile();
        CommonPlayerConfig config = this.currentConfig;
        if (config == null || config.classId <= -1) {
            file.setClassId(6);
        } else {
            file.setClassId(config.classId);
        }
        file.setUrls(new String[]{url});
        file.setUrl(url);
        playKGFile(file, autoPlay, offsetAt, duration);
    }

    private void playMusicFile(KGMusicWrapper wrapper, boolean autoPlay, long offsetAt, long duration) {
        playKGFile(wrapper.getKGFile(), autoPlay, offsetAt, duration);
    }

    /**
     * A config without a holder name shares the default holder built in the constructor; a named
     * one gets a new holder of the same type.
     */
    private FileHolder resolveHolder() {
        String holderName = this.currentConfig.fileHolderName;
        return TextUtils.isEmpty(holderName) ? this.defaultHolder : new FileHolder(FileHolderType.FILE_HOLDER_TYPE_MUSIC_EXT.getValue(), holderName);
    }

    /**
     * A null file is ignored. A stream that is missing or not ready gets one retry after a
     * one-second sleep on the calling thread, then error 8. Local streams skip the playability
     * checks, and remote ones run them with local play disallowed. A valid path also requires the
     * file's own path to exist, else error 9.
     */
    private void playKGFile(KGFile file, boolean autoPlay, long offsetAt, long duration) {
        if (file != null) {
            FileHolder holder = resolveHolder();
            PlayStreamInfo pair = StreamFactory.makeStream(file, holder);
            if (pair == null || !pair.isReady()) {
                // retry once after a short pause
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e2) {
                    DebugLog.logException(e2);
                }
                pair = StreamFactory.makeStream(file, holder);
                if (pair == null || !pair.isReady()) {
                    reportError(8, "make stream fail");
                    return;
                }
            }
            if (pair.isLocalStream() || checkPlayable(autoPlay, false)) {
                if (pair.isPathValid()) {
                    String path = file.getFilePath();
                    if (TextUtils.isEmpty(path) || !FileUtils2.exists(path)) {
                        reportError(9, "no suck file");
                        return;
                    }
                    setDataSource(pair.getPath(), offsetAt, duration, new AudioTypeInfo(1, getPlaySpeedSetting()));
                    ServiceLog.info(this.logTag, "playNetMusicByCorePlayer-PathValid, path: " + pair.getPath());
                    setAutoPlay(autoPlay);
                    prepareAsync();
                } else if (pair.isStreamValid()) {
                    ServiceLog.info(this.logTag, "playNetMusicByCorePlayer-StreamValid, isLocalStream: " + pair.isLocalStream());
                    // updateBufferProgress compares the key set here with the file's key, so it
                    // has to be set before that call.
                    this.streamSource.setStream(pair.getStream());
                    this.streamSource.setFileKey(file.getFileKey());
                    this.streamSource.setLocalStream(pair.isLocalStream());
                    setDataSource(this.streamSource, offsetAt, duration, new AudioTypeInfo(1, getPlaySpeedSetting()));
                    setAutoPlay(autoPlay);
                    prepareAsync();
                    // Only remote streams report download progress into the stream source.
                    if (!pair.isLocalStream()) {
                        updateBufferProgress(file);
                    }
                } else {
                    ServiceLog.info(this.logTag, "playNetMusicByCorePlayer-MakeNetStreamPtrInvalid");
                    reportError(8, "make stream invalid");
                }
            }
        }
    }

    private void playMusicUrl(KGMusicWrapper wrapper, boolean autoPlay, long offsetAt, long duration) {
        playNetUrl(resolveUrl(wrapper), autoPlay, offsetAt, duration);
    }

    /**
     * An empty or null URL, including one from a failed resolve, is reported as error type 5.
     */
    private void playNetUrl(String netUrl, boolean autoPlay, long offsetAt, long duration) {
        if (!TextUtils.isEmpty(netUrl)) {
            setDataSource(netUrl, offsetAt, duration);
            setAutoPlay(autoPlay);
            prepareAsync();
            return;
        }
        reportError(5, "请求到的url为空");
    }

    /**
     * The position is read before stop and reset so old listeners learn where playback was. reset
     * restores the default config, so the new one is assigned afterwards. For example, with the
     * counter at 3, old listeners receive onDataSourceChange(3, position), the new callback is
     * registered, and 4 is returned.
     */
    private int preparePlayer(CommonPlayerConfig config) {
        final int playing = getCurrentPosition();
        stop();
        reset();
        if (config == null) {
            config = this.defaultConfig;
        }
        this.currentConfig = config;
        applyAutoPlay(this.currentConfig.autoPlay);
        final int session = this.sessionCounter.get();
        // tell the callbacks of the previous session that it was replaced, then drop them
        this.callbacks.forEach(new Action1<IDataSourceListener>() {
            public void call(IDataSourceListener commonPlayerCallback) {
                notifyCallback(commonPlayerCallback);
            }

            public void notifyCallback(IDataSourceListener subCommonPlayerCallback) {
                try {
                    // Unregistered before being notified, so a listener whose call throws is still
                    // dropped.
                    CommonPlayerManager.this.callbacks.unregister(subCommonPlayerCallback);
                    subCommonPlayerCallback.onDataSourceChange(session, playing);
                } catch (Exception e2) {
                    ServiceLog.warn(CommonPlayerManager.this.logTag, "broadcast mCommonPlayerCallbacks", e2);
                }
            }
        });
        this.callbacks.register(config.callback);
        return this.sessionCounter.incrementAndGet();
    }

    @Override
    public void reset() {
        // Every reset, including the one inside preparePlayer, falls back to the default config.
        super.reset();
        this.currentConfig = this.defaultConfig;
    }

    /**
     * Skipped when no player was created.
     */
    private void applyAutoPlay(boolean autoPlay) {
        KGPlayer kGPlayer = this.player;
        if (kGPlayer != null) {
            setAutoPlay(autoPlay);
        }
    }

    /**
     * Applies only when the shared stream source still holds this file's key and some bytes are
     * downloaded. The percentage is 100 * downloaded / fileSize in integer division, or 0 when the
     * size is zero; for example, 1,500,000 of 4,000,000 bytes gives 37.
     */
    private void updateBufferProgress(KGFile kgfile) {
        if (kgfile != null && this.streamSource != null && this.streamSource.getFileKey().equals(kgfile.getFileKey())) {
            KGFileDownloadInfo downloadingInfo = DownloadManager2.getDownloadInfo(kgfile.getFileKey());
            long downloadedSize = 0;
            if (downloadingInfo != null) {
                downloadedSize = downloadingInfo.getDownloadedSize();
            }
            long fileSize = kgfile.getFileSize();
            if (downloadedSize > 0) {
                this.streamSource.setBufferPercent(fileSize == 0 ? 0 : (int) ((100 * downloadedSize) / fileSize));
            }
        }
    }

    /**
     * Returns true when the user preference reports the network as not ready or traffic protection
     * is on. With broadcast set, it also sends the matching offline or traffic-protection
     * broadcast.
     */
    private boolean isBlockedByNetwork(boolean broadcast) {
        if (!UserPrefs.isNetworkReady()) {
            if (broadcast) {
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
            }
            return true;
        } else if (!DisplayUtils.isTrafficProtected(this.context)) {
            return false;
        } else {
            if (broadcast) {
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.traffic.protection"));
            }
            return true;
        }
    }

    /**
     * Returns null for a null wrapper, no response or an error response. Errors are logged with
     * type 10000 plus the response's code, so code 3 becomes 10003, and playNetUrl then reports
     * error 5 as well. The request runs on the calling thread, which is the background worker when
     * reached from loadMusic.
     */
    private String resolveUrl(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        CommNetSongUrlInfo urlInfo = new SongUrlRequestor(wrapper, false, false).fetchUrl();
        if (urlInfo == null) {
            return null;
        }
        if (urlInfo.hasError()) {
            reportError(urlInfo.getErrorCode() + 10000, urlInfo.getErrorMessage());
            return null;
        }
        return urlInfo.getUrl();
    }

    /**
     * Pauses when playing, otherwise plays; no new source is loaded.
     */
    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    protected PlayControlMember createPlayControlMember() {
        return new ManagerMember(this) {
            @Override
            public String getName() {
                return CommonPlayerManager.this.initTimer();
            }

            @Override
            public boolean isMatch(String mark) {
                return containsString(CommonPlayerManager.this.currentConfig.playMarks, mark);
            }

            private boolean containsString(String[] containers, String mark) {
                if (containers != null) {
                    for (String container : containers) {
                        if (TextUtils.equals(container, mark)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    @Override
    protected void handleError(int errorType, int errorCode) {
        super.handleError(errorType, errorCode);
        logPlayError(errorType + 20000, errorCode, "player error");
    }
}
