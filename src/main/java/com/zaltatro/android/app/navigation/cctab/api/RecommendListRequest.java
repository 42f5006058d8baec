/*
 * Fetches the recommendation list. Device fields (mid, appid and device info) are always sent, and
 * account fields are added only for a positive pid.
 */
package com.zaltatro.android.app.navigation.cctab.api;

import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

public class RecommendListRequest extends HttpRequest{

    public RecommendListRequest(Context cxt){
        super(cxt);

    }

    // 获取推荐列表，登录用户附带账号信息
    public void requestRecommend(long pid, DataCallback<?> callback) {
        // Token and VIP type come from UserPrefs and are sent only alongside a positive pid. For
        // example, pid 0 sends the device fields and iVersion alone.
        if (pid > 0) {
            put("kugouId", pid);
            put("token", UserPrefs.getToken());
            put("vipType", UserPrefs.getVipType());
        }
        put("mid", DisplayUtils.getMid(KGApplication.getContext()));
        // appid is turned into a decimal string with Long.toString before it is set, while
        // iVersion stays an int.
        put("appid", Long.toString(DisplayUtils.getAppId()));
        put("iVersion", 1);
        put("device", DisplayUtil.getDeviceInfo(KGCommonApplication.getContext()));
        setGetMethod(true);
        super.request(AppConstants.CC_RECOMMEND_LIST, "http://svapi.example/shortvideo/chuanchuan/recommend/list", callback);
    }

}
