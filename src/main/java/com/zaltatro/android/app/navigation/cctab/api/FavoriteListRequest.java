/*
 * Sends a paged request for a user's favorites list, using HttpRequest's parameter setters and
 * request call.
 */
package com.zaltatro.android.app.navigation.cctab.api;

import android.content.Context;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

public class FavoriteListRequest extends HttpRequest{

    public FavoriteListRequest(Context cxt){
        super(cxt);

    }

    // 获取用户喜欢列表
    public void requestFavorites(long pid, int offset, int size, DataCallback callback) {
        // Paging is offset plus pageSize, and iVersion is fixed at 1. setGetMethod receives true,
        // as in the other list requests, while the remove request passes false.
        put("kugouId", pid);
        put("offset", offset);
        put("pageSize", size);
        put("iVersion", 1);
        setGetMethod(true);
        super.request(AppConstants.CC_FAVORITE_LIST, "http://svapi.example/shortvideo/chuanchuan/favorite/list", callback);
    }

}
