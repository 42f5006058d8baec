package com.zaltatro.android.netmusic.discovery.flow.banner.data;

import android.content.Context;
import android.view.View;

import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerItem;

/**
 * A tap on a top banner of the new kind (BannerItem): the host page opens the page that the banner
 * links to, its url, in the app's web page under the banner's name.
 */
public class BannerItemHandler {

    /** position is the banner's place in the slide show, index its place counted from 1, bannerType the slot's kind. */
    public static void handleClick(Context context, BannerContract.PlayFlowListener host, BannerItem item, View view,
                                   int position, int index, int bannerType) {
        if (item == null) {
            return;
        }
        BannerDataHandler.openWebPage(host, item.getName(), item.getUrl());
    }
}
