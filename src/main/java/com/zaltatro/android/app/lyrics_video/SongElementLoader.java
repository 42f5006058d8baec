/*
 * Gathers what a lyrics video needs for one ShareSong into a shared LyricsVideoConfig.Builder and
 * hands the built config to a LoaderCallback. loadLyrics starts an asynchronous highlight query.
 * It then resolves, on a background thread, a beats file, optional background images and lyric
 * text, taken from a local file, a supplied LyricInfoHolder, stored data or a lyric search. Each
 * lyric path ends either in prepareMp3 or in a direct report. prepareMp3 reports at once when the
 * wrapper is not local; otherwise it starts a download whose listener relays progress and reports
 * on success or failure. cancel sets a volatile flag that is checked before every onLyricsReady
 * call but not before onProgress.
 */
package com.zaltatro.android.app.lyrics_video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.protocol.LyricsResource;
import com.zaltatro.android.app.eq.protocol.LyricsResourceFetcher;
import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.android.app.player.climax.state.LyricHighlightState;
import com.zaltatro.android.app.player.sv.LyricAvailabilityChecker;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.lyric.control.LyricController;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.dynamic.lyric.DynamicLyricLoader;
import com.zaltatro.android.sharelyric.MvPageLoader;
import com.zaltatro.android.sharelyric.config.ShareLyricPaths;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.DownloadEngine;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.DownloadListenerHolder.DownloadListener2;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.database.LyricDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricStore;
import com.zaltatro.framework.lyric.record.LyricFailureInfo;
import com.zaltatro.framework.lyric.entity.LyricInfo;
import com.zaltatro.framework.lyric.search.LyricCandidate;
import com.zaltatro.framework.lyric.search.LyricSearcher;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackConstants;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SongElementLoader {

    private ShareSong song;
    private LoaderCallback callback;
    private String localLyricPath;
    /**
     * Set when prepareMp3 starts a download; the listener ignores events for any other job id.
     */
    private KGDownloadJob downloadJob;
    /**
     * Volatile because cancel may run on a different thread from the background task and listener
     * callbacks that read it.
     */
    private volatile boolean cancelled;
    private KGMusic music;
    private KGMusicWrapper wrapper;
    /**
     * Shared builder that every step fills. It is built at each report, so values set after a
     * report do not reach that config.
     */
    private final LyricsVideoConfig.Builder lyricsHelper = LyricsVideoConfig.Builder.newBuilder();

    public SongElementLoader(ShareSong song, String localLyricPath, LoaderCallback callback) {
        this.song = song;
        this.localLyricPath = localLyricPath;
        this.callback = callback;
        // music and wrapper are derived once from the song and used for hashes, the local check
        // and downloads.
        this.music = KGMusic.fromShareSong(song);
        this.wrapper = new KGMusicWrapper(music, "");
    }

    /**
     * mustHaveBgImage adds a background image list. A non-null infoHolder supplies the lyric data,
     * so no lookup or search runs. Results arrive only through the callback given to the
     * constructor.
     */
    public void loadLyrics(final boolean mustHaveBgImage, final LyricInfoHolder infoHolder) {
        // Started before the background task. Its subscriber and the highlightMap lookup below
        // both call setDuration, and whichever runs last sets the value.
        loadBeats();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // resolveBeatsFile runs here on the background thread because it may fetch and
                // download; its path, or an empty string, goes to setVideoPath.
                lyricsHelper.setVideoPath(resolveBeatsFile(wrapper.getKGMusic().getHash()));
                if (LyricHighlightState.highlightMap != null) {
                    long[] highlight =
                            LyricHighlightState.highlightMap.get(wrapper.getKGMusic().getHash());
                    // Only the first highlight entry is used. A null or empty array leaves the
                    // duration to loadBeats.
                    if (highlight != null && highlight.length > 0) {
                        lyricsHelper.setDuration(highlight[0]);
                    }
                }
                if (mustHaveBgImage) {
                    ArrayList<AuthorBaseInfo> list = new ArrayList<>();
                    // Each author id becomes an AuthorBaseInfo carrying only that id, for the
                    // poster lookup by artist name; a null id list gives an empty list.
                    List<Integer> authorIds =
                            AvatarIdResolver.resolveIds(song.hashValue, 0L, song.fileName, song.mixId);
                    if (authorIds != null) {
                        for (int i = 0; i < authorIds.size(); i++) {
                            AuthorBaseInfo baseInfo = new AuthorBaseInfo();
                            baseInfo.authorId = authorIds.get(i);
                            list.add(baseInfo);
                        }
                    }
                    ArrayList<String> imgUrlList = MvPageLoader.getInstance().loadPosterList(song.artistName, list, false);
                    // Keep at most ten artist images
                    if (imgUrlList != null && imgUrlList.size() > 10) {
                        // Clearing the subList view removes the entries from imgUrlList itself;
                        // with 14 URLs, indices 10 to 13 are dropped.
                        imgUrlList.subList(10, imgUrlList.size()).clear();
                    }
                    // Fall back to the local default images when no artist image was found
                    if (imgUrlList == null || imgUrlList.isEmpty()) {
                        imgUrlList = new ArrayList<>();
                        File file = new File(LyricsVideoPaths.defaultImageDir);
                        // Each entry of the default image directory is added as a full path, in
                        // the order File.list returns them.
                        if (file.exists() && file.isDirectory() && file.list().length > 0) {
                            String[] bgImages = file.list();
                            for (String bgImg : bgImages) {
                                imgUrlList.add(LyricsVideoPaths.defaultImageDir + File.separator + bgImg);
                            }
                        } else {
                            // With no default images, the bundled player background is saved as a
                            // JPEG the first time and used as the single image; later calls reuse
                            // the saved file.
                            File blueWhale = new File(LyricsVideoPaths.blueWhalePath);
                            if (!blueWhale.exists()) {
                                BitmapUtil.saveBitmap(BitmapFactory
                                                .decodeResource(AppContext.getResources(), R.drawable.skin_player_bg),
                                        LyricsVideoPaths.blueWhalePath, Bitmap.CompressFormat.JPEG);
                            }
                            imgUrlList.add(LyricsVideoPaths.blueWhalePath);
                        }
                    }
                    lyricsHelper.setLines(imgUrlList);
                }
                if (!TextUtils.isEmpty(localLyricPath) && new File(localLyricPath).exists()) {
                    // A local lyric file goes to setName as its path, and audio is prepared
                    // directly.
                    lyricsHelper.setName(localLyricPath);
                    prepareMp3();
                } else {
                    if (infoHolder == null) {
                        LyricInfo lyricInfo = LyricDao.queryByHash(song.hashValue);
                        // Stored lyric info that still needs a download is loaded dynamically. It
                        // is then reported directly, without preparing audio. If nothing loads,
                        // audio is prepared with empty lyric text.
                        if (lyricInfo != null &&
                                LyricAvailabilityChecker.needsLyricDownload(song.hashValue)) {
                            LyricData lyricData = DynamicLyricLoader.load(song.hashValue);
                            if (lyricData != null) {
                                lyricsHelper.setName(lyricData.content);
                                if (!cancelled && callback != null) {
                                    callback.onLyricsReady(lyricsHelper.build());
                                }
                            } else {
                                lyricsHelper.setName("");
                                prepareMp3();
                            }
                        } else {
                            // The query joins artist and track, so artist "A" and track "B" search
                            // for "A - B".
                            LyricSearcher searcher = new LyricSearcher(
                                    song.artistName + " - " + song.trackName,
                                    song.duration, song.hashValue, 0L);
                            ArrayList<LyricCandidate> candidates = searcher.search(false);
                            // A search error, an empty result or a null first candidate leaves the
                            // lyric text empty.
                            if (searcher.hasError() || candidates.size() == 0 || candidates.get(0) == null) {
                                lyricsHelper.setName("");
                                prepareMp3();
                            } else {
                                LyricStore.LyricResult lyric = new LyricStore().getResult(0);
                                if (lyric != null && lyric.isValid() && !lyric.isEmpty()) {
                                    lyricsHelper.setName("");
                                }
                                // A KGSong built from the share song's fields identifies the track
                                // to the controller; audioId is narrowed to int.
                                KGSong kgSong = new KGSong("");
                                kgSong.setAudioId((int) song.audioId);
                                kgSong.setFileName(song.fileName);
                                kgSong.setHash(song.hashValue);
                                kgSong.setDuration(song.duration);
                                LyricController controller = new LyricController();
                                LyricCandidate candidate = candidates.get(0);
                                // Only the first candidate is loaded, and its id is converted to a
                                // string.
                                controller.load(candidate.getHash(), candidate.getAccessKey(), candidate.getId() + "",
                                        candidate.getUserId(), candidate.getSinger(),
                                        candidate.getFormat(), kgSong, false,
                                        new LyricController.LyricCallback() {
                                            @Override
                                            public void onLoadFailed(LyricFailureInfo te) {
                                                lyricsHelper.setName("");
                                                // A failed load still prepares audio with empty
                                                // lyric text, unless the loader was cancelled.
                                                if (!cancelled) {
                                                    prepareMp3();
                                                }
                                            }

                                            @Override
                                            public void onLyricLoaded(LyricData data, LyricCandidate selected) {
                                                // Null or failed data gives empty text; otherwise
                                                // the loaded content is used.
                                                lyricsHelper.setName(data == null || data.failed ? "" : data.content);
                                                prepareMp3();
                                            }

                                            // Partial results are ignored; only the final
                                            // callbacks continue to prepareMp3.
                                            @Override
                                            public void onPartialLoaded(LyricData data, LyricCandidate selected) {

                                            }

                                            @Override
                                            public void onLoadError(Exception pe, LyricFailureInfo err) {
                                                lyricsHelper.setName("");
                                                prepareMp3();
                                            }
                                        });
                            }
                        }
                    } else {
                        // Supplied lyric data is used as is; null or failed data gives empty text.
                        LyricData lyricData = infoHolder.getLyricInfo();
                        lyricsHelper
                                .setName(lyricData == null || lyricData.failed ? "" : lyricData.content);
                        if (!cancelled) {
                            prepareMp3();
                        }
                    }
                }
            }
        });
    }

    /**
     * Queries highlights for this song's hash on the io scheduler and applies the first value on
     * the main thread. A null or empty result sets the duration to 0.
     */
    private void loadBeats() {
        LyricHighlightState highlightState = new LyricHighlightState();
        ArrayList<String> list = new ArrayList<>(1);
        list.add(music.getHash());
        highlightState.loadHighlights(music.getHash(), list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<long[]>() {
                    @Override
                    public void call(long[] longs) {
                        applyDuration(longs);
                    }

                    public void applyDuration(long[] highlightDurations) {
                        lyricsHelper.setDuration((highlightDurations == null || highlightDurations.length == 0) ?
                                0 : highlightDurations[0]);
                    }
                });
    }

    private void prepareMp3() {
        // When the wrapper is not local, the playable path is resolved, and downloaded first if it
        // is a network path. The config is then reported without using the download engine.
        if (!PlaybackServiceUtil.isLocal(wrapper)) {
            lyricsHelper.setCoverUrl(getPlayablePath(wrapper)).setSong(song);
            if (!cancelled && callback != null) {
                callback.onLyricsReady(lyricsHelper.build());
            }
            return;
        }
        // If the engine is already downloading this hash for the playback source, nothing is
        // registered and this call makes no report.
        if (DownloadEngine.getInstance().isDownloading(wrapper.getFileHash(), PlaybackConstants.downloadSource)) {
            return;
        }
        final DownloadListener2 listener = new DownloadListener2() {
            @Override
            public void onProgressChanged(long jobId, KGDownloadingInfo info) throws RemoteException {
                // Ignores events that arrive before downloadJob is set, and events for another job
                // of the same source.
                if (downloadJob == null || jobId != downloadJob.getJobId()) {
                    if (DebugLog.isDebug) {
                        Log.d("SongElementLoader", "onProgressChanged() called with: jobID = [" + jobId
                                + "], shareSong = [" + song.trackName + "]");
                    }
                    return;
                }
                if (callback != null && info.getTotalBytes() > 0) {
                    // For example, 2,500,000 of 5,000,000 bytes gives 0.5. A total of 0 is skipped,
                    // because float division would yield NaN or Infinity.
                    float progress = info.getDownloadedBytes() / (float) info.getTotalBytes();
                    callback.onProgress(song, progress);
                }
            }

            @Override
            public void onStateChanged(long jobId, KGDownloadingInfo info, int lastState) throws RemoteException {
                if (downloadJob == null || jobId != downloadJob.getJobId()) {
                    if (DebugLog.isDebug) {
                        Log.d("SongElementLoader", "onStateChanged() called with: jobID = [" + jobId
                                + "], shareSong = [" + song.trackName + "]");
                    }
                    return;
                }
                // Success and failure both unregister and report. Failure reports without an audio path.
                if (lastState == 0 &&
                        info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                    DownloadEngine.getInstance()
                            .removeListener(PlaybackConstants.downloadSource.getSourceId(), this);
                    lyricsHelper.setCoverUrl(getPlayablePath(wrapper)).setSong(song);
                    if (!cancelled && callback != null) {
                        callback.onLyricsReady(lyricsHelper.build());
                    }
                } else if (lastState != 0 &&
                        info.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                    DownloadEngine.getInstance()
                            .removeListener(PlaybackConstants.downloadSource.getSourceId(), this);
                    if (!cancelled && callback != null) {
                        callback.onLyricsReady(lyricsHelper.build());
                    }
                }
            }
        };
        // The listener is registered before the download starts, so events for the new job reach
        // it. Events that arrive before download() returns are dropped by the job id check.
        DownloadEngine.getInstance().registerListener(PlaybackConstants.downloadSource.getSourceId(), listener, true);
        downloadJob = DownloadEngine.getInstance().download(wrapper.getKGFile(), PlaybackConstants.downloadSource, true);
        Log.d("SongElementLoader", "prepareMp3: mKGDownloadJob:" + downloadJob.getJobId() + " | track:" + song.trackName);
    }

    /**
     * A network path is downloaded synchronously into the share lyric cache directory, which is
     * created if needed, and the downloaded path is returned. Any other path is returned
     * unchanged.
     */
    private String getPlayablePath(KGMusicWrapper wrapper) {
        String path = wrapper.getFilePath();
        if (FileUtils2.isNetPath(path)) {
            File cacheDir = new File(ShareLyricPaths.cacheDir);
            cacheDir.mkdirs();
            path = DownloadManager2.download(wrapper.getFilePath(), cacheDir.getPath(),
                    StoragePaths.tempFileSuffix);
        }
        return path;
    }

    /**
     * Only sets the flag read before each onLyricsReady call. A running search, lyric load or
     * download keeps going, and onProgress is still delivered.
     */
    public void cancel() {
        cancelled = true;
    }

    public interface LoaderCallback {
        /**
         * Receives the config when preparation succeeds or fails. onProgress gets the downloaded
         * bytes divided by the total bytes.
         */
        void onLyricsReady(LyricsVideoConfig config);

        void onProgress(ShareSong song, float progress);
    }

    /**
     * Checks for the beats file under the beats root, then under dbnDir, and only then fetches
     * resource info for the hash, so it may block on network work. No resources gives an empty
     * string. A download URL is fetched into dbnDir and that path is returned. Otherwise a
     * non-empty local path is passed to downloadFile with the beats root location as target, and
     * that location is returned even when neither source applies.
     */
    public static String resolveBeatsFile(String hash) {
        String beatsFilePath = EqBroadcaster.beatsRootDir + hash + File.separator + "dbbeats";
        if (new File(beatsFilePath).exists()) {
            return beatsFilePath;
        }
        if (new File(LyricsVideoPaths.dbnDir + File.separator + hash).exists()) {
            return LyricsVideoPaths.dbnDir + File.separator + hash;
        }
        ArrayList<LyricsResource> list = LyricsResourceFetcher.fetch(hash, new ApmRecord());
        if (list == null || list.isEmpty()) {
            return "";
        }
        String filePath = list.get(0).getLocalPath();
        String url = list.get(0).getDownloadUrl();
        if (!TextUtils.isEmpty(url)) {
            FileUtils2.ensureDir(LyricsVideoPaths.dbnDir);
            beatsFilePath = LyricsVideoPaths.dbnDir + File.separator + hash;
            FileUtils2.downloadFile(beatsFilePath, url);
            return beatsFilePath;
        }
        if (!TextUtils.isEmpty(filePath)) {
            FileUtils2.downloadFile(beatsFilePath, filePath);
        }
        return beatsFilePath;
    }
}
