package com.zaltatro.android.common.gifcomment.search;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.player.comment.emoji.EmojiFaceEntity;
import com.zaltatro.android.app.player.comment.views.RichImageLoader;
import com.zaltatro.android.app.player.comment.views.UploadEngine;

/**
 * The picture a comment being written carries, shown in the input: one picture from the device
 * (uploaded through the upload engine, its state shown in the status view; a tap after a failure
 * tries again), or a gif picked from the search (mark 2), or an emoji face (mark 6), both already
 * on the server. getImageBean gives what the comment sends.
 */
public class RichLayoutView extends FrameLayout {
    private static final int MARK_PICTURE = 1;
    private static final int MARK_GIF = 2;
    private static final int MARK_EMOJI = 6;

    private final ImageView imageView;
    private View uploadStatusView;
    private RichImageLoader imageLoader;
    private UploadEngine uploadEngine;
    private UploadEngine.UploadCallback progressListener;

    private Uri uri;
    private CommentContentEntity.ImagesBean imageBean;
    private boolean uploaded;
    private boolean failed;

    public RichLayoutView(Context context) {
        this(context, null);
    }

    public RichLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUploadStatusView(View uploadStatusView) {
        this.uploadStatusView = uploadStatusView;
    }

    public void setImageLoader(RichImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setUploadEngine(UploadEngine uploadEngine) {
        this.uploadEngine = uploadEngine;
    }

    public void setProgressListener(UploadEngine.UploadCallback progressListener) {
        this.progressListener = progressListener;
    }

    /** A picture from the device: shown at once and uploaded. */
    public void setImageAndUpload(Uri picture) {
        uri = picture;
        imageBean = new CommentContentEntity.ImagesBean();
        imageBean.setMark(MARK_PICTURE);
        imageBean.setLocalPath(picture.getPath());
        if (imageLoader != null) {
            imageLoader.loadUri(imageView, picture);
        }
        startUpload();
    }

    /** A gif from the search: it is on the server already. */
    public void setImageAndUpload(GifCommentSelectImgEntity gif) {
        cancelUpload();
        uri = Uri.parse(gif.getUrl());
        imageBean = new CommentContentEntity.ImagesBean();
        imageBean.setMark(MARK_GIF);
        imageBean.setUrl(TextUtils.isEmpty(gif.getPreviewUrl()) ? gif.getUrl() : gif.getPreviewUrl());
        imageBean.setUrlDynamic(gif.getUrl());
        imageBean.setWidth(gif.getWidth());
        imageBean.setHeight(gif.getHeight());
        uploaded = true;
        setStatusVisible(false);
        if (imageLoader != null) {
            imageLoader.loadGif(imageView, gif);
        }
    }

    /** An emoji face: it is on the server already. */
    public void setEmojiFace(EmojiFaceEntity face) {
        cancelUpload();
        uri = Uri.parse(face.getPathToShow());
        imageBean = new CommentContentEntity.ImagesBean();
        imageBean.setMark(MARK_EMOJI);
        imageBean.setUrl(face.getPathToShow());
        imageBean.setUrlDynamic(face.getPathToShow());
        uploaded = true;
        setStatusVisible(false);
        if (imageLoader != null) {
            imageLoader.loadEmoji(imageView, face);
        }
    }

    private void startUpload() {
        uploaded = false;
        failed = false;
        setStatusVisible(true);
        if (uploadEngine == null) {
            return;
        }
        final Uri current = uri;
        uploadEngine.upload(current, new UploadEngine.UploadCallback() {
            @Override
            public void onUploadSuccess(Uri originPic, String url, String stillUrl, int method, int status) {
                if (originPic != uri || imageBean == null) {
                    return;
                }
                imageBean.setUrl(stillUrl);
                imageBean.setUrlDynamic(url);
                uploaded = true;
                setStatusVisible(false);
                if (progressListener != null) {
                    progressListener.onUploadSuccess(originPic, url, stillUrl, method, status);
                }
            }

            @Override
            public void onUploadFailed(Uri originPic, int errorCode) {
                if (originPic != uri) {
                    return;
                }
                failed = true;
                setStatusVisible(true);
                if (progressListener != null) {
                    progressListener.onUploadFailed(originPic, errorCode);
                }
            }

            @Override
            public void onUploadStart(Uri originPic, String uploadPic) {
                if (progressListener != null) {
                    progressListener.onUploadStart(originPic, uploadPic);
                }
            }
        });
    }

    private void setStatusVisible(boolean visible) {
        if (uploadStatusView != null) {
            uploadStatusView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** A tap on the picture: a failed upload is tried again. */
    public void onImageClick() {
        if (failed && uri != null && imageBean != null && imageBean.getMark() == MARK_PICTURE) {
            startUpload();
        }
    }

    public void cancelUpload() {
        if (uploadEngine != null && uri != null && !uploaded) {
            uploadEngine.cancel(uri);
        }
    }

    public void clear() {
        uri = null;
        imageBean = null;
        uploaded = false;
        failed = false;
        imageView.setImageDrawable(null);
        setStatusVisible(false);
    }

    public Uri getUri() {
        return uri;
    }

    /** What the comment sends for the picture (only one is held: index 0); null until it is up. */
    public CommentContentEntity.ImagesBean getImageBean(int index) {
        return index == 0 && uploaded ? imageBean : null;
    }

    /** True when a picture is held and on the server. */
    public boolean hasContent() {
        return imageBean != null && uploaded;
    }

    public boolean hasGifImage() {
        return imageBean != null && imageBean.getMark() == MARK_GIF;
    }
}
