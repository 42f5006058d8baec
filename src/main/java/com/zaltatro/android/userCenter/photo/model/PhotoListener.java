/*
 * Callbacks that PhotoManager delivers on the main thread after reloading, paging, deleting or
 * uploading photos, each reporting either success or an error.
 */
package com.zaltatro.android.userCenter.photo.model;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;

import java.util.ArrayList;

public interface PhotoListener {
    void onReloadSuccess();

    void onReloadError(String res);

    void onLoadMoreSuccess();

    void onLoadMoreError(String res);

    void onDeleteError();

    void onItemRemoved(int pos);

    void onUploadSuccess(String url, String sUrl, ArrayList<ChatImageItem> photos);

    void onUploadError(String info);
}
