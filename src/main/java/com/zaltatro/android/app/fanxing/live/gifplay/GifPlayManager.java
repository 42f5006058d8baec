/*
 * Plays an animated GIF for the first visible list item and drives it from list scrolling. When
 * the list goes idle, a pass runs 300 ms later. It asks the provider for the visible items, keeps
 * only the first, binds a pooled FxGifImageView into that item's container and plays it. The GIF
 * comes from a cached file or from a new download. Scrolling pauses the bound views, and items
 * whose containers become mostly hidden are stopped and dropped. Three pieces of state are shared:
 * gifItems (the tracked items), recycledViews (a pool of views) and downloadJobs (job ids keyed by
 * URL). Download callbacks reach that state through the main-looper handler.
 */
package com.zaltatro.android.app.fanxing.live.gifplay;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zaltatro.android.app.fanxing.live.gifplay.model.GifItem;
import com.zaltatro.android.app.fanxing.live.gifplay.model.GifProvider;
import com.zaltatro.android.app.fanxing.live.gifplay.view.FxGifImageView;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GifPlayManager {
    private static final String TAG = GifPlayManager.class.getSimpleName();

    /**
     * Play passes, job removals and GIF refreshes are all posted here on the main looper. Because
     * of that, release's removeCallbacksAndMessages(null) drops any that are still pending.
     */
    private Handler handler = new SafeHandler(Looper.getMainLooper());

    /**
     * Items that currently hold, or may get, a bound view. playRunnable reconciles this list
     * against the provider's visible items.
     */
    private List<GifItem> gifItems = new ArrayList<>();
    private Fragment fragment; //宿主fragment
    private GifProvider provider;

    /**
     * Views are pooled as weak references so an idle pooled view can still be collected.
     * obtainGifView then builds a fresh view instead.
     */
    private Stack<WeakReference<FxGifImageView>> recycledViews = new Stack<>();
    //保存下载任务的job id。
    private HashMap<String, Long> downloadJobs = new HashMap<>();

    /**
     * paused and stopped make pauseAll and clearAll no-ops when repeated. resumeAll clears both
     * flags, and refreshGif skips work while paused is set.
     */
    private boolean paused;
    private boolean stopped;


    public GifPlayManager(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setProvider(GifProvider provider) {
        this.provider = provider;
    }

    /**
     * Items are cleared first so their views are stopped and unbound. Downloads are then
     * cancelled, and the pool and handler queue are emptied. Nulling fragment and provider makes
     * any later playRunnable or playGif return early, so this should be the last call.
     */
    public void release() {
        clearItems();
        cancelDownloads();
        if (recycledViews != null) {
            recycledViews.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        fragment = null;
        provider = null;
    }

    /**
     * Removes the pending play pass and pauses every bound view. Downloads already started keep
     * running.
     */
    public void pauseAll() {
        if (paused) {
            return;
        }
        paused = true;
        handler.removeCallbacks(playRunnable);
        pauseDownloads();
    }

    /**
     * Stops and unbinds every tracked item. Later calls do nothing until resumeAll clears stopped.
     */
    public void clearAll() {
        if (stopped) {
            return;
        }
        stopped = true;
        clearItems();
    }

    /**
     * Play is not immediate. schedulePlay debounces it by 300 ms.
     */
    public void resumeAll() {
        paused = false;
        stopped = false;
        schedulePlay();
    }

    /**
     * Runs on every scroll callback. Items whose container is mostly hidden are stopped and their
     * views go back to the pool.
     */
    public void onScroll(AbsListView view, int first, int visibleItemCount, int totalItemCount) {
        recycleCompleted();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle schedules a play pass. Touch scrolling and flinging both pause.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            resumeAll();
        } else {
            pauseAll();
        }
    }

    private void recycleCompleted() {

        if (gifItems == null || gifItems.isEmpty()) {
            return;
        }

        Iterator<GifItem> iterator = gifItems.iterator();

        while (iterator.hasNext()) {

            GifItem item = iterator.next();

            if (item != null && item.container != null && item.container.isMostlyHidden()) {
                stopGif(item);
                // Removing through the iterator keeps the loop valid while the list shrinks.
                iterator.remove();
            }

        }
    }

    private void schedulePlay() {
        // Removing the old callback first means a burst of idle events collapses into one pass,
        // 300 ms after the last event.
        handler.removeCallbacks(playRunnable);
        handler.postDelayed(playRunnable, 300);
    }

    private void pauseDownloads() {
        if (gifItems == null || gifItems.isEmpty()) {
            return;
        }
        // Only the views are paused. Items stay in gifItems with their views still bound.
        for (GifItem item : gifItems) {
            if (item == null) {
                continue;
            }
            if (item.gifView != null) {
                item.gifView.pause();
            }
        }
    }

    private void clearItems() {

        if (gifItems == null || gifItems.isEmpty()) {
            return;
        }

        for (Iterator<GifItem> iterator = gifItems.iterator(); iterator.hasNext(); ) {
            GifItem item = iterator.next();
            if (item != null) {
                // Every entry is removed, including null ones. Only non-null items need their view
                // stopped.
                stopGif(item);
            }
            iterator.remove();
        }
    }

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing after release, because fragment and provider are null by then.
            if (provider == null || fragment == null) {
                return;
            }
            List<GifItem> items = provider.getVisibleGifItems();
            // If nothing is visible, every tracked item is stopped.
            if (items == null || items.isEmpty()) {
                clearItems();
                return;
            }
            //只播放第一个item
            GifItem firstItem = items.get(0);

            // The list the provider returned is trimmed in place to its first element, so at most
            // one GIF plays at a time.
            items.clear();

            items.add(firstItem);

            for (GifItem item : items) {
                // Items without a URL are never tracked. An item already tracked is not added
                // twice.
                if (item != null && !TextUtils.isEmpty(item.url) && !gifItems.contains(item)) {
                    gifItems.add(item);
                }
            }
            // Tracked items still in the trimmed list play, and the rest are stopped and removed.
            // For example, with gifItems [A, B] and visible [B, C], items becomes [B], A is
            // stopped and removed, and B plays. Tracked entries that are null or have no URL are
            // skipped and stay in the list.
            Iterator<GifItem> iterator = gifItems.iterator();
            while (iterator.hasNext()) {
                GifItem gifItem = iterator.next();
                if (gifItem == null || TextUtils.isEmpty(gifItem.url)) {
                    continue;
                }
                if (items.contains(gifItem)) {
                    playGif(gifItem);
                } else {
                    stopGif(gifItem);
                    iterator.remove();
                }
            }
            FxLog.log(TAG, "start play size -> " + gifItems.size());
        }
    };

    private void playGif(GifItem item) {

        // Nothing can be bound without a container or after release.
        if (item.container == null || fragment == null) {
            return;
        }

        FxLog.log(TAG, "loadAndDisplayGif url -> " + item.url);

        FxGifImageView view;

        // A view is taken from the pool or created, then swapped into the container. Later passes
        // reuse the view stored on the item.
        if (item.gifView == null) {
            view = obtainGifView(fragment);

            item.container.swapIn(view);

            item.gifView = view;

        } else {
            view = item.gifView;
        }

        // Cases in order: a loaded view just restarts, a cached file is handed to the view, and
        // otherwise a download starts. When that download succeeds, refreshGif sets the file on
        // the view.
        if (view.isLoaded()) {
            //已加载过则直接播放，否则看缓存
            view.start();
        } else {

            String fileKey = item.url;

            File remoteFile = gifFileFor(fileKey);

            if (remoteFile != null && remoteFile.exists()) {
                // 2. 视图没有绑定，文件已存在，播放
                view.setGifFile(remoteFile);
            } else {
                // 3. 文件不存在，下载
                startDownload(fileKey);
            }
        }
    }

    private void stopGif(GifItem item) {

        if (item == null) {
            return;
        }

        FxGifImageView view = item.gifView;

        if (view != null) {

            // The view is stopped, swapped out and pooled. Clearing gifView makes the next playGif
            // obtain a view again.
            view.stop();

            item.container.swapOut(view);

            recycleGifView(view);
        }

        item.gifView = null;
    }

    private FxGifImageView obtainGifView(Fragment fragment) {
        FxGifImageView view = null;
        // Each call pops one weak reference. If its view was collected, a new view is built
        // instead.
        if (recycledViews != null && !recycledViews.isEmpty()) {
            view = recycledViews.pop().get();
            if (view != null) {
                FxLog.log(TAG, "getGifImageView from recycles");
            }
        }
        if (view == null) {
            view = new FxGifImageView(fragment.getActivity());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // New views fill their parent and crop to its center.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    private void recycleGifView(FxGifImageView view) {
        if (recycledViews == null || view == null) {
            return;
        }
        // The view is detached from any parent before pooling, so it can later be added to another
        // container.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        recycledViews.push(new WeakReference<FxGifImageView>(view));
        FxLog.log(TAG, "recycle git view, recycleSize = " + recycledViews.size());
    }

    /**
     * 返回本地gif文件的保存路径
     */
    private File gifFileFor(String fileKey) {
        LocalFile file = null;
        try {
            URL url = new URL(fileKey);
            String filename = new LocalFile(url.getFile()).getName();
            file = new LocalFile(HostConfig.giftGifDir, filename);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return file;
    }

    private void removeJob(final String fileKey) {
        // downloadJobs is only touched on the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadJobs != null) {
                    downloadJobs.remove(fileKey);
                }
            }
        });
    }

    /**
     * One listener is created per download. Events are matched against this listener's URL, so
     * events for other files are ignored.
     */
    class GifDownloadListener extends DownloadListenerHolder.DownloadListener2 {

        private String url;

        public GifDownloadListener(String url) {
            this.url = url;
        }

        @Override
        public void onStateChanged(long jobId, KGDownloadingInfo downloadingInfo, int subType) throws RemoteException {
            String fileKey = downloadingInfo.getFileKey();
            FxLog.log(TAG, "download gif status = " + downloadingInfo.getState() + " ,filekey ->" + fileKey + "， jobid ->" + jobId);

            // Success sets the new file on the bound views and forgets the job. Failure only
            // forgets the job, so a later play or preload can try again. Other states are ignored.
            if (TextUtils.equals(fileKey, url) && downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                refreshGif(fileKey);
                removeJob(fileKey);
            } else if (TextUtils.equals(fileKey, url) && downloadingInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                removeJob(fileKey);
            }

        }


        @Override
        public void onProgressChanged(long jobId, KGDownloadingInfo downloadingInfo) throws RemoteException {

        }
    }

    /**
     * 当文件下载完成后，如果绑定的视图还在，则播放
     */
    private void refreshGif(final String fileKey) {

        // Runs on the main looper. While paused or after release it does nothing. The file stays
        // on disk, and the next play pass loads it from cache.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paused || fragment == null) {
                    return;
                }

                if (gifItems == null || gifItems.isEmpty()) {
                    return;
                }

                for (GifItem item : gifItems) {
                    if (item == null) {
                        return;
                    }
                    // Every tracked item with this URL and a bound view gets the downloaded file.
                    if (TextUtils.equals(item.url, fileKey) && item.gifView != null) {
                        item.gifView.setGifFile(gifFileFor(item.url));
                    }
                }
            }
        });

        // The cache is trimmed after each successful download.
        trimCache(HostConfig.giftGifDir, 20);
    }

    private void startDownload(String fileKey) {

        // At most one job runs per URL. The entry is removed when that download succeeds or fails.
        if (downloadJobs != null && downloadJobs.containsKey(fileKey)) {
            FxLog.log(TAG, "download job exist -> " + fileKey);
            return;
        }

        //1. 设置下载文件
        KGFile file = new KGFile();

        //设置下载的url
        file.setUrl(fileKey);

        try {

            URL url = new URL(fileKey);

            String filename = new LocalFile(url.getFile()).getName();

            // The file is named by the text before the first dot, with ".gif" appended. For
            // example, "x.gif" gives "x" plus ".gif", which matches what gifFileFor looks for. A
            // segment with no dot makes substring throw; the exception is caught and logged and no
            // job is recorded.
            file.setFileName(filename.substring(0, filename.indexOf(".")));

            file.setExtension(".gif");

            //2. 设置下载监听
            GifDownloadListener listener = new GifDownloadListener(fileKey);

            FileHolder holder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_FANXING.getId(), FileHolderType.FILE_HOLDER_TYPE_FANXING.getName());

            DownloadManager2.registerListener(FileHolderType.FILE_HOLDER_TYPE_FANXING.getId(), listener, false);

            DownloadManager2.registerHolder(1, holder);

            // The directory is created before it is set as the download target.
            ensureDirectory(HostConfig.giftGifDir);
            //设置存储路径
            DownloadManager2.setDownloadDir(FileHolderType.FILE_HOLDER_TYPE_FANXING.getId(), HostConfig.giftGifDir);

            //3. 添加下载任务
            KGDownloadJob job = DownloadManager2.addJob(file, holder, true);

            // The job id is kept so cancelDownloads can cancel it on release.
            downloadJobs.put(fileKey, job.getJobId());
            FxLog.log(TAG, "start download url -> " + fileKey + ", jobid ->" + job.getJobId());
        } catch (Exception e) {
            DebugLog.e(e);
        }


    }

    private void cancelDownloads() {

        if (downloadJobs == null || downloadJobs.isEmpty()) {
            return;
        }

        // Every recorded job is cancelled, then the map is emptied.
        for (Map.Entry<String, Long> entry : downloadJobs.entrySet()) {
            Long jobId = entry.getValue();
            if (jobId != null) {
                DownloadManager2.cancelDownload(jobId);
            }
        }
        downloadJobs.clear();
    }

    public static void ensureDirectory(String path) {
        LocalFile dir = new LocalFile(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }


    /**
     * Downloads a GIF ahead of play. Empty keys and already cached files are skipped, and
     * startDownload drops duplicate jobs.
     */
    public void preload(String fileKey) {

        if (TextUtils.isEmpty(fileKey)) {
            return;
        }

        File localFile = gifFileFor(fileKey);

        if (localFile != null && localFile.exists()) {
            return;
        }
        startDownload(fileKey);
    }

    /**
     * 文件数量达到上限时，删除文件夹下最旧的文件
     */
    private void trimCache(final String path, final int count) {
        // Runs on the io scheduler, off the main thread. The emitted 1 only triggers the action
        // and is not used as a size.
        Observable.just(1)
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer trimBy) {
                        trimOldest(trimBy);
                    }

                    public void trimOldest(Integer size) {

                        try {
                            File dir = new File(path);

                            if (dir.exists() && dir.isDirectory()) {

                                File[] files = dir.listFiles();
                                // Acts only once the directory holds at least count files, and
                                // then deletes just the single oldest one. With count 20, a folder
                                // of 20 files drops to 19, and a folder of 19 is left alone.
                                if (files == null || files.length < count) {
                                    return;
                                }
                                Arrays.sort(files, new FileModifiedComparator());
                                File oldest = files[0];
                                if (oldest != null && oldest.exists()) {
                                    oldest.delete();
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.e(e);
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Orders files oldest first by lastModified.
     */
    static class FileModifiedComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareModified((File) lhs, (File) rhs);
        }

        public int compareModified(File lhs, File rhs) {
            // Comparing the sign of the long difference avoids losing it to an int cast.
            final long comp = lhs.lastModified() - rhs.lastModified();
            if (comp > 0) {
                return 1;
            } else if (comp == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
