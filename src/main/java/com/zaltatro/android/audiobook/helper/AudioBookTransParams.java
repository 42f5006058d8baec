/*
 * Copies owner count, sort order, audio privilege and pay-template details from one server JSON
 * item onto song or long-audio objects. A nested "trans_param" object, when present, takes
 * priority over top-level fields.
 */
package com.zaltatro.android.audiobook.helper;

import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;

import org.json.JSONObject;

// 服务端返回的参数解析工具类。

public class AudioBookTransParams {

    /**
     * Only a KGSong receives the values; any other object is read for nothing.
     */
    public static void applyOwnerAndSort(JSONObject json, Object obj) {
        if (json == null || obj == null) {
            return;
        }
        JSONObject transParam = json.optJSONObject("trans_param");
        int ownerCount = json.optInt("ownercount", 0);
        int sort = json.optInt("sort", 0);
        // Once trans_param exists its values replace the top-level ones, defaulting to 0 when
        // absent there; {"ownercount":3,"trans_param":{}} yields ownerCount 0.
        if (transParam != null) {
            ownerCount = transParam.optInt("ownercount", 0);
            sort = transParam.optInt("sort", 0);
        }
        if (obj instanceof KGSong) {
            KGSong song = (KGSong) obj;
            song.setOwnerCount(ownerCount);
            song.setSort(sort);
        }
    }

    public static void applyAudioPrivilege(JSONObject json, KGLongAudio audio) {
        if (json == null || audio == null) {
            return;
        }
        JSONObject transParam = json.optJSONObject("trans_param");
        int audioPrivilege = 0;
        // The privilege is read only from trans_param and is reset to 0 when that object is
        // missing.
        if(transParam != null) {
            audioPrivilege = transParam.optInt("audio_privilege", 0);
        }
        audio.setAudioPrivilege(audioPrivilege);
    }

    public static void applyOwnerSortAndPayInfo(JSONObject json, Object obj) {
        if (json == null || obj == null) {
            return;
        }
        JSONObject transParam = json.optJSONObject("trans_param");
        int ownerCount = json.optInt("ownercount", 0);
        int sort = json.optInt("sort", 0);
        int payBlockTpl = 0;
        if (transParam != null) {
            ownerCount = transParam.optInt("ownercount", 0);
            sort = transParam.optInt("sort", 0);
            payBlockTpl =  transParam.optInt("pay_block_tpl", 0);
        }
        // KGSong is tested first, so an object of both types takes this branch, and KGMusic gets
        // only the sort value.
        if (obj instanceof KGSong) {
            KGSong song = (KGSong) obj;
            song.setOwnerCount(ownerCount);
            song.setSort(sort);
            // Fee type 2 is forced only on a song not yet paid whose pay template is an auto-buy
            // type.
            if (!PurchaseUtils.isSongPaid(song) && PurchaseUtils.isAutoBuyType(payBlockTpl)) {
                song.setFeeType(2);
            }
        } else if (obj instanceof KGMusic) {
            KGMusic song = (KGMusic) obj;
            song.setSort(sort);
            if (!PurchaseUtils.needsPurchase(song.getFeeType()) && PurchaseUtils.isAutoBuyType(payBlockTpl)) {
                song.setFeeType(2);
            }
        }
    }
}
