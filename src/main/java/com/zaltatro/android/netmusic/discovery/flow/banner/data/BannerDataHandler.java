package com.zaltatro.android.netmusic.discovery.flow.banner.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerData;

/**
 * A tap on a top banner of the old kind (BannerData): the host page opens the page that the banner
 * leads to, its jump url, in the app's web page under the banner's title.
 */
public class BannerDataHandler {

    /** position is the banner's place in the slide show, index its place counted from 1, bannerType the slot's kind. */
    public static void handleClick(Context context, BannerContract.PlayFlowListener host, BannerData data, View view,
                                   int position, int index, int bannerType) {
        if (data == null) {
            return;
        }
        openWebPage(host, data.getTitle(), data.getUrl());
    }

    /** Has the host page open url in the app's web page; nothing happens without a url or a host. */
    static void openWebPage(BannerContract.PlayFlowListener host, String title, String url) {
        if (host == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("web_url", url);
        args.putString("web_title", title);
        host.openFragment(title, KGFelxoWebFragment.class, args);
    }
}
