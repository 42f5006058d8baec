package com.zaltatro.framework.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.share.model.ShareModel;
import com.zaltatro.common.utils.ToastUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Sends a share to the Weibo client for an activity: a text (with its link) and an image file.
 * The client's answer comes back through the activity's new intent (onNewIntent) and ends in
 * onSuccess, onCancel or onFailure; getShareModel tells what was last sent and how it ended.
 * Without the client installed nothing goes out and the share fails.
 */
public class ImageShareHelper implements WbShareCallback {

    private final Activity activity;
    private ShareModel shareModel;

    public ImageShareHelper(Activity activity) {
        this.activity = activity;
    }

    /** Shares the image file at imagePath with text. */
    public void share(String imagePath, String text) {
        send(null, text, imagePath, null);
    }

    /** Shares text and the image, with the link after the text when withLink. */
    public void share(String text, String imagePath, String url, boolean withLink) {
        send(null, text, imagePath, withLink ? url : null);
    }

    /** Same as share: an image file and its text. */
    public void shareImage(String imagePath, String text) {
        send(null, text, imagePath, null);
    }

    /** Shares the video file at videoPath with text. */
    public void shareVideo(String videoPath, String text) {
        send(null, text, null, null, videoPath);
    }

    /** Shares a titled content: its text with the link after it, and its image. */
    public void shareContent(Context context, String title, String content, String imageUrl, String url) {
        send(title, TextUtils.isEmpty(content) ? title : content, imageUrl, url);
    }

    /** Shares a page of several images: its text and link, with the first image that is given. */
    public void share(Context context, String text, java.util.List<String> images, String url, String title) {
        String image = images == null || images.isEmpty() ? null : images.get(0);
        send(title, TextUtils.isEmpty(text) ? title : text, image, url);
    }

    /** Shares text alone, or with the image file at imagePath when one is given. */
    public void setShareText(String text, String imagePath) {
        send(null, text, TextUtils.isEmpty(imagePath) ? null : imagePath, null);
    }

    /** Shares text with its link and the image file; extra (the content's trace) goes with the model. */
    public void setShareInfo(String text, String imagePath, String url, String extra) {
        send(null, text, imagePath, url);
        shareModel.extra = extra;
    }

    private void send(String title, String text, String imagePath, String url) {
        send(title, text, imagePath, url, null);
    }

    private void send(String title, String text, String imagePath, String url, String videoPath) {
        shareModel = new ShareModel("weibo");
        shareModel.title = title;
        shareModel.text = text;
        shareModel.imagePath = imagePath;
        shareModel.url = url;
        WbShareHandler handler = new WbShareHandler(activity);
        if (!handler.registerApp() || !handler.isWbAppInstalled()) {
            ToastUtils.show(activity, "请安装微博客户端");
            onFailure();
            return;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        if (!TextUtils.isEmpty(url)) {
            body.append(body.length() > 0 ? " " : "").append(url);
        }
        textObject.text = body.toString();
        message.textObject = textObject;
        if (!TextUtils.isEmpty(imagePath)) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = imagePath;
            message.imageObject = imageObject;
        }
        if (!TextUtils.isEmpty(videoPath)) {
            VideoSourceObject videoObject = new VideoSourceObject();
            videoObject.videoPath = Uri.fromFile(new java.io.File(videoPath));
            message.videoSourceObject = videoObject;
        }
        handler.shareMessage(message, false);
    }

    /** The Weibo client answered through the activity's new intent. */
    public void onNewIntent(Intent intent) {
        new WbShareHandler(activity).doResultIntent(intent, this);
    }

    /** The Weibo client's answer, when it comes back as the activity's result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            onNewIntent(data);
        }
    }

    public ShareModel getShareModel() {
        return shareModel;
    }

    public void onSuccess() {
        if (shareModel != null) {
            shareModel.success = true;
        }
    }

    public void onCancel() {
        if (shareModel != null) {
            shareModel.success = false;
        }
    }

    public void onFailure() {
        if (shareModel != null) {
            shareModel.success = false;
        }
    }

    @Override
    public void onWbShareSuccess() {
        onSuccess();
    }

    @Override
    public void onWbShareCancel() {
        onCancel();
    }

    @Override
    public void onWbShareFail() {
        onFailure();
    }

    /** Kept for the panels that share a lyric's text; returns this for chaining. */
    public ImageShareHelper setEnabled(boolean enabled) {
        return this;
    }

    /** Shares text with its link, with the image file at imagePath when one is given. */
    public void shareText(String imagePath, String text, String url) {
        send(null, text, TextUtils.isEmpty(imagePath) ? null : imagePath, url);
    }
}
