/*
 * Entry point for Weibo sharing. Loading the class runs ShareInitializer.initWeibo, and each
 * constructor installs the SDK before creating the WeiboShareImpl that does the work. Every share
 * method appends one space to non-empty text and then delegates. Result, activity-result and
 * authorization calls pass straight through.
 */
package com.zaltatro.common.weibo.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.thirdpart.ShareInitializer;
import com.zaltatro.common.share.callback.ShareFinishListener;
import com.zaltatro.common.weibo.WeiboSdkInstaller;
import com.zaltatro.common.weibo.impl.WeiboShareImpl;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.File;
import java.util.List;

/**
 * 微博接口
 */
public class WeiboShareProxy {
    private WeiboShareImpl shareImpl;

    static {
        ShareInitializer.initWeibo();
    }

    public WeiboShareProxy(Activity activity) {
        // The SDK is installed before the implementation builds its AuthInfo and share handler;
        // after the first successful install, later calls do nothing.
        WeiboSdkInstaller.install();
        shareImpl = new WeiboShareImpl(activity);
    }

    public void handleShareResult(Intent intent, WbShareCallback shareCallback) {
        shareImpl.handleShareResult(intent, shareCallback);
    }

    /**
     * Appends one space to non-empty text, so "hello" becomes "hello "; null and empty text are
     * returned unchanged.
     */
    private String withTrailingSpace(String text){
        String result = text;
        if (!TextUtils.isEmpty(text)) {
            StringBuilder sb = new StringBuilder(text);
            sb.append(" ");
            result = sb.toString();
        }
        return result;
    }

    /**
     * 分享一张图片
     *
     * @param imageFile 待分享的图片
     * @param text      分享的文字
     */
    public void shareImage(File imageFile, String text) {
        // Same as the callback variant, but with no finish listener.
        shareImageWithCallback(imageFile, text, null);
    }

    /**
     * 分享一张图片
     *
     * @param imageFile 待分享的图片
     * @param text      分享的文字
     * @param listener  分享回调
     */
    public void shareImageWithCallback(File imageFile, String text, ShareFinishListener listener) {
        // The parameter is reassigned so the padded text is what reaches the implementation.
        text = withTrailingSpace(text);
        shareImpl.shareImageWithCallback(imageFile, text, listener);
    }

    /**
     * 分享多张图片
     *
     * @param paths 待分享的图片
     * @param text  分享的文字
     */
    public void shareImages(List<String> paths, String text) {
        text = withTrailingSpace(text);
        // The text is padded the same way as the single-image shares.
        shareImpl.shareImages(paths, text);
    }

    /**
     * 分享一张图片
     *
     * @param path 待分的图片
     * @param text 分享的文字
     */
    public void shareImagePath(String path, String text) {
        text = withTrailingSpace(text);
        shareImpl.shareImagePath(path, text);
    }

    /**
     * 分享一个视频
     *
     * @param path  待分享的视频文件路径
     * @param text  分享文字
     */
    public void shareVideo(String path, String text) {
        text = withTrailingSpace(text);
        shareImpl.shareVideo(path, text);
    }

    /**
     * 分享一个文件，未安装微博客户端时按需走授权流程
     *
     * @param imageFile 待分享的文件
     * @param text      分享的文字
     */
    public void shareFile(File imageFile, String text, boolean needTokenValid, boolean needFinishAvtivity) {
        text = withTrailingSpace(text);
        shareImpl.shareFile(imageFile, text, needTokenValid, needFinishAvtivity);
    }

    /**
     * Must be forwarded from the host activity's onActivityResult for SSO authorization to
     * complete.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        shareImpl.handleActivityResult(requestCode, resultCode, data);
    }

    public void authorize(ShareAuthParams params) {
        // Unwraps ShareAuthParams into the params type that the implementation's authorize method
        // expects.
        shareImpl.authorize(params.getAuthParams());
    }
}
