/*
 * Rejects any media item whose path equals the path of one of the given chat image items, and on
 * rejection shows the message supplied to create. A null or empty exclusion list accepts every
 * item. The list is kept by reference, so later changes the caller makes to it change what is
 * accepted.
 */
package com.zaltatro.android.gallery.filter;

import android.app.Activity;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.helpers.ToastHelper;

import java.util.List;

/**
 * 排除已选items
 */
public class ExcludeSelectedFilter implements MediaFilter {

    private List<ChatImageItem> excludedItems;
    private String message;

    public static ExcludeSelectedFilter create(List<ChatImageItem> excludedItems, String message) {
        return new ExcludeSelectedFilter(excludedItems, message);
    }

    private ExcludeSelectedFilter(List<ChatImageItem> excludedItems, String message) {
        this.excludedItems = excludedItems;
        this.message = message;
    }

    @Override
    public boolean accept(MediaItem item) {
        // Paths are compared with equals, one excluded item at a time, and the first match rejects
        // the item.
        if (this.excludedItems == null || this.excludedItems.size() == 0) {
            return true;
        } else {
            for (ChatImageItem f : this.excludedItems) {
                if (f.getPath().equals(item.getPath())) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public void showRejection(Activity activity, MediaItem item) {
        ToastHelper.showToast(activity, this.message);
    }
}
