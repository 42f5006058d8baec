package com.zaltatro.shortvideoplay.shortvideo.usercenter.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/**
 * One page of the user's own long-video works (the "mine" short-video tab): the answer's data
 * is read into the callback's class.
 */
public class OpusListRequest extends HttpRequest {

    private static final ConfigKey CC_LV_OPUS_LIST = new ConfigKey("cc_lv_opus_list");

    public OpusListRequest(Context cxt) {
        super(cxt);
    }

    public void request(long pid, int offset, int size, DataCallback callback) {
        put("kugouId", pid);
        put("offset", offset);
        put("size", size);
        setGetMethod(true);
        super.request(CC_LV_OPUS_LIST, "http://svapi.example/shortvideo/chuanchuan/lv/opus/list", callback);
    }
}
