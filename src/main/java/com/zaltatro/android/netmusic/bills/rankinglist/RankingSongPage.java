/*
 * Holds one year-grouped ranking response: a total, page, title and a RankingYearGroups whose
 * songsByYear maps each year string to its list of entries. Because the map is a TreeMap,
 * iteration yields years in ascending string order. yearGroups starts as an empty
 * RankingYearGroups, but its songsByYear starts null, so readers must check both.
 */
package com.zaltatro.android.netmusic.bills.rankinglist;

import java.util.ArrayList;
import java.util.TreeMap;

public class RankingSongPage {
    private int total;
    public int getTotal() {
        return total;
    }
    public void setTotal(int total) {
        this.total = total;
    }
    private int page;

    public void setPage(int page) {
        this.page = page;
    }

    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    private RankingYearGroups yearGroups = new RankingYearGroups();

    public RankingYearGroups getYearGroups() {
        return yearGroups;
    }

    public void setYearGroups(RankingYearGroups yearGroups) {
        this.yearGroups = yearGroups;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing RankingSongPage; name is used as
     * the song query key, displayName and artistName as titles.
     */
    public class RankingSongItem {
        private String name;
        private String artistName;
        private String displayName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getArtistName() {
            return artistName;
        }

        public void setArtistName(String artistName) {
            this.artistName = artistName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * count is stored separately from the map and is not derived from its size.
     */
    public class RankingYearGroups {
        private int count;

        public void setCount(int count) {
            this.count = count;
        }

        private TreeMap<String, ArrayList<RankingSongItem>> songsByYear;

        public TreeMap<String, ArrayList<RankingSongItem>> getSongsByYear() {
            return songsByYear;
        }

        public void setSongsByYear(TreeMap<String, ArrayList<RankingSongItem>> songsByYear) {
            this.songsByYear = songsByYear;
        }
    }


}
