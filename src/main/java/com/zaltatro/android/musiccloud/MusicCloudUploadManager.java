/*
 * Runs cloud uploads of music through one process-wide instance that drives two looper threads: a
 * dispatch thread that turns batches of upload items into tasks, and an upload thread that hands
 * each task to the task builder. Public entry points clear or set the stop flags and make sure
 * both threads exist. They then build an UploadBatch off the main thread with RxJava, record its
 * files through MusicCloudManager and post the batch to the dispatch handler, which forwards one
 * task message per item to the upload handler. Each thread registers an idle handler that posts a
 * delayed destroy message, and new work removes that pending message. Pause, reset and clear paths
 * set a flag, rewrite file states, post CloudChangeEvent values on EventBus and quit both threads.
 */
package com.zaltatro.android.musiccloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadEvent;
import com.zaltatro.android.musiccloud.upload.BaseUploadTask;
import com.zaltatro.android.musiccloud.upload.MusicCloudDataManager;
import com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams;
import com.zaltatro.android.musiccloud.upload.UploadItem;
import com.zaltatro.android.musiccloud.upload.UploadLooperThread;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.scan.ScanFilterUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MusicCloudUploadManager {

    /**
     * Set by clearAllUploads. Together with resetRequested it is read by isUploadInterrupted to
     * cut a dispatch loop short, and it is cleared by resetStopFlags at the start of every new
     * upload request.
     */
    private boolean stopRequested;
    /**
     * Set by restartUpload and resetUploads. It stays set until the next call that runs
     * resetStopFlags.
     */
    private boolean resetRequested;
    /**
     * Guards the quit-and-null steps in stopUploadThread and stopDispatchThread, and the
     * dispatch loop's hand-off of each task to the upload thread.
     */
    private final byte[] lock = new byte[0];
    /**
     * Null means there is no upload thread. ensureUploadThread creates the handler, and
     * stopUploadThread quits its looper and nulls it.
     */
    private UploadHandler uploadHandler;
    /**
     * Null means there is no dispatch thread. It follows the same create and quit rules as
     * uploadHandler.
     */
    private DispatchHandler dispatchHandler;
    private UploadStateReceiver stateReceiver;
    /**
     * Holds the value UserPrefs.getValidUserId returned at construction or at the last
     * resetTimestamp. The logout branch passes it as the timestamp to resetUploads.
     */
    private long lastCheckTime;
    /**
     * Turns files and tracks into UploadItems and items into BaseUploadTasks, and runs each task
     * handed to the upload thread.
     */
    private MusicCloudDataManager taskBuilder;
    /**
     * Makes autoStart run only once until a thread is torn down, because both stop methods set it
     * back to false.
     */
    private boolean autoStarted;

    /**
     * Runs once, through InstanceHolder. The receiver registered here holds the manager only
     * weakly, and nothing in this class unregisters it.
     */
    private MusicCloudUploadManager() {
        resetStopFlags();
        registerStateReceiver();
        lastCheckTime = UserPrefs.getValidUserId();
        taskBuilder = new MusicCloudDataManager();
    }

    public static MusicCloudUploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holds the manager through a WeakReference, so the receiver alone does not keep it reachable.
     * It acts only on the logout and login-success actions.
     */
    private static class UploadStateReceiver extends BroadcastReceiver {

        private WeakReference<MusicCloudUploadManager> manager;

        public UploadStateReceiver(MusicCloudUploadManager manager) {
            this.manager = new WeakReference<>(manager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // If the manager has been collected, the broadcast is ignored.
            if (manager.get() == null)
                return;

            if ("com.zaltatro.android.user_logout".equals(action)) {
                // Logout marks a reset and pauses every file without the paused flag or tips. It
                // passes the stored lastCheckTime, so the files are saved with the value held
                // before pauseAllUploads later calls resetTimestamp and reloads it.
                manager.get().resetUploads(false, false, true, manager.get().lastCheckTime);
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                // The extra defaults to false. Threads are stopped and caches reset only when the
                // extra is absent or false.
                boolean firstGuideLogin = intent.getBooleanExtra("key_login_type", false);
                if (!firstGuideLogin) {
                    // Threads are quit before resetTimestamp clears the MusicCloudManager caches,
                    // so no queued task message is processed during the reset.
                    manager.get().stopThreads();
                    manager.get().resetTimestamp();
                }
            }
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        public static MusicCloudUploadManager INSTANCE = new MusicCloudUploadManager();
    }

    private void resetStopFlags() {
        stopRequested = false;
        resetRequested = false;
    }

    private void registerStateReceiver() {
        stateReceiver = new UploadStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastHelper.registerReceiver(stateReceiver, filter);
    }

    /**
     * Checked before each item in sendUploadMessages, so setting either flag stops dispatch at the
     * next item.
     */
    private boolean isUploadInterrupted() {
        return resetRequested || stopRequested;
    }

    /**
     * 调度操作
     */
    class DispatchHandler extends SafeHandler {

        public DispatchHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the dispatch thread. Message 2 carries an UploadBatch, message 1 quits this
         * thread, and any other code is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // 添加上传任务
                    UploadBatch batch = (UploadBatch) msg.obj;
                    // Task creation for every item happens here, off both the main thread and the
                    // upload thread.
                    dispatchTasks(batch);
                    break;
                case 1: // 销毁调度线程
                    if (DebugLog.enabled) {
                        DebugLog.info("MusicCloudUploadManager", "MSG_DESTROY_THREAD_DISPATCH");
                    }
                    // Reached through the delayed message the idle handler posts 10000 ms after
                    // the queue drains, unless addUploadTask removed it first.
                    stopDispatchThread();
                    break;
            }
        }
    }

    /**
     * 上传操作
     */
    class UploadHandler extends SafeHandler {

        public UploadHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the upload thread. Message 2 carries a BaseUploadTask, which is handed to
         * taskBuilder before initReport is called on it, and message 1 quits this thread.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // 添加上传任务
                    BaseUploadTask runnable = (BaseUploadTask) msg.obj;
                    taskBuilder.dispatchTask(runnable);
                    runnable.initReport();
                    break;
                case 1: // 销毁上传线程
                    if (DebugLog.enabled) {
                        DebugLog.info("MusicCloudUploadManager", "MSG_DESTROY_THREAD_UPLOAD");
                    }
                    // The destroy message is removed by sendUploadMessages each time a new task is
                    // sent, so the thread only quits after 10000 ms without new tasks.
                    stopUploadThread();
                    break;
            }
        }
    }

    /**
     * 只上传单个文件
     */
    public void uploadSingleFile(MusicCloudUploadFile file, final boolean resetTimestamp) {
        // Wraps the file in a one-element list, clears both stop flags and, once both threads
        // exist, uploads it unpaused with tips shown.
        List<MusicCloudUploadFile> list = new ArrayList<MusicCloudUploadFile>();
        list.add(file);
        resetStopFlags();
        if (ensureDispatchThread() && ensureUploadThread())
            uploadFiles(list, false, true);
    }

    /**
     * 停止线程并暂停未完成的文件
     */
    public void restartUpload(boolean showTips, boolean protect) {
        // The reset flag is set before the threads are stopped, so a dispatch loop still running
        // breaks at its next item. The files are then paused asynchronously.
        resetRequested = true;
        stopThreads();
        restartUploadInternal(showTips, protect);
    }

    /**
     * 停止当前未完成任务
     */
    public void resetUploads(boolean interrupt, final boolean showTips, final boolean resetTimestamp, final long timestamp) {
        // Unlike restartUpload, this does not stop the threads right away. pauseAllUploads stops
        // them at the end of its work on the io thread.
        resetRequested = true;
        pauseAllUploads(interrupt, showTips, resetTimestamp, timestamp);
    }

    /**
     * 清空所有上传数据
     */
    public void clearAllUploads() {
        // The stop flag halts any running dispatch loop. Clearing the list and stopping the
        // threads happen later, on an io thread.
        stopRequested = true;
        clearUploadCache();
    }

    /**
     * 断点续传。通知UI刷新列表
     */
    public void resumeUploads() {
        // Existing threads are torn down first, so the pending files are sent to freshly created
        // threads. uploadAllPending then rebuilds a task for every file in the list.
        resetStopFlags();
        stopThreads();
        if (ensureDispatchThread() && ensureUploadThread())
            uploadAllPending();
    }

    /**
     * 上传缓存中的任务，用于自动上传
     */
    public void autoStart() {
        if (autoStarted) {
            return;
        }
        resetStopFlags();
        if (DebugLog.enabled) {
            DebugLog.debug("MusicCloudUploadManager", "autoStartAllUpload");
        }
        // autoStarted must be set after stopThreads, because both stop methods reset it to false.
        stopThreads();
        autoStarted = true;
        if (ensureDispatchThread() && ensureUploadThread())
            uploadQueued();
    }

    /**
     * 停止上传线程
     */
    private void stopUploadThread() {
        // Holding the lock keeps the dispatch loop, which ensures and sends under the same lock,
        // from posting to a handler that is being torn down. Looper.quit drops messages still
        // queued, including pending tasks and the delayed destroy message. A second call is a
        // no-op because the handler is already null. This can run on the upload thread itself
        // through message 1.
        synchronized (lock) {
            if (uploadHandler != null) {
                Looper looper = uploadHandler.getLooper();
                looper.quit();
                uploadHandler = null;
                autoStarted = false;
            }
        }
    }

    /**
     * 停止调度线程
     */
    private void stopDispatchThread() {
        // Mirrors stopUploadThread for the dispatch thread. A batch that is already being
        // dispatched keeps running, but queued batches are dropped when the looper quits.
        synchronized (lock) {
            if (dispatchHandler != null) {
                Looper looper = dispatchHandler.getLooper();
                looper.quit();
                dispatchHandler = null;
                autoStarted = false;
            }
        }
    }

    /**
     * Returns true at once when a handler exists. Otherwise it starts a named looper thread with
     * an idle handler and builds the handler on its looper. It is not synchronized itself.
     * sendUploadMessages calls it under lock, and the public entry points call it without the
     * lock.
     */
    private boolean ensureUploadThread() {
        if (uploadHandler != null)
            return true;

        UploadLooperThread looperThread = new UploadLooperThread("MusicUpload");
        looperThread.addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                // Each time the queue drains, another destroy message is scheduled.
                // removeMessages(1) clears all of them when work arrives.
                if (uploadHandler != null) {
                    // 空闲时延迟销毁上传线程
                    uploadHandler.sendEmptyMessageDelayed(1, 10000);
                }
                // Returning true keeps the idle handler registered, so it fires after every idle
                // period and not just the first.
                return true;
            }
        });
        looperThread.start();

        // When no looper is available, the handler stays null and false tells callers to skip
        // their work.
        Looper looper = looperThread.getLooper();
        if (looper != null) {
            uploadHandler = new UploadHandler(looper);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same pattern as ensureUploadThread, for the dispatch thread and its DispatchHandler.
     */
    private boolean ensureDispatchThread() {
        if (dispatchHandler != null)
            return true;

        UploadLooperThread looperThread = new UploadLooperThread("DispatchUpload");
        looperThread.addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                if (dispatchHandler != null)
                    // 空闲时延迟销毁调度线程
                    dispatchHandler.sendEmptyMessageDelayed(1, 10000);
                return true;
            }
        });
        looperThread.start();

        Looper looper = looperThread.getLooper();
        if (looper != null) {
            dispatchHandler = new DispatchHandler(looper);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds a list of items. It passes through the Rx chains and is sent to the dispatch handler
     * as msg.obj.
     */
    private static class UploadBatch {
        List<UploadItem> tasks;
    }

    /**
     * 保存正在上传的任务列表
     */
    private void saveTasks(UploadBatch batch, boolean overwrite) {
        // Refreshes the list with getUploadFilesList(true), then maps each non-null item to a new
        // MusicCloudUploadFile. Without overwrite, repeated music ids in the batch are dropped
        // after the first, state 0 with progress and chunk index -1 is set, and the files go
        // through remove then add. With overwrite, no ids are dropped, no state is set, and the
        // files go to updateUploadFiles without tips. Example: ids 7, 7, 9 give two files without
        // overwrite and three with it.
        MusicCloudManager.getInstance().getUploadFilesList(true);
        List<UploadItem> tasks = batch.tasks;
        ArrayList<MusicCloudUploadFile> uploadFiles = new ArrayList<MusicCloudUploadFile>();
        Map<Long, MusicCloudUploadFile> uploadMap = new HashMap<Long, MusicCloudUploadFile>();
        for (int i = 0; i < tasks.size(); i++) {
            UploadItem item = tasks.get(i);
            if (item != null) {
                long musicId = item.getMusicId();
                // uploadMap is filled only in the non-overwrite branch, so this check is the only
                // place where duplicates are removed.
                if (!overwrite)
                    if (uploadMap.containsKey(musicId))
                        continue;
                MusicCloudUploadFile uploadFile = new MusicCloudUploadFile();
                String displayName;
                // The display name is the file name of the local path, or the item's extension
                // when the item has no local path.
                if (!TextUtils.isEmpty(item.getLocalPath())) {
                    displayName = FileUtils2.getFileName(item.getLocalPath());
                } else {
                    displayName = item.getExtension();
                }
                // Type 2 is the type uploadMusics passes for KGMusic tracks. Only those items copy
                // size, file path, and a hash taken from getSourcePath.
                if (item.getType() == 2) {
                    uploadFile.setFileSize(item.getFileSize());
                    uploadFile.setFilePath(item.getFilePath());
                    uploadFile.setFileHash(item.getSourcePath());
                }
                uploadFile.setUploadPath(item.toUploadPath());
                uploadFile.setSongName(item.getSongName());
                uploadFile.setBitRate(item.getBitRate());
                uploadFile.setDuration(item.getDuration());
                uploadFile.setLocalPath(item.getLocalPath());
                uploadFile.setDisplayName(displayName);
                uploadFile.setAlbumName(item.getAlbumName());
                uploadFile.setQuality(item.getQuality());
                uploadFile.setBeginTime(item.getBeginTime());
                uploadFile.setAlbumId(item.getAlbumId());
                uploadFile.setMusicId(musicId);
                uploadFiles.add(uploadFile);
                if (!overwrite) {
                    uploadFile.setUploadState(0);
                    uploadFile.setProgress(-1);
                    uploadFile.setChunkIndex(-1);
                    uploadMap.put(musicId, uploadFile);
                }
            }
        }
        // Fresh batches are sent to removeUploadFiles and then addUploadFiles. Forced batches,
        // built from files already in the list, are updated in place.
        if (!overwrite) {
            MusicCloudManager.getInstance().removeUploadFiles(uploadFiles);
            MusicCloudManager.getInstance().addUploadFiles(uploadFiles);
        } else {
            MusicCloudManager.getInstance().updateUploadFiles(uploadFiles, false);
        }
    }

    /**
     * 保存并分发上传任务
     */
    private void addUploadTask(UploadBatch batch) {
        // Called on an io thread from the Rx chains of uploadMusics and uploadLocalList. The
        // pending destroy message is removed before the batch is sent, so the dispatch thread
        // cannot quit just ahead of the batch. The network-pause tip flag is then cleared.
        saveTasks(batch, false);
        if (ensureDispatchThread() && ensureUploadThread()) {
            if (DebugLog.enabled) {
                DebugLog.debug("MusicCloudUploadManager", "addUploadTask checkDispatchThread() && checkUploadThread()");
            }
            if (dispatchHandler != null) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = batch;
                dispatchHandler.removeMessages(1);
                dispatchHandler.sendMessage(msg);
                notifyNetworkPause(false);
            }
        }
    }

    /**
     * 覆盖保存并分发上传任务
     */
    private void addUploadTaskForced(UploadBatch batch) {
        // Like addUploadTask, but saves with overwrite. uploadFiles reaches it on the main thread,
        // and uploadAllPending and uploadQueued reach it on an io thread.
        saveTasks(batch, true);
        if (ensureDispatchThread() && ensureUploadThread()) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = batch;
            if (dispatchHandler != null) {
                dispatchHandler.removeMessages(1);
                dispatchHandler.sendMessage(msg);
                notifyNetworkPause(false);
            }
        }
    }

    /**
     * 分发上传任务
     */
    private void dispatchTasks(UploadBatch batch) {
        // Runs on the dispatch thread and sends one upload message per item.
        sendUploadMessages(batch);
    }

    /**
     * Each task is created outside the lock, and only the send happens under it.
     * ensureUploadThread can recreate the upload thread if it quit between items. Example: in a
     * batch of 3, if restartUpload sets the reset flag after the first send, the loop breaks
     * before the second item and stopThreads drops the queued first task.
     */
    private void sendUploadMessages(UploadBatch batch) {
        for (int i = 0; i < batch.tasks.size(); i++) {
            if (isUploadInterrupted())
                break;
            UploadItem item = batch.tasks.get(i);
            BaseUploadTask task = taskBuilder.createTask(item);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = task;
            synchronized (lock) {
                if (ensureUploadThread() && uploadHandler != null) {
                    uploadHandler.removeMessages(1);
                    uploadHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * The upload thread is stopped first, then the dispatch thread. Each stop takes the lock on
     * its own.
     */
    private void stopThreads() {
        stopUploadThread();
        stopDispatchThread();
    }

    /**
     * Clears the MusicCloudManager caches, then reloads lastCheckTime from UserPrefs.
     */
    private void resetTimestamp() {
        MusicCloudManager.getInstance().clearCaches();
        lastCheckTime = UserPrefs.getValidUserId();
    }

    /**
     * 构建上传缓存列表；重置文件上传状态；通知缓存列表数据变化；
     */
    private UploadBatch buildTasks(List<MusicCloudUploadFile> files, boolean paused, boolean showTips) {
        // For each requested file, scans the current list. Every entry that isSameUploadFile
        // matches adds one item, resets the requested file's state and sets its paused flag. The
        // inner loop does not break, so a file matching two entries yields two items, and a file
        // matching none yields nothing. The whole list is then saved and a CloudChangeEvent with
        // its default type is posted.
        UploadBatch batch = new UploadBatch();
        batch.tasks = new ArrayList<UploadItem>();
        List<MusicCloudUploadFile> cloudFiles = MusicCloudManager.getInstance().getUploadFilesList(false);
        for (MusicCloudUploadFile item : files) {
            for (MusicCloudUploadFile cloudFile : cloudFiles) {
                if (!MusicCloudManager.getInstance().isSameUploadFile(item, cloudFile))
                    continue;
                // toUploadItem runs before resetFileState, so it sees the file's state from before
                // the reset.
                UploadItem uploadItem = taskBuilder.toUploadItem(item);
                resetFileState(item);
                item.setPaused(paused);
                batch.tasks.add(uploadItem);
            }
        }
        MusicCloudManager.getInstance().updateUploadFiles(cloudFiles, showTips);
        //通知数据变化
        CloudChangeEvent event = new CloudChangeEvent();
        EventBus.getDefault().post(event);
        return batch;
    }

    /**
     * Sets state 0, with progress and chunk index -1. saveTasks uses the same values for new
     * files.
     */
    private void resetFileState(MusicCloudUploadFile file) {
        file.setUploadState(0);
        file.setProgress(-1);
        file.setChunkIndex(-1);
    }

    /**
     * Builds an item from every file in the current list, then resets and unpauses each one. The
     * list is saved with tips shown, and an event of type 7 is posted.
     */
    private UploadBatch buildAllTasks() {
        UploadBatch batch = new UploadBatch();
        batch.tasks = new ArrayList<UploadItem>();
        List<MusicCloudUploadFile> cloudFiles = MusicCloudManager.getInstance().getUploadFilesList(false);
        for (MusicCloudUploadFile cloudFile : cloudFiles) {
            UploadItem item = taskBuilder.toUploadItem(cloudFile);
            batch.tasks.add(item);
            resetFileState(cloudFile);
            cloudFile.setPaused(false);
        }
        MusicCloudManager.getInstance().updateUploadFiles(cloudFiles, true);
        //通知数据变化
        CloudChangeEvent event = new CloudChangeEvent();
        event.type = 7;
        EventBus.getDefault().post(event);
        return batch;
    }


    /**
     * Unlike buildAllTasks, the source is loadUploadFiles(true, true) and not the current list,
     * the paused flags are left unchanged, and no tips are shown.
     */
    private UploadBatch buildStoppedTasks() {
        UploadBatch batch = new UploadBatch();
        batch.tasks = new ArrayList<UploadItem>();
        List<MusicCloudUploadFile> cloudFiles = MusicCloudManager.getInstance().loadUploadFiles(true, true);
        for (MusicCloudUploadFile cloudFile : cloudFiles) {
            UploadItem item = taskBuilder.toUploadItem(cloudFile);
            batch.tasks.add(item);
            resetFileState(cloudFile);
        }
        MusicCloudManager.getInstance().updateUploadFiles(cloudFiles, false);
        //通知数据变化
        CloudChangeEvent event = new CloudChangeEvent();
        event.type = 7;
        EventBus.getDefault().post(event);
        return batch;
    }

    /**
     * 上传指定的云盘文件
     */
    public void uploadFiles(List<MusicCloudUploadFile> files, final boolean paused, final boolean showTips) {
        // Threads are ensured on the caller's thread. buildTasks and saveTasks then run on an io
        // thread, because subscribeOn covers the whole upstream, and observeOn hands the batch to
        // addUploadTaskForced on the main thread.
        resetStopFlags();
        if (ensureDispatchThread() && ensureUploadThread()) {
            rx.Observable.just(files).map(new rx.functions.Func1<List<MusicCloudUploadFile>, UploadBatch>() {
                @Override
                public UploadBatch call(List<MusicCloudUploadFile> uploadFiles) {
                    return buildTasks(uploadFiles, paused, showTips);
                }

            }).map(new rx.functions.Func1<UploadBatch, UploadBatch>() {
                @Override
                public UploadBatch call(UploadBatch uploadBatch) {
                    saveTasks(uploadBatch, true);
                    return uploadBatch;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<UploadBatch>() {
                @Override
                public void call(UploadBatch uploadBatch) {
                    addUploadTaskForced(uploadBatch);
                }
            });
        }
    }

    /**
     * 上传歌曲
     */
    public void uploadMusics(final List<KGMusic> tracks, final MusicCloudUploadParams params) {
        // Returns when CollectionUtils.isNotEmpty reports false. The type 2 items are built and
        // passed to addUploadTask on an io thread, and the subscriber does nothing with the
        // result.
        if (!CollectionUtils.isNotEmpty(tracks))
            return;
        resetStopFlags();
        if (ensureDispatchThread() && ensureUploadThread()) {
            rx.Observable.just(tracks).map(new rx.functions.Func1<List<KGMusic>, UploadBatch>() {
                @Override
                public UploadBatch call(List<KGMusic> musics) {
                    UploadBatch batch = new UploadBatch();
                    List<UploadItem> tasks = new ArrayList<UploadItem>();
                    for (KGMusic track : musics) {
                        tasks.add(taskBuilder.createItem(track, 2, params));
                    }
                    batch.tasks = tasks;
                    return batch;
                }
            }).map(new rx.functions.Func1<UploadBatch, Object>() {
                @Override
                public Object call(UploadBatch uploadBatch) {
                    addUploadTask(uploadBatch);
                    return null;
                }
            }).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1<Object>() {
                @Override
                public void call(Object o) {

                }
            });
        }
    }

    /**
     * 以仅本地的参数上传本地歌曲
     */
    public void uploadLocalMusics(final List<LocalMusic> tracks) {
        // The params only set localOnly. Everything else runs through uploadLocalList.
        MusicCloudUploadParams params = new MusicCloudUploadParams();
        params.localOnly = true;
        uploadLocalList(tracks, params);
    }

    /**
     * 上传与给定歌曲匹配的本地歌曲
     */
    public void uploadMatchingMusics(final List<KGMusic> tracks, final MusicCloudUploadParams params) {
        // On an io thread, collects one key per remote track and walks a snapshot of the local
        // music. It skips null, black-listed and non-uploadable entries, and keeps the first local
        // whose key is in the remote set. Example: remote keys {A, B} and local keys A, A, C keep
        // only the first A. The matches are uploaded from the main thread. The error handler is
        // empty, so a failed scan uploads nothing.
        if (tracks == null || tracks.isEmpty())
            return;
        rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1<String, List<LocalMusic>>() {
            @Override
            public List<LocalMusic> call(String s) {
                List<LocalMusic> match = new ArrayList<LocalMusic>();
                // ArrayList's copy constructor takes a snapshot of the provider's list, and the
                // loop runs over that snapshot.
                List<LocalMusic> locals = new ArrayList<LocalMusic>(LocalMusicManager.MyMusicDataProvider.getLocalMusics());
                Set<String> buildedRemotePaths = new HashSet<String>();
                Set<String> buildedLocalPaths = new HashSet<String>();

                for (KGMusic remote : tracks) {
                    buildedRemotePaths.add(MusicCloudManager.getInstance().buildMusicKey(remote));
                }
                for (LocalMusic local : locals) {
                    if (local == null)
                        continue;
                    String localName = MusicCloudManager.getInstance().buildLocalKey(local);
                    // Filtering happens after the key is built but before the key lookups, so
                    // skipped files never claim a key.
                    if (ScanFilterUtil.isInBlackListFromConfig(local.getFilePath()) || !local.isUploadable()) {
                        continue;
                    }
                    // buildedLocalPaths holds keys already matched, so two local files with the
                    // same key cannot both be uploaded.
                    if (buildedRemotePaths.contains(localName) && !buildedLocalPaths.contains(localName)) {
                        match.add(local);
                        buildedLocalPaths.add(localName);
                    }
                }
                return match;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<List<LocalMusic>>() {
            @Override
            public void call(List<LocalMusic> local) {
                uploadLocalList(local, params);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * 上传本地歌曲
     */
    public void uploadLocalList(final List<LocalMusic> tracks, final MusicCloudUploadParams params) {
        // On an io thread, first starts reporting through uploadLocalBatch, which subscribes on
        // its own and returns at once. It then builds type 1 items and passes them to
        // addUploadTask.
        if (tracks == null || tracks.isEmpty())
            return;
        resetStopFlags();
        if (ensureDispatchThread() && ensureUploadThread()) {
            rx.Observable.just(tracks).map(new rx.functions.Func1<List<LocalMusic>, UploadBatch>() {
                @Override
                public UploadBatch call(List<LocalMusic> musicTracks) {

                    uploadLocalBatch(params, musicTracks);

                    UploadBatch batch = new UploadBatch();
                    List<UploadItem> tasks = new ArrayList<UploadItem>();
                    for (LocalMusic track : musicTracks) {
                        tasks.add(taskBuilder.createItem(track, 1, params));
                    }
                    batch.tasks = tasks;
                    return batch;
                }
            }).map(new rx.functions.Func1<UploadBatch, Object>() {
                @Override
                public Object call(UploadBatch uploadBatch) {
                    addUploadTask(uploadBatch);
                    return null;
                }
            }).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1<Object>() {
                @Override
                public void call(Object o) {

                }
            });
        }
    }

    /**
     * 暂停当前上传文件
     */
    public void pauseFile(MusicCloudUploadFile file, final boolean paused, final boolean showTips) {
        // On an io thread, finds the first list entry matching the file. It sets progress 0, state
        // 4 and the paused flag on the passed file, not on the list entry, saves that file and
        // posts type 4. Nothing is saved or posted when no entry matches.
        if (file == null)
            return;
        resetStopFlags();
        if (ensureDispatchThread() && ensureUploadThread()) {
            rx.Observable.just(file).map(new rx.functions.Func1<MusicCloudUploadFile, UploadBatch>() {
                @Override
                public UploadBatch call(MusicCloudUploadFile uploadFile) {
                    List<MusicCloudUploadFile> cloudFiles = MusicCloudManager.getInstance().getUploadFilesList(false);
                    for (MusicCloudUploadFile cloudFile : cloudFiles) {
                        if (!MusicCloudManager.getInstance().isSameUploadFile(uploadFile, cloudFile))
                            continue;
                        uploadFile.setProgress(0);
                        uploadFile.setUploadState(4);
                        uploadFile.setPaused(paused);
                        MusicCloudManager.getInstance().updateUploadFile(uploadFile, showTips);
                        CloudChangeEvent event = new CloudChangeEvent();
                        event.type = 4;
                        EventBus.getDefault().post(event);
                        break;
                    }
                    return null;
                }

            }).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1<UploadBatch>() {
                @Override
                public void call(UploadBatch uploadBatch) {
                }
            });
        }
    }

    /**
     * 删除上传文件
     */
    public void removeUploadFile(MusicCloudUploadFile file) {
        // On an io thread, finds the first list entry matching the file, hands the passed file to
        // MusicCloudManager.addUploadFile and posts type 5. When no entry matches, nothing is
        // posted.
        if (file == null)
            return;
        resetStopFlags();
        if (ensureDispatchThread() && ensureUploadThread()) {
            rx.Observable.just(file).map(new rx.functions.Func1<MusicCloudUploadFile, UploadBatch>() {
                @Override
                public UploadBatch call(MusicCloudUploadFile uploadFile) {
                    List<MusicCloudUploadFile> cloudFiles = MusicCloudManager.getInstance().getUploadFilesList(false);
                    for (MusicCloudUploadFile cloudFile : cloudFiles) {
                        if (!MusicCloudManager.getInstance().isSameUploadFile(uploadFile, cloudFile))
                            continue;
                        MusicCloudManager.getInstance().addUploadFile(uploadFile);
                        CloudChangeEvent event = new CloudChangeEvent();
                        event.type = 5;
                        EventBus.getDefault().post(event);
                        break;
                    }
                    return null;
                }

            }).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1<UploadBatch>() {
                @Override
                public void call(UploadBatch uploadBatch) {
                }
            });
        }
    }

    /**
     * 清空上传列表
     * 1.停止所有任务
     * 2.清空所有任务
     */
    private void clearUploadCache() {
        // The stop flag was already set by clearAllUploads, so dispatch breaks while this runs.
        // The threads are stopped only after listeners have received the type 6 event.
        rx.Observable.just("").map(new rx.functions.Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                MusicCloudManager.getInstance().resetUploadState();
                //通知数据变化
                CloudChangeEvent event = new CloudChangeEvent();
                event.type = 6;
                EventBus.getDefault().post(event);
                stopThreads();
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        });
    }

    /**
     * 断点续传
     */
    private void uploadAllPending() {
        // Rebuilds every list entry and dispatches it, all on an io thread. The subscriber ignores
        // the result.
        rx.Observable.just("").map(new rx.functions.Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                UploadBatch batch = buildAllTasks();
                addUploadTaskForced(batch);
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        });
    }

    /**
     * 上传队列中的任务
     */
    private void uploadQueued() {
        // Same as uploadAllPending but built from buildStoppedTasks. Errors are printed instead of
        // being raised.
        rx.Observable.just("").map(new rx.functions.Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                UploadBatch batch = buildStoppedTasks();
                addUploadTaskForced(batch);
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * 停止所有任务并更新文件缓存列表
     */
    private void restartUploadInternal(boolean showTips, boolean idSaved) {
        // Pauses without resetting the timestamp and saves with the current value from
        // UserPrefs.getValidUserId.
        pauseAllUploads(showTips, idSaved, false, UserPrefs.getValidUserId());
    }

    /**
     * 停止所有任务
     */
    private void pauseAllUploads(boolean interrupt, final boolean showTips, final boolean resetTimestamp, final long timestamp) {
        // On an io thread, every file not in state 2 or 3 moves to state 4, and all files take the
        // interrupt flag as their paused flag. Example: states 1, 2, 3, 0 become 4, 2, 3, 4. The
        // list is saved with the given timestamp and type 8 is posted before the threads stop.
        // resetTimestamp runs last, so the save uses the timestamp from before the reset.
        rx.Observable.just("").map(new rx.functions.Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                List<MusicCloudUploadFile> cloudFiles = MusicCloudManager.getInstance().getUploadFilesList(false);
                for (MusicCloudUploadFile item : cloudFiles) {
                    if (item.getUploadState() != 2 && item.getUploadState() != 3) {
                        item.setUploadState(4);
                    }
                    item.setPaused(interrupt);
                }
                MusicCloudManager.getInstance().updateUploadFilesWithId(cloudFiles, showTips, timestamp);
                CloudChangeEvent event = new CloudChangeEvent();
                event.type = 8;
                EventBus.getDefault().post(event);
                stopThreads();
                if (resetTimestamp)
                    resetTimestamp();
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        });
    }

    /**
     * The setting is written before the event is posted, so listeners that read it on the event
     * see the new value. New dispatches pass false and onNetworkChanged passes true.
     */
    private void notifyNetworkPause(boolean status) {
        SettingPreferences.getInstance().setKeysMusiccloudUploadingTips(status);
        EventBus.getDefault().post(new MusicCloudUploadEvent());
    }

    /**
     * Shows the toast and sets the pause flag at most once, even if many files are in state 0 or
     * 1. restartUpload then runs whether or not any file matched, so every network change stops
     * the threads and pauses all files.
     */
    public void onNetworkChanged() {
        List<MusicCloudUploadFile> files = MusicCloudManager.getInstance().getUploadFilesList(false);
        if (files.size() > 0) {
            for (MusicCloudUploadFile file : files) {
                if (file.getUploadState() == 0 || file.getUploadState() == 1) {
                    ToastUtils.showToast(KGCommonApplication.getContext(), "由于网络切换\n云盘上传已暂停");
                    notifyNetworkPause(true);
                    break;
                }
            }
        }
        restartUpload(false, false);
    }

    /**
     * Returns false for null and true only for types 0, 3, 5 and 6. Types 5 and 6 are the ones
     * removeUploadFile and clearUploadCache post.
     */
    public boolean isRetryStatus(CloudChangeEvent event) {
        if (event == null)
            return false;
        int type = event.type;
        return type == 3 || type == 0 || type == 6 || type == 5;
    }

    /**
     * 上传本地歌曲后，上报逻辑
     */
    private void uploadLocalBatch(final MusicCloudUploadParams params, final List<LocalMusic> localMusics) {
        // Skips reporting when params is null. The copy is taken inside the io callback and not at
        // call time, then passed to reportMusicTrace. This subscription runs apart from the upload
        // chain that called it.
        if (params == null)
            return;
        rx.Observable.just("").subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {

            @Override
            public void call(String s) {
                List<LocalMusic> copy = new ArrayList<LocalMusic>();
                copy.addAll(localMusics);
                taskBuilder.reportMusicTrace(params,copy);
            }
        });
    }
}
