/*
 * Web fragment for in-app mini-app pages. It registers a JSInterface built from the bound IBridge,
 * reports title, loading and refresh-bar changes to an optional PageSettings listener, and
 * intercepts some superCalled codes. bindBridge must run before onViewCreated, since the bridge is
 * captured there. The first load checks connectivity before loading cacheTag, and a visible page
 * with web history consumes back presses through isPageVisible.
 */
package com.zaltatro.android.app.miniapp.main.page.inner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.miniapp.engine.JSInterface;
import com.zaltatro.android.app.miniapp.engine.interfaces.IBridge;
import com.zaltatro.android.app.miniapp.main.page.PageHost;
import com.zaltatro.android.app.miniapp.main.page.PageSettings;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.tencent.smtt.sdk.QbSdk;

import org.json.JSONObject;

@FragmentId(314354628)
public class InnerPage extends KGFelxoWebFragment implements PageHost {
    /**
     * May be null; every use checks for it first.
     */
    private PageSettings listener;
    private JSInterface jsInterface;
    /**
     * Read once, when the JSInterface is built in onViewCreated.
     */
    private IBridge bridge;

    @Override
    public void setPageSettings(PageSettings listener) {
        this.listener = listener;
    }

    @Override
    public void bindBridge(IBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is assigned before the layout is inflated, and it resets the page settings
        // each time a page finishes.
        pageFinishedListener = getImageSaver();
        return inflater.inflate(R.layout.bxk, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The JSInterface keeps the bridge as it is now, so a later bindBridge call does not reach
        // it.
        webView.addJavascriptInterface(jsInterface = new JSInterface(bridge), "KugouMiniApp");
        DisplayUtils.setupWebView(webView, true);
        // Debug-only check that logs whether the web engine extension and core are ready, with a
        // toast if the extension is missing.
        if (DebugLog.isDebug) {
            boolean x5Ready = (webView.getX5WebViewExtension() != null);
            DebugLog.d("kg_miniapp", "X5 init result " + x5Ready);
            DebugLog.d("kg_miniapp", "isTbsCoreInited: " + QbSdk.isTbsCoreInited());
            if (!x5Ready) {
                ToastUtils.show(getContext(), "DEBUG => X5内核初始化失败");
            }
        }
    }

    @Override
    public boolean isPageVisible() {
        // Goes back one step in web history when the network is up, the web view is visible and
        // has history, and reports true. Otherwise the base class decides.
        if (webView != null && DisplayUtils.hasNetwork(getContext()) && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.isPageVisible();
    }


    @Override
    protected void onTitleChanged(String title) {
        if (listener != null) {
            // The page title is forwarded through setPageUrl.
            listener.setPageUrl(title);
        }
    }

    @Override
    protected void onFirstLoadWebView() {
        // There are three cases. With no network, a message is shown plus the refresh bar. With a
        // network but EnvManager not online, a dialog with an empty dismiss listener is shown plus
        // the refresh bar. Otherwise progress is reset and cacheTag loads with the cache strategy
        // set.
        if (!DisplayUtils.hasNetwork(getContext())) {
            ToastUtils.showMessage(getContext(), getResources().getString(R.string.c2a));
            showRefreshBar();
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkErrorDialog(getContext(), null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            showRefreshBar();
        } else {
            setProgress(0);
            setCacheStrategy();
            loadUrl(cacheTag);
        }
    }

    @Override
    public String superCalled(int what, String params) {
        // For code 123, params is parsed as JSON; "browser" 6 goes to the navigateTo handler and
        // returns "". A missing or other value (e.g. {"browser":1}), or a parse failure, falls
        // through to the base class. Code 192 returns "" without calling it.
        if (what == 123) {
            try {
                JSONObject config = new JSONObject(params);
                int browserType = config.optInt("browser", 0);
                if (browserType == 6) {
                    jsInterface.invokeHandler("navigateTo", params);
                    return "";
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        } else if (what == 192) {
            return "";
        }
        return super.superCalled(what, params);
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        if (listener != null) {
            // A loading view asks the host for full screen; showRefreshBar below sets it back to
            // false.
            listener.setFullScreen(true);
        }
    }

    @Override
    protected void showRefreshBar() {
        super.showRefreshBar();
        if (listener != null) {
            listener.setFullScreen(false);
        }
    }

    @Override
    public void addPageParam(String key, String value) {
        // The key and value go to a web-page callback, not a stored map.
        MiniAppUtils.invokeCallback(webView, key, value);
    }

    @Override
    public void loadUrl2(String url) {
        // The argument is evaluated as script in the web view rather than navigated to.
        MiniAppUtils.evaluateScript(webView, url);
    }

    private AbsBaseFlexoWebFragment.OnWebViewListener getImageSaver() {
        return new AbsBaseFlexoWebFragment.OnWebViewListener() {
            @Override
            public void onPageFinished() {
                if (listener != null) {
                    // Page settings are reset after each finished page load.
                    listener.resetSettings();
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed(boolean isAppKeyEvent) {
        // Always returns false and leaves the back press unhandled here.
        return false;
    }

    @Override
    public void navigateTo(String params) {

    }

}
