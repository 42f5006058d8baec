package com.zaltatro.android.netmusic.bills.rankinglist.ringtone2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.netmusic.bills.rankinglist.RankDetail;

/**
 * Reads the extra entry a chart page shows under its header: the page that the chart's info names
 * as its jump target (its title and address). Blocks: call it off the main thread.
 */
public class BannerLoader {

    /** The extra entry of a chart: the title it shows and the web page it opens. */
    public static class BannerInfo {
        public String title;
        public String url;
    }

    private final Context context;
    private final int rankId;

    /** entryType is the kind of entry the page asks for; the chart's info names one entry of each chart. */
    public BannerLoader(Context context, int rankId, String entryType) {
        this.context = context;
        this.rankId = rankId;
    }

    /** The chart's extra entry; null when the request failed or the chart names none. */
    public BannerInfo load() {
        RankDetail detail = new RankingDataLoader(context).load(rankId);
        if (detail == null || TextUtils.isEmpty(detail.getJumpTitle()) || TextUtils.isEmpty(detail.getJumpUrl())) {
            return null;
        }
        BannerInfo info = new BannerInfo();
        info.title = detail.getJumpTitle();
        info.url = detail.getJumpUrl();
        return info;
    }
}
