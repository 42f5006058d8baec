/*
 * Sends a GET request for the rooms under a group, one page at a time, and passes the parsed
 * SGroupRoomList or the error code and message to a ResultCallback. The endpoint key depends on
 * whether a user is logged in, and a logged-in request also carries the user id as pid.
 */
package com.zaltatro.android.app.fanxing.classify.request;

import android.content.Context;

import com.zaltatro.android.app.fanxing.classify.entity.SGroupRoomList;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.livehall.logic.ResultCallback;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;

/**
 * 分组模式中的分组下直播间请求
 */

public class ClassifyRoomListRequest extends HttpRequest {

    public ClassifyRoomListRequest(Context context) {
        super(context);
        setGetMethod(true);
    }

    /**
     * The first page sends uiMode 1 and every later page sends 0. Example: currentPage 1 gives
     * uiMode 1, and currentPage 2 gives uiMode 0.
     */
    public void requestGroupRooms(int currentPage, int pageSize, final ResultCallback<SGroupRoomList> callback) {
        if (currentPage == 1) {
            put("uiMode", 1);
        } else {
            put("uiMode", 0);
        }
        put("page", currentPage);
        put("pageSize", pageSize);
        put("device", DisplayUtils.getDeviceInfo(context));
        put("android_id", PreferenceManager2.getInstance().getAndroidId(context));
        // The user id is only added when logged in, which matches the login endpoint chosen on the
        // next call.
        if (GlobalUser.isLogin()) {
            put("pid", GlobalUser.getKugouUserId());
        }
        super.request(GlobalUser.isLogin() ? FanxingKeys.GROUP_ROOM_LIST_LOGIN : FanxingKeys.GROUP_ROOM_LIST_GUEST,
                null,
                new DataCallback<SGroupRoomList>(SGroupRoomList.class) {
                    @Override
                    public void success(SGroupRoomList info, long requestTime) {
                        deliverSuccess(info, requestTime);
                    }

                    // The request time is received but not passed on, because
                    // ResultCallback.onSuccess takes only the data. A null callback makes both
                    // success and failure do nothing.
                    public void deliverSuccess(SGroupRoomList info, long requestTime) {
                        if (callback != null) {
                            callback.onSuccess(info);
                        }
                    }

                    @Override
                    public void fail(int errCode, String errMsg, ErrorType errorType) {
                        if (callback != null) {
                            callback.onFail(errCode, errMsg);
                        }
                    }
                });
    }
}
