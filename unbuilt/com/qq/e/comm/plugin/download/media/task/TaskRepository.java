/*
 * Single access point to the SDK's task database, which is obtained once with the application
 * context. When MediaCustomDownloaderUtil.isEnabled() is false, every read returns the database
 * result directly. When it is true, the reads ask the registered media downloader and keep only
 * the tasks it reports in the wanted status, merged with the matching database row. Several reads
 * return the plain row for ids that isSdkTask accepts. Writes and key lookups always go straight
 * to the database.
 */
package com.qq.e.comm.plugin.download.media.task;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.apk.EaseOutInterpolator;
import com.qq.e.comm.plugin.apk.RightMenuBuilder;
import com.qq.e.comm.plugin.apk.audioSelectedPos;
import com.qq.e.comm.plugin.download.media.MediaCustomDownloaderConfigure;
import com.qq.e.comm.plugin.apk.download.media.util.MediaCustomDownloaderUtil;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.tg.download.data.MediaCustomDownloaderCallBackInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * Des: 下载任务管理   管理sdk内部的db中的task数据
 */
@SdkMark(code = 55)
public class TaskRepository {
    static {
        SdkLoadIndicator_55.trigger();
    }

    private static final TaskRepository INSTANCE = new TaskRepository();
    private RightMenuBuilder database;
    /**
     * Runs when the singleton is created during class initialisation, reading GDTADManager's
     * application context at that moment.
     */
    private TaskRepository() {
        database = RightMenuBuilder.getInstance(GDTADManager.getInstance().getAppContext());
    }

    public static TaskRepository getInstance() {
        return INSTANCE;
    }

    public EaseOutInterpolator getTask(int id) {
        // When the feature is disabled or the id belongs to the SDK, the downloading row is read
        // directly. Otherwise the media downloader must report status 4 for this id, or null is
        // returned even if the database has a row. The merge then uses queryTask(id), not
        // queryDownloadingTask.
        if (!MediaCustomDownloaderUtil.isEnabled() || audioSelectedPos.getInstance().isSdkTask(String.valueOf(id))) {
            return database.queryDownloadingTask(id);
        }

        MediaCustomDownloaderCallBackInfo callBackInfo = MediaCustomDownloaderUtil.queryDownloadInfo(MediaCustomDownloaderConfigure.getInstance().getDownloader(), String.valueOf(id));
        if (callBackInfo == null || callBackInfo.status != 4) {
            return null;
        }

        if (audioSelectedPos.getInstance().isSdkTask(String.valueOf(id))) {
            return database.queryDownloadingTask(id);
        }

        return MediaCustomDownloaderUtil.mergeTask(MediaCustomDownloaderUtil.convertInfo(callBackInfo), database.queryTask(id));
    }


    public EaseOutInterpolator getPausedTask(int id) {
        // Same flow as getTask, except that the media side must report status 32 or 16 and the
        // direct path reads queryPausedTask.
        if (!MediaCustomDownloaderUtil.isEnabled() || audioSelectedPos.getInstance().isSdkTask(String.valueOf(id))) {
            return database.queryPausedTask(id);
        }

        MediaCustomDownloaderCallBackInfo callBackInfo = MediaCustomDownloaderUtil.queryDownloadInfo(MediaCustomDownloaderConfigure.getInstance().getDownloader(), String.valueOf(id));
        if (callBackInfo == null || (callBackInfo.status != 32 && callBackInfo.status != 16)) {
            return null;
        }

        if (audioSelectedPos.getInstance().isSdkTask(String.valueOf(id))) {
            return database.queryPausedTask(id);
        }

        return MediaCustomDownloaderUtil.mergeTask(MediaCustomDownloaderUtil.convertInfo(callBackInfo), database.queryTask(id));
    }

    public List<EaseOutInterpolator> getAllTasks() {
        List<EaseOutInterpolator> database = this.database.queryAllTasks();
        // Rows are indexed by their task id as a string so they can be matched against the media
        // side's string taskId.
        Map<String, EaseOutInterpolator> databaseInfos = new HashMap<>();
        if (database != null && database.size() > 0) {
            for (int index = 0; index < database.size(); index++) {
                databaseInfos.put(String.valueOf(database.get(index).getTaskId()), database.get(index));
            }
        }
        List<EaseOutInterpolator> allTasks = new ArrayList<>();
        if (!MediaCustomDownloaderUtil.isEnabled()) {
            // With the feature off, the raw list is returned and can be null; with it on, the
            // result is a new list that is never null.
            return database;
        }
        List<MediaCustomDownloaderCallBackInfo> downloadingInfo = MediaCustomDownloaderUtil.queryAllDownloadInfo(MediaCustomDownloaderConfigure.getInstance().getDownloader());
        if (downloadingInfo != null && downloadingInfo.size() > 0) {
            for (int index = 0; index < downloadingInfo.size(); index++) {
                // Only media entries with status 8 and a matching row are returned, so rows the
                // media downloader does not report drop out. For example, with rows 3 and 5, and
                // the media side reporting 3 at status 8 and 5 at status 4, the result is one
                // merged task, 3.
                if (downloadingInfo.get(index).status == 8) {
                    if (databaseInfos.get(downloadingInfo.get(index).taskId) != null) {
                        allTasks.add(MediaCustomDownloaderUtil.mergeTask(MediaCustomDownloaderUtil.convertInfo(downloadingInfo.get(index)), databaseInfos.get(downloadingInfo.get(index).taskId)));
                    }

                }
            }
        }
        return allTasks;
    }

