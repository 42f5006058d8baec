package com.zaltatro.framework.share.qq;

import android.app.Activity;

import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.utils.DebugLog;

/**
 * Sends a share to QQ or QZone for an activity. QQ's share SDK is not part of this build, so a share
 * has no way to go out: each share ends at once with the callback's failure.
 */
public class QQShareSender {
    private static final String TAG = "QQShareSender";

    private final Activity activity;
    private ShareCallback callback;
    private ShareCustomContent shareContent;
    private String imagePath;
    private String shareText;

    public QQShareSender(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    /** The content that a later share sends. */
    public void setShareContent(ShareCustomContent content) {
        this.shareContent = content;
    }

    /** The image and the text that a later share sends. */
    public void setShareInfo(String imagePath, String text) {
        this.imagePath = imagePath;
        this.shareText = text;
        send();
    }

    public void share(ShareCustomContent content) {
        shareContent = content;
        send();
    }

    public void shareCustomContent(ShareCustomContent content) {
        share(content);
    }

    public void shareContent(ShareCustomContent content) {
        share(content);
    }

    public void send(ShareCustomContent content) {
        share(content);
    }

    /** Shares a link with an image file. */
    public void share(String url, String imagePath) {
        this.shareText = url;
        this.imagePath = imagePath;
        send();
    }

    public void shareToQzone(String url, String imagePath) {
        share(url, imagePath);
    }

    /** Shares an image file, with an optional text. */
    public void shareImage(String text, String imagePath) {
        this.shareText = text;
        this.imagePath = imagePath;
        send();
    }

    private void send() {
        if (DebugLog.isDebug) {
            DebugLog.i(TAG, "share " + (shareContent != null ? shareContent.getTitle() : shareText) + " image " + imagePath
                    + " from " + activity);
        }
        // No share SDK to hand the share on with: the share fails.
        if (callback != null) {
            callback.onFail();
        }
    }

    /** Kept for the panels that share a song; returns this for chaining. */
    public QQShareSender setEnabled(boolean enabled) {
        return this;
    }

    /** Shares the song: its name and link, with its cover. */
    public void shareSong(com.zaltatro.common.sharev2.model.ShareParams shareParams,
            com.zaltatro.framework.share.entity.ShareSong song) {
        if (song == null) {
            return;
        }
        this.shareText = song.songName + (song.shareUrl == null ? "" : " " + song.shareUrl);
        this.imagePath = song.coverUrl;
        send();
    }
}
