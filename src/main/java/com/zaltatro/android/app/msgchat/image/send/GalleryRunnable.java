/*
 * Opens the image gallery for ChatImageSelector once storage permission is held. It reads the
 * limit, the fragment and the size-check settings through the ItemClickListener it was built with.
 */
package com.zaltatro.android.app.msgchat.image.send;

import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.GalleryOptionsCreator;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.ExcludeSelectedFilter;
import com.zaltatro.android.gallery.filter.RangeFilter;

class GalleryRunnable implements Runnable {
    final ItemClickListener listener;

    GalleryRunnable(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Only JPEG and PNG images are offered, and at most listener.limit of them can be picked.
        GalleryOptionsCreator creator = ImagePickerBuilder.from(this.listener.selector.fragment).withMimeTypes(
                GalleryItem.JPEG, GalleryItem.PNG
        ).withLimit(this.listener.limit).withConfirmText("\u786e\u5b9a");
        if (this.listener.selector.checkSize) {
            RangeFilter sizeFilter = RangeFilter.create();
            // Allowed range is 0 to 10 * 1024 * 1024 = 10,485,760 bytes; larger files are rejected
            // with the given message.
            sizeFilter.configure(0L, 10 * 1024 * 1024L, "\u9009\u62e9\u56fe\u7247\u8fc7\u5927\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9");
            creator.addFilter(sizeFilter);
            // Also only in size-check mode: images already in selectedImages cannot be picked
            // again.
            creator.addFilter(ExcludeSelectedFilter.create(this.listener.selector.selectedImages, "\u5df2\u7ecf\u9009\u62e9\u8fc7\u8be5\u56fe\u7247"));
        }
        // Request code 11; ChatImageSelector.onActivityResult reads the image list from the
        // result.
        creator.start(11);
    }
}
