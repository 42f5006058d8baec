/*
 * Wraps one file download as a job that moves between a DownloadQueue, the dispatcher that moves
 * the data, and the scheduler that is told of every state and progress change. A job is started
 * into the waiting queue. loadUrl then either downloads at once or, for download holders backed by
 * a SongUrlTask, first fetches the song URL on a background thread and continues inside
 * scheduler.post. Pause, stop and restart take the job out of the queue or put it back, and they
 * stop the dispatcher only when the job was downloading. Identity rests on jobId, and
 * PriorityComparator orders jobs by a shared, increasing counter.
 */
package com.zaltatro.common.filemanager.c;

import android.os.SystemClock;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.SongUrlRequestor;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载作业
 */
public class DownloadJob {
    private static final String TAG = DownloadJob.class.getSimpleName();
    /**
     * Seeds job ids from elapsed time in tenths of a second, kept to 31 bits and shifted left 30
     * bits; e.g. 123456 ms gives 1234, so the first id is (1234 << 30) + 1.
     */
    private static AtomicLong idSeed = new AtomicLong((SystemClock.elapsedRealtime() / 100 & 0x7fffffff) << 30);
    /**
     * Shared by all jobs; each nextTypeId call returns the previous value plus one, so the job
     * prioritised most recently holds the largest value.
     */
    private static AtomicInteger priorityCounter = new AtomicInteger(0);
    /**
     * 任务序列号
     */
    private long jobId = nextJobId();
    /**
     * Combines the creation time in milliseconds, shifted up 16 bits, with the low 16 bits of
     * jobId, so two jobs created in the same millisecond differ when those low bits differ.
     */
    private long uniqueKey = System.currentTimeMillis() << 16 | (jobId & 0xffff);
    private long startOffset;
    private int priority;
    private DownloadState downloadState;
    private FileHolder holder;
    private String queueType;//本次下载进入的队列类型
    private boolean paused;
    private PopupMenuFactory dispatcher;//下载调度器
    private DownloadQueue queue;
    private CommNetSongUrlInfo songUrlInfo;
    private DiscoveryTagHelper scheduler;
    private DiscoveryTagHelper.DownloadCallback callback = null;

    /**
     * The first argument is stored as startOffset, while jobId always comes from nextJobId. When
     * notSchedule is false the job takes the next counter value as its priority, otherwise 0, and
     * inSync sets the initial paused flag.
     */
    public DownloadJob(long job_id, boolean notSchedule, DownloadState downloadState, FileHolder holder, boolean inSync, PopupMenuFactory dispatcher, DownloadQueue queue, DiscoveryTagHelper scheduler) {
        this.startOffset = job_id;
        priority = 0;
        if (!notSchedule) {
            priority = nextTypeId();
        }
        this.downloadState = downloadState;
        this.holder = holder;
        this.paused = inSync;
        this.dispatcher = dispatcher;
        this.queue = queue;
        this.scheduler = scheduler;
    }

    public long getJobId() {
        return jobId;
    }

    public long getUniqueKey() {
        return uniqueKey;
    }

    public long getStartOffset() {
        return startOffset;
    }

