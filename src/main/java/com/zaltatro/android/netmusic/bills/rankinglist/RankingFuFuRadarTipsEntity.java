package com.zaltatro.android.netmusic.bills.rankinglist;

/**
 * The radar tip of the chart pages, as the tip service answers it: status 1 for a good answer, and
 * the text of the floating entry (empty when there is none to show).
 */
public class RankingFuFuRadarTipsEntity {
    public int status;
    public Data data;

    public static class Data {
        public String text;
    }
}
