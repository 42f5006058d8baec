/*
 * Builds the request for one page of the MV tab recommendation list as a GET call, sending app id,
 * user id, device info and the page offset.
 */
package com.zaltatro.android.shortvideo.ccmvtab;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.shortvideo.config.SVConfigKeys;

public class CcmvTabRecRequest extends HttpRequest {
    public CcmvTabRecRequest(Context context) {
        super(context);
    }

    /**
     * The offset is the position to continue from: the presenter sends 0 for a first page and
     * afterwards the offset the previous response returned. The listener receives the parsed
     * result or the failure.
     */
    public void requestPage(int offset, DataCallback<?> listener) {
        put("appid", getAppid());
        put("kugouId", getUid());
        put("device", DisplayUtil.getDeviceInfo(context));
        put("offset", offset);
        setGetMethod(true);
        super.request(SVConfigKeys.listen_shortvideo_cc_mvtab_rec, "http://service.example/shortvideo/recommend/mvtab/recommend", listener);
    }
}
