/*
 * Removes one item, named by its lvid, from a user's favorites with a single request carrying just
 * the user id and the item id.
 */
package com.zaltatro.android.app.navigation.cctab.api;

import android.content.Context;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

public class UnfavoriteRequest extends HttpRequest{

    public UnfavoriteRequest(Context cxt){
        super(cxt);

    }

    // 取消对作品的喜欢
    public void unfavorite(long pid, String lvid, DataCallback callback) {
        put("kugouId", pid);
        put("lvid", lvid);
        // false goes to setGetMethod, matching the event report request.
        setGetMethod(false);
        super.request(AppConstants.CC_FAVORITE_REMOVE, "http://svapi.example/shortvideo/chuanchuan/favorite/remove", callback);
    }

}