    /**
     * Gives the job the newest counter value, which puts it ahead of every job prioritised earlier
     * under PriorityComparator.
     */
    public void resetPriority() {
        priority = nextTypeId();
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public FileHolder getHolder() {
        return holder;
    }

    public String getQueueType() {
        return queueType;
    }

    public void setQueueType(String queueType) {
        this.queueType = queueType;
    }

    public boolean isPaused() {
        return paused;
    }

    public PopupMenuFactory getDispatcher() {
        return dispatcher;
    }

    public DiscoveryTagHelper.DownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(DiscoveryTagHelper.DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Coverts a DownloadJob candidate to {@link KGDownloadingInfo}.
     *
     */
    public KGDownloadingInfo toDownloadInfo() {
        // Builds a fresh snapshot on each call from the job, its dispatcher and its holder. Where
        // a setter is called twice, the later value is kept, so the snapshot holds the
        // dispatcher's downloaded size, file size, start offset and params file key, queueType as
        // the save path, and the holder's offset.
        KGDownloadingInfo downloadInfo = new KGDownloadingInfo();
        downloadInfo.setDownloadedSize(jobId);
        downloadInfo.setCacheSize(uniqueKey);
        downloadInfo.setStartOffset(startOffset);
        downloadInfo.setState(downloadState);
        downloadInfo.setInitiator(dispatcher.getInitiator());
        downloadInfo.setWifiOnly(dispatcher.isWifiOnly());
        downloadInfo.setTotalSize(dispatcher.getTotalSize());
        downloadInfo.setOffset(dispatcher.getParams().getOffset());
        downloadInfo.setTotalSize(dispatcher.getFileSize());
        downloadInfo.setSavePath(dispatcher.getSavePath());
        downloadInfo.setDownloadedSize(dispatcher.getDownloadedSize());
        downloadInfo.setFileKey(dispatcher.getFileKey());
        downloadInfo.setStartOffset(dispatcher.getStartOffset());
        downloadInfo.setFileKey(dispatcher.getParams().getFileKey());
        downloadInfo.setPaused(dispatcher.isPaused());
        downloadInfo.setSavePath(queueType);
        downloadInfo.setAutoResume(dispatcher.getParams().isAutoResume());
        downloadInfo.setOffset(holder.getOffset());
        return downloadInfo;
    }

    /**
     * Resumes the job.
     */
    public void resume() {
        // Clears paused and removes the job from the queue if it is there; it neither starts nor
        // reschedules the job.
        paused = false;
        if (queue.contains(this)) {
            queue.remove(this);
        }
    }

    public void start() {
        // A job not yet queued enters the waiting list and announces WAITING; a job already queued
        // is passed to queue.restore instead. In both cases the scheduler is then asked to
        // schedule the queue.
        if (!queue.contains(this)) {
            queue.addToWaiting(this);

            downloadState = DownloadState.FILE_DOWNLOAD_STATE_WAITING;
            notifyState(0);
        } else {
            queue.restore(this);
        }
        scheduler.schedule(queue);
    }

    public void cancel(boolean onlyRemoveRecord) {
        queue.cancel(this, onlyRemoveRecord);
    }

    /**
     * 获取URL并且下载，如果需要的话
     *
     * @param forceRedownload
     * @return
     */
    public boolean loadUrl(final boolean forceRedownload) {
        // Only jobs whose holder is of the download type and whose dispatcher's URL task is a
        // SongUrlTask need the song URL step; every other job downloads with whatever URL the
        // dispatcher already has.
        if (holder.getHolderType() != FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getType()
                || !(dispatcher.getUrlTask() instanceof SongUrlTask)) {
            return downloadDirect(forceRedownload);
        }

        CommNetSongUrlInfo songUrlInfo = this.songUrlInfo;
        // A successful result already stored by an earlier fetchSongUrl is reused, so later calls
        // skip the network request.
        if (songUrlInfo != null && songUrlInfo.isSuccess()) {
            return downloadDirect(forceRedownload);
        }

        final SongUrlTask task = (SongUrlTask) this.dispatcher.getUrlTask();
        return fetchSongUrl(forceRedownload, task);
    }

    /**
     * 获取歌曲的下载URL
     *
     * @param forceRedownload
     * @param task
     * @return
     */
    private boolean fetchSongUrl(final boolean forceRedownload, final SongUrlTask task) {

        // Nothing is fetched for a job that has left the queue, and false tells the caller that
        // nothing started.
        if (!queue.contains(this)) {
            return false;
        }

        // DOWNLOADING is announced before the request, so listeners see activity while the URL is
        // being fetched.
        downloadState = DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING;
        notifyState(0);
        // The blocking fetch runs on the background executor and stores its result in songUrlInfo.
        // The result is handled inside scheduler.post, so task.onUrlInfo, downloadDirect and
        // dispatcher.onError run there rather than on the background thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SongUrlRequestor requestor = task.buildRequest();
                songUrlInfo = requestor.fetchUrl();
                scheduler.post(new Runnable() {

                    @Override
                    public void run() {
                        CommNetSongUrlInfo info = songUrlInfo;
                        if (info != null && info.isSuccess()) {
                            task.onUrlInfo(info, true);
                            downloadDirect(forceRedownload);
                        } else {
                            // Ask server failed.
                            int errCode = 15;
                            String detailCode = "";
                            String msg = "";
                            if (info != null) {
                                msg = info.getMessage();
                                detailCode = info.getDetailCode();
                                errCode = PopupMenuFactory.toErrorCode(info.getBitrate());
                            }
                            // errorcode;message;detailCode.
                            String error = errCode + ";" + msg + ";" + detailCode;
                            // With a null result the error text is "15;;", because msg and
                            // detailCode stay empty. Otherwise the code comes from
                            // PopupMenuFactory.toErrorCode applied to the result's bitrate.
                            dispatcher.onError(DownloadJob.this, errCode, error);
                        }
                    }
                });
            }
        });

