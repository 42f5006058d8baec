package com.zaltatro.android.app.player.comment.helper;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.player.comment.data.CommentImageUploader;
import com.zaltatro.android.app.player.comment.views.UploadEngine;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Uploads the pictures picked for comments (files on the device) through CommentImageUploader, off
 * the main thread, and tells the callback on the main thread; a cancelled picture's answer is
 * dropped. Pictures over 20 MB are refused before they start.
 */
public class ImageUploadManager {
    private static final long MAX_IMAGE_BYTES = 20L * 1024 * 1024;
    private static final ImageUploadManager INSTANCE = new ImageUploadManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Uri> cancelled = new HashSet<>();

    public static ImageUploadManager getInstance() {
        return INSTANCE;
    }

    public boolean isSizeExceeded(Uri uri) {
        String path = uri == null ? null : uri.getPath();
        return path != null && new File(path).length() > MAX_IMAGE_BYTES;
    }

    public void upload(final Uri uri, final UploadEngine.UploadCallback callback) {
        synchronized (cancelled) {
            cancelled.remove(uri);
        }
        final String path = uri.getPath();
        callback.onUploadStart(uri, path);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String[] result = null;
                try {
                    result = CommentImageUploader.uploadCommentImages(path, null, new CommentContentEntity.ImagesBean());
                } catch (Exception e) {
                    result = null;
                }
                final String[] answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (cancelled) {
                            if (cancelled.remove(uri)) {
                                return;
                            }
                        }
                        if (answer != null) {
                            callback.onUploadSuccess(uri, answer[0], answer[1], 0, 1);
                        } else {
                            callback.onUploadFailed(uri, -1);
                        }
                    }
                });
            }
        });
    }

    public void cancel(Uri uri) {
        synchronized (cancelled) {
            cancelled.add(uri);
        }
    }
}
