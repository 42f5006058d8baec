/*
 * Uploads one network song to the cloud by asking the server to add it, then records the outcome
 * and posts events. initReport starts the chain: UploadFunc runs traceUpload and executeUpload,
 * UploadResultAction branches on the result's source, and exceptions go to UploadErrorAction. With
 * no scheduler set, the whole chain, including the one-second pause, runs on the thread that calls
 * initReport. taskId, fileSize, albumId, hash and path come from BaseUploadTask, and markPending
 * and markUploading save the upload file's changing error code through saveAndPostResult.
 */
package com.zaltatro.android.musiccloud.upload;

import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.CloudSyncEvent;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.collection.CloudFileAdder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

public class NetMusicUploadTask extends BaseUploadTask {
    private MusicCloudUploadFile uploadFile;

    class UploadResult extends BaseUploadTask.UploadInfo {
    }

    @Override
    protected boolean accepts(MusicCloudUploadFile uploadFile) {
        // A task built with a null file matches nothing; otherwise MusicCloudManager decides
        // whether the two upload files are the same.
        if (this.uploadFile == null || uploadFile == null) {
            return false;
        }
        return MusicCloudManager.getInstance().isSameUploadFile(uploadFile, this.uploadFile);
    }

    public NetMusicUploadTask(MusicCloudUploadFile uploadFile) {
        this.uploadFile = uploadFile;
        // Source type 2 sends this task to MusicCloudDataManager.dispatchTask's empty handler
        // instead of the local sync.
        this.sourceType = 2;
    }

    @Override
    public void initReport() {
        super.initReport();
        startUploadFlow();
    }

    private void startUploadFlow() {
        class UploadResultAction implements rx.functions.Action1 {
            UploadResultAction() {
            }

            @Override
            public void call(Object t) {
                onResult((UploadResult) t);
            }

            /**
             * Source -1 means the upload was blocked, so only a failed trace is sent; 2 means the
             * server add failed, traced and reported as failure. Any other value is success, which
             * executeUpload signals by leaving source untouched: the report is submitted, the
             * cloud record rewritten, success traced and a sync event posted, then after one
             * second a type 3 change event with this task id.
             */
            public void onResult(UploadResult result) {
                if (result.source == -1) {
                    NetMusicUploadTask.this.traceUploadResult(result, false);
                } else if (result.source == 2) {
                    NetMusicUploadTask.this.traceUploadResult(result, false);
                    NetMusicUploadTask.this.submitReport(result, false);
                } else {
                    NetMusicUploadTask.this.submitReport(result, true);
                    NetMusicUploadTask.this.updateCloudRecord(result);
                    NetMusicUploadTask.this.traceUploadResult(result, true);
                    EventBus.getDefault().post(new CloudSyncEvent());
                    CloudChangeEvent changeEvent = new CloudChangeEvent();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        DebugLog.e(e);
                    }
                    changeEvent.type = 3;
                    changeEvent.value = NetMusicUploadTask.this.taskId;
                    EventBus.getDefault().post(changeEvent);
                }
            }
        }

        class UploadErrorAction implements rx.functions.Action1 {
            UploadErrorAction() {
            }

            @Override
            public void call(Object t) {
                onUploadError((Throwable) t);
            }

            /**
             * A thrown exception submits the pending report and traces a failure with no result.
             */
            public void onUploadError(Throwable throwable) {
                NetMusicUploadTask.this.submitPendingReport();
                NetMusicUploadTask.this.traceUploadResult(null, false);
            }
        }

        class UploadFunc implements rx.functions.Func1 {
            UploadFunc() {
            }

            @Override
            public Object call(Object t) {
                return runUpload((String) t);
            }

            public UploadResult runUpload(String item) {
                NetMusicUploadTask.this.traceUpload();
                return NetMusicUploadTask.this.executeUpload();
            }
        }

