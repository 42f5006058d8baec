package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.player.comment.helper.ImageUploadManager;
import com.zaltatro.dto.sing.opus.PBOpusInfo;

/**
 * The karaoke opus attached to a comment, shown in the comment input: the opus's cover (which the
 * user may replace by a picture of their own, uploaded at once), its name, whether it plays, and
 * how far its own upload has come. Where the opus came from (opusFrom: 0 none, 1 a whole song, 2
 * a snippet, or an upload state) goes with the comment.
 */
public class CmtKeyboardKtvView extends LinearLayout {

    /** Hears the view: back handled while the input is open, and a failed upload to try again. */
    public interface OpusCallback {
        void onBackPressedHandled(boolean isAnimating);

        void openAtFriendList();
    }

    /** The opus's cover: the user's own picture once one is picked and uploaded. */
    public static class OpusCoverView extends ImageView implements UploadEngine.UploadCallback {
        private Uri selfCover;
        private String uploadUrl;

        public OpusCoverView(Context context) {
            super(context);
        }

        public void clearImage() {
            release();
            setImageDrawable(null);
        }

        /** Shows the picture and uploads it; its address is kept once the upload succeeds. */
        public void setImageAndUpload(Uri uri) {
            selfCover = uri;
            uploadUrl = null;
            setImageURI(uri);
            ImageUploadManager.getInstance().upload(uri, this);
        }

        /** Drops the user's picture (a running upload is forgotten). */
        public void release() {
            if (selfCover != null) {
                ImageUploadManager.getInstance().cancel(selfCover);
            }
            selfCover = null;
            uploadUrl = null;
        }

        /** Whether the user's own picture is uploaded and goes with the comment. */
        public boolean hasSelfCover() {
            return selfCover != null && !TextUtils.isEmpty(uploadUrl);
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        @Override
        public void onUploadSuccess(Uri originPic, String url, String stillUrl, int method, int status) {
            if (originPic != null && originPic.equals(selfCover)) {
                uploadUrl = url;
            }
        }

        @Override
        public void onUploadFailed(Uri originPic, int errorCode) {
            if (originPic != null && originPic.equals(selfCover)) {
                uploadUrl = null;
            }
        }

        @Override
        public void onUploadStart(Uri originPic, String uploadPic) {
        }
    }

    private final OpusCoverView coverView;
    private final TextView nameView;
    private final TextView stateView;
    private OpusCallback callback;
    private CommentKeyboardDelegate keyboardDelegate;
    private PBOpusInfo opusInfo;
    private int opusFrom;
    private boolean playing;
    private int uploadStatus;
    private int uploadProgress;

    public CmtKeyboardKtvView(Context context) {
        this(context, null);
    }

    public CmtKeyboardKtvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        coverView = new OpusCoverView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        nameView = new TextView(context);
        stateView = new TextView(context);
        texts.addView(nameView);
        texts.addView(stateView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a failed upload (4) is tried again
                if (uploadStatus == 4 && callback != null) {
                    callback.openAtFriendList();
                }
            }
        });
    }

    public void setCallBack(OpusCallback callback) {
        this.callback = callback;
    }

    public void setKeyBoardDelegate(CommentKeyboardDelegate delegate) {
        this.keyboardDelegate = delegate;
    }

    /** Closes the input's panel that holds the view; animated: the input closes as back does. */
    public void closePanel(boolean animated) {
        if (callback != null) {
            callback.onBackPressedHandled(animated);
        }
    }

    public OpusCoverView getOpusCover() {
        return coverView;
    }

    public int getOpusFrom() {
        return opusFrom;
    }

    public void setOpusFrom(int opusFrom) {
        this.opusFrom = opusFrom;
    }

    public PBOpusInfo getOpusInfo() {
        return opusInfo;
    }

    /** Attaches the opus (null: none); its name shows. */
    public void setPBOpusInfo(PBOpusInfo opusInfo) {
        this.opusInfo = opusInfo;
        nameView.setText(opusInfo == null ? "" : opusInfo.getKtvOpusName());
        refreshState();
    }

    /** Forgets the upload's progress, playing state and the user's cover. */
    public void resetState() {
        uploadStatus = 0;
        uploadProgress = 0;
        playing = false;
        coverView.clearImage();
        refreshState();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        refreshState();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setUploadProgress(int progress) {
        this.uploadProgress = progress;
        refreshState();
    }

    /** The upload's state: 1 started, 2 uploading, 4 failed, other values none. */
    public void setUploadStatus(int status) {
        this.uploadStatus = status;
        refreshState();
    }

    private void refreshState() {
        String state;
        switch (uploadStatus) {
            case 1:
            case 2:
                state = uploadProgress + "%";
                break;
            case 4:
                state = "上传失败，点击重试";
                break;
            default:
                state = playing ? "播放中" : "";
                break;
        }
        stateView.setText(state);
    }
}
