/*
 * Builds the one ranking entry for this feature and handles clicks on it. getRankingList wraps the
 * item from getDefaultRankingItem in a parent RankDetail, and openRankingEntry opens the current
 * user's web page and reports a click.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankDetail;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

public class TuHaoRankingUtils {

    /**
     * Trace events for the ranking entry. CLICK_EVENT is the one openRankingEntry reports.
     */
    public static final EasyTraceEvent CLICK_EVENT = new EasyTraceEvent(17332, "乐库排行榜", "点击", "豪气榜");

    public static final EasyTraceEvent EXPOSE_EVENT = new EasyTraceEvent(17333, "乐库排行榜", "曝光", "豪气榜");

    /**
     * Returns a parent of type 1000 whose only child is the default item. It returns null when
     * getDefaultRankingItem returns null, which happens when TuHaoConfig has the new style off.
     */
    public static RankDetail getRankingList() {
        List<RankDetail> arrayList = new ArrayList<>();
        RankDetail defaultRankingItem = getDefaultRankingItem();
        if (defaultRankingItem != null) {
            arrayList.add(defaultRankingItem);
        }
        if (arrayList.size() > 0) {
            RankDetail rankDetail = new RankDetail();
            rankDetail.setType(1000);
            rankDetail.setChildren(arrayList);
            return rankDetail;
        }
        return null;
    }

    /**
     * The item exists only when the new style is enabled. Its image comes from config, with a
     * fixed image URL when the key is empty, and it is marked type 1001.
     */
    public static RankDetail getDefaultRankingItem() {
        if (TuHaoConfig.isNewStyleEnabled()) {
            RankDetail rankDetail = new RankDetail();
            rankDetail.setRankName("乐享豪气榜");
            String imageUrl = ConfigManager.getInstance().getString(AppConstants.RANK_IMAGE_KEY);
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = "http://imge.musicapp.example/commendpic/20200812/20200812154421792207.jpg";
            }
            rankDetail.setImageUrl(imageUrl);
            rankDetail.setType(1001);
            return rankDetail;
        }
        return null;
    }

    public static void openRankingEntry(DelegateFragment delegateFragment) {
        TuHaoNavigator.openUserWebPage(delegateFragment, UserPrefs.getValidUserId());
        // The click is reported after the page has been opened, with svar1 set to "0".
        StatisticsReporter.report(new EasyTraceTask(CLICK_EVENT).setSvar1("0"));
    }
}
