package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

public class RecommendSettingHolder {
    public int doCount;
    public int ifCount;
    public int forCount;
    /**
     * Only doCount is set here; ifCount and forCount start at 0.
     */
    public RecommendSettingHolder(int doCount){
        this.doCount = doCount;
    }

}