        rx.Observable.just("").map(new UploadFunc()).subscribe(new UploadResultAction(), new UploadErrorAction());
    }

    @Override
    protected MusicCloudUploadFile nextUploadFile() {
        return this.uploadFile;
    }

    /**
     * Error code 4 marks the blocked file; it is saved and posted with that code.
     */
    private void markPending() {
        if (uploadFile != null) {
            uploadFile.setErrorCode(4);
            uploadFile.setRetryTimes(-1);
            saveAndPostResult(uploadFile, 4, taskId);
        }
    }

    /**
     * Error code 1 marks the file as uploading; the second call, after the server returns a file,
     * also stores fileSize as the start time.
     */
    private void markUploading(boolean justStarted) {
        if (uploadFile != null) {
            uploadFile.setErrorCode(1);
            uploadFile.setRetryTimes(-1);
            if (justStarted) {
                uploadFile.setStartTime(this.fileSize);
            }
            saveAndPostResult(uploadFile, uploadFile.getErrorCode(), taskId);
        }
    }

    /**
     * The result starts with count 1, fileSize as duration and albumId as size, and retryCount
     * becomes 1. A blocked upload stops at source -1 with the file marked pending. Otherwise the
     * file goes to the server alone; a status 1 reply whose first item has a file sets count 2,
     * keeps the file and match and leaves source untouched.
     */
    private UploadResult executeUpload() {
        UploadResult result = new UploadResult();
        result.count = 1;
        result.duration = this.fileSize;
        result.size = this.albumId;
        result.isHq = true;
        retryCount = result.count;

        if (isUploadBlocked()) {
            result.count = 1;
            result.isLocal = true;
            result.source = -1;
            markPending();
            return result;
        }

        markUploading(false);

        List<MusicCloudFile> fileList = new ArrayList();
        fileList.add(uploadFile);

        CloudFileAdder adder = new CloudFileAdder();
        CloudFileAdder.AddResult serverResult = adder.addFiles(fileList);
        if (serverResult != null && serverResult.status == 1) {
            result.count = 2;
            CloudFileAdder.SyncItem item = serverResult.items.isEmpty() ? null : serverResult.items.get(0);
            if (item != null && item.file != null) {
                result.file = item.file;
                result.meta = item.match;
                markUploading(true);
            } else {
                // A status 1 reply without a file is a failure: a nonzero server error code is
                // kept as quality and handled, otherwise the HTTP code is kept as bitrate and the
                // file marked failed.
                if (serverResult.errorCode != 0) {
                    result.quality = serverResult.errorCode;
                    handleError(serverResult.errorCode);
                } else {
                    result.bitrate = serverResult.httpCode;
                    markFailed();
                }
                result.source = 2;
                result.isLocal = true;
            }
        } else {
            result.isLocal = true;
            result.source = 2;
            // A missing reply or a zero error code marks the file failed, keeping the HTTP code
            // only when a reply exists; for example a null reply leaves bitrate at its default. A
            // nonzero code goes to handleError.
            if (serverResult == null || serverResult.errorCode == 0) {
                if (serverResult != null) {
                    result.bitrate = serverResult.httpCode;
                }
                markFailed();
            } else {
                result.quality = serverResult.errorCode;
                handleError(serverResult.errorCode);
            }
        }

        return result;
    }

    @Override
    protected void onParamsLoaded(UploadItem item) {
        super.onParamsLoaded(item);
        if (item == null || !item.isSelected()) return;

        class AddCannotUploadAction implements rx.functions.Action1 {
            AddCannotUploadAction() {
            }

            @Override
            public void call(Object t) {
                addCannotUpload((String) t);
            }

            public void addCannotUpload(String input) {
                MusicCloudManager.getInstance().addCannotUploadId(sourceId, path);
            }
        }
        class IgnoreErrorAction implements rx.functions.Action1 {
            IgnoreErrorAction() {
            }

            @Override
            public void call(Object t) {
                onUploadError((Throwable) t);
            }

            public void onUploadError(Throwable throwable) {
            }
        }

        rx.Observable.just("").subscribeOn(Schedulers.io()).subscribe(new AddCannotUploadAction(), new IgnoreErrorAction());
    }

    /**
     * Stamps the server file with this task's id and source id, then builds the saved record from
     * server metadata (tag, names, media type, begin time, remote path, last modified) and the
     * task's own values (bitrate as quality, file name, path, fileSize, hash). albumId is set
     * twice and ends as the server's album id.
     */
    private void updateCloudRecord(UploadInfo info) {
        MusicCloudFile serverFile = (MusicCloudFile) info.file;
        MusicCloudUploadFile updateFile = new MusicCloudUploadFile();

        serverFile.setTaskId(taskId);
        serverFile.setSourceId((int) sourceId);

        updateFile.setTag(serverFile.getTag());
        updateFile.setAlbumName(serverFile.getAlbumName());
        updateFile.setSongName(serverFile.getSongName());
        updateFile.setQuality(bitrate);
        updateFile.setAlbumId(albumId);
        updateFile.setFileName(fileName);
        updateFile.setMediaType(serverFile.getMediaType());
        updateFile.setTaskId(taskId);
        updateFile.setPath(path);
        updateFile.setStartTime(fileSize);

        if (DebugLog.enabled) {
            DebugLog.log("NetMusicUploadTask",
                    "updateMusicCloudAfterAddSuccess:  fileHash: " + hash + " hashValue: " + path +
                            " dbHashValue: " + updateFile.getFileHash() + " sid: " + taskId + " dbSid: " + updateFile.getTaskId());
        }

        updateFile.setAlbumId(serverFile.getAlbumId());
        updateFile.setBeginTime(serverFile.getBeginTime());
        updateFile.setFileSize(this.fileSize);
        updateFile.setMediaType(serverFile.getMediaType());
        updateFile.setLastModified(serverFile.getLastModified());

        serverFile.setCloudName(fileName);
        updateFile.setRemotePath(serverFile.getRemotePath());
        updateFile.setFileHash(hash);

        updateFile.setLastModified(serverFile.getLastModified());
        // The saved record ends with code 3.
        updateFile.setErrorCode(3);
        updateFile.setRetryTimes(-1);
        updateFile.setStatus(-1);

        // The server file is inserted, the record added, removeCloudFileFromDb called with the
        // server file, the record updated and the files reloaded, in this order.
        List<MusicCloudFile> files = new ArrayList();
        files.add(serverFile);
        MusicCloudDao.insertFiles(new ArrayList<MusicCloudFile>(files));
        MusicCloudManager.getInstance().addUploadFiles(new ArrayList<MusicCloudUploadFile>(java.util.Collections.singletonList(updateFile)));
        MusicCloudManager.getInstance().removeCloudFileFromDb(serverFile);
        MusicCloudManager.getInstance().updateUploadFile(updateFile, false);
        MusicCloudManager.getInstance().reloadFiles();
    }
}
