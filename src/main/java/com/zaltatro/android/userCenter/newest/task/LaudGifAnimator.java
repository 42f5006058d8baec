/*
 * Plays a "like" animation that scales and tilts the like button and, once the GIF file is cached
 * locally, plays that GIF in a second view. The first time play runs, the GIF may not be on disk
 * yet, so loadFile starts a background download and returns null, and only the button animates. A
 * later call finds the cached file, builds one GifDrawable, and reuses it after that.
 * DownloadWriter saves the downloaded bytes to a temporary file and then renames it, so the cache
 * check in loadFile sees either no file or the whole file.
 */
package com.zaltatro.android.userCenter.newest.task;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class LaudGifAnimator {

    private ImageView likeButton;
    private ImageView gifView;
    /**
     * Built lazily by the first play call that finds the cached file, then reused, so the file is
     * decoded only once.
     */
    private GifDrawable gifDrawable = null;
    /**
     * Only attached to the button's animator, so its callbacks follow the scale and rotation, not
     * the GIF.
     */
    private AnimatorListenerAdapter animatorListener = null;

    public LaudGifAnimator(ImageView gifView, ImageView likeButton) {
        this.gifView = gifView;
        this.likeButton = likeButton;
    }

    /**
     * Checking isRecycled first lets this run more than once without recycling the same drawable
     * twice.
     */
    public void recycleGif() {
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
        }
    }

    /**
     * Rotation keyframes in degrees, played with the scale holders; they tilt the button up to -16
     * and end at 0 so it comes back upright.
     */
    public PropertyValuesHolder rotationHolder() {
        return PropertyValuesHolder.ofFloat("Rotation", -8f, -12f, -16f, -8f, 0f);
    }

    public void setAnimatorListener(AnimatorListenerAdapter animatorListener) {
        this.animatorListener = animatorListener;
    }

    public void play() {
        /**
         * 点赞图片的动画
         */
        if (likeButton != null) {
            // Six keyframes spread evenly over the 500 ms, so each step takes 100 ms: the button
            // grows to 1.2, dips to 0.9, and settles at 1.0.
            PropertyValuesHolder inX = PropertyValuesHolder.ofFloat("ScaleX",
                    1.1f, 1.15f, 1.20f, 1.10f, .90f, 1.00f);
            PropertyValuesHolder inY = PropertyValuesHolder.ofFloat("ScaleY",
                    1.1f, 1.15f, 1.20f, 1.10f, .90f, 1.00f);
            PropertyValuesHolder rotation = rotationHolder();
            ObjectAnimator animatorIn = ObjectAnimator.ofPropertyValuesHolder(likeButton, inX, inY, rotation)
                    .setDuration(500);
            if (animatorListener != null) {
                animatorIn.addListener(animatorListener);
            }
            animatorIn.start();
        }
        if (gifDrawable == null) {
            /** 显示gif动画 */
            File gifFile = getGifFile();
            // Null means the file is not cached yet and a download has just started, so the GIF is
            // skipped this time.
            if (gifFile != null) {
                try {
                    gifDrawable = new GifDrawable(gifFile);
                    // Stopped right away so it does not play until the start call below, after the
                    // view has been made visible.
                    gifDrawable.stop();
                    gifDrawable.addAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationCompleted(int loopNumber) {
                            // After a loop finishes, the drawable stops and the view is hidden,
                            // but the drawable is kept for the next play.
                            gifDrawable.stop();
                            gifView.setVisibility(View.GONE);
                        }
                    });
                    gifView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Skipping start while the GIF is running means a repeated tap during playback does not
        // restart it.
        if (gifDrawable != null && !gifDrawable.isRunning()) {
            gifView.setVisibility(View.VISIBLE);
            gifDrawable.start();
        }
    }

    public File getGifFile() {
        String url = "http://static.example/personalInfo_laudGif.gif";
        // Mode -1 is only passed on to the log line and to DownloadWriter.
        return loadFile(url, -1);
    }

    /**
     * 返回已缓存的文件；未缓存时在后台开始下载并返回 null
     */
    private File loadFile(final String url, final int mode) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A null name is replaced with an empty string so that the LocalFile constructor never
        // gets a null child name.
        String little_name = StringUtils.urlToFileName(url);
        if (little_name == null) {
            little_name = "";
        }
        final File target = new LocalFile(StoragePaths.ucenterLikeDir, little_name);
        // A cache hit returns at once without any network access.
        if (target.exists()) {
            return target;
        }

        // 开始下载
        LocalMusicManager.getInstance().runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DebugLog.enabled) {
                        DebugLog.print("ucenter-log", "开始下载：" + mode + "  url:" + url);
                    }
                    download(url, target, mode);
                } catch (Exception e) {
                }
            }
        });
        return null;
    }

    /**
     * 下载
     */
    private void download(final String url, File file, int mode) throws Exception {
        // A plain GET with no query parameters, body or extra headers; the URL is the only thing
        // that varies.
        RequestPackage request = new RequestPackage() {

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getRequestType() {
                return "GET";
            }

            @Override
            public String getRequestModuleName() {
                return "user center image";
            }

            @Override
            public String getGetRequestParams() {
                return "";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                return null;
            }

            @Override
            public Header[] getHttpHeaders() {
                return null;
            }

        };
        try {
            // DownloadWriter receives the body; a failure thrown here is ignored just like a
            // failure inside the background task.
            NetworkManager.getInstance().request(request, new DownloadWriter(file, mode));
        } catch (Exception e) {
        }
    }


    /**
     * Writes the body to "<target>.tmp" and then renames it, so the target path never holds a
     * partial file. Any answer is accepted: a failed status or body leaves the target missing.
     */
    public static class DownloadWriter implements ResponseHandler<Object> {

        private final File targetFile;
        private final String tempSuffix = ".tmp";
        private int mode;

        public DownloadWriter(File targetFile, int mode) {
            this.targetFile = targetFile;
            this.mode = mode;
        }

        @Override
        public void setContext(byte[] content) {
            // A null body writes nothing, so the target stays missing.
            if (content == null) {
                return;
            }

            // Creates the cache directory when it is missing or is not a directory, before the
            // temporary file is written into it.
            if (!FileUtils2.exists(StoragePaths.ucenterLikeDir) || !FileUtils2.isDirectory(StoragePaths.ucenterLikeDir)) {
                FileUtils2.createDirectory(StoragePaths.ucenterLikeDir, 1);
            }

            final File tempFile = new LocalFile(targetFile.getAbsolutePath() + tempSuffix);
            // Removes a leftover temporary file from an earlier attempt, so the bytes are not
            // written on top of stale content.
            if (tempFile.exists()) {
                FileUtils2.deleteFile(tempFile);
            }

            if (FileUtils2.writeBytes(tempFile.getAbsolutePath(), content)) {
                // The rename only happens after the write succeeds; its result is only logged, so
                // a failed rename leaves the target missing.
                boolean reNameRst = tempFile.renameTo(targetFile);

                if (DebugLog.enabled) {
                    DebugLog.print("ucenter-log", "download finish --" + reNameRst
                            + " --path:" + targetFile.getAbsolutePath() + "--:" + targetFile.getPath());
                }
            }
        }

        @Override
        public void getResponseData(Object data) {
        }

        @Override
        public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        }

        @Override
        public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        }
    }
}
