package com.zaltatro.android.app.player.comment.emoji;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;

import java.io.File;

/**
 * An emoji face (a sticker or gif) put into a comment: where it is on the server and, once
 * downloaded, on this device.
 */
public class EmojiFaceEntity {

    private String url;
    private String urlDynamic;
    private String localPath;

    /**
     * The face an image of a comment shows (mark 6), or null when the image has no place to load
     * it from.
     */
    public static EmojiFaceEntity createFromImgBean(CommentContentEntity.ImagesBean bean) {
        if (bean == null || (TextUtils.isEmpty(bean.getUrl()) && TextUtils.isEmpty(bean.getUrlDynamic())
                && TextUtils.isEmpty(bean.getLocalPath()))) {
            return null;
        }
        EmojiFaceEntity entity = new EmojiFaceEntity();
        entity.url = bean.getUrl();
        entity.urlDynamic = bean.getUrlDynamic();
        entity.localPath = bean.getLocalPath();
        return entity;
    }

    /** True when the face's file is on this device. */
    public boolean isDownloaded() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    /** The device file when downloaded, else the moving picture's address, else the still one's. */
    public String getPathToShow() {
        if (isDownloaded()) {
            return localPath;
        }
        return TextUtils.isEmpty(urlDynamic) ? url : urlDynamic;
    }
}
