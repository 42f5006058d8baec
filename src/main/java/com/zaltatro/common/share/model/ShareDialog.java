/*
 * Subclass of WeiboShareProxy that adds nothing beyond passing the activity to its constructor.
 */
package com.zaltatro.common.share.model;

import android.app.Activity;

import com.zaltatro.common.weibo.share.WeiboShareProxy;

public class ShareDialog extends WeiboShareProxy {

    public ShareDialog(Activity mActivity) {
        super(mActivity);
    }

}
