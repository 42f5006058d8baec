/*
 * Abstract base for one music-cloud upload: loadParams copies an UploadItem into fields,
 * initReport starts an APM report, and subclasses supply accepts and nextUploadFile to pick their
 * file from MusicCloudManager's upload list. The failure paths, markFailed and handleError, first
 * check isUploadBlocked, then stamp that file with an error code and a negative retry count, save
 * it and post a CloudChangeEvent on the EventBus. The report and trace methods read the same
 * fields, so they carry data only after loadParams has run. localPath, sourceType and retryCount
 * are read here but assigned nowhere in this class.
 */
package com.zaltatro.android.musiccloud.upload;

import android.text.TextUtils;

import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.bean.CloudFileInfo;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.report.MusicCloudApmReporter;
import com.zaltatro.android.musiccloud.report.MusicCloudUploadTask;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class BaseUploadTask {
    // 从upload item中读取的参数
    protected UploadItem param;
    protected String localPath;
    protected int bitrate;
    protected long fileSize;
    protected String hash;
    protected String fileName;
    protected String path;
    protected String artistName;
    protected String albumName;
    protected long ownerId;
    protected long sourceId;
    protected long taskId;
    protected long albumId;

    protected MusicCloudUploadTask report;
    protected int sourceType;
    protected boolean finished = false;
    protected int retryCount = 0;

    /**
     * Keeps the item in param first, so the trace methods can still read it when the early return
     * below skips the other fields; a null item throws a NullPointerException.
     */
    public void loadParams(UploadItem item) {
        param = item;
        // Type 1 items leave every field except param at its earlier value, which is zero or null
        // on a fresh task.
        if (item.type == 1) {
            return;
        }
        hash = item.getSourcePath();
        fileSize = item.getFileSize();
        fileName = item.getExtension();
        path = item.getFilePath();
        bitrate = item.getQuality();
        sourceId = item.getAlbumId();
        ownerId = item.getBeginTime();
        taskId = item.getMusicId();
        albumName = item.getAlbumName();
        artistName = item.getSongName();
        albumId = item.getDuration();
    }

    /**
     * Must run before submitReport or submitPendingReport, which do nothing while report is null.
     */
    public void initReport() {
        report = new MusicCloudUploadTask();
        report.start();
    }

    protected abstract boolean accepts(MusicCloudUploadFile file);

    /**
     * Only the first file that accepts() takes decides the answer: [B accepted with code 4, C]
     * gives true, while [B accepted with code 2, C accepted with code 4] gives false. A null or
     * empty list, or no accepted file, gives false.
     */
    protected boolean isUploadBlocked() {
        List<MusicCloudUploadFile> files = MusicCloudManager.getInstance().getUploadFilesList(false);
        if (files == null || files.isEmpty()) {
            return false;
        }
        for (MusicCloudUploadFile file : files) {
            if (!accepts(file)) {
                continue;
            }
            if (file.getErrorCode() == 4) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * The success argument goes straight into event.status; every caller in this class passes 2
     * here.
     */
    protected void postResultEvent(int success, long musicId, int retry) {
        CloudChangeEvent event = new CloudChangeEvent();
        event.status = success;
        event.musicId = musicId;
        event.retry = retry;
        EventBus.getDefault().post(event);
    }

    protected abstract MusicCloudUploadFile nextUploadFile();

    protected void onParamsLoaded(UploadItem param) {

    }

    /**
     * Posts the event with retry 0 through the three-argument overload, even though the file
     * itself stores -2.
     */
    protected void markFailed() {
        if (isUploadBlocked()) {
            return;
        }
        MusicCloudUploadFile file = nextUploadFile();
        if (file == null) {
            return;
        }
        file.setErrorCode(2);
        file.setRetryTimes(-2);
        saveAndPostResult(file, 2, taskId);
    }

    /**
     * 标记为上传失败，并根据错误码设定retry次数
     */
    protected void handleError(int errCode) {
        // Both a blocked upload and a missing file return without saving or posting anything.
        if (isUploadBlocked()) {
            return;
        }
        MusicCloudUploadFile file = nextUploadFile();
        if (file == null) {
            return;
        }
        // This 2 is replaced by errCode below, so the file keeps the server's code, not 2.
        file.setErrorCode(2);
        // Maps the error to a negative retry count: 30259, 30266 or 30267 give -3, 30215 gives
        // -10, and any other code, for example 500, gives -6.
        switch (errCode) {
            case 30259:
            case 30266:
            case 30267:
                file.setRetryTimes(-3);
                break;
            case 30215:
                file.setRetryTimes(-10);
                break;
            default:
                file.setRetryTimes(-6);
                break;
        }
        file.setErrorCode(errCode);
        // Unlike markFailed, the event carries the same negative retry value the file now holds.
        saveAndPostResult(file, 2, taskId, file.getRetryTimes());
    }

    protected void saveAndPostResult(MusicCloudUploadFile file, int errCode, long taskId) {
        saveAndPostResult(file, errCode, taskId, 0);
    }

    /**
     * Overwrites the file's path, source type (filled from bitrate) and size with this task's
     * values, saves them with updateUploadFile, then posts the event.
     */
    protected void saveAndPostResult(MusicCloudUploadFile file, int errCode, long taskId, int retryTimes) {
        file.setFilePath(localPath);
        file.setSourceType(bitrate);
        file.setFileSize(fileSize);
        MusicCloudManager.getInstance().updateUploadFile(file, false);
        postResultEvent(errCode, taskId, retryTimes);
    }

    /**
     * Records a failed report with the task's retryCount and quality 9, commits it, then sends it
     * on a background thread.
     */
    protected void submitPendingReport() {
        if (report != null) {
            report.setStatus(0);
            report.setCount(retryCount);
            report.setQuality(9);
            report.commit();
            // The Runnable reads the report field only when it runs, so reassigning report before
            // that would send the newer object.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MusicCloudApmReporter.getInstance().reportUpload(report);
                }
            });
        }
    }



    /**
     * info is dereferenced without a check, so callers must pass a non-null UploadInfo whenever
     * report exists.
     */
    protected void submitReport(UploadInfo info, boolean success) {
        if (report != null) {
            report.setStatus(success ? 1 : 0);
            report.setDuration(info.duration);
            report.setHash(hash);
            report.setFileSize(info.size);
            // The flag is inverted: an HQ upload is stored as 0 and a non-HQ upload as 1.
            report.setNotHq(info.isHq ? 0 : 1);
            report.setFileName(fileName);
            report.setSourceId(sourceId);
            report.setCount(info.count);
            report.setFavorite(info.isFavorite ? 1 : 0);
            report.setQuality(info.quality);
            report.setBitrate(info.bitrate);
            report.commit();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MusicCloudApmReporter.getInstance().reportUpload(report);
                }
            });
        }
    }

    /**
     * Holds the measured values of the file actually uploaded; file must be a MusicCloudFile or
     * null, because traceUploadResult casts it.
     */
    class UploadInfo {
        Object file;
        long size; // 实际上传文件的大小
        long duration; // 实际上传文件的时长
        int quality; // 实际上传文件质量
        int source;
        int bitrate;
        boolean isLocal;
        boolean isFavorite;
        boolean isHq;
        int count;
        CloudFileInfo meta;
    }

    protected void fillTraceParams(EasyTraceTask requirement) {
        requirement.setIvar1(String.valueOf(sourceId));
        requirement.setIvarr2(String.valueOf(ownerId));
        requirement.setIvar3(path);
        // String concatenation turns null names into the text "null", so a task whose fields were
        // never loaded still yields a value.
        requirement.setIvar4(albumName + " - " + artistName + "." + fileName);
        fillCommonTraceParams(requirement);
    }

    protected void fillCommonTraceParams(EasyTraceTask requirement) {
        // A sourceType of 1 is labelled a local song; every other value is labelled a network
        // favourite.
        requirement.setCustom("cs", sourceType == 1 ? "本地歌曲" : "网络收藏");
        if (param != null) {
            requirement.setSvar1(param.isSelected() ? "1" : "0");
            // special_id is added only when the item's file hash is non-empty.
            if (!TextUtils.isEmpty(param.getFileHash())) {
                requirement.setCustom("special_id", param.getFileHash());
            }
        }
    }

    protected void traceUpload() {
        EasyTraceTask requirement = new EasyTraceTask(TraceKeys.CLOUD_UPLOAD);
        fillTraceParams(requirement);
        BackgroundServiceUtil.trace(requirement);
    }

    /**
     * A null info is allowed: file and meta stay null, so a success then records only the result
     * text.
     */
    protected void traceUploadResult(UploadInfo info, boolean success) {
        MusicCloudFile file = null;
        CloudFileInfo meta = null;
        if (info != null) {
            file = (MusicCloudFile) info.file;
            meta = info.meta;
        }
        EasyTraceTask requirement = new EasyTraceTask(TraceKeys.CLOUD_UPLOAD_RESULT);
        if (success) {
            requirement.setFs("成功");
        } else {
            requirement.setFs("失败");
        }
        if (success) {
            if (file != null && meta != null) {
                requirement.setIvar1(String.valueOf(meta.duration));
                requirement.setIvarr2(String.valueOf(meta.trackId));
                requirement.setIvar3(String.valueOf(meta.path));
                requirement.setIvar4(meta.url + " - " + meta.hash + "." + meta.fileName);
                requirement.setIvar5(meta.uploaded ? "1" : "0");
                requirement.setSvar2(String.valueOf(meta.fileSize));
                requirement.setAbsSvar3(String.valueOf(meta.modifiedTime));

                // Calls the onParamsLoaded hook, which is empty here, before adding the shared
                // fields.
                if(param!= null){
                    onParamsLoaded(param);
                    fillCommonTraceParams(requirement);
                }
                // The artist, song and extension line is added only when meta reports the file as
                // uploaded.
                if (meta.uploaded) {
                    requirement.setIvar6(file.getArtistName() + " - " + file.getSongName() + "." + file.getExt());
                }
            }
        } else {
            // Failures fall back to the task's own loaded fields, which also include the shared
            // fields.
            fillTraceParams(requirement);
        }
        BackgroundServiceUtil.trace(requirement);
    }

}
