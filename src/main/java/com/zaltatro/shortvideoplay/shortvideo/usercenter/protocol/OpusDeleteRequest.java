package com.zaltatro.shortvideoplay.shortvideo.usercenter.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/**
 * Deletes one of the user's own works: a long video by its id, or a work of the other kind by
 * its id (an empty id is left out).
 */
public class OpusDeleteRequest extends HttpRequest {

    private static final ConfigKey CC_LV_OPUS_DELETE = new ConfigKey("cc_lv_opus_delete");

    public OpusDeleteRequest(Context cxt) {
        super(cxt);
    }

    public void request(String lvId, String otherLvId, DataCallback callback) {
        put("kugouId", UserPrefs.getValidUserId());
        put("token", UserPrefs.getToken());
        if (lvId != null && lvId.length() > 0) {
            put("lvid", lvId);
        }
        if (otherLvId != null && otherLvId.length() > 0) {
            put("sgid", otherLvId);
        }
        setGetMethod(false);
        super.request(CC_LV_OPUS_DELETE, "http://svapi.example/shortvideo/chuanchuan/lv/opus/delete", callback);
    }
}
