/*
 * Reports ranking-list exposures: items are keyed by rank id, and each ranking's sub-ranks are
 * written into the inherited exposure builder. Sub-ranks of type 10 also send their own trace
 * event tagged with the category. On each idle scroll state the listener looks for a visible item
 * of type 1000. Once that row lies fully above the screen bottom, it sends a one-time event and
 * stops checking.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.zaltatro.android.netmusic.bills.rankinglist.RankDetail;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoConfig;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoRankingUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class RankingExposureListener extends AbstractExposureListener {
    private ListAdapter adapter;

    @Override
    public Object getItemKey(Object object) {
        return extractRankingId(object);
    }

    /**
     * Seeded from the config when the listener is constructed and cleared after the first event,
     * so the row is reported at most once per listener.
     */
    private boolean shouldExpose = TuHaoConfig.isNewStyleEnabled();

    @Override
    public EasyTraceEvent getTraceKey() {
        return new EasyTraceEvent(12086,
                "乐库排行榜", "曝光", "排行榜");
    }

    /**
     * Returns null for anything that is not a RankDetail, which is also the key getItemKey uses.
     */
    public Integer extractRankingId(Object object) {
        if (object instanceof RankDetail) {
            return ((RankDetail) object).getRankId();
        } else {
            return null;
        }
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean appendItem(StringBuilder builder, int position, Object object) {

        // Returns false for an empty adapter, a non-RankDetail item or a rank with no sub-ranks.
        // Sub-ranks go into exposureBuilder as "id:ordinal,", so rank ids 5 and 8 give "5:0,8:1,".
        if (adapter != null && adapter.getCount() > 0 && adapter.getItem(position) instanceof RankDetail) {
            // The item is reread from the adapter set by setAdapter; the object argument is not
            // consulted.
            RankDetail rankDetail = (RankDetail) adapter.getItem(position);
            //排行榜的排行榜
            if (rankDetail != null) {

                if (rankDetail.getSubRanks() == null || rankDetail.getSubRanks().size() <= 0) {
                    return false;
                }
                int i = 0;
                for (RankDetail subRankDetail : rankDetail.getSubRanks()) {
                    // Each type 10 sub-rank sends an immediate trace report besides its builder
                    // entry; category is read at that moment, so setCategory must have run
                    // beforehand for it to appear.
                    if(subRankDetail.getRankType() == 10){
                        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.SUB_RANK_EXPOSE);
                        easyTraceTask.setFo(category + "/乐库-排行榜");
                        StatisticsReporter.report(easyTraceTask);
                    }
                    exposureBuilder.append(subRankDetail.getRankId()).append(":").append(i).append(",");
                    i++;
                }
                return true;
            }

        }

        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The parent's handling runs first whatever happens below.
        super.onScrollStateChanged(view, scrollState);
        if (adapter != null && shouldExpose && scrollState == SCROLL_STATE_IDLE) {

            int firstVisibleIndex = view.getFirstVisiblePosition();
            int lastVisibleIndex = view.getLastVisiblePosition();
            int tuhaoIndex = -1;
            // Scans from the first visible position up to but not including the last; if several
            // items match, the one furthest down wins.
            for (int i = firstVisibleIndex; i < lastVisibleIndex; i++) {
                Object obj = adapter.getItem(i);
                if (obj instanceof RankDetail) {
                    if (((RankDetail) obj).getItemType() == 1000) {
                        // The offset from the first visible position matches the child index that
                        // getChildAt expects.
                        tuhaoIndex = i - firstVisibleIndex;
                    }
                }
            }
            // A match at offset 0, the top visible row, is ignored, and so is no match at all
            // (-1).
            if (tuhaoIndex > 0) {
                View view1 = view.getChildAt(tuhaoIndex);
                if (view1 != null) {
                    int[] positions = new int[2];
                    view1.getLocationOnScreen(positions);
                    int top = positions[1];
                    int bottom = top + view1.getMeasuredHeight();
                    // The bottom edge is the on-screen y plus the measured height; with a 1920
                    // screen, top 1500 and height 300 pass, but top 1700 does not.
                    if (bottom <= DisplayUtils.getScreenHeight()) {
                        shouldExpose = false;
                        EasyTraceTask easyTraceTask = new EasyTraceTask(TuHaoRankingUtils.EXPOSE_EVENT);
                        StatisticsReporter.report(easyTraceTask);
                    }
                }
            }
        }
    }

    /**
     * Prefix of the sub-rank trace path, set by setCategory.
     */
    private String category;

    public void setCategory(String category) {
        this.category = category;
    }
}
