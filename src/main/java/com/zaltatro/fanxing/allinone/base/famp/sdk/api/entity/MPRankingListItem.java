package com.zaltatro.fanxing.allinone.base.famp.sdk.api.entity;

import java.io.Serializable;

/**
 * 排行榜条目: one row of a mini program's ranking list, parsed from the "rankingList" JSON that
 * opens the ranking dialog. sort is the rank as text ("1", "2" ...), value what the rank counts.
 */
public class MPRankingListItem implements Serializable {

    public MPUserInfo userInfo;
    public String sort;
    public String value;
}
