/*
 * Reports one event about a video item. It sends the event type, resource type, device info and a
 * fixed from value of 2, plus the item id wrapped in JSON.
 */
package com.zaltatro.android.app.navigation.cctab.api;

import android.content.Context;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

import org.json.JSONObject;

public class LongVideoEventRequest extends HttpRequest{

    public LongVideoEventRequest(Context cxt){
        super(cxt);

    }

    public void reportEvent(long pid ,String lvid, int eventType, int resourceType, DataCallback callback) {
        // A pid of zero or below leaves the pid key out entirely, so the event is still sent, just
        // without a user id.
        if (pid > 0) {
            put("pid", pid);
        }
        put("device", DisplayUtil.getDeviceInfo(KGCommonApplication.getContext()));
        put("eventType", eventType);
        put("from", 2);
        put("resourceType", resourceType);

        // The id is wrapped in a JSON object and sent as its string form, so lvid "abc" becomes
        // {"lvid":"abc"}. If building it throws, the stack trace is printed and the request goes
        // out without a data field.
        try {
            JSONObject obj = new JSONObject();
            obj.put("lvid", lvid);
            put("data", obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // false goes to setGetMethod here, as in the remove request.
        setGetMethod(false);
        super.request(AppConstants.CC_LONG_VIDEO_REPORT_EVENT, "http://svapi.example/shortvideo/chuanchuan/kugou/longVideo/reportEvent", callback);
    }

}
