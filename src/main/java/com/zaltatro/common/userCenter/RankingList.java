/*
 * Collects one page of a ranking as RankingEntry rows, each with a user id, rank, nickname, score,
 * level and VIP level, plus a total that is set separately. Rows are added one at a time through
 * addEntry and read back as the live list.
 */
package com.zaltatro.common.userCenter;

import java.util.ArrayList;

public class RankingList {
    public static class RankingEntry{
        private long userId;
        private int rank;
        private String nickName;
        private int score;
        private int level;
        private int vipLevel;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public void setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
        }
    }

    /**
     * Starts empty and has no setter, so getEntries never returns null.
     */
    private ArrayList<RankingEntry> entries = new ArrayList<RankingEntry>();
    /**
     * Set independently of entries.size(); e.g. a page of 20 rows can carry a total of 500.
     */
    private int total;
    public void addEntry(RankingEntry entry) {
        // Null rows are dropped without notice, so the list never holds null.
        if (entry != null) {
            entries.add(entry);
        }
    }
    /**
     * Returns the list itself, so changes the caller makes show up in this RankingList.
     */
    public ArrayList<RankingEntry> getEntries() {
        return entries;
    }
    public int getTotal() {
        return total;
    }
    public void setTotal(int total) {
        this.total = total;
    }
}
