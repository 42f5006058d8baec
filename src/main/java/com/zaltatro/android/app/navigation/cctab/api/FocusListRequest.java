/*
 * Sends a paged request for the list a user follows. It uses the same offset-and-size paging as
 * the favorites request, but under different parameter keys and without an iVersion field.
 */
package com.zaltatro.android.app.navigation.cctab.api;

import android.content.Context;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

public class FocusListRequest extends HttpRequest{

    public FocusListRequest(Context cxt){
        super(cxt);

    }

    // 获取用户关注列表
    public void requestFocus(long pid, int offset, int size, DataCallback callback) {
        // The user id goes out under pid here, not under the key the favorites request uses.
        put("pid", pid);
        put("offset", offset);
        put("size", size);
        setGetMethod(true);
        super.request(AppConstants.CC_LV_FOCUS, "http://svapi.example/shortvideo/chuanchuan/lv/focus", callback);
    }

}
