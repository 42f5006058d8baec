/*
 * Drives album browsing for an AlbumListView. It keeps an AlbumManager that holds the selected
 * items and the current album, and runs media-store queries as AsyncTasks on a two-thread pool.
 * load() starts the album list query and the first page of the current album. handleAlbum and
 * loadMore fetch further pages, and each result goes back to the view on the main thread through
 * dispatchItems. Adding, removing and refresh report the selection count to the view. cancelAll
 * cancels pending tasks and shuts the pool down, after which starting a new task on this loader is
 * rejected.
 */
package com.zaltatro.android.gallery.albums;

import android.os.AsyncTask;

import com.zaltatro.android.gallery.data.AlbumManager;
import com.zaltatro.android.gallery.data.CameraMediaItem;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.data.MediaQuery;
import com.zaltatro.android.gallery.preview.PreviewDataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册加载器
 */
public class AlbumLoader {
    private final AlbumListView callback;
    /**
     * Two threads let the album list query and an album page query run at the same time.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Tasks started and not yet delivered; each task removes itself only when its result is
     * delivered on the main thread.
     */
    private final List<AsyncTask> tasks = new ArrayList<>();
    private AlbumManager manager;//相册管理
    /**
     * Pseudo item placed first in each album listing when the camera entry is enabled.
     */
    public final MediaItem cameraItem = new CameraMediaItem();
    private boolean includeCamera = false;


    public AlbumLoader(AlbumListView albumListView, boolean trigger) {
        this.callback = albumListView;
        manager = new AlbumManager();
        this.includeCamera = trigger;
    }


    /**
     * Registers each path as a selected item with an empty MIME type and -1 for size, width and
     * height; the order of the paths sets their selection indexes 1..n.
     */
    public void addPaths(List<String> paths) {
        MediaItem mediaItem = null;
        for (String str : paths) {
            mediaItem = new MediaItem(str, "", -1, -1, -1);
            manager.addItem(mediaItem);
        }
    }


    /**
     * The album list and the current album's first page load at the same time; the view gets the
     * current selection count at once, before either query returns.
     */
    public void load() {
        callback.hideAlbums();
        tasks.add(new AlbumListTask().executeOnExecutor(executor));
        callback.selectAlbum(manager.getItemCount());
        loadAlbumPage(manager.getCurrentAlbum());
    }

    /**
     * Makes the album current; an album that already holds items is shown from its cached list
     * without a new query.
     */
    void handleAlbum(MediaQuery album) {
        manager.setCurrentAlbum(album);
        if (album.items.isEmpty()) {//当前相册中没有数据，开始进行数据刷新
            loadAlbumPage(album);
        } else {
            dispatchItems(album.items);
        }
    }

    /**
     * hasMore starts true and turns false once a page returns fewer than 1000 rows; a page already
     * in flight is skipped by loadAlbumPage.
     */
    void loadMore() {
        MediaQuery album = manager.getCurrentAlbum();
        if (album.hasMore) {
            loadAlbumPage(album);
        }
    }

    /**
     * The flag is cleared only in onItemsLoaded, so a cancelled task leaves the album marked as
     * loading.
     */
    private void loadAlbumPage(MediaQuery album) {
        //通过compareAndSet将相册标记为加载中，避免同一相册重复加载
        if (album.loading.compareAndSet(false, true)) {
            tasks.add(new AlbumItemsTask(album).executeOnExecutor(executor));
        }
    }

    //向回调接口分发消息
    private void dispatchItems(List<MediaItem> items) {
        // An empty or null list calls refresh and a non-empty one calls dismiss; in both cases the
        // list itself is passed on, null included.
        if (items == null || items.size() == 0) {
            callback.refresh();
        } else {
            callback.dismiss();
        }
        callback.setMediaItems(items);
    }


    void addItem(MediaItem item) {
        manager.addItem(item);
        callback.selectAlbum(manager.getItemCount());
    }

    void removeItem(MediaItem item) {
        manager.removeItem(item);
        callback.selectAlbum(manager.getItemCount());
    }

    /**
     * The data goes into the shared PreviewDataStore before show() so the preview finds the
     * selection, the list and the start index already in place.
     */
    void openPreview(List<MediaItem> items, int index) {
        PreviewDataStore.getInstance().setSelection(manager);
        PreviewDataStore.getInstance().setItems(items);
        PreviewDataStore.getInstance().setIndex(index);
        callback.show();
    }

    void refresh() {
        callback.selectAlbum(manager.getItemCount());
    }

    List<MediaItem> getItems() {
        return manager.getItems();
    }

    int getCount() {
        return manager.getItemCount();
    }

    boolean containsItem(MediaItem item) {
        return manager.containsItem(item);
    }

    public void cancelAll() {
        // The loop runs over a copy, so it is not affected by changes to tasks.
        List<AsyncTask> list = new ArrayList<>(this.tasks);
        for (AsyncTask task : list) {
            try {
                // cancel(true) may interrupt the thread running doInBackground, and a cancelled
                // task's onPostExecute does not run.
                task.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // shutdown lets running queries finish, but any later executeOnExecutor call on this
            // pool is rejected.
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //为每一个相册拉取媒体数据
    private class AlbumItemsTask extends AsyncTask {
        private MediaQuery album;

        public AlbumItemsTask(MediaQuery album) {
            this.album = album;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return  this.loadItems(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onItemsLoaded((List)o);
        }

        /**
         * Runs on a pool thread and queries with the view's context.
         */
        protected List<MediaItem> loadItems(Object... params) {
            return album.queryItems(callback.getContext());
        }

        protected void onItemsLoaded(List<MediaItem> items) {
            // The flag is cleared first so that the next page of this album can be requested.
            album.loading.set(false);
            // With the camera entry on, [a, b] becomes [camera, a, b], and null or empty becomes
            // [camera], so the view gets dismiss rather than refresh. queryItems returns the
            // album's own list, so a camera item inserted for an earlier page is still there; the
            // contains check keeps it from being added twice.
            if(includeCamera) {
                if(items != null && !items.isEmpty()) {
                    if(!items.contains(cameraItem)) {
                        items.add(0,cameraItem);
                    }
                }else{
                    items = new ArrayList();
                    items.add(cameraItem);
                }
            }
            dispatchItems(items);
            tasks.remove(this);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //获取相册列表
    private class AlbumListTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return loadAlbums(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onAlbumsLoaded((List)o);
        }

        /**
         * Runs on a pool thread.
         */
        protected List<MediaQuery> loadAlbums(Object... params) {
            return manager.loadAlbums(callback.getContext());
        }

        /**
         * Runs on the main thread, after the query has finished.
         */
        protected void onAlbumsLoaded(List<MediaQuery> albums) {
            callback.setAlbums(albums);
            tasks.remove(this);
        }
    }
}
