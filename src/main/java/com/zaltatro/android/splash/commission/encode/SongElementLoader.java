/*
 * Gathers what a lyric video needs for one song into a LyricsVideoConfig.Builder and delivers the
 * built config through SongLoadCallback.onLyricsLoaded. load starts an async fetch of the
 * highlight position. On a background thread it resolves the lyrics file, picks a start position
 * and prepares the audio. Audio that must be downloaded is started through DownloadEngine, and a
 * module-wide listener reports progress and delivers the config on success or failure. Local audio
 * is delivered at once. stop only blocks onLyricsLoaded; it does not cancel the download or the
 * position fetch.
 */
package com.zaltatro.android.splash.commission.encode;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.protocol.LyricsResource;
import com.zaltatro.android.app.eq.protocol.LyricsResourceFetcher;
import com.zaltatro.android.app.lyrics_video.LyricInfoHolder;
import com.zaltatro.android.app.lyrics_video.LyricsVideoConfig;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.android.app.player.climax.state.LyricHighlightState;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.sharelyric.config.ShareLyricPaths;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.DownloadEngine;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackConstants;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;

import java.io.File;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SongElementLoader {
    /**
     * Written from several threads: the position fetch on the main thread, the background task in
     * load, and the download callbacks. The duration is set in up to three places, and the last
     * write wins.
     */
    private final LyricsVideoConfig.Builder lyricsState = LyricsVideoConfig.Builder.newBuilder();
    private ShareSong shareSong;
    private KGMusicWrapper wrapper;
    private KGMusic music;
    private String hash;
    private SongLoadCallback callback;
    private KGDownloadJob downloadJob;
    /**
     * Read by the background task and by the download callbacks, so a stop from another thread is
     * seen there.
     */
    private volatile boolean stopped;

    public SongElementLoader(ShareSong track, KGMusicWrapper wrapper, String localSongHash
            , SongLoadCallback callback) {
        shareSong = track;
        hash = localSongHash;
        this.callback = callback;
        // The position fetch uses this music's hash, while the lyrics lookup and the download use
        // the wrapper's music.
        music = KGMusic.fromShareSong(track);
        this.wrapper = wrapper;
    }

    public void load(boolean shouldDownloadLyrics, LyricInfoHolder lyrics) {
        // Runs in parallel with the background task below. Its result may land before or after the
        // cache lookup sets the duration.
        fetchPlaybackPosition();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The path may be "" when no lyrics resource is found.
                lyricsState.setVideoPath(resolveLyricsFile(wrapper.getMusic().getHash()));
                // Starting from the beginning forces 0. Otherwise the first cached position for
                // the hash is used. With no cache or no entry, any duration already set stays.
                if (wrapper.isStartFromBeginning()) {
                    lyricsState.setDuration(0);
                } else {
                    if (LyricHighlightState.cache != null) {
                        long[] ints = LyricHighlightState
                                .cache.get(wrapper.getMusic().getHash());
                        if (ints != null && ints.length > 0) {
                            lyricsState.setDuration(ints[0]);
                        }
                    }
                }
                prepareAudio();
            }
        });
    }

    private void fetchPlaybackPosition() {
        LyricHighlightState lyricHighlightState = new LyricHighlightState();
        ArrayList<String> strings = new ArrayList<>(1);
        strings.add(music.getHash());
        lyricHighlightState
                .fetchPositions(music.getHash(), strings)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<long[]>() {
                    @Override
                    public void call(long[] positions) {
                        // Null or an empty array gives 0. For example, [42000, 90000] gives 42000.
                        lyricsState.setDuration(positions == null || positions.length == 0 ?
                                0 : positions[0]);
                    }
                });
    }

    private void prepareAudio() {
        // If this song is already downloading in the playback module, the method returns without
        // adding a listener, and this loader delivers nothing.
        if (PlaybackServiceUtil.needsDownload(wrapper)) {
            if (DownloadEngine.getInstance().isDownloading(wrapper.getHash(),
                    PlaybackConstants.DOWNLOAD_MODULE)) {
                return;
            }
            DownloadListenerHolder.DownloadListener2 downloadListener2 = new DownloadListenerHolder.DownloadListener2() {
                @Override
                public synchronized void onProgressChanged(long jobID, KGDownloadingInfo downloadingInfo) throws RemoteException {
                    // The listener hears every job of the module and handles only the one in
                    // downloadJob. Events that arrive while the download is starting wait until
                    // downloadJob is assigned.
                    if (downloadJob != null && jobID == downloadJob.getJobId()) {
                        if (callback != null && downloadingInfo.getFileSize() > 0) {
                            // Fraction of the file downloaded. 3,000,000 of 6,000,000 bytes gives
                            // 0.5. A size of 0 is skipped, because float division would yield NaN.
                            float v = downloadingInfo.getDownloadedSize() / (float) downloadingInfo.getFileSize();
                            callback.onProgress(shareSong, v);
                        }
                    } else {
                        if (DebugLog.isDebug) {
                            Log.d("SongElementLoader", "onProgressChanged() called with:"
                                    + " jobID = [" + jobID + "]"
                                    + ", shareSong = [" + shareSong.trackName + "]");
                        }
                    }
                }

                @Override
                public synchronized void onStateChanged(long jobID, KGDownloadingInfo downloadingInfo, int errorType) throws RemoteException {
                    if (downloadJob != null && jobID == downloadJob.getJobId()) {
                        // With errorType 0, states other than succeeded are ignored. The listener
                        // is removed and the result reported on success, or on the failed state
                        // when there is an error; a failure reports without an audio path.
                        if (errorType == 0) {
                            if (downloadingInfo.getDownloadState() == DownloadState
                                    .FILE_DOWNLOAD_STATE_SUCCEEDED) {
                                DownloadEngine.getInstance().removeListener(PlaybackConstants.DOWNLOAD_MODULE.getName(),
                                        this);
                                lyricsState
                                        .setCoverUrl(resolveLocalPath(wrapper))
                                        .setSong(shareSong);
                                if (!stopped && callback != null) {
                                    callback.onLyricsLoaded(lyricsState.build());
                                }
                            }
                        } else {
                            if (downloadingInfo.getDownloadState() == DownloadState
                                    .FILE_DOWNLOAD_STATE_FAILED) {
                                DownloadEngine.getInstance().removeListener(PlaybackConstants.DOWNLOAD_MODULE.getName(),
                                        this);
                                if (!stopped && callback != null) {
                                    callback.onLyricsLoaded(lyricsState.build());
                                }
                            }
                        }
                    } else {
                        if (DebugLog.isDebug) {
                            Log.d("SongElementLoader", "onStateChanged() called with:"
                                    + " jobID = [" + jobID + "]"
                                    + ", shareSong = [" + shareSong.trackName + "]");
                        }
                    }
                }
            };
            // The listener is added before download starts, so no early event is missed. The lock
            // taken here is the listener's own monitor, which its synchronized callbacks also
            // need.
            synchronized (downloadListener2) {
                DownloadEngine.getInstance().addListener(PlaybackConstants.DOWNLOAD_MODULE.getName(), downloadListener2, true);
                downloadJob = DownloadEngine.getInstance().download(wrapper.getKGFile(),
                        PlaybackConstants.DOWNLOAD_MODULE, true);
            }
            Log.d("SongElementLoader", "prepareMp3: mKGDownloadJob:" + downloadJob.getJobId()
                    + " | track:" + shareSong.trackName);
        } else {
            // The local path of the audio file is stored as the cover URL, as in the download
            // success branch.
            lyricsState
                    .setCoverUrl(resolveLocalPath(wrapper))
                    .setSong(shareSong);
            // Sets the zero start again, overriding any fetched position written since load ran.
            if (wrapper.isStartFromBeginning()) {
                lyricsState.setDuration(0);
            }
            if (!stopped && callback != null) {
                callback.onLyricsLoaded(lyricsState.build());
            }
        }
    }

    private String resolveLocalPath(KGMusicWrapper wrapper) {
        // The path is returned unchanged unless the file is encrypted.
        String o = wrapper.getFilePath();
        // An encrypted file is exported into the shared temp directory, and the path of that copy
        // is returned instead; the export gives null for a file only the player can decode.
        if (FileUtils2.isEncryptedFile(o)) {
            File file = new File(ShareLyricPaths.tempDir);
            // The mkdirs result is ignored, because the directory may already exist.
            file.mkdirs();
            o = DownloadManager2
                    .exportFile(wrapper.getFilePath(), file.getPath(), StoragePaths.tempFileSuffix);
        }
        return o;
    }

    /**
     * After this, download progress still reaches onProgress, and the listener stays registered
     * until success or failure.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * onProgress gets the downloaded fraction from 0 to 1. onLyricsLoaded gets the built config,
     * and after a failed download it carries no audio path.
     */
    public interface SongLoadCallback {
        void onProgress(ShareSong shareSong, float progress);

        void onLyricsLoaded(LyricsVideoConfig res);
    }

    /**
     * 获取dbb歌词路径,dbn路径，kgg路径
     *
     * @param hash 歌曲hash
     * @return 歌词文件路径，获取不到时返回空字符串
     */
    public static String resolveLyricsFile(String hash) {
        // Lookup order: a local beats file, then a local dbn file, then a fetched resource, which
        // is written to disk. The first path that exists wins.
        String dbb = EqBroadcaster.beatsRootDir + hash + File.separator
                + "dbbeats";
        if (new File(dbb).exists()) {
            return dbb;
        }

        String dbn = LyricsVideoPaths.dbnDir + File.separator + hash;
        if (new File(dbn).exists()) {
            return dbn;
        }

        ArrayList<LyricsResource> doubleLineLyricsRes =
                LyricsResourceFetcher.fetch(hash, new ApmRecord());
        // Only the first fetched resource is used.
        if (doubleLineLyricsRes != null && !doubleLineLyricsRes.isEmpty()) {
            String kggContent = doubleLineLyricsRes.get(0).getKggContent();
            String dbnContent = doubleLineLyricsRes.get(0).getDbnContent();
            // With no dbn content, any kgg content is written to the beats path, and that path is
            // returned even when nothing was written. Example: dbn "" and kgg "" return the beats
            // path with no file created.
            if (TextUtils.isEmpty(dbnContent)) {
                if (!TextUtils.isEmpty(kggContent)) {
                    FileUtils2.writeText(dbb, kggContent);
                }
                return dbb;
            } else {
                // Creates the dbn directory before writing, so the file lands at dbnDir/hash.
                FileUtils2.createDirs(LyricsVideoPaths.dbnDir);
                String filePath = LyricsVideoPaths.dbnDir + File.separator + hash;
                FileUtils2.writeText(filePath, dbnContent);
                return filePath;
            }
        } else {
            // Null or an empty list gives "", the value load stores as the video path.
            return "";
        }
    }
}
