/*
 * Downloads one file over HTTP on an executor thread and reports state, progress and the outcome
 * to a listener. start swaps in a fresh HttpFetcher and queues a worker; the worker streams the
 * response into the file through synchronized helpers, each of which first checks that its fetcher
 * is still the current one. A later start or a stop replaces or clears that field, so an older
 * worker's writes are refused and its reports dropped. The fetcher, file info, open output file
 * and written-byte count are shared between callers and the worker and guarded by the task's lock.
 */
package com.zaltatro.common.filemanager.downloadengine.transfer;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.downloadengine.DownloadFileInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.downloadengine.LogFacade;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ThreadPoolExecutor;

public class FileDownloadTask {
    private ThreadPoolExecutor executor;
    private String taskKey;
    private DownloadTaskManager.HttpConfigProvider configProvider;
    private Engine.DownloadListener2 listener;
    private HttpFetcher fetcher;
    private DownloadFileInfo fileInfo;
    /**
     * Opened by the first chunk and closed by closeOutput on restart, stop, failure or success.
     */
    private RandomAccessFile outputFile;
    private SpeedMeter speedMeter = new SpeedMeter();
    /**
     * Bytes in outputFile since it was opened; must equal the offset of the next chunk.
     */
    private long writtenBytes;

    public FileDownloadTask(ThreadPoolExecutor executor, String taskKey, Engine.DownloadListener2 listener, DownloadTaskManager.HttpConfigProvider configProvider) {
        this.executor = executor;
        this.taskKey = taskKey;
        this.listener = listener;
        this.configProvider = configProvider;
    }

