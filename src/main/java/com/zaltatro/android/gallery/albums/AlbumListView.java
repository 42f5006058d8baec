/*
 * Declares what an album-picking screen exposes: its context, calls to receive the album list and
 * media items and to mark an album chosen by index, and calls to show, hide, dismiss and refresh
 * the album list.
 */
package com.zaltatro.android.gallery.albums;

import android.content.Context;

import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.data.MediaQuery;

import java.util.List;

public interface AlbumListView {

    /**
     * 返回上下文
     *
     * @return
     */
    Context getContext();

    /**
     * 设置相册列表
     *
     * @param albums
     */
    void setAlbums(List<MediaQuery> albums);

    /**
     * 选中某个相册
     *
     * @param index
     */
    void selectAlbum(int index);

    /**
     * 加载媒体列表
     *
     * @param mediaItems
     */
    void setMediaItems(List<MediaItem> mediaItems);

    /**
     * 显示相册列表
     */
    void show();

    /**
     * 隐藏相册列表
     */
    void hideAlbums();

    /**
     * 隐藏相册列表
     */
    void dismiss();

    /**
     * 更新选择
     */
    void refresh();
}
