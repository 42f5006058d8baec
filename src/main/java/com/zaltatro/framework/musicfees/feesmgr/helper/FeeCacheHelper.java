package com.zaltatro.framework.musicfees.feesmgr.helper;

import android.text.TextUtils;

import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeInfo;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeMusicInfo;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeInfoUtils;

import java.util.ArrayList;
import java.util.List;

/** Turns fee answers into the entries that the fee cache keeps. */
public class FeeCacheHelper {

    /**
     * The fee cache's entry of each answer, paired with the item asked for in the same place (the
     * server answers in the order asked): the answer's hash and mix id, or the asked item's when
     * the answer has none, its pay type, quality and trans param.
     */
    public static ArrayList<FeeInfo> merge(List<FeeResult> asked, List<SongInfo2> answers) {
        ArrayList<FeeInfo> infos = new ArrayList<FeeInfo>();
        if (answers == null) {
            return infos;
        }
        for (int i = 0; i < answers.size(); i++) {
            SongInfo2 answer = answers.get(i);
            if (answer == null) {
                continue;
            }
            FeeResult item = asked != null && i < asked.size() ? asked.get(i) : null;
            String hash = !TextUtils.isEmpty(answer.getHash()) ? answer.getHash() : item != null ? item.getHash() : null;
            if (TextUtils.isEmpty(hash)) {
                continue;
            }
            FeeMusicInfo info = new FeeMusicInfo();
            info.setKey(FeeInfoUtils.buildKey(hash.toLowerCase(), null));
            info.setHash(hash);
            info.setMixIdValue(answer.getMixId() > 0 ? answer.getMixId() : item != null ? item.getMixId() : 0);
            info.setPayType(answer.getPayType());
            info.setQuality(answer.getQuality());
            info.setTransParam(answer.getTransParam());
            info.setFlags(FeeInfoUtils.FLAG_FEE_INFO | (answer.getTransParam() != null ? FeeInfoUtils.FLAG_TRANS_PARAM : 0));
            infos.add(info);
        }
        return infos;
    }
}
