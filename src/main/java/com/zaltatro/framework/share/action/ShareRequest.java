package com.zaltatro.framework.share.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.framework.share.helper.CollectCallback;
import com.zaltatro.framework.share.qq.ImageShareHelper;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareToQQ;

/**
 * The channel helpers of one share (ShareDelegate.getShareHelper), made for its host activity the
 * first time each is asked for and kept: WeChat, Weibo (the image share helper), QQ and Qzone.
 * Activity results go to the QQ helper, which sees its own request codes.
 */
public class ShareRequest {

    /** Runs on the main thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private WeiXinShareHelper weiXinShareHelper;
    private ImageShareHelper imageShareHelper;
    private ShareToQQ shareToQQ;
    private QQShareSender qqShareSender;
    private CollectCallback collectCallback;

    public ShareRequest(Activity activity) {
        this.activity = activity;
    }

    public WeiXinShareHelper getWeiXinShareHelper() {
        if (weiXinShareHelper == null) {
            weiXinShareHelper = new WeiXinShareHelper(activity);
        }
        return weiXinShareHelper;
    }

    public boolean hasImageShareHelper() {
        return imageShareHelper != null;
    }

    public ImageShareHelper getImageShareHelper() {
        if (imageShareHelper == null) {
            imageShareHelper = new ImageShareHelper(activity);
        }
        return imageShareHelper;
    }

    public ShareToQQ getShareToQQ() {
        if (shareToQQ == null) {
            shareToQQ = new ShareToQQ(activity);
        }
        return shareToQQ;
    }

    public QQShareSender getQQShareSender() {
        if (qqShareSender == null) {
            qqShareSender = new QQShareSender(activity);
        }
        return qqShareSender;
    }

    /** Told when the panel's song is collected; set by the share that shows a collect button. */
    public CollectCallback getCollectCallback() {
        return collectCallback;
    }

    public void setCollectCallback(CollectCallback collectCallback) {
        this.collectCallback = collectCallback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareToQQ != null) {
            shareToQQ.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The Weibo client's answer, through the host's new intent. */
    public void onNewIntent(Intent intent) {
        if (imageShareHelper != null) {
            imageShareHelper.onNewIntent(intent);
        }
    }
}
