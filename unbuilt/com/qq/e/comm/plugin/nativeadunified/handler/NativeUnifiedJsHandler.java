/*
 * Serves the ad web page's bridge calls for a unified native ad, using the ad data, the ad
 * controller and the stat context given at construction. Three actions are handled: getVideoAdInfo
 * returns the ad JSON without its canvas_json entry, wrapped as {"code":0,"data":{"adInfo":...}};
 * replayVideo restarts the video and reports an event; onClick reads an antiSpam token from the
 * parameters and passes the click to the controller. Any other action gets the string "Unsupported
 * action" back.
 */
package com.qq.e.comm.plugin.nativeadunified.handler;

import android.view.View;

import com.qq.e.comm.plugin.nativeadunified.DiscoveryTagHelper;
import com.qq.e.comm.plugin.nativeadunified.ItemInfo;
import com.qq.e.comm.plugin.nativeadunified.PopupMenuFactory;
import com.qq.e.comm.plugin.stat.PlayerStateCallback;
import com.qq.e.comm.plugin.stat.StatReporter;
import com.qq.e.comm.plugin.stat.StatTarget;
import com.qq.e.comm.plugin.webview.jsbridge.Bridge;
import com.qq.e.comm.plugin.webview.result.JsResult;
import com.qq.e.comm.util.GDTLogger;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class NativeUnifiedJsHandler extends com.qq.e.comm.plugin.webview.jsbridge.handler.BaseJsHandler {

    private final PopupMenuFactory adData;
    private final ItemInfo adController;
    private PlayerStateCallback statInfo;
    private StatTarget statTarget;

    static {
        SdkLoadIndicator_55.trigger();
    }

    /**
     * The stat context and target are kept so replay events can be reported with them later.
     */
    public NativeUnifiedJsHandler(PopupMenuFactory adData, ItemInfo iadController,
            PlayerStateCallback statInfo, StatTarget statTarget) {
        this.adData = adData;
        this.adController = iadController;
        this.statInfo = statInfo;
        this.statTarget = statTarget;
    }

    // Dispatches the actions sent by the ad page through the bridge
    @Override
    public JsResult<String> handleAction(Bridge bridge, View webView, String namespace, String action,
            String param, String callbackId) {
        if ("getVideoAdInfo".equals(action)) {
            JSONObject data = new JSONObject();
            try {
                // Parsing a fresh copy from the string means removing canvas_json below changes
                // only this copy, not the ad's own JSON object.
                String adString = adData.getAdJson().toString();
                JSONObject adInfo = new JSONObject(adString);
                adInfo.remove("canvas_json");
                JSONObject extraData = new JSONObject();
                data.putOpt("code", 0);
                extraData.putOpt("adInfo", adInfo);
                data.putOpt("data", extraData);
            } catch (JSONException e) {
                e.printStackTrace();
                GDTLogger.e("NativeUnifiedHandler json putout error:", e);
                // A JSON failure sends the page a result with no payload instead of a partial
                // object.
                return new JsResult<String>(null);
            }
            return new JsResult<String>(data.toString());
        } else if ("replayVideo".equals(action)) {
            adController.replayVideo();
            // Event 30361 is reported with the stat context held since construction.
            DiscoveryTagHelper.reportEvent(30361, 0, statInfo, statTarget, 0);
            return new JsResult<String>(null);
        } else if ("onClick".equals(action)) {
            String antiSpam = null;
            try {
                JSONObject json = new JSONObject(param);
                // optString gives an empty string when the key is absent. If param does not parse,
                // antiSpam stays null and event 30503 is reported, but the click is still handled.
                antiSpam = json.optString("antiSpam");
            } catch (JSONException e) {
                e.printStackTrace();
                StatReporter.report(30503, 0, (PlayerStateCallback) null);
            }
            adController.handleClick(2, antiSpam);
            return new JsResult<String>(null);
        }
        // The action is unmatched here, so the page gets this text instead of a payload.
        return new JsResult<String>("Unsupported action");
    }

}
