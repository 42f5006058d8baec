/*
 * Holds a single total count, exposed through a getter only.
 */
package com.zaltatro.android.netmusic.bills.rankinglist;

public class RankingTotal {

    private int total;

    public int getTotal() {
        return total;
    }
}