        // true only means the asynchronous fetch was queued, not that a URL was found or a
        // download began.
        return true;
    }

    /**
     * 进行下载
     *
     * @param forceRedownload
     */
    private boolean downloadDirect(boolean forceRedownload) {
        // Does nothing and returns false once the job has left the queue.
        if (queue.contains(this)) {
            // A forced redownload first announces MOCK_WAITING, so listeners see a separate state
            // change before DOWNLOADING.
            if (forceRedownload) {
                // switch to mock waiting state
                downloadState = DownloadState.FILE_DOWNLOAD_STATE_MOCK_WAITING;
                notifyState(0);
            }

            downloadState = DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING;
            // The state is set before dispatcher.start, so the dispatcher sees DOWNLOADING, and it
            // is announced after the call. A non-zero return from start counts as success.
            boolean ret = (dispatcher.start(this) != 0);
            notifyState(0);
            return ret;
        }
        return false;
    }

    public boolean restart() {
        // A job that is not queued returns false and is left untouched. A queued job is removed
        // and then stopped, and stop calls the dispatcher only if the job was DOWNLOADING.
        if (!queue.contains(this)) {
            return false;
        }
        queue.remove(this);
        return stop();
    }

    /**
     * Pauses the downloading job and puts it back into the waiting queue.
     *
     * @return true
     */
    public boolean pause() {
        // The job is removed, its transfer is stopped and its state is set to WAITING. It then
        // takes the newest counter value before going back into the waiting list, so it sorts
        // ahead of jobs prioritised earlier.
        queue.remove(this);
        pauseTask();
        //Force top priority
        resetPriority();
        queue.addToWaiting(this);
        return true;
    }

    public boolean stop() {
        return stopWithError(107);
    }

    public boolean stopWithError(int error) {
        // The old state is captured first because the state is overwritten and listeners are
        // notified before the dispatcher is asked to stop. Priority 0 puts stopped jobs behind any
        // job that holds a positive counter value.
        DownloadState oldState = downloadState;
        downloadState = DownloadState.FILE_DOWNLOAD_STATE_STOP;
        priority = 0;
        paused = false;
        notifyState(0);

        // Only a DOWNLOADING job has dispatcher work to stop; for any other prior state the call
        // returns true without touching the dispatcher.
        if (oldState == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
            return (dispatcher.stop(this, error) != 0);
        }

        return true;
    }

    public boolean pauseTask() {
        DownloadState oldState = downloadState;
        // Works like stopWithError with error 107, except the job goes back to WAITING and keeps
        // its priority.
        downloadState = DownloadState.FILE_DOWNLOAD_STATE_WAITING;
        paused = false;
        notifyState(0);

        if (oldState == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
            return (dispatcher.stop(this, 107) != 0);
        }
        return true;
    }

    /**
     * Notifies event.
     */
    public void notifyProgress() {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "Notify progress jobID = " + jobId
                    + ", holderType = " + holder.getHolderType()
                    + ", queueType = " + queueType
                    + ", fileKey = " + dispatcher.getFileKey());
        }
        // Each event goes out under the holder type and, when queueType is non-empty, again under
        // queueType, each time with its own fresh snapshot.
        scheduler.notifyProgress(jobId, holder.getHolderType(), toDownloadInfo());
        if (!StringUtils.isEmpty(queueType)) {
            scheduler.notifyProgress(jobId, queueType, toDownloadInfo());
        }
    }

    /**
     * Notifies event.
     */
    public void notifyState(int code) {
        DebugLog.log(TAG, "Notify state jobID = " + jobId
                + ", holderType = " + holder.getHolderType()
                + ", queueType = " + queueType
                + ", error = " + code
                + ", fileKey = " + dispatcher.getFileKey());
        // As in notifyProgress, listeners for the holder type and, if set, for queueType each
        // receive a fresh snapshot with the same code; every call in this class passes 0.
        scheduler.notifyState(jobId, holder.getHolderType(), toDownloadInfo(), code);
        if (!StringUtils.isEmpty(queueType)) {
            scheduler.notifyState(jobId, queueType, toDownloadInfo(), code);
        }
    }

    private long nextJobId() {
        // Called from the jobId field initializer, so each new job takes the next value of the
        // shared seed.
        return idSeed.addAndGet(1);
    }

    private int nextTypeId() {
        return priorityCounter.addAndGet(1);
    }

    @Override
    public boolean equals(Object object) {
        if (null == object) {
            return false;
        }

        if (this == object) {
            return true;
        }

        if (object instanceof DownloadJob) {
            DownloadJob candidate = (DownloadJob) object;
            // Equality depends only on jobId, so two distinct instances are equal exactly when
            // their ids match; hashCode follows the same rule.
            if (this.jobId == candidate.jobId) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        // Folds the 64-bit jobId into 32 bits the way Long.hashCode does, then mixes it with 17
        // and 31.
        result = prime * result + (int) (jobId ^ (jobId >>> 32));
        return result;
    }

    static class PriorityComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByPriority((DownloadJob) lhs, (DownloadJob) rhs);
        }

        public int compareByPriority(DownloadJob lhs, DownloadJob rhs) {
            // Sorts by descending priority. With lhs 3 and rhs 7 the result is 4, so lhs comes
            // after rhs, and stopped jobs at 0 fall behind every positive priority.
            return rhs.priority - lhs.priority;
        }
    }
}
