package com.zaltatro.common.share.model;

/** How a QQ or Qzone share ended. */
public interface QqShareListener {
    void onError(ShareError error);

    void onComplete(ShareComplete complete);

    void onCancel(ShareCancel cancel);
}