    public List<EaseOutInterpolator> getActiveTasks() {
        List<EaseOutInterpolator> database = this.database.queryActiveTasks();
        // Unlike the other list methods, this one matches by package name; if two active rows
        // share a package, the later row overwrites the earlier one in the map.
        Map<String, EaseOutInterpolator> databaseInfos = new HashMap<>();
        if (database != null && database.size() > 0) {
            for (int index = 0; index < database.size(); index++) {
                databaseInfos.put(String.valueOf(database.get(index).getPkgName()), database.get(index));
            }
        }

        List<EaseOutInterpolator> activeTasks = new ArrayList<>();

        if (!MediaCustomDownloaderUtil.isEnabled()) {
            return database;
        }
        List<MediaCustomDownloaderCallBackInfo> downloadingInfo = MediaCustomDownloaderUtil.queryAllDownloadInfo(MediaCustomDownloaderConfigure.getInstance().getDownloader());

        if (downloadingInfo != null && downloadingInfo.size() > 0) {
            for (int index = 0; index < downloadingInfo.size(); index++) {
                // An entry qualifies with status 4, 32 or 16, a row for its package, and a package
                // name that isValidPkg accepts. Ids that isSdkTask accepts keep the plain row; all
                // others are merged.
                if (((downloadingInfo.get(index).status == 4 || downloadingInfo.get(index).status == 32) || downloadingInfo.get(index).status == 16)
                        && databaseInfos.get(downloadingInfo.get(index).pkgName) != null && MediaCustomDownloaderUtil.isValidPkg(downloadingInfo.get(index).pkgName)) {
                    if (audioSelectedPos.getInstance().isSdkTask(downloadingInfo.get(index).taskId)) {
                        activeTasks.add(databaseInfos.get(downloadingInfo.get(index).pkgName));
                    } else {
                        activeTasks.add(MediaCustomDownloaderUtil.mergeTask(MediaCustomDownloaderUtil.convertInfo(downloadingInfo.get(index)), databaseInfos.get(downloadingInfo.get(index).pkgName)));
                    }

                }
            }
        }
        return activeTasks;
    }

    public List<EaseOutInterpolator> getDownloadingTasks() {
        List<EaseOutInterpolator> database = this.database.queryDownloadingTasks();
        List<EaseOutInterpolator> downloadingTasks = new ArrayList<>();
        Map<String, EaseOutInterpolator> result = new HashMap<>();
        if (database != null && database.size() > 0) {
            for (int index = 0; index < database.size(); index++) {
                result.put(String.valueOf(database.get(index).getTaskId()), database.get(index));
            }
        }
        if (!MediaCustomDownloaderUtil.isEnabled()) {
            return database;
        }
        List<MediaCustomDownloaderCallBackInfo> downFromMediaCustom = MediaCustomDownloaderUtil.queryAllDownloadInfo(MediaCustomDownloaderConfigure.getInstance().getDownloader());

        if (downFromMediaCustom != null && downFromMediaCustom.size() > 0) {
            for (int index = 0; index < downFromMediaCustom.size(); index++) {
                // Status 4 only, matched by task id. For example, with rows 7 and 9, and the media
                // side reporting 7 at status 4 and 9 at status 32, only 7 is returned.
                if (downFromMediaCustom.get(index).status == 4) {
                    if (result.get(downFromMediaCustom.get(index).taskId) != null) {
                        if (audioSelectedPos.getInstance().isSdkTask(downFromMediaCustom.get(index).taskId)) {
                            downloadingTasks.add(result.get(downFromMediaCustom.get(index).taskId));
                        } else {
                            downloadingTasks.add(MediaCustomDownloaderUtil.mergeTask(MediaCustomDownloaderUtil.convertInfo(downFromMediaCustom.get(index)), result.get(downFromMediaCustom.get(index).taskId)));
                        }

                    }
                }
            }
        }
        // A null answer from the media side while database rows exist is logged and yields an
        // empty list, not the database rows.
        if (database != null && database.size() > 0 && downFromMediaCustom == null) {
            GDTLogger.e("FlowDownloader_Plugin" + "  " + "TaskDBAdapter" + " getDownloadingOrPausedTasks error in MediaCustom db");
        }
        return downloadingTasks;
    }


    public EaseOutInterpolator getActiveTask(int id) {
        if (!MediaCustomDownloaderUtil.isEnabled()) {
            return database.queryTask(id);
        }

        MediaCustomDownloaderCallBackInfo callBackInfo = MediaCustomDownloaderUtil.queryDownloadInfo(MediaCustomDownloaderConfigure.getInstance().getDownloader(), String.valueOf(id));
        // Requires the media info's taskId to equal the requested id and a database row to exist;
        // queryTask runs twice, once for the check and once for the merge.
        if (callBackInfo == null || !String.valueOf(id).equals(callBackInfo.taskId) || database.queryTask(id) == null) {
            return null;
        }
        return MediaCustomDownloaderUtil.mergeTask(MediaCustomDownloaderUtil.convertInfo(callBackInfo), database.queryTask(id));
    }

    public RightMenuBuilder getDatabase() {
        return database;
    }

    /**
     * From here on, each method forwards to the database and returns its result as is, with no
     * media merge.
     */
    public EaseOutInterpolator getTaskByKey(String key) {
        return database.queryTaskByKey(key);
    }

    public int insertTask(EaseOutInterpolator task) {

        return database.insertTask(task);
    }

    public int updateTask(EaseOutInterpolator task) {
        return database.updateTask(task);
    }

    public int deleteTask(EaseOutInterpolator task) {
        return database.deleteTask(task);
    }

    public List<EaseOutInterpolator> getTaskList() {
        return database.queryTaskList();
    }

    public int saveTask(EaseOutInterpolator task) {
        return database.saveTask(task);
    }
}