    public synchronized boolean start(DownloadFileInfo file) {
        fileInfo = file;
        // The listener decides whether an existing file at the target path is deleted before
        // downloading.
        if(listener.needDeleteFile(file.getFilePath())){
            new File(file.getFilePath()).delete();
        }

        String[] urls = file.getUrls();
        String url = null;
        if (urls != null && urls.length > 0) {
            url = urls[0];
        }
        // The client's proxy is looked up for the first URL, which can be null here; the worker
        // reads the URL again through getUrl.
        final HttpFetcher fetcher = new HttpFetcher(configProvider, url);
        // Any output file opened for an earlier fetcher is closed before the new fetcher becomes
        // current, so the new worker reopens the file itself.
        closeOutput();
        this.fetcher = fetcher;
        speedMeter.start();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(fetcher);
            }
        });
        // Returns true once the worker is queued; whether the download works is reported only
        // through the listener.
        return true;
    }

    public synchronized void stop() {
        // Clearing the fetcher makes the running worker's later calls fail the identity check, so
        // it writes no more bytes and none of its failure or success reports reach the listener.
        if (this.fetcher != null) {
            try {
                this.fetcher.close();
            } catch (Exception e) {
                LogFacade.logError(e);
            }
            this.fetcher = null;
            closeOutput();
            speedMeter.stop();
        }
    }

    private void runTask(HttpFetcher fetcher) {
        try {
            download(fetcher);
        } catch (Exception e) {
            LogFacade.logError(e);
        }
    }

    /**
     * Returns true only when the whole body was written and its length matches the expected size.
     * Failure codes: 103 for a null response, a non-200 status or an exception, 102 for a length
     * mismatch, 104 for a refused write.
     */
    private boolean download(HttpFetcher fetcher) {
        String url = getUrl(fetcher);
        // Empty when this fetcher is no longer current or the file has no valid URL; then nothing
        // is reported.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        long downloadedSize = 0;
        try {
            FetchResult fetchResult = fetcher.fetch(url);
            if (fetchResult == null || fetchResult.getResponseCode() != 200) {
                reportFailure(fetcher, 103);
                return false;
            }

            if (!checkOffset(fetcher, fetchResult.getContentLength())) {
                reportFailure(fetcher, 102);
                return false;
            }

            reportState(fetcher, DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING);
            // 16 KB buffer; downloadedSize is the offset of the next chunk and starts at 0, so
            // every run rewrites the file from the beginning.
            byte[] buff = new byte[8192 * 2];
            InputStream is = fetchResult.getContentStream();
            try {
                for (int count = is.read(buff); count != -1; count = is.read(buff)) {
                    // False means this worker was superseded or the file on disk was shorter than
                    // the offset.
                    boolean isOk = writeChunk(fetcher, downloadedSize, buff, count);
                    if (isOk) {
                        downloadedSize += count;
                        reportProgress(fetcher, downloadedSize);
                    } else {
                        reportFailure(fetcher, 104);
                        return false;
                    }
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }

            // Success needs the byte count to equal the expected size. A stream that ends early
            // is reported as a failure with 102.
            if(downloadedSize == getExpectedSize(fetcher)){
                //成功了
                reportSuccess(fetcher);
                return true;
            } else {
                reportFailure(fetcher, 102);
            }

        } catch (Exception ex) {
            LogFacade.logError(ex);
            reportFailure(fetcher, 103);
            return false;
        }

        return false;
    }

    /**
     * Uses the first URL; null when the task has been restarted or stopped since this fetcher was
     * made.
     */
    private synchronized String getUrl(HttpFetcher task) {
        if (this.fetcher == task && fileInfo != null && fileInfo.hasValidUrl()) {
            return fileInfo.getUrls()[0];
        }

        return null;
    }

    private synchronized long getExpectedSize(HttpFetcher task) {
        if (this.fetcher == task && fileInfo != null) {
            return fileInfo.getFileSize();
        }

        return 0;
    }

    /**
     * A recorded size of 0 is replaced by the response's Content-Length, e.g. 0 becomes 5000. With
     * a nonzero size the lengths must match, so a recorded 5000 against 4096 returns false and the
     * caller reports 102.
     */
    private synchronized boolean checkOffset(HttpFetcher task, long length) {
        if (this.fetcher == task && fileInfo != null) {
            if (fileInfo.getFileSize() == 0) {
                fileInfo.updateFileSize(length);
            }
            else {
                if (fileInfo.getFileSize() != length) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * On first use opens the file and cuts it back to startPos so bytes past the offset are
     * discarded; with startPos 0 a leftover 9000-byte file becomes empty. A file shorter than
     * startPos cannot be continued, so it is closed and false is returned.
     */
    private synchronized boolean writeChunk(HttpFetcher task, long startPos, byte[] data, int size) throws IOException {
        if (this.fetcher != task) {
            return false;
        }

        if (outputFile == null) {
            RandomAccessFile raf = new RandomAccessFile(fileInfo.getFilePath(), "rw");
            try {
                long currentLen = raf.length();
                if (currentLen < startPos) {
                    return false;
                }

                if (currentLen > startPos) {
                    raf.setLength(startPos);
                }

                outputFile = raf;
                // Nulling the local hands ownership to outputFile so the finally block does not
                // close it.
                raf = null;

                writtenBytes = outputFile.length();
            } finally {
                if (raf != null) {
                    raf.close();
                }
            }
        }

        // Chunks must arrive in order: after 16384 bytes are written, writtenBytes is 16384 and
        // only a chunk starting there is accepted.
        if (writtenBytes != startPos) {
            return false;
        }

        outputFile.write(data, 0, size);
        writtenBytes += size;
        speedMeter.addBytes(size);

        return true;
    }

    /**
     * Not synchronized itself; each caller (start, stop, reportFailure, reportSuccess) holds the
     * task's lock. Resetting writtenBytes makes the next writeChunk reopen and re-check the file.
     */
    private void closeOutput() {
        if (outputFile != null) {
            try {
                outputFile.close();
            } catch (IOException ex) {
                LogFacade.logError(ex);
            }
            outputFile = null;
        }

        writtenBytes = 0;
    }

    private synchronized void reportProgress(HttpFetcher task, long progress) {
        if (this.fetcher == task && fileInfo != null) {
            DownloadStatusInfo status = new DownloadStatusInfo();
            status.setKey(taskKey);
            status.setFileSize(fileInfo.getFileSize());
            status.setDownloadSize(progress);
            status.setState(DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING.ordinal());

            speedMeter.update();
            status.setSpeedAvg(speedMeter.getSpeedAvg());
            status.setSpeedNow(speedMeter.getSpeedNow());
            // The recent speed takes the current speed value.
            status.setSpeedRecent(speedMeter.getSpeedNow());

            listener.onProgress(taskKey, status);
        }
    }

    /**
     * The status is built in every case, but only the current fetcher's failure closes the file
     * and reaches the listener.
     */
    private synchronized void reportFailure(HttpFetcher task, int error) {
        DownloadStateInfo status = new DownloadStateInfo();
        status.setKey(taskKey);
        status.setState(DownloadState.FILE_DOWNLOAD_STATE_FAILED.ordinal());
        status.setError(error);

        if (this.fetcher == task) {
            closeOutput();
            listener.onStateChanged(taskKey, status);
        }
    }

    private synchronized void reportSuccess(HttpFetcher task) {
        DownloadStateInfo status = new DownloadStateInfo();
        status.setKey(taskKey);
        status.setState(DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED.ordinal());
        status.setError(0);

        if (this.fetcher == task) {
            // The meter is finished first so the statistics carry its final average speed along
            // with the file size.
            speedMeter.finish();
            status.createStatistics();
            status.getStatistics().setFileSize(fileInfo.getFileSize());
            status.getStatistics().setAvgSpeed(speedMeter.getSpeedAvg());
            closeOutput();
            listener.onStateChanged(taskKey, status);
        }
    }

    private synchronized void reportState(HttpFetcher task, DownloadState state) {
        DownloadStateInfo status = new DownloadStateInfo();
        status.setKey(taskKey);
        status.setState(state.ordinal());
        status.setError(0);

        // Only the current fetcher's state change is forwarded.
        if (this.fetcher == task) {
            listener.onStateChanged(taskKey, status);
        }
    }
}
