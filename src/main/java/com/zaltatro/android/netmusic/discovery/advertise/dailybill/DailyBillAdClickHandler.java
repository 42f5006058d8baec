package com.zaltatro.android.netmusic.discovery.advertise.dailybill;

import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.advertise.dailybill.protocol.DailyBillAdEntity;

/** A tap on the daily recommendation page's header ad opens the ad's page. */
public class DailyBillAdClickHandler {

    public static void onAdClick(DelegateFragment fragment, DailyBillAdEntity.DataBean.AdsBean ad) {
        if (fragment == null || ad == null || TextUtils.isEmpty(ad.jumpUrl)) {
            return;
        }
        KugouWebUtils.openWebFragment(ad.title, ad.jumpUrl);
    }
}
