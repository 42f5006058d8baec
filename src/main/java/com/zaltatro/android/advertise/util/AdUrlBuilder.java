package com.zaltatro.android.advertise.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The address an ad's landing page opens with: the page's own address, tagged with the ad's id
 * and the place the ad was shown (ad_id, ad_position), so that the page can tell which ad brought
 * the user. An empty address stays empty.
 */
public final class AdUrlBuilder {

    private AdUrlBuilder() {
    }

    public static String buildUrl(String url, long adId, String position) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("ad_id", String.valueOf(adId))
                .appendQueryParameter("ad_position", position == null ? "" : position)
                .build().toString();
    }
}
