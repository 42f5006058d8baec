package com.zaltatro.dto.sing.kingpk;

import java.util.List;

/** The King PK friends list (KingPkRankProtocol): one KingPkRankDetail a friend. */
public class KingPkRankDetailList {
    private List<KingPkRankDetail> list;

    public List<KingPkRankDetail> getList() {
        return list;
    }

    public void setList(List<KingPkRankDetail> list) {
        this.list = list;
    }
}
