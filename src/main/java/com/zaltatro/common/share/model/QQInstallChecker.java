package com.zaltatro.common.share.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Sends shares to QQ (or, with setQqShare(false), to Qzone) through the QQ SDK, and tells whether
 * the QQ client is installed. The SDK's answer comes back in the activity's result
 * (handleResult / onActivityResult) and reaches the share's QqShareListener.
 */
public class QQInstallChecker {

    static final ConfigKey QQ_APP_ID = new ConfigKey("qq_app_id");
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String TIM_PACKAGE = "com.tencent.tim";

    private Tencent tencent;
    private boolean qqShare = true;
    private int shareType;
    private boolean sharing;
    private IUiListener pendingListener;

    public static boolean isInstalled(Context context) {
        return isPackageInstalled(context, QQ_PACKAGE) || isPackageInstalled(context, TIM_PACKAGE);
    }

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context);
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Must run before a share: makes the SDK instance of the configured app id. */
    public void init() {
        if (tencent == null) {
            tencent = Tencent.createInstance(NetworkUtils.getKeyValuesOrDefault(QQ_APP_ID, "")[0], null);
        }
    }

    /** true: shares go to a QQ chat; false: to Qzone. */
    public void setQqShare(boolean qqShare) {
        this.qqShare = qqShare;
    }

    /** The content's share type (ShareCustomContent.getShareType()), sent as the SDK's share kind. */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }

    public boolean isSharing() {
        return sharing;
    }

    /** Shares a titled link with its image (an image alone when there is no link). */
    public void share(Activity activity, QqShareListener listener, String title, String summary,
                      String link, String imageUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", TextUtils.isEmpty(link) ? 5 : (shareType != 0 ? shareType : 1));
        putIfSet(params, "title", title);
        putIfSet(params, "summary", summary);
        putIfSet(params, "targetUrl", link);
        putIfSet(params, TextUtils.isEmpty(link) ? "imageLocalUrl" : "imageUrl", imageUrl);
        send(activity, params, listener);
    }

    /** Shares a song: its page link, and the song's own link to play it in QQ. */
    public void shareWithSongLink(Activity activity, QqShareListener listener, String title, String summary,
                                  String link, String imageUrl, String songLink) {
        Bundle params = new Bundle();
        params.putInt("req_type", 2);
        putIfSet(params, "title", title);
        putIfSet(params, "summary", summary);
        putIfSet(params, "targetUrl", link);
        putIfSet(params, "imageUrl", imageUrl);
        putIfSet(params, "audio_url", songLink);
        send(activity, params, listener);
    }

    /** Shares a link that carries the channel it came from (a group's invitation). */
    public void shareTo(Activity activity, String channel, QqShareListener listener, String title,
                        String summary, String link, String imageUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        putIfSet(params, "title", title);
        putIfSet(params, "summary", summary);
        putIfSet(params, "targetUrl", link);
        putIfSet(params, "imageUrl", imageUrl);
        putIfSet(params, "appName", channel);
        send(activity, params, listener);
    }

    private static void putIfSet(Bundle params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.putString(key, value);
        }
    }

    private void send(Activity activity, Bundle params, final QqShareListener listener) {
        init();
        sharing = true;
        pendingListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                sharing = false;
                if (listener != null) {
                    listener.onComplete(new ShareComplete(response));
                }
            }

            @Override
            public void onError(UiError error) {
                sharing = false;
                if (listener != null) {
                    listener.onError(new ShareError(error.errorCode, error.errorMessage));
                }
            }

            @Override
            public void onCancel() {
                sharing = false;
                if (listener != null) {
                    listener.onCancel(new ShareCancel());
                }
            }
        };
        if (!isInstalled(activity)) {
            pendingListener.onError(new UiError(-1, "QQ is not installed", null));
            return;
        }
        if (qqShare) {
            tencent.shareToQQ(activity, params, pendingListener);
        } else {
            tencent.shareToQzone(activity, params, pendingListener);
        }
    }

    /** The activity's result: the SDK's answer to the share that is waiting. */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, pendingListener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleResult(requestCode, resultCode, data);
    }
}
