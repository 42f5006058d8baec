/*
 * Builds Weibo share messages for one activity and sends them. When the Weibo app is installed,
 * each share packs text with one image, several images or a video into a WeiboMultiMessage for
 * WbShareHandler, and results come back through handleShareResult. Otherwise the single-image and
 * video paths open CommonShareDialogActivity if the user is logged in. If not, they start SSO
 * authorization, whose listener saves the token and opens that dialog using the text and path kept
 * in shareText and shareFilePath. The host must forward handleActivityResult so the SSO handler
 * can finish authorization.
 */
package com.zaltatro.common.weibo.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.share.ShareTextBuilder;
import com.zaltatro.common.share.callback.ShareFinishListener;
import com.zaltatro.common.share.ui.CommonShareDialogActivity;
import com.zaltatro.common.useraccount.AccountManager;
import com.zaltatro.common.useraccount.utils.AccessTokenHolder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 微博分享实现
 */
public class WeiboShareImpl {
    private Activity activity;
    /**
     * Created and registered in the constructor; it sends every message and also decodes share
     * results.
     */
    private WbShareHandler shareHandler = null;
    private AuthInfo authInfo;//鉴权所需 Token 的辅助类
    /**
     * Replaced on each authorization; handleActivityResult talks to the latest one and does
     * nothing while it is still null.
     */
    private SsoHandler ssoHandler;
    /**
     * Kept from the latest share call because WeiboAuthListener reads it later, after
     * authorization completes.
     */
    private String shareText;
    /**
     * Only the single-image and video paths set this; the multi-image path leaves the previous
     * value.
     */
    private String shareFilePath;

    public WeiboShareImpl(Activity activity) {
        this.activity = activity;
        authInfo = new AuthInfo(this.activity, "YOUR_WEIBO_APP_KEY", "http://www.music.example/", "all");
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
    }

    /**
     * 跳转到新浪授权页面鉴权
     *
     * @param params 授权登录必要参数
     */
    public void authorize(WeiboAuthParams params) {
        try {
            ssoHandler = new SsoHandler(activity);
            // The outcome goes to the caller's listener, not to WeiboAuthListener, so no share
            // dialog is opened from this path.
            ssoHandler.authorize(params.getAuthListener());
        } catch (Exception e) {
        }
    }

    public void handleShareResult(Intent intent, WbShareCallback shareCallback) {
        shareHandler.doResultIntent(intent, shareCallback);
    }

    /**
     * 分享一张图片
     *
     * @param imageFile 待分享的图片
     * @param text      分享的文字
     * @param listener  分享回调
     */
    public void shareImageWithCallback(File imageFile, String text, ShareFinishListener listener) {
        // A null file becomes an empty path; createImageObject then returns null, so only the text
        // is sent when the app is installed.
        String path = "";
        if (imageFile != null)
            path = imageFile.getAbsolutePath();

        // Both flags are true, so without the Weibo app the dialog or the authorization is
        // launched.
        shareImageInternal(path, text, true, true, listener);
    }

    /**
     * 分享多张图片
     *
     * @param paths 待分享的图片
     * @param text  分享的文字
     */
    public void shareImages(List<String> paths, String text) {
        // Requires the Weibo app; when it is missing, nothing is shared after the availability
        // check.
        shareImagesInternal(paths, text, true, true);
    }

    /**
     * 分享一张图片
     *
     * @param path 待分的图片
     * @param text 分享的文字
     */
    public void shareImagePath(String path, String text) {
        shareImagePathWithOptions(path, text, true, true);
    }

