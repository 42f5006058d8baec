/*
 * Builds a shareable video from a list of clip segments. It downloads each segment and a
 * configured tail clip, renders header, bottom-watermark and author images from layouts, resizes
 * every segment with those overlays, concatenates the segments and then the tail, and lays a slice
 * of the song audio plus the tail's own audio over the result. export() resets the shared state
 * and queues the downloads. The shared downloadListener fills downloadedSegmentPaths and
 * tailVideoPath, and it starts runExportPipeline once areAllSegmentsReady() holds. The pipeline
 * runs on an RxJava io thread: each media step reports through a SimpleProcessCallback that can
 * set the shared failed flag, and the chain checks that flag after each step. Progress is reported
 * from 0 to 100 across fixed stage ranges, and the finished file is inserted into MediaStore
 * before onSuccess3 receives its path.
 */
package com.zaltatro.android.share.ccvideo.export;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.ccvideo.entity.AuthorInfo;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.DownloadListenerHolder.DownloadListener2;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.fanxing.stat.ApmDataBuilder;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.shortvideo.media.base.api.AudioExtractApi;
import com.zaltatro.shortvideo.media.base.api.AudioMergeApi;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeAssignSamplingRateApi;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoMergeWithoutAudioApi;
import com.zaltatro.shortvideo.media.base.api.VideoResize1Api;
import com.zaltatro.shortvideo.media.base.api.VideoWatermarkApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideorecord.config.ShortVideoSettings;
import com.zaltatro.svplayer.api.MediaDownload;
import com.qq.e.comm.util.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Handles one export at a time: export() clears the per-run maps and flags, so a second call
 * reuses the same instance and its already registered listener.
 */
