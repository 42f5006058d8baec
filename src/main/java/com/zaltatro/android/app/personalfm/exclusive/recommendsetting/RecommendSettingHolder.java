package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

public class RecommendSettingHolder {
    public int doCount;
    public int ifCount;
    public int forCount;
    /** With type 3 (doCount): the page the counts are for, 0 the songs and 1 the singers. */
    public int source;
    /** With type 3: how many entries the page lists. */
    public int itemCount;
    /** With type 3: how many of them are selected. */
    public int selectedCount;
    /**
     * Only doCount is set here; ifCount and forCount start at 0.
     */
    public RecommendSettingHolder(int doCount){
        this.doCount = doCount;
    }

}
