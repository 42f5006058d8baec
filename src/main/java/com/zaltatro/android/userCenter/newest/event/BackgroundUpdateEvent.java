package com.zaltatro.android.userCenter.newest.event;

import com.zaltatro.android.userCenter.newest.task.ImageDownloader;

/** Posted on the EventBus when the user center's background image has been downloaded. */
public class BackgroundUpdateEvent {
    private final ImageDownloader.ImageInfo imageInfo;

    public BackgroundUpdateEvent(ImageDownloader.ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ImageDownloader.ImageInfo getImageInfo() {
        return imageInfo;
    }
}
