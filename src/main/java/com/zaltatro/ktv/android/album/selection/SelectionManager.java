/*
 * Keeps the album's selected image list and a selected index behind one lazily created instance
 * returned by getInstance. The setters only store what they are given. The list field is static,
 * so it belongs to the class rather than to the instance.
 */
package com.zaltatro.ktv.android.album.selection;

import com.zaltatro.ktv.android.album.image.ImageEntry;

import java.util.List;

/**
 * 说明: 相册图片选择管理器
 */

public class SelectionManager {
    private static List<ImageEntry> selectedImages;
    private int selectedIndex = 0;

    private static volatile SelectionManager instance;

    public static SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }


    private SelectionManager() {

    }

    public void setSelectedImages(List<ImageEntry> selectedImages) {
        this.selectedImages = selectedImages;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
