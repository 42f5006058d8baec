package com.zaltatro.android.gallery.data;

/**
 * The camera tile at the head of the picker grid: an item with no file, that opens the camera.
 */
public class CameraMediaItem extends MediaItem {
    public CameraMediaItem() {
        super(null, null, 0, 0, 0);
    }
}
