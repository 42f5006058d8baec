/*
 * A process-wide singleton that passes the preview's item list, start index and selection from the
 * opening screen to PreviewPresenter, which reads them once and then clears them. The instance is
 * created lazily, through holder-class initialisation, on the first getInstance call.
 */
package com.zaltatro.android.gallery.preview;

import com.zaltatro.android.gallery.data.AlbumManager;
import com.zaltatro.android.gallery.data.MediaItem;

import java.util.List;

/**
 * 图片预览数据存储
 */
public class PreviewDataStore {

    private List<MediaItem> items;

    private int index = 0;

    private AlbumManager selection;

    private static class Holder {
        private static final PreviewDataStore INSTANCE = new PreviewDataStore();
    }

    public static PreviewDataStore getInstance() {
        return Holder.INSTANCE;
    }

    public AlbumManager getSelection() {
        return selection;
    }

    public void setSelection(AlbumManager selection) {
        this.selection = selection;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * index is left untouched and keeps its last value until setIndex is called again.
     */
    public void clear() {
        this.selection = null;
        this.items = null;
    }
}
