/*
 * Turns one JSON message from the web page into the action object that handles it. The message
 * must hold a "method" name and a "params" object. Some actions are built from the whole params
 * object and others only from its "info" sub-object. A null message, missing params or an unknown
 * method name all give null, so callers must check the result before using it.
 */
package com.zaltatro.android.ads.gdt.method;

import com.zaltatro.android.ads.gdt.action.ActionHandler;
import com.zaltatro.android.ads.gdt.action.CheckAppStatusAction;
import com.zaltatro.android.ads.gdt.action.DownloadStatusAction;
import com.zaltatro.android.ads.gdt.action.ApkStatusAction;
import com.zaltatro.android.ads.gdt.action.InstallApkAction;
import com.zaltatro.android.ads.gdt.action.LaunchAppAction;
import com.zaltatro.android.ads.gdt.action.NetworkTypeAction;
import com.zaltatro.android.ads.gdt.action.PageVisibilityAction;
import com.zaltatro.android.ads.gdt.action.RegisterAction;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class MethodFactory {


    /**
     * Returns null before any action is built when the message or its params object is absent.
     */
    public static ActionHandler parseMethod(JSONObject jsonObject) {
        if (jsonObject == null) {
            DebugLog.d("MethodFactory", "jsonObject null");
            return null;
        }
        ActionHandler handler = null;
        // optString never returns null, so the switch below cannot throw on a missing name; an
        // absent or unrecognised name simply matches no case.
        String method = jsonObject.optString("method");
        JSONObject params = jsonObject.optJSONObject("params");
        if (params == null) {
            DebugLog.d("MethodFactory", "params null");
            return null;
        }
        // May be null when params has no "info" object; the info-based factories below receive
        // that null unchanged.
        JSONObject info = params.optJSONObject("info");

        switch (method) {
            // The callback registration, network type and page visibility actions read the full
            // params object; the other cases read only info.
            case "registerCallback":
                handler = RegisterAction.create(params);
                break;
            case "checkAppStatus":
                handler = CheckAppStatusAction.create(info);
                break;
            case "downloadApp":
                handler = DownloadStatusAction.create(info);
                break;
            case "pauseDownload":
                handler = ApkStatusAction.create(info);
                break;
            case "installApp":
                handler = InstallApkAction.create(info);
                break;
            case "launchApp":
                handler = LaunchAppAction.create(info);
                break;
            case "getNetworkType":
                handler = NetworkTypeAction.create(params);
                break;
            case "pageVisibilityChange":
                handler = PageVisibilityAction.create(params);
                break;
            // An unmatched method leaves handler null, which the caller treats as "method not
            // found".
            default:
        }
        return handler;
    }
}
