/*
 * The callbacks PreviewPresenter uses to drive the preview screen's title, pages, check button,
 * send label and limit toast.
 */
package com.zaltatro.android.gallery.preview;

import com.zaltatro.android.gallery.data.MediaItem;

import java.util.List;

/**
 * 图片预览界面
 */
public interface PreviewView {

    void setTitle(String title);

    void showImages(List<MediaItem> mediaItems, int currentIndex);

    void clearPreview();

    void updateSendCount(int count);

    void updateCheckState(boolean selected);

    void showMaxCountToast();

}
