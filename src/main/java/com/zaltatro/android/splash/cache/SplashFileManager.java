/*
 * Schedules and cancels downloads of splash ad resource files through lazily created download
 * queues, with one task per resource kind. downloadSplash and both cancel methods go through
 * getQueueTask, which creates its queue on first use and picks the task by a key derived from the
 * resource type code (1 audio, 2 video, 3 image). Downloads are registered under a hash of the URL
 * with the caller's file path as target. Cancellation groups URLs by the same type codes and
 * removes them from the matching task's queue through DownloadManager2.
 */
package com.zaltatro.android.splash.cache;

import android.text.TextUtils;

import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.filemanager.queue.DownloadQueue;
import com.zaltatro.common.filemanager.queue.DownloadTask2;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 闪屏图片音频
 */
public class SplashFileManager extends SplashBaseManager {
    // 请求闪屏用队列
    private static volatile DownloadQueue queue;
    // 缓存闪屏用队列
    private static volatile DownloadQueue cacheQueue;
    /**
     * Shared by both queues; getThreadCount reads the configured value each time it is called
     * rather than keeping a copy.
     */
    private static DownloadQueue.QueueConfigProvider queueConfig = new DownloadQueue.QueueConfigProvider() {

        @Override
        public int getThreadCount() {
            return ConfigManager.getInstance().getIntValue(ConfigKeys.SPLASH_QUEUE_THREAD_COUNT);
        }

    };

    /**
     * Builds a named queue with a fixed thread cap and the provider for the configured thread
     * count; callers keep it in a static field and only build it while that field is null.
     */
    private static DownloadQueue createQueue(String queueName, int maxThreadCount, DownloadQueue.QueueConfigProvider configProvider) {
        DownloadQueue tmp = DownloadQueue.create(queueName);
        tmp.setMaxThreadCount(maxThreadCount);
        tmp.setConfigProvider(configProvider);
        return tmp;
    }

    /**
     * Only the queue chosen by isLowPriTask is created here: the cache queue is capped at one
     * thread and the request queue at two. The key is fixed per type, so the same type always
     * reaches the same task name; for example type 2 maps to splash:video, while an unlisted type
     * such as 5 falls to the default and gives splash:5.
     */
    private static DownloadTask2 getQueueTask(int splashType, boolean isLowPriTask) {
        // 请求下载队列
        if (isLowPriTask) {
            if (cacheQueue == null) {
                cacheQueue = createQueue("SplashCacheQueue", 1 ,queueConfig);
            }
        } else {
            if (queue == null) {
                queue = createQueue("SplashQueue", 2 ,queueConfig);
            }
        }

        String taskKey;
        switch (splashType) {
            case 1:
                taskKey = "splash:" + "audio";
                break;
            case 2:
                taskKey = "splash:" + "video";
                break;
            case 3:
                taskKey = "splash:" + "image";
                break;
            default:
                taskKey = "splash:" + splashType;
                break;
        }
        DownloadTask2 task;
        if (isLowPriTask) {
            task = cacheQueue.getTask(taskKey);
        } else {
            task = queue.getTask(taskKey);
        }

        return task;
    }

    /**
     * 开始下载闪屏资源文件
     *
     * @param file 本地存储的图片地址
     * @return 加入下载任务的结果
     */
    public static int downloadSplash(String url, File file, int resType) {
        // Returns -1 when the task cannot take work or no hash can be taken from the URL;
        // otherwise the result of addTask is passed back unchanged.
        int result;
        // Downloads started here use the request queue, never the cache queue.
        DownloadTask2 task = getQueueTask(resType, false);
        if (task.isAvailable()) {
            // The hash identifies the download within the task, so a URL that yields none is
            // rejected before anything is queued.
            String hash = getHash(url);
            if (TextUtils.isEmpty(hash)) {
                if (DebugLog.DEBUG) DebugLog.debug(DownloadTask2.TAG, "can't parse hash from splash " + url);
                return -1;
            }
            // Only resType 2 is capped by the video task limit setting. A value of 0 or an unset
            // value leaves the task's own limit.
            if (resType == 2) {
                int maxTask = ConfigManager.getInstance().getInt(ConfigKeys.SPLASH_VIDEO_TASK_LIMIT, 0);
                if (maxTask > 0) task.setMaxTaskCount(maxTask);
            }
            result = task.addTask(url, hash, false, false, file.getPath(), "", "");
            if (DebugLog.DEBUG) DebugLog.debug(DownloadTask2.TAG, "down splash " + url + " result:" + result);
            return result;
        }
        return -1;
    }


    /**
     * Splits the ads' URLs by resource kind and cancels their downloads. With isPic, each
     * non-empty image URL goes to the video task when the media type is 3 or 4 and to the image
     * task otherwise; without it only voice URLs are collected, for the audio task. Ads with an
     * empty URL in the chosen field are skipped. Example: an ad of media type 4 with an image URL
     * lands in videoUrls and is cancelled under type 2.
     */
    public static void cancelSplashDownloads(List<SplashAd> slashs, boolean isPic) {
        List<String> picUrls = new ArrayList<String>();
        List<String> videoUrls = new ArrayList<String>();
        List<String> voiceUrls = new ArrayList<>();
        for (SplashAd splash : slashs) {
            if (isPic) {
                String url = splash.getImage();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                if (splash.getMediaType() == 3 || splash.getMediaType() == 4) {
                    videoUrls.add(url);
                } else {
                    picUrls.add(url);
                }
            } else {
                String url = splash.getVoice();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                voiceUrls.add(url);
            }
        }
        // Both picture kinds are cancelled in picture mode, even when one list is empty and an
        // empty array is passed.
        if (isPic) {
            cancelTasks(3, picUrls.toArray(new String[0]));
            cancelTasks(2, videoUrls.toArray(new String[0]));
        } else {
            cancelTasks(1, voiceUrls.toArray(new String[0]));
        }
    }

    /**
     * Takes the URL strings directly instead of ads; in picture mode each non-empty string is sent
     * to the type 3 task.
     */
    public static void cancelSplashDownloadsByPath(List<String> picPaths, boolean isPic) {
        List<String> picUrls = new ArrayList<String>();
        List<String> videoUrls = new ArrayList<String>();
        List<String> voiceUrls = new ArrayList<>();
        for (String splash : picPaths) {
            if (isPic) {
                String url = splash;
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                picUrls.add(url);
            } else {
                String url = splash;
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                voiceUrls.add(url);
            }
        }
        if (isPic) {
            cancelTasks(3, picUrls.toArray(new String[0]));
            cancelTasks(2, videoUrls.toArray(new String[0]));
        } else {
            cancelTasks(1, voiceUrls.toArray(new String[0]));
        }
    }

    /**
     * Looks up the request-queue task for the type, which can create that queue, and removes the
     * URLs from it by the task's queue key.
     */
    private static void cancelTasks(int resType, String[] urls) {
        DownloadTask2 task = getQueueTask(resType, false);
        DownloadManager2.removeTasks(task.getQueueKey(), urls);
    }
}
