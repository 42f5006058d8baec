package com.zaltatro.common.share.model;

import android.app.Activity;
import android.content.Intent;

/**
 * Sends shares to Qzone: QQInstallChecker's sending, set to Qzone.
 */
public class QzoneShareHelper {

    private final QQInstallChecker sender = new QQInstallChecker();

    public void init() {
        sender.init();
        sender.setQqShare(false);
    }

    /**
     * Shares to Qzone: title, summary, the link (targetUrl, or link when targetUrl is empty) and
     * the image; shareType is the SDK's share kind (3 an image).
     */
    public void share(Activity activity, String targetUrl, QqShareListener listener, String title, String summary,
                      String link, String imageUrl, int shareType) {
        sender.setShareType(shareType);
        sender.share(activity, listener, title, summary,
                targetUrl == null || targetUrl.isEmpty() ? link : targetUrl, imageUrl);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sender.handleResult(requestCode, resultCode, data);
    }
}
