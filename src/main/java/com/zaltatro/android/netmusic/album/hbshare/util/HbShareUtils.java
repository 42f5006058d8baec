package com.zaltatro.android.netmusic.album.hbshare.util;

import com.zaltatro.android.netmusic.album.hbshare.entity.HbPurchaseEvent;
import com.zaltatro.common.dialog.base.BaseDialog;

import de.greenrobot.event.EventBus;

/** Pay flows tell the red-packet share that something was bought. */
public class HbShareUtils {

    /** A purchase finished: the share helpers may offer the share. */
    public static void notifyPurchase(BaseDialog loader) {
        EventBus.getDefault().post(new HbPurchaseEvent(false, loader));
    }

    /** A pay callback succeeded: the pages reload what was bought. */
    public static void refreshAfterPay(BaseDialog loader) {
        EventBus.getDefault().post(new HbPurchaseEvent(true, loader));
    }
}
