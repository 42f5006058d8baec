/*
 * Landing-page fragment that adds a JavaScript bridge on top of the reporting container. Page urls
 * that start with the bridge prefix are decoded and passed to WebAdPresenter. The presenter
 * answers through sendResult, which runs a script in the WebView, or asks to close through
 * onFinish. The presenter is created in onViewCreated, is told of every visibility change, handles
 * both back paths, and is released in onDestroy.
 */
package com.zaltatro.android.ads.gdt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.android.ads.gdt.presenter.PresenterCallback;
import com.zaltatro.android.ads.gdt.presenter.WebAdPresenter;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 广点通Web容器，增加jsbridge能力
 */
@FragmentId(id = 593412934)
public class GdtWebViewFragment extends GdtWebReportFragment implements PresenterCallback {

    /**
     * 广点通 JsBridge 协议前缀
     */
    private final String jsBridgePrefix = "jsbridge://amsinterface/callmethod";
    private WebAdPresenter bridge;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Boolean jsBridgeEnabled = null;

    /**
     * 打开广点通跳转页面，使用参数web_url
     *
     * @param host               宿主fragment
     * @param landingPageUrl     落地页Url
     * @param postLandingPageUrl 数据上报Url
     * @param clickStartTime     点击开始时间
     * @param args               其他参数
     */
    public static void start2(AbsFrameworkFragment host, String landingPageUrl, String postLandingPageUrl,
                              long clickStartTime, Bundle args) {
        // Fills the same argument keys that GdtWebReportFragment.onAttach reads; a bundle passed
        // in by the caller is written into and reused.
        if (args == null) {
            args = new Bundle();
        }
        args.putString("web_url", landingPageUrl);// 落地页url
        args.putString("EXTRA_GDT_WEB_REPORT_URL", postLandingPageUrl);// 数据上报
        args.putLong("EXTRA_GDT_CLICK_START_TIME", clickStartTime);// 时间校准
        host.startFragment(GdtWebViewFragment.class, args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bridge = new WebAdPresenter(this, this);
        // The title back button and the back key both go to the presenter instead of closing the
        // page, so closing is left to onFinish.
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                bridge.onDownloadRequested();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key before super.onKeyDown runs, so the superclass's
        // back-key report is not sent from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bridge.onDownloadRequested();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onWebViewInit(WebView view) {
        super.onWebViewInit(view);
        DisplayUtils.setupWebView(view);
    }

    private boolean isJsBridgeEnabled() {
        // Read from config once per fragment, defaulting to true; null means not yet read.
        if (jsBridgeEnabled == null) {
            jsBridgeEnabled = ConfigManager.getInstance().getBoolean(AppConstants.GDT_JS_BRIDGE_ENABLED, true);
        }
        return jsBridgeEnabled;
    }

    @Override
    protected boolean isJsBridgeUrl(String url) {
        if (url != null && url.startsWith(jsBridgePrefix) && isJsBridgeEnabled()) {
            // Text from index 40 on is taken as the URL-encoded JSON; the prefix is 34 characters,
            // so six more are skipped. The url counts as handled even when decoding fails.
            String jsonParams = url.substring(40);
            try {
                String decodedJson = URLDecoder.decode(jsonParams, Xml.Encoding.UTF_8.name());
                Log.i("GdtWebViewFragment", "decodeParams：" + decodedJson);
                dispatchJsCall(decodedJson);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.isJsBridgeUrl(url);
    }

    /**
     * 分发JS调用,处理jsBridge调用
     *
     * @param jsonRaw json数据
     */
    private void dispatchJsCall(String jsonRaw) {
        bridge.handleJsMessage(jsonRaw);
    }


    private void evaluateCallback(final String methodName, JSONObject jsonObject) {
        if (jsonObject == null) {
            DebugLog.debug("GdtWebViewFragment", "callback fail because jsonObject null");
        }
        // With methodName cb and {"a":1} the script is cb({"a":1}); and a null object gives cb();.
        final String script = methodName + "(" + (jsonObject == null ? "" : jsonObject.toString()) + ");";
        Log.i("GdtWebViewFragment", "script info:" + script);
        // The script runs on the main thread whatever thread calls sendResult, and any Throwable
        // from evaluateJavascript is logged rather than thrown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.evaluateJavascript(script, null);
                } catch (Throwable e) {
                    DebugLog.logException(e);
                }
            }
        });
    }

    @Override
    public void sendResult(String methodName, JSONObject jsonObject) {
        evaluateCallback(methodName, jsonObject);
    }


    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // bridge is created in onViewCreated, so this null check skips lifecycle calls that arrive
        // before it exists.
        if (bridge != null) {
            bridge.onPageVisibilityChanged(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bridge != null) {
            bridge.onPageVisibilityChanged(true);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (bridge != null) {
            bridge.onPageVisibilityChanged(false);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (bridge != null) {
            bridge.onPageVisibilityChanged(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bridge != null) {
            bridge.release();
        }
    }

}
