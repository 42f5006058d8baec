package com.zaltatro.framework.share.action;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentShareImageBuilder;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.ShareCmtContributeEntity;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceShareEntity;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;

import rx.Subscription;

/**
 * The song share panel that the comment share dialog builds on: the channel row with the bar of the
 * song that plays, an optional header above it, the song's share image (drawn again once the
 * contribution data is there), and the trace of each channel chosen. onShow lays the views out
 * (refreshViews) and reports the panel (trackShow).
 */
public class BaseShareDialog extends ShareDelegate<ShareSong> {
    /** The bar of the song that plays, under the channel row (inflateCurrentSongView). */
    protected CurrentSongBar currentSongBar;
    /** The load of the share thumbnail; ended with the share. */
    protected Subscription thumbnailSubscription;
    /** The comment contribution data the share image shows, once it came. */
    protected ShareCmtContributeEntity contributeData;

    public BaseShareDialog(ShareSong shareData) {
        super(shareData);
    }

    /** The comment the panel shares; a plain song share has none. */
    public CommentEntity getComment() {
        return null;
    }

    /** A view over the channels; a plain song share has none. */
    public View getHeaderView() {
        return null;
    }

    @Override
    protected View createLayout() {
        return wrapContainer();
    }

    /** The panel's whole content: the header (if any), then the channels. */
    protected ViewGroup wrapContainer() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        View header = getHeaderView();
        if (header != null) {
            container.addView(header);
        }
        container.addView(createContentView());
        return container;
    }

    @Override
    protected View inflateCurrentSongView() {
        View songView = super.inflateCurrentSongView();
        currentSongBar = new CurrentSongBar(
                (ImageView) songView.findViewById(com.zaltatro.common.R.id.share_player_img),
                (TextView) songView.findViewById(com.zaltatro.common.R.id.share_song_name));
        return songView;
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshViews();
        trackShow();
    }

    /** Binds the panel's views once it shows. */
    protected void refreshViews() {
    }

    /** Reports that the panel showed. */
    public void trackShow() {
    }

    /** Traces a share of the song to channel (such as 微信好友), of the kind typeName (such as 歌曲). */
    protected void trackShare(String channel, String typeName) {
        EasyTraceShareEntity entity = new EasyTraceShareEntity(shareData.source, channel, 1, shareData.trackName);
        entity.setHash(shareData.hashValue);
        entity.setAlbumName(shareData.albumName);
        entity.setBitrate(shareData.bitrate);
        entity.setSubtitle(shareData.shareSubtitle);
        entity.setDuration(shareData.trueDuration);
        entity.setOffline(shareData.isOffline);
        entity.setTypeName(typeName);
        BackgroundServiceUtil.trace(new ShareTraceTask(getContext(), entity));
    }

    /**
     * The share image for the channel of shareType: the comment contribution image once
     * contributeData came, else the song's own thumbnail. When path is not empty the image is
     * also written there as a JPEG. Call it off the main thread.
     */
    protected Bitmap loadBitmap(String path, int shareType) {
        Bitmap bitmap = contributeData != null
                ? new CommentShareImageBuilder(getContext()).setContributeEntity(contributeData).build()
                : shareData.thumbnail;
        if (bitmap != null && !TextUtils.isEmpty(path)) {
            java.io.FileOutputStream out = null;
            try {
                out = new java.io.FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (java.io.IOException e) {
                com.zaltatro.common.utils.DebugLog.e(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (java.io.IOException ignored) {
                    }
                }
            }
        }
        return bitmap;
    }

    /** The song's cover for the share card. */
    protected Bitmap getCoverBitmap() {
        return shareData.thumbnail;
    }

    /** The picture the share card blurs behind it: the song's cover too. */
    protected Bitmap getBackgroundBitmap() {
        return shareData.thumbnail;
    }

    @Override
    public void onShareFinished() {
        super.onShareFinished();
        RxUtils.unsubscribeAll(thumbnailSubscription);
    }

    /** The bar of the song that plays: its cover and its title. */
    public static class CurrentSongBar {
        private final ImageView cover;
        private final TextView title;

        public CurrentSongBar(ImageView cover, TextView title) {
            this.cover = cover;
            this.title = title;
        }

        /** The bar is as high as its square cover. */
        public void setBarHeight(int height) {
            if (cover != null) {
                cover.setLayoutParams(new LinearLayout.LayoutParams(height, height));
            }
        }

        /** The title's text size, in sp. */
        public void setTitleTextSize(float size) {
            if (title != null) {
                title.setTextSize(size);
            }
        }
    }
}
