/*
 * Runs WeChat Pay requests and receives WeChat's responses, then reports each outcome as a local
 * broadcast carrying resultCode and prepayId. On create it reads the pay JSON and auto URL from
 * the intent and lets the SDK handle the intent. It then opens the auto URL in WeChat, or sends a
 * parsed PayReq, or just finishes when the intent was only a WeChat callback. Local failures set a
 * code from -3 to -6, which onDestroy broadcasts. SDK responses arrive in onResp, which broadcasts
 * right away and resets the code to 1 so onDestroy does not send again. The activity finishes on
 * every path, including pause.
 */
package com.zaltatro.android.remix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IntentExtras;
import com.zaltatro.common.utils.DisplayUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private String payReqJson = "";
    private String payAutoUrl = "";
    private String payAppType = "";
    /**
     * 1 means no result is waiting to be broadcast; only values below -2 are broadcast from
     * onDestroy.
     */
    private int resultCode = 1;
    private String prepayId = "";
    private IWXAPI wxApi;
    private boolean sendSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DebugLog.isDebug) {
            DebugLog.print("WXPayEntryActivity", "WXPayEntryActivity.onCreate");
        }
        // The no_translucent theme is applied only on API 26 exactly, and it must be set before
        // super.onCreate to take effect.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setTheme(com.zaltatro.common.R.style.no_translucent);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(com.zaltatro.common.R.layout.common_wx_pay_layout);

        // The extras must be read before the checks below, which branch on payReqJson and
        // payAutoUrl.
        readIntentExtras();

        wxApi = WXAPIFactory.createWXAPI(this, WXPayHelper.WX_APP_ID);
        wxApi.registerApp(WXPayHelper.WX_APP_ID);
        // handled is true when the intent is a WeChat callback; onResp may then run during this
        // call.
        boolean handled = wxApi.handleIntent(getIntent(), this);

        // With no pay JSON this launch is either a WeChat callback, already handled above, or an
        // unusable intent, which is reported as -6.
        if (TextUtils.isEmpty(payReqJson)) {
            if (!handled) {
                setResultCode(-6);
            }
            finish();
            return;
        }

        // An auto URL takes priority over the pay JSON; WeChat may be opened first, and the URL is
        // sent as an OpenWebview request with no result code set.
        if (!TextUtils.isEmpty(payAutoUrl)) {
            launchWeChat();
            OpenWebview.Req req = new OpenWebview.Req();
            req.url = payAutoUrl;
            wxApi.sendReq(req);
            finish();
            return;
        }


        PayReq request = WXPayHelper.parsePayReq(payReqJson);

        prepayId = request.prepayId;

        // The version check runs only when WeChat is installed, because an absent app reports
        // version 0 and would otherwise be reported as -5 instead of -4.
        if (DisplayUtils.isInstalled(this, "com.tencent.mm") && !WXPayHelper.isWeChatVersionSupported(this)) {
            //微信版本过低
            setResultCode(-5);
            finish();
            return;
        }

        // The send is attempted before the install check, but -4 below overrides any send result
        // when WeChat is missing.
        sendSuccess = wxApi.sendReq(request);

        //未安装微信
        if (!DisplayUtils.isInstalled(this, "com.tencent.mm")) {
            setResultCode(-4);
            finish();
            return;
        }
        //发起支付请求失败
        if (!sendSuccess) {
            setResultCode(-3);
        }

        finish();
    }

    /**
     * Opens WeChat's launcher activity ahead of the web request only on Android 10 and later, and
     * only when the config flag is on; a failure to launch is logged and ignored.
     */
    private void launchWeChat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ConfigManager.getInstance().isEnabled(ConfigKeys.WX_PAY_OPEN_WECHAT_FIRST)) {
                try {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    startActivity(intent);
                } catch (Exception e) {
                    DebugLog.printException(e);
                }
            }
        }
    }

    /**
     * Finishing on pause closes this screen as soon as WeChat comes to the front, and onDestroy
     * then broadcasts any pending failure code.
     */
    @Override
    protected void onPause() {
        if (DebugLog.isDebug) {
            DebugLog.print("WXPayEntryActivity", "WXPayEntryActivity.onPause");
        }
        super.onPause();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (DebugLog.isDebug) {
            DebugLog.print("WXPayEntryActivity", "WXPayEntryActivity.onDestroy");
        }
        // Covers the -3 to -6 codes set in onCreate. SDK responses are broadcast from onResp.
        if (resultCode < -2) {
            sendPayResultBroadcast();
        }
        if (null != wxApi) {
            wxApi.unregisterApp();
        }
        super.onDestroy();
    }

    private void sendPayResultBroadcast() {
        Intent intent = new Intent(WXPayHelper.WXPAY_RESULT_BROADCAST_ACTION);

        intent.putExtra("resultCode", resultCode);
        intent.putExtra("prepayId", prepayId);

        BroadcastHelper.sendBroadcast(intent);
    }

    private void readIntentExtras() {

        if (getIntent() == null) {
            return;
        }
        payReqJson = IntentExtras.getString(getIntent(), WXPayHelper.WX_PAY_REQ);
        payAppType = IntentExtras.getString(getIntent(), WXPayHelper.WX_PAY_APP_TYPE);
        payAutoUrl = IntentExtras.getString(getIntent(), WXPayHelper.WX_PAY_AUTO);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // wxApi is set in onCreate before any new intent can arrive, so WeChat responses delivered
        // to the running activity reach onResp.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Example: a pay response with errCode -2 is broadcast with -2, then resultCode returns to 1,
     * so onDestroy sends nothing more.
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.e("dev_wx", "resp:" + resp);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            setResultCode(resp.errCode);

            prepayId = ((PayResp) resp).prepayId;
            sendPayResultBroadcast();
            setResultCode(1);
        } else if (resp.getType() == 12) {
            setResultCode(resp.errCode);

            if (resp instanceof PayResp) {
                prepayId = ((PayResp) resp).prepayId;
            }
            sendPayResultBroadcast();
            setResultCode(1);
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
