/*
 * Album image bean carrying a file path, an optional uri, file size and selection flags, with
 * equality decided by a matching path or uri rather than by all fields.
 */
package com.zaltatro.ktv.android.album.image;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 说明: 图片bean
 */

public class ImageEntry implements Serializable {

    private String path;

    /**
     * 文件大小
     */
    private long size;
    /**
     * 是否已选中
     */
    private boolean selected;
    /**
     * 在选择列表中的位置
     */
    private int selectedIndex;
    /**
     * 原图是否已经选择
     */
    private boolean originalSelected;

    /**
     * 图片的uri
     */
    public String uri;

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        ImageEntry select = (ImageEntry) obj;
        // The other entry is equal when its path is non-empty and matches this path, e.g. both
        // "/a.jpg"; a null or empty path on the other entry skips this test.
        if (!TextUtils.isEmpty(select.getPath()) && select.getPath().equals(path)) {
            return true;
        }

        // If the paths did not match, a non-empty matching uri also makes them equal; otherwise
        // identity equality decides.
        if (!TextUtils.isEmpty(select.uri) && select.uri.equals(uri)) {
            return true;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // The hash uses only path, and is 0 when path is null.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return "ImageEntry{" +
                "mPath='" + path + '\'' +
                ", mSize=" + size +
                ", isSelected=" + selected +
                ", selectedIndex=" + selectedIndex +
                ", isOriginalSelected=" + originalSelected +
                '}';
    }
}
