/*
 * Requests author details for a long video through the shared HttpRequest base. An empty lvid
 * fails at once on the callback with code -1 and a client error type, and no request is made.
 * Otherwise lvid, mixsongid and type are sent as GET parameters.
 */
package com.zaltatro.android.share.ccvideo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;

public class LongVideoAuthorRequest extends HttpRequest {

    public LongVideoAuthorRequest(Context context) {
        super(context);
    }

    public void requestAuthorInfo(String lvid,String mixSongId,int type , DataCallback callback){
        if(TextUtils.isEmpty(lvid)){
            callback.fail(-1,"", ErrorType.client);
            return;
        }
        put("lvid", lvid);
        put("mixsongid", mixSongId);
        put("type", type);
        setGetMethod(true);
        super.syncRequest(false, AppConstants.LONG_VIDEO_AUTHOR_INFO_URL,"http://api.example/shortvideo/chuanchuan/longVideo/author/infoByLvid",callback);
    }
}