public class CcVideoShareExporter {
    /**
     * Shared holder for resource downloads, used to find and queue the bottom watermark image;
     * being static, every exporter instance looks in the same holder.
     */
    private static final FileHolder resourceHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getId(), FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getName());
    /**
     * Sticky failure flag for the current run, set by any download or media step that fails and by
     * cancel(), and read after each pipeline step; the !failed guards around onError let only the
     * first guarded failure reach the callback.
     */
    private boolean failed;
    /**
     * Set only when downloadSegments has already reported an empty segment URL, so export() does
     * not send its own code 4 error on top of it.
     */
    private boolean errorSent;
    /**
     * APM record for this run, created in export(); failures set its fs field (1 for download
     * problems, 3 for empty pipeline results or exceptions) and flag false before report().
     */
    private ApmDataBuilder progressTask;
    /**
     * Offset in milliseconds into the audio source where the song slice starts; the transcode step
     * cuts from here to here plus the merged video length.
     */
    private int startTime;
    /**
     * Subscription of the running pipeline, kept so cancel() can unsubscribe it.
     */
    private Subscription subscription;
    /**
     * Author printed on the tail image when there is more than one segment; single-segment exports
     * use nickName and kugouId instead.
     */
    private AuthorInfo authorInfo = null;
    private String kugouId = null;
    private String nickName = null;
    /**
     * Width in pixels of the rendered header image, set by drawHeaderImage.
     */
    private int headerWidth = 0;
    /**
     * Width of the bottom watermark image; runExportPipeline uses it to center that image
     * horizontally.
     */
    private int watermarkWidth = 0;
    /**
     * Segments of the current run in output order, copied from the list given to export().
     */
    private List<SvCCSegmentVideoInfo> segments = null;
    /**
     * Segment URL to local file path for each segment already on disk, filled from caches in
     * downloadSegments and from the download listener.
     */
    private Map<String, String> downloadedSegmentPaths = null;
    private Map<String, String> pendingPaths = null;
    /**
     * Segment URL to its resized file, filled by the resize step or its on-disk cache and read in
     * segment order when writing the concat list.
     */
    private Map<String, String> resizedSegmentPaths = null;
    private Map<String, String> extraPaths = null;
    /**
     * Local path of the tail clip: empty while it is still downloading, and the marker -1 once its
     * download has failed; both keep areAllSegmentsReady false.
     */
    private String tailVideoPath = "";
    /**
     * Despite its name, holds the tail clip appended after the segments: the watermarked tail when
     * an author image exists, otherwise the raw tail.
     */
    private String mergedVideoPath = "";
    private String watermarkPath = "";
    /**
     * Output frame size; also the basis for watermark positions and the width and height written
     * to MediaStore.
     */
    private int videoWidth = 720;
    private int videoHeight = 1280;
    /**
     * Stage boundaries on the 0 to 100 progress scale; the pipeline passes the same values as
     * literals to updateProgress.
     */
    private final int progressStart = 0;
    private final int progressResizeBegin = 10;
    private final int progressResizeEnd = 50;
    private final int progressMergeSegments = 55;
    private final int progressMergeTarget = 60;
    private final int progressAudioExtract = 70;
    private final int progressTranscode = 75;
    private final int progressAudioMerge = 80;
    private final int progressAudioReplace = 90;
    private final int progressEnd = 100;
    /**
     * Path of the song audio that is cut and transcoded to run under the segments.
     */
    private String audioSourcePath = null;
    private Context context = null;
    /**
     * Working file layout for this export, built from the root directory given to the constructor.
     */
    private CcVideoPaths paths = null;
    /**
     * Supplies the track and artist names printed on the header image.
     */
    private ShareSong song = null;
    /**
     * Listener for the bottom watermark download, created only when that image is not already on
     * disk; it is unregistered when the download ends or in cancel().
     */
    private DownloadListener2 resourceListener = null;
    /**
     * Holder under which segment and tail downloads are queued; its listener and download dir are
     * set up in registerDownloadListeners.
     */
    private FileHolder fanxingHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_FANXING.getId(), FileHolderType.FILE_HOLDER_TYPE_FANXING.getName());
    /**
     * Receiver of progress, readiness, success and error events for the current run; each export()
     * call replaces it.
     */
    private ExportCallback callback = null;
    /**
     * Routes download results for this holder. A finished segment is stored and may start the
     * pipeline, and a finished tail sets tailVideoPath. A failed or stopped segment or tail marks
     * the run failed and reports the APM record.
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onStateChanged(long j, KGDownloadingInfo kGDownloadingInfo, int i) throws RemoteException {
            // On success a key can match a segment URL, the tail URL or both, so both checks run.
            if (kGDownloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                if (DebugLog.isDebug) {
                    DebugLog.info("download success key =" + kGDownloadingInfo.getKey());
                }
                // Keys are the segment URLs, as set on the KGFile in downloadSegments.
                if (CcVideoShareExporter.this.containsSegment(kGDownloadingInfo.getKey())) {
                    CcVideoShareExporter.this.downloadedSegmentPaths.put(kGDownloadingInfo.getKey(), kGDownloadingInfo.getFilePath());
                    // The pipeline starts here only when this download completes the set; the
                    // progress update below still runs after it.
                    if (CcVideoShareExporter.this.areAllSegmentsReady()) {
                        CcVideoShareExporter.this.runExportPipeline();
                    }
                    // Download share of the first 10 percent: with 3 of 4 segments stored, 3/4 =
                    // 0.75 maps to 0 + 10 * 0.75 = 7.
                    float size = ((CcVideoShareExporter.this.downloadedSegmentPaths.size() * 1.0f) / CcVideoShareExporter.this.segments.size()) * 1.0f;
                    CcVideoShareExporter.this.updateProgress(0, 10, size);
                }
                if (CcVideoShareExporter.this.isDefaultUrl(kGDownloadingInfo.getKey())) {
                    // Once the tail path is set, the same readiness check as for segments decides
                    // whether to start.
                    CcVideoShareExporter.this.tailVideoPath = kGDownloadingInfo.getFilePath();
                    if (CcVideoShareExporter.this.areAllSegmentsReady()) {
                        CcVideoShareExporter.this.runExportPipeline();
                    }
                }
            } else if (kGDownloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                if (CcVideoShareExporter.this.containsSegment(kGDownloadingInfo.getKey())) {
                    if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                        CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                    }
                    CcVideoShareExporter.this.failed = true;
                    // fs 1 marks a download failure; the record is reported right away, apart from
                    // the pipeline's own report.
                    if (CcVideoShareExporter.this.progressTask != null) {
                        CcVideoShareExporter.this.progressTask.setFs(1);
                        CcVideoShareExporter.this.progressTask.setFlag(false);
                        CcVideoShareExporter.this.progressTask.report();
                    }
                }
                if (CcVideoShareExporter.this.isDefaultUrl(kGDownloadingInfo.getKey())) {
                    if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                        CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                    }
                    CcVideoShareExporter.this.failed = true;
                    // The -1 marker keeps areAllSegmentsReady from returning true for the rest of
                    // this run.
                    CcVideoShareExporter.this.tailVideoPath = "-1";
                    if (CcVideoShareExporter.this.progressTask != null) {
                        CcVideoShareExporter.this.progressTask.setFs(1);
                        CcVideoShareExporter.this.progressTask.setFlag(false);
                        CcVideoShareExporter.this.progressTask.report();
                    }
                }
            } else if (kGDownloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                if (CcVideoShareExporter.this.containsSegment(kGDownloadingInfo.getKey())) {
                    if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                        CcVideoShareExporter.this.callback.onError(6, "下载片段暂停");
                    }
                    CcVideoShareExporter.this.failed = true;
                    if (CcVideoShareExporter.this.progressTask != null) {
                        CcVideoShareExporter.this.progressTask.setFs(1);
                        CcVideoShareExporter.this.progressTask.setFlag(false);
                        CcVideoShareExporter.this.progressTask.report();
                    }
                }
                if (CcVideoShareExporter.this.isDefaultUrl(kGDownloadingInfo.getKey())) {
                    if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                        CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                    }
                    CcVideoShareExporter.this.failed = true;
                    CcVideoShareExporter.this.tailVideoPath = "-1";
                    if (CcVideoShareExporter.this.progressTask != null) {
                        CcVideoShareExporter.this.progressTask.setFs(1);
                        CcVideoShareExporter.this.progressTask.setFlag(false);
                        CcVideoShareExporter.this.progressTask.report();
                    }
                }
            }
        }

        // Byte progress is not tracked; download progress comes only from counting finished
        // segments.
        @Override
        public void onProgressChanged(long j, KGDownloadingInfo kGDownloadingInfo) throws RemoteException {
        }
    };

    /**
     * Events of one export. Codes used here: 1 for an empty segment URL, 4 for a failure while
     * queuing downloads, 5 for a failed download or media step, and 6 for a stopped segment
     * download.
     */
    public interface ExportCallback {
        void onError(int i, String str);

        /**
         * Receives the overall percent, from 0 to 100.
         */
        void onProgress3(int i);

        /**
         * Called by export() once downloads are queued without a failure, before the pipeline may
         * start.
         */
        void onReady();

        /**
         * Receives the path of the finished video, delivered on the Android main thread.
         */
        void onSuccess3(String str);
    }

    /**
     * str is the audio source and str2 the root directory for working files. The download listener
     * is registered at once, so each instance should end with release() to unregister it.
     */
    public CcVideoShareExporter(Context context, String str, ShareSong shareSong, String str2) {
        this.context = context;
        this.audioSourcePath = str;
        this.paths = new CcVideoPaths(str2);
        this.song = shareSong;
        this.segments = new ArrayList<>();
        this.downloadedSegmentPaths = new HashMap<>();
        this.pendingPaths = new HashMap<>();
        this.resizedSegmentPaths = new HashMap<>();
        this.extraPaths = new HashMap<>();
        // Registered here so that downloads queued by any later export() reach this listener.
        registerDownloadListeners();
    }

    // Maps a stage fraction (0..1) into the overall progress range [i, i2].
    private void updateProgress(int i, int i2, float f) {
        // Truncates toward zero: the range 10 to 50 with f = 0.5 gives 10 + 40 * 0.5 = 30, and f =
        // 0.99 on 0 to 10 gives 9.
        int i3 = (int) (i + ((i2 - i) * f));
        if (DebugLog.isDebug) {
            DebugLog.debug("CCShareVideo", "updateProgress totalProgress = " + i3);
        }
        ExportCallback exportCallback = this.callback;
        if (exportCallback != null) {
            exportCallback.onProgress3(i3);
        }
    }

    /**
     * Compares a download key with the tail URL from ShortVideoSettings, ignoring case; it reads
     * the same setting and default as downloadTailVideo, so the keys line up.
     */
    private boolean isDefaultUrl(String str) {
        return str.equalsIgnoreCase(ShortVideoSettings.getString("sv_cc_share_video_default", "http://media.example/2a1d0e5695e12b44511a9709d67497a7.mp4"));
    }

    /**
     * Linear scan of the current segments, ignoring case; segments with empty URLs never match.
     */
    private boolean containsSegment(String str) {
        for (int i = 0; i < this.segments.size(); i++) {
            SvCCSegmentVideoInfo svCCSegmentVideoInfo = this.segments.get(i);
            if (!TextUtils.isEmpty(svCCSegmentVideoInfo.getUrl()) && svCCSegmentVideoInfo.getUrl().equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds into the audio source; set before export() so the cut starts there.
     */
    public void setStartTime(int i) {
        this.startTime = i;
    }

    /**
     * Listens on the FANXING holder type with this exporter's listener and sends those downloads
     * into the segment directory.
     */
    private void registerDownloadListeners() {
        DownloadManager2.registerListener(FileHolderType.FILE_HOLDER_TYPE_FANXING.getId(), this.downloadListener, true);
        DownloadManager2.setDownloadDir(FileHolderType.FILE_HOLDER_TYPE_FANXING.getId(), this.paths.segmentDir);
        DownloadManager2.registerHolder(2, this.fanxingHolder);
    }

    /**
     * Only the listener is removed; the holder registration stays.
     */
    private void unregisterDownloadListener() {
        DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_FANXING.getId(), this.downloadListener);
    }

    /**
     * Unregisters the listener and empties the whole working root, including cached resize outputs
     * and rendered images kept under it.
     */
    public void release() {
        unregisterDownloadListener();
        String rootDir = this.paths.getRootDir();
        FileUtils2.clearDirectory(rootDir);
    }

    /**
     * Resolves each segment to a local file: first from the player's finished-download cache, then
     * from the download manager, queueing a download when neither has it. Cached segments count by
     * position, so the last of 4 gives (3 + 1) / 4 = 1.0 of the first 10 percent.
     */
    public void downloadSegments(List<SvCCSegmentVideoInfo> list) {
        String str;
        for (int i = 0; i < list.size(); i++) {
            SvCCSegmentVideoInfo svCCSegmentVideoInfo = list.get(i);
            String url = svCCSegmentVideoInfo.getUrl();
            // An empty URL ends the whole loop at once with error 1, and later segments are not
            // queued.
            if (TextUtils.isEmpty(url)) {
                ExportCallback exportCallback = this.callback;
                if (exportCallback != null && !this.failed) {
                    exportCallback.onError(1, "下载视频失败");
                    this.errorSent = true;
                }
                this.failed = true;
                ApmDataBuilder apmDataBuilder = this.progressTask;
                if (apmDataBuilder != null) {
                    apmDataBuilder.setFs(1);
                    return;
                }
                return;
            }
            String downloadFinishFilePath = MediaDownload.getDownloadFinishFilePath(url);
            // The player's cache only counts if its file is still on disk.
            if (downloadFinishFilePath != null && FileUtils2.isFileExist(downloadFinishFilePath)) {
                str = downloadFinishFilePath;
            } else {
                str = null;
            }
            if (str != null) {
                if (DebugLog.isDebug) {
                    DebugLog.info("check cache in player: cachePath=" + str);
                }
                float size = ((i + 1) * 1.0f) / list.size();
                updateProgress(0, 10, 1.0f * size);
                this.downloadedSegmentPaths.put(url, str);
            } else {
                KGFile kGFile = new KGFile();
                kGFile.setUrls(new String[]{url});
                kGFile.setKey(url);
                // The hash is the MD5 of the URL, the same value looked up through getDownloadInfo
                // below.
                kGFile.setFileHash(Md5Util.encode(url));
                kGFile.setExtension("mp4");
                // Results for this job come back through the holder's listener, keyed by the URL.
                KGDownloadJob downloadJob = DownloadManager2.addDownload(kGFile, this.fanxingHolder, true);
                if (downloadJob != null) {
                    // Result code 0 with a stored file path means the file is available, so it is
                    // recorded at once; with no path yet the segment is treated as failed here.
                    // Other result codes leave the segment to the listener.
                    if (downloadJob.getResultCode() == 0) {
                        KGFileDownloadInfo downloadInfo = DownloadManager2.getDownloadInfo(kGFile.getFileHash());
                        if (downloadInfo != null) {
                            String filePath = downloadInfo.getFilePath();
                            if (!TextUtils.isEmpty(filePath)) {
                                if (DebugLog.isDebug) {
                                    DebugLog.info("check cache in downloadMangeer: cachePath=" + filePath);
                                }
                                float size2 = ((i + 1) * 1.0f) / list.size();
                                updateProgress(0, 10, size2 * 1.0f);
                                this.downloadedSegmentPaths.put(url, filePath);
                            } else {
                                if (DebugLog.isDebug) {
                                    DebugLog.info("need download segment url = " + url);
                                }
                                this.failed = true;
                                ApmDataBuilder apmDataBuilder2 = this.progressTask;
                                if (apmDataBuilder2 != null) {
                                    apmDataBuilder2.setFs(1);
                                }
                            }
                        }
                    }
                } else {
                    // No job at all marks the run failed without an error callback; export() then
                    // sends code 4.
                    this.failed = true;
                    ApmDataBuilder apmDataBuilder3 = this.progressTask;
                    if (apmDataBuilder3 != null) {
                        apmDataBuilder3.setFs(1);
                    }
                }
            }
        }
    }

    /**
     * Queues the tail clip from the configured URL into ccVideoDir under the fixed hash tail. If
     * the manager already has download info for it, its path is set at once; otherwise
     * tailVideoPath stays empty until the listener fills it.
     */
    private void downloadTailVideo() {
        String tailUrl = ShortVideoSettings.getString("sv_cc_share_video_default", "http://media.example/2a1d0e5695e12b44511a9709d67497a7.mp4");
        // With an empty URL nothing is queued, so tailVideoPath stays empty and readiness never
        // holds.
        if (!TextUtils.isEmpty(tailUrl)) {
            KGFile kGFile = new KGFile();
            kGFile.setUrls(new String[]{tailUrl});
            kGFile.setKey(tailUrl);
            kGFile.setFileHash("tail");
            kGFile.setExtension("mp4");
            kGFile.setSaveDir(StoragePaths.ccVideoDir);
            KGDownloadJob downloadJob = DownloadManager2.addDownload(kGFile, this.fanxingHolder, true);
            if (downloadJob != null) {
                if (downloadJob.getResultCode() == 0) {
                    KGFileDownloadInfo downloadInfo = DownloadManager2.getDownloadInfo(kGFile.getFileHash());
                    if (downloadInfo != null) {
                        this.tailVideoPath = downloadInfo.getFilePath();
                        return;
                    }
                    return;
                }
                return;
            }
            // Only a null job fails here, with the -1 marker so areAllSegmentsReady stays false.
            this.failed = true;
            ApmDataBuilder apmDataBuilder = this.progressTask;
            if (apmDataBuilder != null) {
                apmDataBuilder.setFs(1);
            }
            this.tailVideoPath = "-1";
        }
    }

    /**
     * True when every segment has a stored local path and the tail path is set and not -1. With no
     * segments the loop leaves z true, so readiness depends only on the tail.
     */
    public boolean areAllSegmentsReady() {
        boolean z = true;
        boolean z2 = false;
        for (int i = 0; i < this.segments.size(); i++) {
            SvCCSegmentVideoInfo svCCSegmentVideoInfo = this.segments.get(i);
            // A null segment or an empty URL also counts as not ready.
            if (svCCSegmentVideoInfo == null || TextUtils.isEmpty(svCCSegmentVideoInfo.getUrl()) || this.downloadedSegmentPaths.get(svCCSegmentVideoInfo.getUrl()) == null) {
                z = false;
            }
        }
        // Any non-empty tail path counts here, except the -1 marker set when the tail download
        // fails.
        if (!TextUtils.isEmpty(this.tailVideoPath) && !"-1".equals(this.tailVideoPath)) {
            z2 = z;
        }
        return z2;
    }

    /**
     * Starts a run: clears per-run state, then queues the tail before the segments. If every file
     * was already on disk, the pipeline starts from here; otherwise the listener starts it when
     * the last download finishes.
     */
    public void export(List<SvCCSegmentVideoInfo> list, ExportCallback exportCallback) {
        this.segments.clear();
        this.downloadedSegmentPaths.clear();
        this.pendingPaths.clear();
        this.resizedSegmentPaths.clear();
        this.extraPaths.clear();
        this.segments.addAll(list);
        this.failed = false;
        this.errorSent = false;
        this.mergedVideoPath = "";
        this.tailVideoPath = "";
        this.callback = exportCallback;
        this.progressTask = new ApmDataBuilder(ApmDataEnum.APM_CC_VIDEO_SHARE_MERGE);
        this.progressTask.setNoValue();
        downloadTailVideo();
        downloadSegments(list);
        // failed here comes from the queueing stage only; code 4 is skipped when downloadSegments
        // already sent code 1.
        if (this.failed) {
            ExportCallback exportCallback2 = this.callback;
            if (exportCallback2 != null && !this.errorSent) {
                exportCallback2.onError(4, "下载视频失败");
            }
            this.progressTask.setFlag(false);
            this.progressTask.report();
            return;
        }
        ExportCallback exportCallback3 = this.callback;
        if (exportCallback3 != null) {
            exportCallback3.onReady();
        }
        // Covers the case where all files came from caches and no listener event will start the
        // pipeline.
        if (areAllSegmentsReady()) {
            runExportPipeline();
        }
    }

    /**
     * Seconds, as read by FfprobeApi; 0 when no media info comes back.
     */
    private double getVideoDuration(String str) {
        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(str);
        if (mediaInfo != null) {
            return mediaInfo.video_duration;
        }
        return 0.0d;
    }

    /**
     * Returns a path only when a file record exists for the key, its file is on disk and the
     * download info for the same key has status 1; otherwise null.
     */
    private String getDownloadedFilePath(String str) {
        KGFile kGFile = FileQuery.getFile(str);
        String str2 = null;
        if (kGFile != null && FileUtils2.isFileExist(kGFile.getFilePath())) {
            KGFileDownloadInfo downloadInfo = DownloadManager2.getDownloadInfo(str);
            if (downloadInfo != null && downloadInfo.getStatus() == 1) {
                String filePath = kGFile.getFilePath();
                if (!FileUtils2.isFileExist(filePath)) {
                    if (DebugLog.isDebug) {
                        DebugLog.warn("checkFileExist file not exist");
                    }
                } else {
                    str2 = filePath;
                }
            }
        }
        return str2;
    }

    // Fetches the bottom watermark, then resizes, merges and muxes the segments with the tail video and audio.
    private void runExportPipeline() {
        // Stage one runs on the io scheduler and emits the bottom watermark path, or an empty
        // string when its download fails or stops. Stage two does all media work in one
        // OnSubscribe and emits the output path, or an empty string on failure.
        this.subscription = Observable.just("").subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String str) {
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        // An image already on disk skips the download.
                        String downloadedFilePath = CcVideoShareExporter.this.getDownloadedFilePath("http://media.example/27c370feb1687209f1aa45924f67cada.png");
                        if (!TextUtils.isEmpty(downloadedFilePath)) {
                            subscriber.onNext(downloadedFilePath);
                            subscriber.onCompleted();
                            return;
                        }
                        // The listener emits once and unregisters itself on success, failure or
                        // stop; until one of those arrives nothing is emitted and the chain waits.
                        CcVideoShareExporter.this.resourceListener = new DownloadListener2() {
                            @Override
                            public void onStateChanged(long j, KGDownloadingInfo kGDownloadingInfo, int i) throws RemoteException {
                                DownloadState state = kGDownloadingInfo.getState();
                                String key = kGDownloadingInfo.getKey();
                                if (state == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                                    DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getId(), CcVideoShareExporter.this.resourceListener);
                                    // Emits whatever getDownloadedFilePath returns for the
                                    // finished key.
                                    subscriber.onNext(CcVideoShareExporter.this.getDownloadedFilePath(key));
                                    subscriber.onCompleted();
                                } else if (state == DownloadState.FILE_DOWNLOAD_STATE_FAILED || state == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                                    DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getId(), CcVideoShareExporter.this.resourceListener);
                                    subscriber.onNext("");
                                    subscriber.onCompleted();
                                }
                            }

                            @Override
                            public void onProgressChanged(long j, KGDownloadingInfo kGDownloadingInfo) throws RemoteException {
                            }
                        };
                        // Registered before the restart or add below, so events from that job find
                        // the listener in place.
                        DownloadManager2.registerListener(FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getId(), CcVideoShareExporter.this.resourceListener, false);
                        DownloadManager2.setDownloadDir(FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getId(), StoragePaths.ccVideoDir);
                        boolean z = false;
                        // An existing entry for the image is reused: restarted if it failed or
                        // stopped, otherwise left running.
                        List<KGDownloadingInfo> downloadingList = DownloadManager2.getDownloadingList(CcVideoShareExporter.resourceHolder);
                        if (downloadingList != null) {
                            Iterator<KGDownloadingInfo> it = downloadingList.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                KGDownloadingInfo next = it.next();
                                if ("http://media.example/27c370feb1687209f1aa45924f67cada.png".equalsIgnoreCase(next.getKey())) {
                                    if (next.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED || next.getState() == DownloadState.FILE_DOWNLOAD_STATE_STOP) {
                                        DownloadManager2.restartDownload(next.getJobId());
                                    }
                                    if (DebugLog.isDebug) {
                                        DebugLog.warn("checkDownload already add download stateNow:" + next.getState());
                                    }
                                    z = true;
                                    break;
                                }
                            }
                        }
                        // Queued only when no entry was found, with the fixed hash bottomWatermark
                        // and save dir ccVideoDir.
                        if (!z) {
                            KGFile kGFile = new KGFile();
                            kGFile.setUrls(new String[]{"http://media.example/27c370feb1687209f1aa45924f67cada.png"});
                            kGFile.setKey("http://media.example/27c370feb1687209f1aa45924f67cada.png");
                            kGFile.setFileHash("bottomWatermark");
                            kGFile.setExtension("png");
                            kGFile.setFileType(17);
                            kGFile.setSaveDir(StoragePaths.ccVideoDir);
                            if (DebugLog.isDebug) {
                                DebugLog.warn("checkDownload insertDownloadFile");
                            }
                            DownloadManager2.addDownload(kGFile, CcVideoShareExporter.resourceHolder, true);
                        }
                    }
                });
            }
        }).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(final String str) {
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        // The three images are drawn first because the resize step takes the top
                        // and bottom images and the tail step checks for the author image. Header
                        // and author drawing are skipped when their files exist; the bottom image
                        // is rendered again whenever str names no existing file.
                        CcVideoShareExporter.this.drawHeaderImage();
                        CcVideoShareExporter.this.prepareWatermark(str);
                        CcVideoShareExporter.this.drawAuthorFooter();
                        // Bottom watermark placement, centered with its top near 92 percent of the
                        // height: 720 wide with a 200-pixel image gives x = 260, and y =
                        // (int)(1280 * 0.92) = 1177.
                        int i = (CcVideoShareExporter.this.videoWidth - CcVideoShareExporter.this.watermarkWidth) / 2;
                        int i2 = (int) (CcVideoShareExporter.this.videoHeight * 0.92f);
                        for (int i3 = 0; i3 < CcVideoShareExporter.this.segments.size(); i3++) {
                            SvCCSegmentVideoInfo svCCSegmentVideoInfo = CcVideoShareExporter.this.segments.get(i3);
                            final String url = svCCSegmentVideoInfo.getUrl();
                            String str2 = CcVideoShareExporter.this.downloadedSegmentPaths.get(url);
                            // Start time and duration come from the segment; the duration is
                            // divided by 1000, so 4500 becomes 4.5.
                            final int s_time = (int) svCCSegmentVideoInfo.getS_time();
                            float segmentDuration = svCCSegmentVideoInfo.getSegmentDuration();
                            float f = segmentDuration / 1000.0f;
                            // Resize output is cached in the segment directory under the MD5 of
                            // the URL, so a rerun with the same segment reuses it until the
                            // directory is deleted.
                            final String str3 = CcVideoShareExporter.this.paths.segmentDir + Md5Util.encode(url) + "_resize.mp4";
                            if (FileUtils2.isFileExist(str3)) {
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("CCShareVideo", "resize segment from cache success path =  " + str3);
                                }
                                float size = ((i3 + 1) * 1.0f) / CcVideoShareExporter.this.segments.size();
                                CcVideoShareExporter.this.updateProgress(10, 50, 1.0f * size);
                                CcVideoShareExporter.this.resizedSegmentPaths.put(url, str3);
                            } else {
                                final int i4 = i3;
                                SimpleProcessCallback simpleProcessCallback = new SimpleProcessCallback() {
                                    @Override
                                    public void onProgress(int i5) {
                                        super.onProgress(i5);
                                        // Progress inside the resize range: with 4 segments, index
                                        // 1 at 50 percent gives 1/4 + (1/4 * 50) / 100 = 0.375, so
                                        // 10 + 40 * 0.375 = 25.
                                        float size2 = 1.0f / CcVideoShareExporter.this.segments.size();
                                        float size3 = ((i4 * 1.0f) / CcVideoShareExporter.this.segments.size()) * 1.0f;
                                        float f3 = size2 * i5;
                                        CcVideoShareExporter.this.updateProgress(10, 50, size3 + (f3 / 100.0f));
                                    }

                                    @Override
                                    public void onSuccess() {
                                        if (DebugLog.isDebug) {
                                            DebugLog.debug("CCShareVideo", "resize segment success path =  " + str3);
                                        }
                                        float size2 = ((i4 + 1) * 1.0f) / CcVideoShareExporter.this.segments.size();
                                        CcVideoShareExporter.this.updateProgress(10, 50, 1.0f * size2);
                                        CcVideoShareExporter.this.resizedSegmentPaths.put(url, str3);
                                    }

                                    @Override
                                    public void onFail() {
                                        if (DebugLog.isDebug) {
                                            DebugLog.debug("CCShareVideo", "resize segment fail");
                                        }
                                        if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                                            CcVideoShareExporter.this.callback.onError(5, "生成视频失败");
                                        }
                                        CcVideoShareExporter.this.failed = true;
                                    }
                                };
                                // Scales to the output size, overlays the bottom image at (i, i2)
                                // and the top image at (0, 0), and cuts from s_time for f seconds.
                                VideoResize1Api videoResize1Api = new VideoResize1Api(str2, str3, CcVideoShareExporter.this.videoWidth, CcVideoShareExporter.this.videoHeight, CcVideoShareExporter.this.watermarkPath, i, i2, CcVideoShareExporter.this.paths.topWatermarkImage, 0, 0, s_time, f);
                                videoResize1Api.setCallback(simpleProcessCallback);
                                videoResize1Api.execute();
                            }
                            // Stops at the first failed segment, emitting an empty string.
                            if (CcVideoShareExporter.this.failed) {
                                subscriber.onNext("");
                                subscriber.onCompleted();
                                return;
                            }
                            // This tail step sits inside the segment loop, so it runs on each
                            // pass. It only happens when drawAuthorFooter wrote an image;
                            // otherwise the raw tail is used.
                            if (FileUtils2.isFileExist(CcVideoShareExporter.this.paths.tailWatermarkImage)) {
                                // Author image position on the tail: (int)(720 * 0.078) = 56 and
                                // (int)(1280 * 0.842) = 1077.
                                int i5 = (int) (CcVideoShareExporter.this.videoWidth * 0.078f);
                                int i6 = (int) (CcVideoShareExporter.this.videoHeight * 0.842f);
                                VideoWatermarkApi videoWatermarkApi = new VideoWatermarkApi(CcVideoShareExporter.this.tailVideoPath, CcVideoShareExporter.this.paths.tailWatermarkVideo, CcVideoShareExporter.this.paths.tailWatermarkImage, i5, i6);
                                videoWatermarkApi.setCallback(new SimpleProcessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();
                                        if (DebugLog.isDebug) {
                                            DebugLog.debug("CCShareVideo", "tail file add watermark success");
                                        }
                                        CcVideoShareExporter.this.mergedVideoPath = CcVideoShareExporter.this.paths.tailWatermarkVideo;
                                        CcVideoShareExporter.this.updateProgress(50, 55, 1.0f);
                                    }

                                    @Override
                                    public void onFail() {
                                        if (DebugLog.isDebug) {
                                            DebugLog.debug("CCShareVideo", "tail file add watermark fail");
                                        }
                                        if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                                            CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                                        }
                                        CcVideoShareExporter.this.failed = true;
                                    }
                                });
                                videoWatermarkApi.execute();
                            } else {
                                CcVideoShareExporter.this.mergedVideoPath = CcVideoShareExporter.this.tailVideoPath;
                            }
                            if (CcVideoShareExporter.this.failed) {
                                subscriber.onNext("");
                                subscriber.onCompleted();
                                return;
                            }
                        }
                        // A single segment skips the concat step and uses its resized file as
                        // mergedVideo directly.
                        if (CcVideoShareExporter.this.segments.size() == 1) {
                            CcVideoShareExporter.this.paths.mergedVideo = CcVideoShareExporter.this.resizedSegmentPaths.get(CcVideoShareExporter.this.segments.get(0).getUrl());
                        } else if (CcVideoShareExporter.this.writeSegmentListFile()) {
                            // Concatenates the resized segments listed in segmentMergeList into
                            // mergedVideo, without audio.
                            VideoMergeWithoutAudioApi videoMergeWithoutAudioApi = new VideoMergeWithoutAudioApi(CcVideoShareExporter.this.paths.segmentMergeList, CcVideoShareExporter.this.paths.mergedVideo);
                            videoMergeWithoutAudioApi.setCallback(new SimpleProcessCallback() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    if (DebugLog.isDebug) {
                                        DebugLog.debug("CCShareVideo", "merge segment success");
                                    }
                                    CcVideoShareExporter.this.updateProgress(55, 60, 1.0f);
                                }

                                @Override
                                public void onFail() {
                                    super.onFail();
                                    if (DebugLog.isDebug) {
                                        DebugLog.debug("CCShareVideo", "merge segment fail");
                                    }
                                    if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                                        CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                                    }
                                    CcVideoShareExporter.this.failed = true;
                                }
                            });
                            videoMergeWithoutAudioApi.execute(false);
                        } else {
                            if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                                CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                            }
                            CcVideoShareExporter.this.failed = true;
                        }
                        if (CcVideoShareExporter.this.failed) {
                            subscriber.onNext("");
                            subscriber.onCompleted();
                            return;
                        }
                        // Second concat: merged segments first, then the tail clip, into
                        // targetVideo.
                        if (CcVideoShareExporter.this.writeMergeTailFile(CcVideoShareExporter.this.paths.mergedVideo, CcVideoShareExporter.this.mergedVideoPath)) {
                            VideoMergeWithoutAudioApi videoMergeWithoutAudioApi2 = new VideoMergeWithoutAudioApi(CcVideoShareExporter.this.paths.tailMergeList, CcVideoShareExporter.this.paths.targetVideo);
                            videoMergeWithoutAudioApi2.setCallback(new SimpleProcessCallback() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    if (DebugLog.isDebug) {
                                        DebugLog.debug("CCShareVideo", "merge target file success");
                                    }
                                    CcVideoShareExporter.this.updateProgress(60, 70, 1.0f);
                                }

                                @Override
                                public void onFail() {
                                    super.onFail();
                                    if (DebugLog.isDebug) {
                                        DebugLog.debug("CCShareVideo", "merge target file fail");
                                    }
                                    if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                                        CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                                    }
                                    CcVideoShareExporter.this.failed = true;
                                }
                            });
                            videoMergeWithoutAudioApi2.execute(false);
                        } else {
                            if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                                CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                            }
                            CcVideoShareExporter.this.failed = true;
                        }
                        if (CcVideoShareExporter.this.failed) {
                            subscriber.onNext("");
                            subscriber.onCompleted();
                            return;
                        }
                        // The tail's audio comes from the raw tail download, not the watermarked
                        // copy.
                        AudioExtractApi audioExtractApi = new AudioExtractApi(CcVideoShareExporter.this.tailVideoPath, CcVideoShareExporter.this.paths.tailAudio);
                        audioExtractApi.setCallback(new SimpleProcessCallback() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("CCShareVideo", "audioExtract success");
                                }
                                CcVideoShareExporter.this.updateProgress(70, 75, 1.0f);
                            }

                            @Override
                            public void onFail() {
                                super.onFail();
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("CCShareVideo", "audioExtract fail");
                                }
                                if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                                    CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                                }
                                CcVideoShareExporter.this.failed = true;
                            }
                        });
                        audioExtractApi.execute(false);
                        if (CcVideoShareExporter.this.failed) {
                            subscriber.onNext("");
                            subscriber.onCompleted();
                            return;
                        }
                        // The song slice length comes from the merged segments only, truncated to
                        // whole seconds: 12.7 seconds gives 12 and then 12000 ms, cut from
                        // startTime to startTime + 12000.
                        double videoDuration = CcVideoShareExporter.this.getVideoDuration(CcVideoShareExporter.this.paths.mergedVideo);
                        int i7 = (int) videoDuration;
                        int i8 = i7 * 1000;
                        AudioTranscodeAssignSamplingRateApi audioTranscodeAssignSamplingRateApi = new AudioTranscodeAssignSamplingRateApi(CcVideoShareExporter.this.audioSourcePath, CcVideoShareExporter.this.startTime, CcVideoShareExporter.this.startTime + i8, CcVideoShareExporter.this.paths.segmentAudio);
                        audioTranscodeAssignSamplingRateApi.setCallback(new SimpleProcessCallback() {
                            @Override
                            public void onProgress(int i9) {
                                super.onProgress(i9);
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("CCShareVideo", "audio transcode onProgress = " + i9);
                                }
                            }

                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("CCShareVideo", "audio transcode success path =  " + CcVideoShareExporter.this.paths.segmentAudio);
                                }
                                CcVideoShareExporter.this.updateProgress(75, 80, 1.0f);
                            }

                            @Override
                            public void onFail() {
                                super.onFail();
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("CCShareVideo", "audio transcode fail");
                                }
                                if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                                    CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                                }
                                CcVideoShareExporter.this.failed = true;
                            }
                        });
                        audioTranscodeAssignSamplingRateApi.execute(false);
                        if (CcVideoShareExporter.this.failed) {
                            subscriber.onNext("");
                            subscriber.onCompleted();
                            return;
                        }
                        // The audio list puts the song slice first and the tail audio second,
                        // matching the video order.
                        if (CcVideoShareExporter.this.writeAudioListFile()) {
                            AudioMergeApi audioMergeApi = new AudioMergeApi(CcVideoShareExporter.this.paths.audioMergeList, CcVideoShareExporter.this.paths.targetAudio);
                            audioMergeApi.setCallback(new SimpleProcessCallback() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    if (DebugLog.isDebug) {
                                        DebugLog.debug("CCShareVideo", "audio merge success");
                                    }
                                    CcVideoShareExporter.this.updateProgress(80, 90, 1.0f);
                                }

                                @Override
                                public void onFail() {
                                    super.onFail();
                                    if (DebugLog.isDebug) {
                                        DebugLog.debug("CCShareVideo", "audio merge fail");
                                    }
                                    if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                                        CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                                    }
                                    CcVideoShareExporter.this.failed = true;
                                }
                            });
                            audioMergeApi.execute(false);
                        } else {
                            if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                                CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                            }
                            CcVideoShareExporter.this.failed = true;
                        }
                        if (CcVideoShareExporter.this.failed) {
                            subscriber.onNext("");
                            subscriber.onCompleted();
                            return;
                        }
                        // The output name comes from the segment URLs, so the same list in the
                        // same order gives the same file in the video output dir.
                        final String mergedVideoPath = CcVideoShareExporter.this.getMergedVideoPath(CcVideoShareExporter.this.segments);
                        // Duration for MediaStore in ms: 12000 from the slice plus a 3.5-second
                        // tail gives 15500.
                        long j = (long) (i8 + CcVideoShareExporter.this.getVideoDuration(CcVideoShareExporter.this.tailVideoPath) * 1000);
                        // Muxes the concatenated silent video with the merged audio into the final
                        // output path.
                        AudioReplaceApi audioReplaceApi = new AudioReplaceApi(CcVideoShareExporter.this.paths.targetVideo, CcVideoShareExporter.this.paths.targetAudio, 0, mergedVideoPath, false);
                        final long j2 = j;
                        audioReplaceApi.setCallback(new SimpleProcessCallback() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                CcVideoShareExporter.this.updateProgress(90, 100, 1.0f);
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("CCShareVideo", "audio replace success");
                                }
                                // Indexes the new file in MediaStore, then sends a media scan
                                // broadcast for its URI.
                                CcVideoShareExporter.insertVideoToMediaStore(KGCommonApplication.getContext(), mergedVideoPath, System.currentTimeMillis(), CcVideoShareExporter.this.videoWidth, CcVideoShareExporter.this.videoHeight, j2);
                                File file = new File(mergedVideoPath);
                                Uri fileUri = KGPermission.getFileUri(KGCommonApplication.getContext(), file);
                                KGCommonApplication.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                            }

                            @Override
                            public void onFail() {
                                super.onFail();
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("CCShareVideo", "audio replace fail");
                                }
                                if (CcVideoShareExporter.this.callback != null && !CcVideoShareExporter.this.failed) {
                                    CcVideoShareExporter.this.callback.onError(5, "下载片段失败");
                                }
                                CcVideoShareExporter.this.failed = true;
                            }
                        });
                        audioReplaceApi.execute(false);
                        // Last check of the chain; only a run that passes every check emits the
                        // output path.
                        if (CcVideoShareExporter.this.failed) {
                            subscriber.onNext("");
                            subscriber.onCompleted();
                            return;
                        }
                        subscriber.onNext(mergedVideoPath);
                        subscriber.onCompleted();
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String str) {
                if (!TextUtils.isEmpty(str)) {
                    if (CcVideoShareExporter.this.callback != null) {
                        CcVideoShareExporter.this.callback.onSuccess3(str);
                    }
                    // Success marks the APM record true; empty results and errors record fs 3 with
                    // flag false.
                    CcVideoShareExporter.this.progressTask.setFlag(true);
                    CcVideoShareExporter.this.progressTask.report();
                    return;
                }
                if (CcVideoShareExporter.this.progressTask != null) {
                    CcVideoShareExporter.this.progressTask.setFs(3);
                    CcVideoShareExporter.this.progressTask.setFlag(false);
                    CcVideoShareExporter.this.progressTask.report();
                }
            }
        }, new Action1<Throwable>() {
            // An exception in the chain only reports the APM record; it does not call onError.
            @Override
            public void call(Throwable th) {
                if (CcVideoShareExporter.this.progressTask != null) {
                    CcVideoShareExporter.this.progressTask.setFs(3);
                    CcVideoShareExporter.this.progressTask.setFlag(false);
                    CcVideoShareExporter.this.progressTask.report();
                }
            }
        });
    }

    /**
     * Inserts the file into the external video collection. j is the taken time in ms (0 or less
     * becomes now), i and i2 are the frame size and j2 the duration in ms. Width, height and
     * duration are only written when positive, and width and height only above API level 16.
     */
    public static void insertVideoToMediaStore(Context context, String str, long j, int i, int i2, long j2) {
        long normalizeDateTaken = normalizeDateTaken(j);
        ContentValues buildVideoContentValues = buildVideoContentValues(str, normalizeDateTaken);
        buildVideoContentValues.put("datetaken", Long.valueOf(normalizeDateTaken));
        if (j2 > 0) {
            buildVideoContentValues.put("duration", Long.valueOf(j2));
        }
        if (Build.VERSION.SDK_INT > 16) {
            if (i > 0) {
                buildVideoContentValues.put("width", Integer.valueOf(i));
            }
            if (i2 > 0) {
                buildVideoContentValues.put("height", Integer.valueOf(i2));
            }
        }
        buildVideoContentValues.put("mime_type", getMimeType(str));
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, buildVideoContentValues);
    }

    /**
     * Falls back to the current time for zero or negative values.
     */
    private static long normalizeDateTaken(long j) {
        if (j <= 0) {
            return System.currentTimeMillis();
        }
        return j;
    }

    /**
     * Lower-cased suffix check: a name ending in 3gp gives video/3gp, and every other name,
     * including mp4 and mpeg4, gives video/mp4.
     */
    private static String getMimeType(String str) {
        String lowerCase = str.toLowerCase();
        if (!lowerCase.endsWith("mp4") && !lowerCase.endsWith("mpeg4")) {
            if (lowerCase.endsWith("3gp")) {
                return "video/3gp";
            }
            return "video/mp4";
        }
        return "video/mp4";
    }

    /**
     * date_added and date_modified are written in seconds, so the ms value is divided by 1000; the
     * size is read from the file at call time, so the file should exist by then.
     */
    private static ContentValues buildVideoContentValues(String str, long j) {
        ContentValues contentValues = new ContentValues();
        File file = new File(str);
        long normalizeDateTaken = normalizeDateTaken(j);
        contentValues.put("title", file.getName());
        contentValues.put("_display_name", file.getName());
        contentValues.put("date_modified", Long.valueOf(normalizeDateTaken / 1000));
        contentValues.put("date_added", Long.valueOf(normalizeDateTaken / 1000));
        contentValues.put("_data", file.getAbsolutePath());
        contentValues.put("_size", Long.valueOf(file.length()));
        return contentValues;
    }

    /**
     * Concatenates every segment URL in order and hashes the result, so reordering the list
     * changes the key.
     */
    public String computeSegmentsKey(List<SvCCSegmentVideoInfo> list) {
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            str = str + list.get(i).getUrl();
        }
        return Md5Util.encode(str);
    }

    /**
     * Final output path: the video output dir plus the key and .mp4.
     */
    public String getMergedVideoPath(List<SvCCSegmentVideoInfo> list) {
        return FileUtils2.getVideoOutputDir() + File.separator + computeSegmentsKey(list) + ".mp4";
    }

    /**
     * Writes an ffmpeg concat list with one file line per segment in segment order, each ending in
     * CRLF. Returns false when the file cannot be opened or written.
     */
    private boolean writeSegmentListFile() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.segments.size(); i++) {
            SvCCSegmentVideoInfo svCCSegmentVideoInfo = this.segments.get(i);
            sb.append("file '" + this.resizedSegmentPaths.get(svCCSegmentVideoInfo.getUrl()) + "'\r\n");
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("CCShareVideo", "writeMergeSegment2File content = " + sb.toString());
        }
        File file = new File(this.paths.segmentMergeList);
        boolean z = false;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(sb.toString().getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
            z = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return z;
    }

    /**
     * Two-entry concat list: merged segments first, then the tail clip.
     */
    private boolean writeMergeTailFile(String str, String str2) {
        StringBuilder sb = new StringBuilder();
        sb.append("file '" + str + "'\r\n");
        sb.append("file '" + str2 + "'\r\n");
        if (DebugLog.isDebug) {
            DebugLog.debug("CCShareVideo", "writeMergeTail2File content = " + sb.toString());
        }
        File file = new File(this.paths.tailMergeList);
        boolean z = false;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(sb.toString().getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
            z = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return z;
    }

    /**
     * Audio concat list: the song slice first, then the tail audio.
     */
    private boolean writeAudioListFile() {
        StringBuilder sb = new StringBuilder();
        sb.append("file '" + this.paths.segmentAudio + "'\r\n");
        sb.append("file '" + this.paths.tailAudio + "'\r\n");
        if (DebugLog.isDebug) {
            DebugLog.debug("CCShareVideo", "writeAudio2File content = " + sb.toString());
        }
        File file = new File(this.paths.audioMergeList);
        boolean z = false;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(sb.toString().getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
            z = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return z;
    }

    /**
     * Renders the header layout with the track and artist names into topWatermarkImage. It is
     * skipped when that file already exists, so an earlier run's names stay until the file is
     * removed.
     */
    private void drawHeaderImage() {
        if (FileUtils2.isFileExist(this.paths.topWatermarkImage)) {
            return;
        }
        ShareSong shareSong = this.song;
        String str = "";
        String str2 = "";
        if (shareSong != null) {
            if (!TextUtils.isEmpty(shareSong.trackName)) {
                str = this.song.trackName;
            }
            if (!TextUtils.isEmpty(this.song.artistName)) {
                str2 = this.song.artistName;
            }
        }
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.cja, null);
        TextView textView = (TextView) inflate.findViewById(R.id.m8f);
        TextView textView2 = (TextView) inflate.findViewById(R.id.m8h);
        textView.setText(str);
        textView2.setText(str2);
        // With neither name set, the view gets a fixed background drawable instead.
        if (TextUtils.isEmpty(str) && TextUtils.isEmpty(str2)) {
            inflate.findViewById(R.id.m9j).setBackground(this.context.getResources().getDrawable(R.drawable.aa6));
        }
        // UNSPECIFIED lets the layout take its natural size, which then becomes the bitmap size.
        inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        inflate.layout(0, 0, inflate.getMeasuredWidth(), inflate.getMeasuredHeight());
        Bitmap createBitmap = Bitmap.createBitmap(inflate.getMeasuredWidth(), inflate.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        inflate.draw(new Canvas(createBitmap));
        this.headerWidth = createBitmap.getWidth();
        saveBitmap(createBitmap, this.paths.topWatermarkImage);
    }

    /**
     * Uses the downloaded watermark when str names an existing file, reading only its width;
     * otherwise renders a fallback layout into bottomWatermarkImage. Either way watermarkPath and
     * watermarkWidth are set for the resize step.
     */
    private void prepareWatermark(String str) {
        if (FileUtils2.isFileExist(str)) {
            this.watermarkWidth = BitmapUtils.decodeFile(str).getWidth();
            this.watermarkPath = str;
            return;
        }
        this.watermarkPath = this.paths.bottomWatermarkImage;
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.cj6, null);
        inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        inflate.layout(0, 0, inflate.getMeasuredWidth(), inflate.getMeasuredHeight());
        Bitmap createBitmap = Bitmap.createBitmap(inflate.getMeasuredWidth(), inflate.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        inflate.draw(new Canvas(createBitmap));
        this.watermarkWidth = createBitmap.getWidth();
        saveBitmap(createBitmap, this.watermarkPath);
    }

    /**
     * Renders the author image for the tail clip, taking authorInfo when there are several
     * segments, the nickName and kugouId setters for one segment, and nothing for none. When both
     * texts are empty no file is written, and the pipeline then uses the raw tail.
     */
    private void drawAuthorFooter() {
        String str;
        String str2;
        if (FileUtils2.isFileExist(this.paths.tailWatermarkImage)) {
            return;
        }
        if (this.segments.size() > 1) {
            AuthorInfo authorInfo = this.authorInfo;
            if (authorInfo != null) {
                if (!TextUtils.isEmpty(authorInfo.nickName)) {
                    str = this.authorInfo.nickName;
                } else {
                    str = "";
                }
                if (!TextUtils.isEmpty(this.authorInfo.kugouId)) {
                    str2 = this.authorInfo.kugouId;
                } else {
                    str2 = "";
                }
            } else {
                str2 = "";
                str = str2;
            }
        } else if (this.segments.size() == 1) {
            String str3 = this.nickName;
            str2 = this.kugouId;
            str = str3;
        } else {
            str = "";
            str2 = str;
        }
        if (TextUtils.isEmpty(str) && TextUtils.isEmpty(str2)) {
            return;
        }
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.cj_, null);
        TextView textView = (TextView) inflate.findViewById(R.id.fv);
        TextView textView2 = (TextView) inflate.findViewById(R.id.m9i);
        // An empty field is made INVISIBLE, which keeps its space in the layout.
        if (!TextUtils.isEmpty(str)) {
            textView.setText("@" + str);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(str2)) {
            textView2.setText("酷狗id: " + str2);
        } else {
            textView2.setVisibility(View.INVISIBLE);
        }
        inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        inflate.layout(0, 0, inflate.getMeasuredWidth(), inflate.getMeasuredHeight());
        Bitmap createBitmap = Bitmap.createBitmap(inflate.getMeasuredWidth(), inflate.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        inflate.draw(new Canvas(createBitmap));
        saveBitmap(createBitmap, this.paths.tailWatermarkImage);
    }

    /**
     * Writes the bitmap as PNG at quality 100, replacing any existing file, and recycles the
     * bitmap afterwards, so callers must not use it again. Returns false on any throwable; the
     * stream is closed on both paths.
     */
    private boolean saveBitmap(Bitmap bitmap, String str) {
        if (DebugLog.isDebug) {
            DebugLog.debug("CCShareVideo", "saveShareImage bitmap = " + bitmap);
        }
        FileOutputStream fileOutputStream = null;
        try {
            File localFile = new LocalFile(str);
            FileUtils2.prepareFile(localFile);
            if (localFile.exists()) {
                FileUtils2.deleteFile(localFile, 0);
            }
            fileOutputStream = new FileOutputStream(str);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            bitmap.recycle();
        } catch (Throwable th) {
            try {
                if (DebugLog.isDebug) {
                    DebugLog.debug("CCShareVideo", "saveShareImage fail");
                }
                DebugLog.error(th);
            } finally {
                CursorUtils.closeQuietly(fileOutputStream);
            }
            return false;
        }
        CursorUtils.closeQuietly(fileOutputStream);
        return true;
    }

    /**
     * Read only by drawAuthorFooter for exports with more than one segment, so set it before
     * export().
     */
    public void setAuthorInfo(AuthorInfo authorInfo) {
        this.authorInfo = authorInfo;
    }

    /**
     * Used together with setNickName for single-segment exports.
     */
    public void setKugouId(String str) {
        this.kugouId = str;
    }

    public void setNickName(String str) {
        this.nickName = str;
    }

    /**
     * Stops the run: unsubscribes, cancels the running FFmpeg command, deletes the segment dir
     * with its downloads and resize cache, stops holder downloads and drops the watermark
     * listener. Setting failed keeps guarded callbacks from sending onError afterwards; the main
     * download listener stays until release().
     */
    public void cancel() {
        RxUtils.unsubscribeAll(this.subscription);
        FFmpegCmd.cancelFfmpegCmd();
        FileUtils2.deleteDir(this.paths.segmentDir);
        DownloadManager2.stopDownloads(this.fanxingHolder);
        DownloadListener2 downloadListener2 = this.resourceListener;
        if (downloadListener2 != null) {
            DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getId(), downloadListener2);
        }
        this.failed = true;
    }

    /**
     * No-op IProcessCallback, so each pipeline step overrides only the events it uses; the super
     * calls in those overrides do nothing.
     */
    public class SimpleProcessCallback implements IProcessCallback {
        @Override
        public void onCancel() {
        }

        @Override
        public void onFail() {
        }

        @Override
        public void onProgress(int i) {
        }

        @Override
        public void onSuccess() {
        }

        public SimpleProcessCallback() {
        }
    }
}
