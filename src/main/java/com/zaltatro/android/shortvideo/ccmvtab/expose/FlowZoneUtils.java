/*
 * Sends one HTTP request listing the MV ids from a batch of exposed items. exposeMvs joins the ids
 * into a comma-separated string, puts it and the user id as request parameters, and calls the
 * inherited request method. Both callbacks only write a debug log, so a failed exposure is neither
 * retried nor reported further. Parameters are set with put on the same instance each time, so
 * repeated calls reuse that instance's state.
 */
package com.zaltatro.android.shortvideo.ccmvtab.expose;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.shortvideo.ccmvtab.SvKanCCMVTabRecEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.shortvideo.config.SVConfigKeys;

import java.util.List;

public class FlowZoneUtils extends HttpRequest {
    public FlowZoneUtils(Context context) {
        super(context);
    }

    public void exposeMvs(List<SvKanCCMVTabRecEntity.SvCCMVItemData> dataList) {
        if (dataList == null || dataList.isEmpty()) return;
        StringBuilder ids = new StringBuilder("");
        int size=dataList.size();
        // A separator is written after every element except the last, counted by position and not
        // by whether an id was appended. For example, [MV 5, H5 item, MV 7] yields "5,,7" and [H5
        // item, MV 7] yields ",7".
        int i=-1;
        for (SvKanCCMVTabRecEntity.SvCCMVItemData da :dataList ) {
            i++;
            if (da!=null&&da.isMvType()){
               ids.append(da.mvid);
            }
            if (i<size-1){
                ids.append(",");
            }
        }
        String idStr=ids.toString();
        // Only a batch whose string is entirely empty is skipped, such as a single non-MV item.
        // Two non-MV items still produce "," and are sent.
        if (TextUtils.isEmpty(idStr)) return;
        super.put("kugouId", getUid());
        super.put("mvids", idStr);
        super.setGetMethod(false);
        super.request(SVConfigKeys.listen_shortvideo_cc_mvtab_expose, "http://media.example/shortvideo/recommend/mv/exposed",
                new DataCallback(String.class) {
                    // The response is requested as a String and is only logged when debug logging
                    // is on.
                    @Override
                    public void success(Object response, long cacheTimestamp) {
                        onExposeSuccess((String) response,cacheTimestamp);
                    }

                    @Override
                    public void fail(int i, String msg, ErrorType error) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("mvtab expose error: " +msg+",code="+i );
                        }

                    }

                    public void onExposeSuccess(String response, long cacheTimestamp){
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("mvtab expose success: " +response );
                        }
                    }
                });
    }
}
