/*
 * Static helpers that read pay_block_tpl from a trans_param object nested inside the given JSON.
 * When either level is missing, the value is 0.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;

import org.json.JSONObject;

public class MusicFeeHelper {

    public static void applyPayBlock(JSONObject transParam, Object obj) {
        if (transParam == null || obj == null) {
            return;
        }
        // Reassigning the parameter only changes the local reference; the caller's object is
        // untouched.
        transParam = transParam.optJSONObject("trans_param");
        if (transParam == null) {
            return;
        }
        int payBlockTpl = transParam.optInt("pay_block_tpl", 0);
        // Only an unpaid KGSong whose template counts as auto-buy gets pay block type 2. Any other
        // object, or a song already paid, is left unchanged.
        if (obj instanceof KGSong) {
            KGSong song = (KGSong) obj;
            if (!PurchaseUtils.isSongPaid(song)) {
                if (PurchaseUtils.isAutoBuyType(payBlockTpl)) {
                    song.setPayBlockType(2);
                }
            }
        }
    }

    public static int getPayBlockTpl(JSONObject transParam) {
        if (transParam == null) {
            return 0;
        }
        transParam = transParam.optJSONObject("trans_param");
        if (transParam == null) {
            return 0;
        }
        return transParam.optInt("pay_block_tpl", 0);
    }
}
