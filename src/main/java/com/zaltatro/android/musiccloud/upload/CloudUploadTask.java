/*
 * Uploads one local audio file to the music cloud through a fixed chain of RxJava map stages
 * started from initReport: pre-checks, hashing, an upload prepare request, an optional resume
 * query, an optional server sync, chunked byte upload, a hash fetch, and finally adding the file
 * to the cloud collection. Every stage takes and returns the same UploadState; once a stage sets
 * source to -1 (blocked) or 2 (failed), each later stage passes the state through untouched, and
 * the count field chooses which of the optional stages run. Progress and failures are written
 * through saveAndPostResult as upload records whose error code and retry-times values carry the
 * status. On success the subscriber stores the new cloud file and upload record through
 * MusicCloudManager and MusicCloudDao and posts EventBus events.
 */
package com.zaltatro.android.musiccloud.upload;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadEvent;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.collection.AddMusicRequest;
import com.zaltatro.android.musiccloud.protocol.upload.ChunkUploadRequest;
import com.zaltatro.android.musiccloud.protocol.upload.FileHashRequest;
import com.zaltatro.android.musiccloud.protocol.upload.RemoteInfoRequest;
import com.zaltatro.android.musiccloud.protocol.upload.ServerSyncRequest;
import com.zaltatro.android.musiccloud.protocol.upload.UploadPrepareRequest;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;
import com.zaltatro.framework.scan.ScanFilterUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudUploadTask extends BaseUploadTask {

    /**
     * Stays null when the constructor gets a null or invalid LocalMusic; then fileExists is false,
     * the chain fails in its first stage, and no success-path code that reads this field runs.
     */
    private LocalMusic localMusic;
    /**
     * remoteSize, remoteDuration and remoteHash are copied from a saved upload record with the
     * same path (its start time, uploaded size and md5); isRemoteInfoComplete needs all three
     * before queryRemoteUpload asks the server about a partial upload.
     */
    private long remoteSize;
    private String remoteHash;
    private long remoteDuration;
    /**
     * Handed to every chunk request in uploadInChunks as the file to send.
     */
    private File localFile;
    /**
     * False when the music is null or invalid or the path does not exist on disk; the first stage
     * then fails with quality 1 and the -5 status record.
     */
    private boolean fileExists;
    /**
     * Filled only when FileHashRequest succeeds; buildMusicCloudFile then prefers it over the
     * local hash, so it stays null on the sync path that skips the hash fetch.
     */
    private String fileHash;

    public LocalMusic getLocalMusic() {
        return localMusic;
    }

    /**
     * Returns the path this task actually uploads, which is the music's own path when the
     * constructor got an empty filePath.
     */
    public String getFilePath() {
        return localPath;
    }

    /**
     * Reads the file size, bitrate and any saved resume data up front; nothing is hashed or sent
     * until initReport starts the chain. With a null or invalid music it returns early, leaving
     * taskId, fileName, fileSize and localFile unset.
     */
    public CloudUploadTask(LocalMusic music, String filePath) {
        sourceType = 1;
        localPath = filePath;
        // fileExists is set true here only provisionally; the disk check below overwrites it.
        if (music != null && music.isValid()) {
            fileExists = true;
        } else {
            fileExists = false;
            return;
        }

        if (TextUtils.isEmpty(localPath)) {
            localPath = music.getFilePath();
        }

        localMusic = music;
        taskId = localMusic.getSongId();
        if (localMusic.getKGFile() != null) {
            bitrate = localMusic.getKGFile().getBitrate();
        }
        // fileSize is the raw length on disk; computeFileHash may later subtract a header from it,
        // but the pre-checks run before that and see the full length.
        fileName = FileUtils2.getFileName(localPath);
        localFile = new File(localPath);
        if (localFile.exists()) {
            fileExists = true;
            fileSize = localFile.length();
        } else {
            fileExists = false;
        }

        // A saved record with the same path seeds the resume fields; without one they stay zero or
        // null and isRemoteInfoComplete is false.
        MusicCloudUploadFile uploaditem = findUploadFile();
        if (uploaditem != null) {
            remoteSize = uploaditem.getStartTime();
            remoteDuration = uploaditem.getUploadedSize();
            remoteHash = uploaditem.getMd5();
        }
    }

    /**
     * Sets the inherited hash used by every later request. When the file carries an embedded hash
     * that value is used as is and fileSize drops by FileUtils2.extraHeaderSize, so a
     * 5,000,000-byte file reports 5,000,000 minus that header size to the server and to the chunk
     * loop; the chain calls this once, and a second call would subtract the header again.
     */
    private void computeFileHash() {
        // files with an extra header are hashed and sized without it
        if (FileUtils2.hasEmbeddedHash(localPath) && !TextUtils.isEmpty(FileUtils2.readEmbeddedHash(localPath))) {
            hash = FileUtils2.readEmbeddedHash(localPath);
            fileSize = fileSize - FileUtils2.extraHeaderSize;
        } else {
            hash = FileUtils2.getFileHash(localPath);
        }
    }

    /**
     * Matches a saved upload record to this task only by exact path equality; an empty or null
     * path never matches.
     */
    @Override
    protected boolean accepts(MusicCloudUploadFile item) {
        if (TextUtils.isEmpty(localPath)) {
            return false;
        }
        if (localPath.equals(item.getFilePath())) {
            return true;
        }

        return false;
    }

    /**
     * All three are required: a record with an md5 but a zero start time, for example, sends the
     * chain straight to the sync request instead of a resume query.
     */
    private boolean isRemoteInfoComplete() {
        return remoteSize > 0 && remoteDuration > 0 && !TextUtils.isEmpty(remoteHash);
    }

    /**
     * Returns the first record in the manager's upload list whose path equals localPath, or null
     * when the list is null, empty or has no match.
     */
    private MusicCloudUploadFile findUploadFile() {
        List<MusicCloudUploadFile> list = MusicCloudManager.getInstance().getUploadFilesList(false);
        if (list != null && !list.isEmpty()) {
            for (MusicCloudUploadFile item : list) {
                if (localPath.equals(item.getFilePath())) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Saves and posts a failed record with error code 2 and retry times -5, used when the file is
     * missing; the other reportStatusNeg methods differ only in the retry-times value, and
     * reportStatusNeg3 also passes -3 as an extra argument.
     */
    private void reportStatusNeg5() {
        MusicCloudUploadFile file = new MusicCloudUploadFile();
        file.setErrorCode(2);
        file.setRetryTimes(-5);
        saveAndPostResult(file, 2, taskId);
    }

    /**
     * Runs for server-reported error codes and, with 0, for uncaught exceptions; after the base
     * handling it always re-registers a bare record for this path via removeUploadFile.
     */
    @Override
    protected void handleError(int errorCode) {
        super.handleError(errorCode);
        removeUploadFile();
    }

    /**
     * Retry times -4: file size reached the manager's getUsedSize value in precheckUpload.
     */
    private void reportStatusNeg4() {
        MusicCloudUploadFile file = new MusicCloudUploadFile();
        file.setErrorCode(2);
        file.setRetryTimes(-4);
        saveAndPostResult(file, 2, taskId);
    }

    /**
     * Retry times -9: precheckUpload found the audio encrypted.
     */
    private void reportStatusNeg9() {
        MusicCloudUploadFile file = new MusicCloudUploadFile();
        file.setErrorCode(2);
        file.setRetryTimes(-9);
        saveAndPostResult(file, 2, taskId);
    }

    /**
     * Retry times -3: file size reached the getLastUploadTime value in precheckUpload.
     */
    private void reportStatusNeg3() {
        MusicCloudUploadFile file = new MusicCloudUploadFile();
        file.setErrorCode(2);
        file.setRetryTimes(-3);
        saveAndPostResult(file, 2, taskId, -3);
    }

    /**
     * Hands the manager a new record holding only localPath, with every other field at its
     * default; it runs after server errors and when a resume query reports a positive error code.
     */
    private void removeUploadFile() {
        MusicCloudUploadFile item = new MusicCloudUploadFile();
        item.setFilePath(localPath);
        MusicCloudManager.getInstance().addUploadFile(item);
    }

    /**
     * Persists a server-returned record with error code 1; called after each accepted chunk and
     * after a resume or sync request succeeds.
     */
    private void submitUploadAsNew(MusicCloudUploadFile file) {
        submitUpload(file, true);
    }

    /**
     * With isNew false the record keeps whatever error code it already has, which is how a chunk
     * accepted just before the task was blocked is saved; retry times is always reset to -1.
     */
    private void submitUpload(MusicCloudUploadFile file, boolean isNew) {
        if (isNew) {
            file.setErrorCode(1);
        }
        file.setRetryTimes(-1);
        saveAndPostResult(file, file.getErrorCode(), taskId);
    }

    @Override
    protected MusicCloudUploadFile nextUploadFile() {
        return new MusicCloudUploadFile();
    }

    /**
     * Retry times -7: audio duration outside the allowed range.
     */
    private void reportStatusNeg7() {
        MusicCloudUploadFile file = new MusicCloudUploadFile();
        file.setErrorCode(2);
        file.setRetryTimes(-7);
        saveAndPostResult(file, 2, taskId);
    }

    /**
     * Retry times -8: no MIME type of the file is in the configured list.
     */
    private void reportStatusNeg8() {
        MusicCloudUploadFile file = new MusicCloudUploadFile();
        file.setErrorCode(2);
        file.setRetryTimes(-8);
        saveAndPostResult(file, 2, taskId);
    }

    /**
     * Saved when the chunk loop reports cancellation; unlike the failure records it uses error
     * code 4.
     */
    private void reportPendingState() {
        MusicCloudUploadFile file = new MusicCloudUploadFile();
        file.setErrorCode(4);
        file.setRetryTimes(-1);
        saveAndPostResult(file, 4, taskId);
    }

    /**
     * Third stage: sends the file hash to UploadPrepareRequest. Status 1 sets source 5 and keeps
     * the prepare result in state.file, where the resume and sync stages cast it back to read
     * spaceInfo. Any other outcome fails the chain: a nonzero server error code goes to quality
     * and handleError, otherwise the response code (when there is a result) goes to bitrate and
     * markFailed runs.
     */
    private UploadState queryUploadStatus(UploadState state) {
        if (isUploadBlocked()) {
            state.source = -1;
            state.isLocal = true;
            return state;
        }
        UploadPrepareRequest request = new UploadPrepareRequest();
        UploadPrepareRequest.Result result = request.prepare(hash);
        if (result != null && result.status == 1) {
            state.source = 5;
            state.file = result;
            state.isLocal = false;
            return state;
        }

        if (result != null && result.errorCode != 0) {
            state.quality = result.errorCode;
            handleError(result.errorCode);
        } else {
            if (result != null) {
                state.bitrate = result.responseCode;
            }
            markFailed();
        }
        state.source = 2;
        state.isLocal = true;
        return state;
    }

    /**
     * Fourth stage: decides between resuming, syncing and skipping straight to the hash fetch.
     * With complete saved info it asks RemoteInfoRequest how much the server already holds; for a
     * 3,000,000-byte file whose server start time is 1,048,576, duration becomes 1,951,424 and
     * count 7 sends the chain to the chunk loop, while a start time at or past fileSize sets
     * duration 0 and count 8 so no bytes are sent.
     */
    private UploadState queryRemoteUpload(UploadState state) {
        if (isUploadBlocked()) {
            state.source = -1;
            state.isLocal = true;
            return state;
        }
        UploadPrepareRequest.Result parentResult = (UploadPrepareRequest.Result)state.file;
        if (isRemoteInfoComplete()) {
            RemoteInfoRequest remoteInfoRequest = new RemoteInfoRequest();
            RemoteInfoRequest.Result result = remoteInfoRequest.query(parentResult.spaceInfo, hash,
                    remoteDuration,
                    remoteHash,
                    fileName);
            // The task can be blocked while the request runs, so the result is ignored in that
            // case.
            if (isUploadBlocked()) {
                state.source = -1;
                state.isLocal = true;
                return state;
            }
            if (result != null) {
                if (result.status == 1) {
                    if (result.file.getStartTime() < fileSize) {
                        state.duration = fileSize - result.file.getStartTime();
                        state.isFavorite = true;
                        state.count = 7;
                    } else {
                        state.duration = 0;
                        state.isFavorite = true;
                        state.count = 8;
                    }
                    // From here state.file holds a MusicCloudUploadFile rather than the prepare
                    // result; the sync stage, the only later reader of the prepare result, runs
                    // only for count 6, so it never sees this record.
                    state.file = result.file;
                    submitUploadAsNew(result.file);
                } else if (result.errorCode > 0) {
                    state.count = 6;
                    removeUploadFile();
                } else {
                    state.bitrate = result.responseCode;
                    markFailed();
                    state.source = 2;
                    state.isLocal = true;
                }
            } else {
                markFailed();
                state.source = 2;
                state.isLocal = true;
            }
        } else {
            // Without saved resume info the whole file counts as pending and the sync request
            // decides what happens next.
            state.duration = fileSize;
            state.count = 6;
        }

        return state;
    }

    /**
     * Fifth stage, run only for count 6: asks ServerSyncRequest about this hash and name within
     * the prepared space. A returned record with zero uploaded size and a remote path means the
     * server already holds the content: its start time is set to fileSize, and count 9 skips both
     * the chunk and hash stages, which run only for counts 7 and 8, so addToCloud follows directly
     * with fileHash still null. Any other successful record goes to the chunk loop with count 7.
     */
    private UploadState queryFileUpload(UploadState state) {
        if (isUploadBlocked()) {
            state.source = -1;
            state.isLocal = true;
            return state;
        }
        UploadPrepareRequest.Result parentResult = (UploadPrepareRequest.Result)state.file;
        ServerSyncRequest serverSyncRequest = new ServerSyncRequest();
        ServerSyncRequest.Result result = serverSyncRequest.sync(parentResult.spaceInfo, fileName, hash);
        if (isUploadBlocked()) {
            state.source = -1;
            state.isLocal = true;
            return state;
        }
        if (result != null && result.status == 1) {
            ServerSyncRequest.Result requestResult = result;
            if (requestResult.file.getUploadedSize() == 0 && !TextUtils.isEmpty(requestResult.file.getRemotePath())) {
                state.file = requestResult.file;
                state.isHq = true;
                requestResult.file.setStartTime(fileSize);
                state.count = 9;
                submitUploadAsNew(requestResult.file);
            } else {
                state.file = result.file;
                state.count = 7;
                submitUploadAsNew(result.file);
            }
        } else {
            // Failure handling matches the prepare stage: a nonzero server error code wins over
            // the response code.
            if (result != null && result.errorCode != 0) {
                state.quality = result.errorCode;
                handleError(result.errorCode);
            } else {
                if (result != null) {
                    state.bitrate = result.responseCode;
                }
                markFailed();
            }
            state.source = 2;
            state.isLocal = true;
        }

        return state;
    }

    /**
     * Sixth stage, run only for count 7: state.file must be the MusicCloudUploadFile from the
     * resume or sync stage. A null result fails; a cancelled one saves the code-4 record and ends
     * as blocked; status 1 sets count 8 and hands the last returned record to fetchRemoteHash.
     */
    private UploadState handleChunkResult(UploadState state) {
        if (isUploadBlocked()) {
            state.source = -1;
            state.isLocal = true;
            return state;
        }
        ChunkUploadRequest.Result result = uploadInChunks((MusicCloudUploadFile)state.file);
        if (result != null) {
            if (result.cancelled) {
                reportPendingState();
                state.source = -1;
                state.isLocal = true;
                return state;
            } else {
                if (result.status == 1) {
                    state.count = 8;
                    state.file = result.file;
                } else {
                    if (result.errorCode != 0) {
                        state.quality = result.errorCode;
                        handleError(result.errorCode);
                    } else {
                        state.bitrate = result.responseCode;
                        markFailed();
                    }
                    state.source = 2;
                    state.isLocal = true;
                }
            }
        } else {
            markFailed();
            state.source = 2;
            state.isLocal = true;
        }
        return state;
    }

    /**
     * Writes chunk parameters into fields of the upload record: uploadState takes the chunk
     * number, startTime the total argument, endTime the chunk length and priority the byte offset,
     * narrowed to int, so offsets stay exact only up to Integer.MAX_VALUE.
     */
    private MusicCloudUploadFile fillChunkInfo(MusicCloudUploadFile file, int state, long total, long offset, long length) {
        file.setUploadState(state);
        file.setStartTime(total);
        file.setEndTime(length);
        file.setPriority((int)offset);
        return file;
    }

    // uploads the remaining bytes in chunks of 512 KB
    private ChunkUploadRequest.Result uploadInChunks(MusicCloudUploadFile file) {
        // The same record object is mutated and resent for every chunk; the record the server
        // returns is only saved, never used for the next request.
        ChunkUploadRequest.Result result;
        file.setUploadFile(localFile);
        file.setRemotePath(hash);
        // Starts from the byte count the server already has, and the chunk counter continues from
        // the record's stored uploadState.
        long remain = fileSize - file.getStartTime();
        long offset = file.getStartTime();
        int state = file.getUploadState() + 1;
        // Remainders of at least 524,288 bytes use the loop; anything smaller is sent as a single
        // request.
        if (remain >= 512 * 1024) {
            result = null;
            while (remain > 0) {
                // Only the last chunk passes fileSize as the total; earlier ones pass 524,288.
                if (remain <= 512 * 1024) {
                    fillChunkInfo(file, state, fileSize, offset, remain);
                } else {
                    fillChunkInfo(file, state, 512 * 1024, offset, 512 * 1024);
                }
                // Checked before each request, a block here returns a cancelled result without
                // saving anything, leaving the last saved chunk as the resume point.
                if (isUploadBlocked()) {
                    result = new ChunkUploadRequest.Result();
                    result.cancelled = true;
                    return result;
                }
                ChunkUploadRequest request = new ChunkUploadRequest();
                result = request.upload(file);
                if (result != null && result.status == 1) {
                    // remain drops by a full chunk even after the short last chunk, so it reaches
                    // zero or below and ends the loop; for remain 1,200,000 the chunks are
                    // 524,288, 524,288 and 151,424, leaving -372,864.
                    remain -= (512 * 1024);
                    offset += 512 * 1024;
                    ++state;
                    // A block after an accepted chunk still saves that chunk's record, keeping its
                    // error code, before stopping.
                    if (isUploadBlocked()) {
                        result.cancelled = true;
                        submitUpload(result.file, false);
                        return result;
                    }
                    submitUploadAsNew(result.file);
                } else {
                    // A failed or null result stops the loop and reaches handleChunkResult
                    // unchanged.
                    return result;
                }
            }
            return result;
        } else {
            // This single-request path checks for a block only after the upload returns.
            fillChunkInfo(file, state, remain, offset, remain);
            ChunkUploadRequest request = new ChunkUploadRequest();
            result = request.upload(file);
            if (result != null && result.status == 1) {
                if (isUploadBlocked()) {
                    result.cancelled = true;
                    submitUpload(result.file, false);
                } else {
                    submitUploadAsNew(result.file);
                }
            }
            return result;
        }
    }

    /**
     * Seventh stage, run only for count 8: asks FileHashRequest for a hash of the uploaded record
     * in state.file and keeps it in fileHash; on success source and count are left as they are so
     * addToCloud runs next.
     */
    private UploadState fetchRemoteHash(UploadState state) {
        if (isUploadBlocked()) {
            state.source = -1;
            state.isLocal = true;
            return state;
        }
        FileHashRequest request = new FileHashRequest();
        FileHashRequest.Result result = request.fetchHash((MusicCloudUploadFile)state.file);
        if (isUploadBlocked()) {
            state.source = -1;
            state.isLocal = true;
            return state;
        }
        if (result != null && result.status == 1) {
            fileHash = result.hash;
        } else {
            if (result != null) {
                if (result.errorCode != 0) {
                    state.quality = result.errorCode;
                    handleError(result.errorCode);
                } else {
                    state.bitrate = result.responseCode;
                    markFailed();
                }
            } else {
                markFailed();
            }
            state.source = 2;
            state.isLocal = true;
        }
        return state;
    }

    /**
     * Builds the one entry sent by addToCloud. The local hash goes into the album name field and
     * the remote path takes fileHash when the hash fetch ran, else the local hash; file name and
     * file hash both take the base name of the music's own path, which can differ from localPath
     * when the constructor got an explicit path. For music of type 1 the hash value, album audio
     * id and mix id are not sent.
     */
    private MusicCloudFile buildMusicCloudFile() {
        MusicCloudFile musicCloudFile = new MusicCloudFile();
        String remotePath = FileUtils2.getFileName(localMusic.getFilePath());
        boolean isCloud = (localMusic.getType() == 1) ? true : false;
        musicCloudFile.setDisplayName(localMusic.getDisplayName());
        if (localMusic.getKGFile() != null) {
            musicCloudFile.setSourceType(localMusic.getKGFile().getBitrate());
        }
        musicCloudFile.setSongId(localMusic.getSongId());
        musicCloudFile.setSongName(localMusic.getSongName());
        musicCloudFile.setAlbumName(hash);
        if (!TextUtils.isEmpty(fileHash)) {
            musicCloudFile.setRemotePath(fileHash);
        } else {
            musicCloudFile.setRemotePath(hash);
        }
        musicCloudFile.setFileSize(fileSize);
        musicCloudFile.setFileName(remotePath);
        musicCloudFile.setFileHash(remotePath);
        musicCloudFile.setFilePath(localMusic.getFilePath());
        musicCloudFile.setSingerName(localMusic.getSingerName());
        if (!isCloud) {
            musicCloudFile.setHashValue(localMusic.getHashValue());
            musicCloudFile.setAlbumAudioId(localMusic.getAlbumAudioId());
            musicCloudFile.setMixId(localMusic.getMixId());
        }

        return musicCloudFile;
    }

    /**
     * Last stage, run for every state that is neither blocked nor failed, by now always with count
     * 8 or 9. Success needs status 1 and a first result item with a file; that file, a
     * MusicCloudFile, becomes state.file for finishUpload and the item's diff goes to state.meta.
     */
    private UploadState addToCloud(UploadState state) {
        if (isUploadBlocked()) {
            state.source = -1;
            state.isLocal = true;
            return state;
        }
        ArrayList<MusicCloudFile> files = new ArrayList<MusicCloudFile>();
        MusicCloudFile file = buildMusicCloudFile();
        files.add(file);
        AddMusicRequest request = new AddMusicRequest();
        AddMusicRequest.AddResult result = request.addMusic(files);
        if (result != null && result.status == 1) {
            if (result.items != null && !result.items.isEmpty()) {
                AddMusicRequest.AddResultItem item = result.items.get(0);
                if (item != null && item.file != null) {
                    state.file = item.file;
                    state.meta = item.diff;
                } else {
                    if (result.errorCode != 0) {
                        state.quality = result.errorCode;
                        handleError(result.errorCode);
                    } else {
                        state.bitrate = result.responseCode;
                        markFailed();
                    }
                    state.source = 2;
                    state.isLocal = true;
                }
            } else {
                // An empty item list fails without consulting the error code.
                state.bitrate = result.responseCode;
                markFailed();
                state.source = 2;
                state.isLocal = true;
            }
        } else {
            if (result != null && result.errorCode != 0) {
                state.quality = result.errorCode;
                handleError(result.errorCode);
            } else {
                if (result != null) {
                    state.bitrate = result.responseCode;
                }
                markFailed();
            }
            state.source = 2;
            state.isLocal = true;
        }
        return state;
    }

    /**
     * Runs only in the success branch of the subscriber and expects info.file to be the
     * MusicCloudFile from addToCloud. It builds a completed upload record (error code 3, retry
     * times and sub error code -1) from the server file and the local music, writes the cloud file
     * and the record, and calls reloadFiles last, after every write.
     */
    private void finishUpload(BaseUploadTask.UploadInfo info) {
        MusicCloudFile musicCloudFile = (MusicCloudFile)info.file;
        MusicCloudUploadFile uploadFile = new MusicCloudUploadFile();
        // The server file is overwritten with the local song and mix ids before it is stored.
        musicCloudFile.setSongId(localMusic.getSongId());
        musicCloudFile.setMixId(localMusic.getMixId());
        String remotePath = FileUtils2.getFileName(localMusic.getFilePath());
        uploadFile.setTag(musicCloudFile.getTag());
        uploadFile.setLocalId(localMusic.getLocalId());
        uploadFile.setSingerName(musicCloudFile.getSingerName());
        uploadFile.setSongName(musicCloudFile.getSongName());
        if (localMusic.getKGFile() != null) {
            uploadFile.setSourceType(localMusic.getKGFile().getBitrate());
        }
        uploadFile.setDisplayName(localMusic.getDisplayName());
        uploadFile.setFilePath(localMusic.getFilePath());
        uploadFile.setFileName(remotePath);
        uploadFile.setCloudFileId(musicCloudFile.getCloudFileId());
        // updateFingerprint runs before the type check below, so for music not of type 1 the
        // server's mix id and album audio id set afterwards replace any values it wrote to those
        // fields.
        LocalMusicHelper.updateFingerprint(uploadFile, localMusic);
        if (DebugLog.isDebugEnabled) {
            DebugLog.log("AudioFingerPrinterMatch", "updateMusicCloudAfterAddSuccess: " + " fileHash: "  + (localMusic.getKGFile() != null ? localMusic.getKGFile().getFileHash() : null) + " hashValue: " + localMusic.getHashValue() + " dbHashValue: " + uploadFile.getHashValue() +
                    " oldSid: " + localMusic.getOldSongId() + " newSid: " + localMusic.getSongId() + " dbSid: " + uploadFile.getSongId());
        }
        if (localMusic.getType() != 1) {
            uploadFile.setMixId(musicCloudFile.getMixId());
            uploadFile.setAlbumAudioId(musicCloudFile.getAlbumAudioId());
        }

        uploadFile.setFileSize(fileSize);
        uploadFile.setCloudFileId(musicCloudFile.getCloudFileId());
        // Song name is set a second time here, so the display name replaces the song name set
        // above.
        uploadFile.setSongName(musicCloudFile.getDisplayName());
        musicCloudFile.setFileHash(remotePath);
        uploadFile.setRemotePath(musicCloudFile.getRemotePath());
        uploadFile.setAlbumName(hash);
        uploadFile.setLastModified(musicCloudFile.getLastModified());
        uploadFile.setErrorCode(3);
        uploadFile.setRetryTimes(-1);
        uploadFile.setSubErrorCode(-1);

        ArrayList<MusicCloudFile> cloudList = new ArrayList<MusicCloudFile>();
        cloudList.add(musicCloudFile);
        MusicCloudDao.insertFiles(cloudList);
        MusicCloudManager.getInstance().addUploadFiles(new ArrayList<MusicCloudUploadFile>(java.util.Collections.singletonList(uploadFile)));
        MusicCloudManager.getInstance().removeCloudFileFromDb(musicCloudFile);
        MusicCloudManager.getInstance().updateUploadFile(uploadFile, false);
        MusicCloudManager.getInstance().reloadFiles();
    }

    /**
     * Calling this starts the upload: startUploadChain subscribes without any scheduler, so with
     * RxJava every stage, including the one-second sleep on success, runs on the calling thread
     * before this method returns.
     */
    @Override
    public void initReport() {
        super.initReport();
        if (report != null && localMusic != null && localMusic.getKGFile() != null) {
            report.setExt(localMusic.getKGFile().getExtension());
        }
        startUploadChain();
    }

    /**
     * Checks run in a fixed order and the first failure ends the chain with its own status record
     * and quality: encrypted audio (5), fileSize at or above getLastUploadTime (30259), fileSize
     * at or above getUsedSize (3), duration outside getCloudQuota to getAvailableSpace (4), then
     * MIME type (2). All size checks use the raw on-disk length because hashing runs later.
     */
    private UploadState precheckUpload(UploadState state) {
        if (ScanFilterUtil.isEncryptedAudio(localPath)) {
            reportStatusNeg9();
            state.isLocal = true;
            state.source = 2;
            state.quality = 5;
            return state;
        }

        if (fileSize >= MusicCloudManager.getInstance().getLastUploadTime()) {
            reportStatusNeg3();
            state.isLocal = true;
            state.source = 2;
            state.quality = 30259;
            return state;
        }
        long cloudUsedSize = MusicCloudManager.getInstance().getUsedSize();
        if (fileSize >= cloudUsedSize) {
            reportStatusNeg4();
            state.isLocal = true;
            state.source = 2;
            state.quality = 3;
            return state;
        }
        AudioInfo audioInfo = PlaybackServiceUtil.getFileAudioInfo(localPath);
        long minDuration = MusicCloudManager.getInstance().getCloudQuota();
        long maxDuration = MusicCloudManager.getInstance().getAvailableSpace();

        // Without audio info the duration stays 0, which passes the range check only when the
        // minimum is at most 0.
        long duration = 0;
        if (audioInfo != null) {
            duration = audioInfo.getDuration();
            state.size = duration;
        }

        if (duration < minDuration ||
                duration > maxDuration) {
            reportStatusNeg7();
            state.isLocal = true;
            state.source = 2;
            state.quality = 4;
            return state;
        }

        // A positive mix id accepts the file without the MIME check.
        if (localMusic.getMixId() > 0) {
            state.source = 1;
            return state;
        }

        // The file's MIME string is lowercased and split on commas, then each part is compared
        // exactly with each part of the configured list; with a MIME of audio/mpeg and a config of
        // audio/mp4,audio/mpeg the second config entry matches. Config entries are not lowercased
        // or trimmed, so they must already be in that exact form.
        String mime = "";
        if (audioInfo != null && !TextUtils.isEmpty(audioInfo.getMimeType())) {
            mime = audioInfo.getMimeType().toLowerCase();
        }

        String[] c = null;
        if (!TextUtils.isEmpty(mime)) {
            c = mime.split(",");
        }
        String[] d = MusicCloudManager.getConfigString().split(",");

        if (c != null && c.length > 0) {
            for (String cstr : c) {
                for (String dstr : d) {
                    if (!TextUtils.isEmpty(cstr) && cstr.equals(dstr)) {
                        state.source = 1;
                        return state;
                    }
                }
            }

            reportStatusNeg8();
            state.isLocal = true;
            state.source = 2;
            state.quality = 2;
            return state;

        } else {
            // An empty or missing MIME type fails the same way as an unlisted one.
            reportStatusNeg8();
            state.isLocal = true;
            state.source = 2;
            state.quality = 2;
            return state;
        }
    }

    // CHECKSTYLE IGNORE AnonInnerLengthCheck FOR NEXT 1 LINES
    private void startUploadChain() {
        // The just value is only a seed; the first map ignores it and creates the UploadState that
        // every later stage receives.
        rx.Observable.just("")
                .map(new rx.functions.Func1<String, UploadState>() {
                    @Override
                    public UploadState call(String s) {
                        UploadState state = new UploadState();
                        state.count = 3; // pre check
                        state.duration = fileSize; // upload bytes count
                        // retryCount is set to the code of the stage about to run, here 3; each
                        // later stage updates it the same way.
                        retryCount = state.count;
                        if (fileExists) {
                            state.source = 1;
                            // A task blocked before it starts ends as cancelled without any
                            // pre-check.
                            if (!isUploadBlocked()) {
                                state = precheckUpload(state);
                            } else {
                                state.source = -1; // cancelled
                            }
                        } else {
                            // A missing file or invalid music fails with quality 1 and the -5
                            // status record.
                            state.source = 2; // failed
                            state.quality = 1;
                            reportStatusNeg5();
                        }
                        return state;
                    }
                })
                .map(new rx.functions.Func1<UploadState, UploadState>() {
                    @Override
                    public UploadState call(UploadState state) {
                        if (state.source == -1) {
                            return state; // cancelled
                        }

                        if (state.source == 2) {
                            return state; // failed
                        }

                        state.count = 4; // hash file
                        retryCount = state.count;
                        computeFileHash();
                        // finished becomes true only once pre-checks pass, so the subscriber
                        // traces a result only for tasks that reached hashing.
                        finished = true;
                        traceUpload();
                        return state;
                    }
                })
                .map(new rx.functions.Func1<UploadState, UploadState>() {
                    @Override
                    public UploadState call(UploadState state) {
                        if (state.source == -1) {
                            return state; // cancelled
                        }

                        if (state.source == 2) {
                            return state; // failed
                        }

                        // Count is still 4 here, so retryCount stays 4 for the prepare request.
                        retryCount = state.count;
                        state = queryUploadStatus(state);
                        return state;
                    }
                })
                .map(new rx.functions.Func1<UploadState, UploadState>() {
                    @Override
                    public UploadState call(UploadState state) {
                        if (state.source == -1) {
                            return state; // cancelled
                        }

                        if (state.source == 2) {
                            return state; // failed
                        }

                        retryCount = state.count;
                        state = queryRemoteUpload(state);
                        return state;
                    }
                })
                .map(new rx.functions.Func1<UploadState, UploadState>() {
                    @Override
                    public UploadState call(UploadState state) {
                        if (state.source == -1) {
                            return state; // cancelled
                        }

                        if (state.source == 2) {
                            return state; // failed
                        }

                        // The sync stage runs only when the resume stage chose count 6; counts 7
                        // and 8 skip it.
                        if (state.count == 6) {
                            retryCount = 6;
                            state = queryFileUpload(state);
                        }
                        return state;
                    }
                })
                .map(new rx.functions.Func1<UploadState, UploadState>() {
                    @Override
                    public UploadState call(UploadState state) {
                        if (state.source == -1) {
                            return state; // cancelled
                        }

                        if (state.source == 2) {
                            return state; // failed
                        }

                        // Counts 8 and 9 skip the chunk stage.
                        if (state.count == 7) {
                            retryCount = 7;
                            state = handleChunkResult(state);
                        }
                        return state;
                    }
                })
                .map(new rx.functions.Func1<UploadState, UploadState>() {
                    @Override
                    public UploadState call(UploadState state) {
                        if (state.source == -1) {
                            return state; // cancelled
                        }

                        if (state.source == 2) {
                            return state; // failed
                        }

                        // Count 9 from the sync stage skips the hash fetch.
                        if (state.count == 8) {
                            retryCount = 8;
                            state = fetchRemoteHash(state);
                        }
                        return state;
                    }
                })
                .map(new rx.functions.Func1<UploadState, UploadState>() {
                    @Override
                    public UploadState call(UploadState state) {
                        if (state.source == -1) {
                            return state; // cancelled
                        }

                        if (state.source == 2) {
                            return state; // failed
                        }

                        // No count check: any state still live reaches addToCloud, recorded as
                        // stage 9.
                        retryCount = 9;
                        state = addToCloud(state);
                        return state;
                    }
                })
                .subscribe(new rx.functions.Action1<UploadState>() {
                    @Override
                    public void call(UploadState result) {
                        // Failure: reported with success false, and traced only if hashing was
                        // reached.
                        if (result.source == 2) {
                            if (finished) {
                                traceUploadResult(result, false);
                            }
                            submitReport(result, false);
                            // Quality 30259 comes from the size pre-check, while 30267 can only
                            // arrive as a server error code copied into quality; for either, a
                            // logged-in user who is not a super VIP gets the upload manager
                            // restarted.
                            if ((result.quality == 30259 || result.quality == 30267) && UserPrefs.hasValidUser() && !UserPrefs.isSuperVip()) {
                                MusicCloudUploadManager.getInstance().restartUpload(true, true);
                            }
                        } else if (result.source == -1) {
                            // A blocked task is only traced, with no report submitted.
                            if (finished) {
                                traceUploadResult(result, false);
                            }
                        } else {
                            // Success: the report goes out before finishUpload writes the records.
                            submitReport(result, true);
                            finishUpload(result);
                            if (finished) {
                                traceUploadResult(result, true);
                            }
                            EventBus.getDefault().post(new MusicCloudUploadEvent());
                            CloudChangeEvent event = new CloudChangeEvent();
                            try {
                                // The change event is posted one second after the upload event,
                                // blocking this thread for that time; an interruption is only
                                // logged and the event is still posted.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                DebugLog.logException(e);
                            }
                            event.type = 3;
                            event.musicId = localMusic.getSongId();
                            EventBus.getDefault().post(event);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any exception thrown in a stage ends here instead of in the branches
                        // above: it is reported with a fixed code and its message, a pending
                        // report is submitted, and handleError(0) re-registers the bare record for
                        // this path.
                        if (finished) {
                            traceUploadResult(null, false);
                        }
                        ExceptionReporter.getInstance().report(11696882, throwable.getMessage());
                        submitPendingReport();
                        handleError(0);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Carries the state between stages with only inherited fields: source (-1 blocked, 2 failed, 1
     * or 5 live), count (stage code 3 to 9 that picks the next optional stage), quality (failure
     * code), bitrate (last response code), duration (bytes left to send) and file (the prepare
     * result, an upload record or the cloud file, depending on the stage).
     */
    class UploadState extends BaseUploadTask.UploadInfo {

    }

    /**
     * Does nothing when the task was built without valid music. Music of type 1 sends zeros for
     * the first two values and the file hash from getKGFile() when present; other music sends mix
     * id, album audio id and hash value. The fourth value joins singer, song and file name, so
     * singer S, song T and file t.mp3 give S - T.t.mp3.
     */
    @Override
    protected void fillTraceParams(EasyTraceTask task) {
        if (localMusic != null) {
            boolean isCloud = (localMusic.getType() == 1) ? true : false;
            if (!isCloud) {
                task.setIvar1(String.valueOf(localMusic.getMixId()));
                task.setIvarr2(String.valueOf(localMusic.getAlbumAudioId()));
                task.setIvar3(String.valueOf(localMusic.getHashValue()));
            } else {
                task.setIvar1("0");
                task.setIvarr2("0");
                if (localMusic.getKGFile() != null) {
                    task.setIvar3(localMusic.getKGFile().getFileHash());
                }
            }
            task.setIvar4(localMusic.getSingerName() + " - " + localMusic.getSongName() + "." + fileName);
            fillCommonTraceParams(task);
        }
    }
}
