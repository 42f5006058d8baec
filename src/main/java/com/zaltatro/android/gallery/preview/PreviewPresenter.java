/*
 * Drives the preview screen. It takes the items, start index and selection from PreviewDataStore,
 * pushes them to the PreviewView, and keeps currentIndex in step with page changes so that toggles
 * apply to the visible item. maxCount starts at 0, so setMaxCount must run before toggleSelect; at
 * 0, every add only shows the max-count toast.
 */
package com.zaltatro.android.gallery.preview;

import android.app.Activity;

import com.zaltatro.android.gallery.data.AlbumManager;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.helpers.ActionChain;

import java.util.List;

/**
 * 图片预览presenter
 */
public class PreviewPresenter {
    private final PreviewView view;
    private int currentIndex = 0;

    private List<MediaItem> mediaItems;
    private AlbumManager selection;

    private int maxCount;

    public PreviewPresenter(PreviewView view) {
        this.view = view;
    }

    public void start() {
        view.clearPreview();
        // This runs before loadData, so mediaItems is still null and the title reads "1/1".
        view.setTitle(formatPosition(0));
        loadData();
    }

    public void loadData() {
        mediaItems = PreviewDataStore.getInstance().getItems();
        currentIndex = PreviewDataStore.getInstance().getIndex();
        selection = PreviewDataStore.getInstance().getSelection();
        // The store is emptied right after reading, so a second loadData would receive nulls.
        PreviewDataStore.getInstance().clear();
        view.showImages(mediaItems, currentIndex);
        view.updateSendCount(selection.getItemCount());
    }

    public void onPageChanged(int pos) {
        this.currentIndex = pos;
        MediaItem item = getItem(pos);
        if (item == null) return;
        view.updateCheckState(selection.containsItem(item));
        view.setTitle(formatPosition(pos));
    }

    public void toggleSelect(Activity activity, boolean selected) {
        MediaItem item = getItem(currentIndex);
        if (item == null) return;
        if (selected) {
            // ActionChain can veto the item. In that case the selection, check button and count
            // all stay unchanged.
            if (!ActionChain.tryHandleItem(activity, item)) return;
            // The limit is checked before adding. For example, with maxCount 9 and 9 items already
            // selected, the toast appears and nothing is added.
            if (selection.getItemCount() >= maxCount) {
                view.showMaxCountToast();
                return;
            }
            selection.addItem(item);
        } else {
            selection.removeItem(item);
        }
        view.updateCheckState(selected);
        view.updateSendCount(selection.getItemCount());
    }

    public MediaItem getItem(int position) {
        if (mediaItems != null && mediaItems.size() > 0) {
            // A non-empty list with an out-of-range position throws rather than returning null.
            return mediaItems.get(position);
        }
        return null;
    }

    private String formatPosition(int currentIndex) {
        if (mediaItems == null) {
            return "1/1";
        }
        // Index 2 of 5 items gives "3/5".
        return (currentIndex + 1) + "/" + mediaItems.size();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
