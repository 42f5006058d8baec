/*
 * Carries one star's hour-ranking data and builds a rank label from it.
 * getChooseStarRankingContent picks the area branch or the country branch from inCountry and the
 * hourly_rank_area_state switch read through SystemConfig. For the area label, getFormatAreaName
 * strips the bracketed suffix from the area name.
 */
package com.zaltatro.fanxing.shortvideo.choosestar.entity;

import android.text.TextUtils;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.SystemConfig;

public class HourRankingInfo implements PtcBaseEntity {

    /**
     * Only YES is compared in this class, against inCountry in isCountryRank.
     */
    public static final int NOT = 0;
    public static final int YES = 1;

    // 是否在小时榜中
    public int isIn;
    // 区域ID，1006时显示总榜
    public int areaId;
    // 区域名称
    public String areaName = "";
    // 区域排名，从1开始
    public int rank;
    public int diffPreCoin;
    public long totalTime;
    public long remainTime;
    public int isShow;
    public long showRemainTime;
    public int showAreaNum;
    public int showCountryNum;
    /**
     * Defaults to 1, equal to YES, so an entity that never sets inCountry is labelled from
     * countryRank.
     */
    public int inCountry = 1;
    public int countryRank;
    public int countryDiffPreCoin;
    public String countryCountDownMsg = "";
    public String areaCountDownMsg = "";

    public static final int ABS_STAR_AREA_ID = 1006;

    private boolean isCountryRank() {
        return inCountry == YES;
    }

    /**
     * Label uses the area name only when inCountry is not YES and the area switch is on; the
     * number follows the same choice. Example: "重庆(市区)" with rank 5 gives "重庆榜第5名". Ranks
     * outside 1..200 give the no-rank text.
     */
    public String getChooseStarRankingContent() {
        String areaName;
        if (!isCountryRank() && isShowAreaHourRank()) {
            if (TextUtils.isEmpty(this.areaName)) {
                return "小时榜暂无排名";
            }
            areaName = getFormatAreaName(this.areaName) + "榜";
        } else {
            areaName = areaId == ABS_STAR_AREA_ID ? "总榜" : "全国榜";
        }
        int showRank;
        if (isCountryRank() || !isShowAreaHourRank()) {
            showRank = countryRank;
        } else {
            showRank = rank;
        }
        if (showRank >= 1 && showRank <= 200) {
            return areaName + "第" + showRank + "名";
        }
        return "小时榜暂无排名";
    }

    public static boolean isShowAreaHourRank() {
        // Static and uncached: every label build reads the config again, and only the value 1
        // turns area ranks on.
        return SystemConfig.getInt3("hourly_rank_area_state", 1) == 1;
    }

    /**
     * 得到省份不带括号的名称("重庆(市区)"->"重庆")
     */
    private static String getFormatAreaName(String areaName) {
        if (areaName == null) {
            return areaName;
        }
        if (!areaName.contains("(")) {
            return areaName;
        }
        String[] names = areaName.split("\\(");
        String tempAreaName = names[0];
        // A name that starts with "(" splits into an empty first part, so the full name is kept:
        // "(市区)" stays "(市区)".
        if (TextUtils.isEmpty(tempAreaName)) {
            tempAreaName = areaName;
        }
        return tempAreaName;
    }

}