    /**
     * 分享一个视频
     *
     * @param path  待分享的视频文件路径
     * @param text  分享文字
     */
    public void shareVideo(String path, String text) {
        // No finish listener is passed, so no callback fires for video shares.
        shareVideoInternal(path, text, true, true, null);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject createTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject createImageObject(String path) {
        // Returns null for an empty path, a missing or empty file, or a file over 10 MB
        // (1024*1024*10 = 10,485,760 bytes). A 12 MB image therefore gives null, and the message
        // carries only text.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists() || file.length() == 0 || file.length() > 1024 * 1024 * 10)
            return null;

        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = path;
        return imageObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private MultiImageObject createMultiImageObject(List<String> paths) {
        MultiImageObject multiImageObject = new MultiImageObject();
        ArrayList<Uri> imageList = new ArrayList<>();
        // Each path becomes a file Uri with no existence or size check, unlike the single-image
        // case.
        for (int i = 0; i < paths.size(); i++) {
            imageList.add(Uri.fromFile(new File(paths.get(i))));
        }
        multiImageObject.setImageList(imageList);
        return multiImageObject;
    }

    /**
     * 分享一个文件，未安装微博客户端时按需走授权流程
     *
     * @param imageFile 待分享的文件
     * @param text      分享的文字
     */
    public void shareFile(File imageFile, String text, boolean needTokenValid, boolean needFinishAvtivity) {
        String path = "";
        if (imageFile != null)
            path = imageFile.getAbsolutePath();

        // With needFinishAvtivity false and no Weibo app installed, this call shows nothing.
        shareImagePathWithOptions(path, text, needTokenValid, needFinishAvtivity);
    }

    /**
     * 分享一张图片
     *
     * @param path                待分享的图片路径
     * @param text                分享的文字
     * @param needTokenValid      是否需要微博授权
     * @param needFinishAvtivity  是否需要finish微博授权页面
     */
    private void shareImagePathWithOptions(String path, String text, boolean needTokenValid, boolean needFinishAvtivity) {
        shareImageInternal(path, text, needTokenValid, needFinishAvtivity, null);
    }

    /**
     * 分享一个视频
     *
     * @param path                待分享的图片路径
     * @param text                分享的文字
     * @param needTokenValid      是否需要微博授权
     * @param needFinishAvtivity  是否需要finish微博授权页面
     * @param finishListener      分享回调监听
     */
    private void shareVideoInternal(String path, String text, boolean needTokenValid, boolean needFinishAvtivity, ShareFinishListener finishListener) {
        // Availability is checked first, so when Weibo is unavailable there is only a toast and
        // the finish listener is never called.
        if (!ShareTextBuilder.isWeiboAvailable(activity)) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.kg_sina_weibo_not_exist);
            return;
        }

        // The listener fires once Weibo is known to be available, before the message is sent or
        // the dialog opens.
        if (finishListener != null)
            finishListener.onShareFinish();

        // Stored before branching so the auth listener can rebuild the dialog intent if login is
        // needed.
        shareText = text;
        shareFilePath = path;

        if (shareHandler.isWbAppInstalled()) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息

            VideoSourceObject vsObject = new VideoSourceObject();
            // getAbsoluteFile turns a relative path into an absolute one before the file Uri is
            // built.
            vsObject.videoPath = Uri.fromFile(new File(path).getAbsoluteFile());
            weiboMessage.videoSourceObject = vsObject;

            weiboMessage.textObject = createTextObject(text);
            shareHandler.shareMessage(weiboMessage, false);
        } else {
            LocalFile destFile = new LocalFile("/");
            // The fallback runs only when needFinishAvtivity is true.
            if (needFinishAvtivity)
                launchShareDialog(destFile, text);
        }
    }

    /**
     * 分享一张图片
     *
     * @param path                待分享的图片路径
     * @param text                分享的文字
     * @param needTokenValid      是否需要微博授权
     * @param needFinishAvtivity  是否需要finish微博授权页面
     * @param finishListener      分享回调监听
     */
    private void shareImageInternal(String path, String text, boolean needTokenValid, boolean needFinishAvtivity, ShareFinishListener finishListener) {
        if (!ShareTextBuilder.isWeiboAvailable(activity)) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.kg_sina_weibo_not_exist);
            return;
        }

        // The listener is called before sending, so it reports that the share started, not that it
        // succeeded.
        if (finishListener != null)
            finishListener.onShareFinish();

        shareText = text;
        shareFilePath = path;

        if (shareHandler.isWbAppInstalled()) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息

            weiboMessage.imageObject = createImageObject(path);
            weiboMessage.textObject = createTextObject(text);
            shareHandler.shareMessage(weiboMessage, false);
        } else {
            // The same path is stored in shareFilePath, so the dialog receives the same file
            // whether it opens directly or after authorization.
            LocalFile destFile = new LocalFile(path);
            if (needFinishAvtivity)
                launchShareDialog(destFile, text);
        }
    }

    /**
     * 分享多张图片
     *
     * @param paths               待分享的图片路径
     * @param text                分享的文字
     * @param needTokenValid      是否需要微博授权
     * @param needFinishAvtivity  是否需要finish微博授权页面
     */
    private void shareImagesInternal(List<String> paths, String text, boolean needTokenValid, boolean needFinishAvtivity) {
        if (!ShareTextBuilder.isWeiboAvailable(activity)) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.kg_sina_weibo_not_exist);
            return;
        }

        // Only the text is stored; without the installed app this method ends with no dialog or
        // authorization.
        shareText = text;

        if (shareHandler.isWbAppInstalled()) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息

            weiboMessage.multiImageObject = createMultiImageObject(paths);
            weiboMessage.textObject = createTextObject(text);
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

    /**
     * When logged in, opens the dialog with the given text and path and finishes the current
     * activity. Otherwise it starts authorization on the UI thread, and on success
     * WeiboAuthListener opens the dialog from the stored fields, not from these arguments.
     */
    private void launchShareDialog(File destFile, String content) {
        Intent intent = new Intent(activity, CommonShareDialogActivity.class);
        intent.putExtra("text", content);
        intent.putExtra("filePath", destFile.getAbsolutePath());
        if (isLoggedIn()) {
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authorizeWithListener();
                }
            });
        }
    }

    /**
     * Call this from the host activity's onActivityResult so the SSO flow can deliver its result
     * to the registered listener.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null)
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    private void authorizeWithListener() {
        try {
            ssoHandler = new SsoHandler(activity);
            ssoHandler.authorize(new WeiboAuthListener());
        } catch (Exception e) {
        }
    }

    /**
     * Login state comes from the app's AccountManager, not from any stored Weibo token.
     */
    public boolean isLoggedIn() {
        return AccountManager.getInstance(activity).isLoggedIn();
    }

    /**
     * Listener for the authorization started by launchShareDialog. On a valid session it saves the
     * token and continues the pending share; on cancel or failure it shows a toast.
     */
    class WeiboAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            String newToken = oauth2AccessToken.getToken();
            String expires = String.valueOf(oauth2AccessToken.getExpiresTime());
            String uid = oauth2AccessToken.getUid();

            if (DebugLog.isDebug) {
                DebugLog.log("share sina token received, expires time : " + expires);
            }
            // The token is rebuilt from its string and expiry so isSessionValid can check it; if
            // it is not valid, nothing further happens.
            Oauth2AccessToken accessToken = new Oauth2AccessToken(newToken, expires);
            if (accessToken.isSessionValid()) {
                AccessTokenHolder tokenHolder = new AccessTokenHolder();
                tokenHolder.setToken(accessToken.getToken());
                tokenHolder.setExpiresTime(accessToken.getExpiresTime());
                // The token, its expiry and the uid are saved before the dialog opens.
                AccountManager.saveWeiboToken(activity, tokenHolder, uid);

                Intent intent = new Intent(activity, CommonShareDialogActivity.class);
                intent.putExtra("text", shareText);
                intent.putExtra("filePath", shareFilePath);
                activity.startActivity(intent);
                // The current activity is finished, as in launchShareDialog, so the dialog
                // continues the share on its own.
                activity.finish();
            }
        }

        @Override
        public void cancel() {
            ToastMaker.makeText(activity, "登录取消", 1).show();
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            ToastMaker.makeText(activity, "登陆失败：" + wbConnectErrorMessage, 1).show();
        }
    }
}
