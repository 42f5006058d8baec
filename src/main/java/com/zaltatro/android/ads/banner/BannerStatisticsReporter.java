/*
 * Reports banner and comment ad exposures. Each item is turned into a BannerStatItem on a
 * background thread and passed to send from the base class. Each exposure call builds a fresh
 * reporter inside the task instead of using the current instance. Apart from the file name given
 * to the base constructor, the only state is a fixed type value.
 */
package com.zaltatro.android.ads.banner;

import com.zaltatro.android.ads.api.comment.AdTimelineList;
import com.zaltatro.android.ksplugin.bannerstats.BannerStatisticsBase;
import com.zaltatro.android.ksplugin.bannerstats.model.BannerStatItem;
import com.zaltatro.common.utils.BackgroundExecutor;

public class BannerStatisticsReporter extends BannerStatisticsBase {
    /**
     * Fixed type value that getStatisticsType returns for every instance.
     */
    private final int statisticsType = 54;

    public BannerStatisticsReporter() {
        super("ting_adbanner_v3_statistics.dat");
    }

    public void reportExposure(final AdTimelineList.TingBannerItem item){
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The conversion and send both run on the executor thread, so the caller returns
                // before the item is read.
                new BannerStatisticsReporter().send(toRequest(item));
            }
        });
    }
    public void reportExposure(final AdTimelineList.CommentAdItem item){
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new BannerStatisticsReporter().send(toRequest(item));
            }
        });
    }

    private BannerStatItem toRequest(AdTimelineList.TingBannerItem bannerItem){
        BannerStatItem item = new BannerStatItem();
        item.setStartTime(bannerItem.getStartTime());
        item.setTitle(bannerItem.getTitle());
        item.setExposeTrack(bannerItem.getExposeTrack());
        return item;
    }

    /**
     * Unlike the banner conversion, a comment ad item yields no expose track, only its start time
     * and title.
     */
    private BannerStatItem toRequest(AdTimelineList.CommentAdItem item){
        BannerStatItem bannerItem = new BannerStatItem();
        bannerItem.setStartTime(item.getStartTime());
        bannerItem.setTitle(item.getTitle());
        return bannerItem;
    }

    @Override
    public int getStatisticsType() {
        return statisticsType;
    }
}
