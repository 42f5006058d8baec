/*
 * Prepares signed request parameters for a run-share service call. buildRequestParams collects the
 * app id, version, device ids and current time into a map, together with an MD5 key over some of
 * them. sign computes an MD5 over any map plus a request body, wrapped in the app key. Passing it
 * the map from buildRequestParams brings all of those entries into the signature in sorted key
 * order.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.text.format.Time;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RunShareRequestParams {


    public static Map<String,String> buildRequestParams(){
        // 获取请求参数
        String appid = ConfigManager.getInstance().getString(AppConstants.KEY_APP_ID);
        String appKey = ConfigManager.getInstance().getString(AppConstants.KEY_APP_KEY);
        String clientver = String.valueOf(DisplayUtils.getVersionCode(KGApplication.getContext()));
        String mid=DisplayUtils.getMid(KGApplication.getContext());
        Time now = new Time();
        now.setToNow();
        // This is milliseconds since the epoch. The same value goes into the key and is sent as
        // clienttime, so the two always match.
        long clienttime = now.toMillis(false);

        // The key input is appid, appKey, clientver and clienttime joined with no separators. For
        // example, id "1", key "k", version "9" and time 100 give "1k9100".
        String sig = appid + appKey + clientver + clienttime + "";
        Md5Utils md5Utils = new Md5Utils();
        String key = md5Utils.digest(sig);
        String uuid = PreferenceManager2.getInstance().getUuid();

        ApiParams requestParams = ApiParams.create();
        return requestParams.put("appid", appid)
                .put("clienttime", String.valueOf(clienttime))
                .put("clientver", clientver)
                .put("dfid", PreferenceManager2.getInstance().getDfid())
                .put("key", key)
                .put("mid", mid)
                .put("uuid", uuid)
                .build();
    }

    /**
     * Keys are sorted so the result does not depend on the map's iteration order. The signed
     * string is appkey, then each key=value pair with nothing between pairs, then postData, then
     * appkey again. For example, {b=2, a=1} with body X and key K signs "Ka=1b=2XK". A null value
     * is appended as the text null.
     */
    public static String sign(Map<String, String> requestParam, String postData) {
        //获取参数的key的str的list
        Set<String> keySet = requestParam.keySet();
        List<String> list = new ArrayList<String>();
        for (Iterator<String> iterator1 = keySet.iterator(); iterator1.hasNext(); ) {
            list.add(iterator1.next());
        }
        Collections.sort(list);

        // 获取appkey
        String appkey =
                ConfigManager.getInstance().getString(AppConstants.KEY_APP_KEY);

        StringBuilder sb = new StringBuilder();
        sb.append(appkey);
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i))
                    .append("=")
                    .append(requestParam.get(list.get(i)));
        }
        sb.append(postData)
                .append(appkey);

        return Md5Utils.md5(sb.toString());
    }
}
