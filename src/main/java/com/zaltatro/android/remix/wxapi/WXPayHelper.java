/*
 * Holds the intent extra keys, the WeChat app id and the result broadcast action shared with
 * WXPayEntryActivity. It also turns the server's pay JSON into a PayReq and checks whether the
 * installed WeChat is new enough to pay. Neither helper throws: failures are logged and partial or
 * zero results are returned.
 */
package com.zaltatro.android.remix.wxapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayHelper {
    /**
     * Package-private; WXPayEntryActivity uses it to create the API and as the appId fallback in
     * parsePayReq.
     */
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WX_PAY_REQ = "pay_req_json_str";
    public static final String WX_PAY_APP_TYPE = "pay_app_type";

    public static final String WX_PAY_AUTO = "pay_auto";
    public static final String WXPAY_RESULT_BROADCAST_ACTION = "com.zaltatro.android.action.wxpay.result";

    /**
     * Empty input returns an empty PayReq; getString throws on the first missing key, so fields
     * are filled in order until then. Example: JSON without "sign" keeps every field through
     * timestamp and leaves sign unset.
     */
    public static PayReq parsePayReq(String jsonStr){
        PayReq request = new PayReq();

        if(TextUtils.isEmpty(jsonStr))
            return request;

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            request.appId = jsonObject.getString("appid");
            // Only an empty appid falls back here; a missing appid key throws first and skips
            // every later field.
            if (TextUtils.isEmpty(request.appId)) {//为空时使用默认 appId
                request.appId = WX_APP_ID;
            }
            request.nonceStr = jsonObject.getString("noncestr");
            request.packageValue = jsonObject.getString("package");
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId = jsonObject.getString("prepayid");
            request.timeStamp = jsonObject.getString("timestamp");
            request.sign = jsonObject.getString("sign");
        } catch ( JSONException e) {
            DebugLog.printException(e);
        }

        return request;
    }

    public static boolean isWeChatVersionSupported(Context context) {
        // Requires a versionCode above 351; a missing app or lookup failure yields 0 and so false.
        return getWeChatVersionCode(context) > 351;
    }

    private static int getWeChatVersionCode(Context context){
        try{
            if(!DisplayUtils.isInstalled(context, "com.tencent.mm")){
                return 0;
            }
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo("com.tencent.mm",  0);
            if (DebugLog.isDebug) {
                DebugLog.print("dev_pay", "versionCode@" + packInfo.versionCode);
            }
            return  packInfo.versionCode;
        }catch(Exception e){
            DebugLog.printException(e);
        }
        return 0;

    }
}
