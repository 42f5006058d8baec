package com.zaltatro.common.web;

import android.os.Bundle;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;

/**
 * Operations the hosting web page exposes to its script bridge, in addition to WebBaseBridge.
 * Methods with a jsonString parameter receive raw JSON text rather than parsed objects, and each
 * implementation must parse it.
 */
public interface WebViewBridge extends WebBaseBridge {
    void clearHistory();

    String getNetStatusByWeb();

    String getOverseas();

    String getSystemInfo();

    void handleEvent(int webEventType, Bundle data);

    void isShowPlayerBar(String jsonString);

    void openInnerTab(String jsonString);

    void setJsBridgeName(String name);

    void setMenuType(int menuType);

    /**
     * Both page flags are set in a single call, so a caller cannot change one without passing the
     * other.
     */
    void setPageFlags(boolean showMenu, boolean canSwitch);

    void setSubtitle(String subtitle);

    void setViewMode(int mode);

	String getAccelerometerInfo();

    void setPageShare(String shareJson);

    void setPageTitle(String title);

	String getParentUrl();

    void openUrlByOuter(String url);

	void reFresh();

    void setReferrer(String url);

    void setFontSize(int fontSize);

    void finishPage();

    void setFullscreen(boolean fullscreen);

    void openUrlByInner(String jsonString);

    /** Opens the page of the JSON's "url" (with its "title") in a web activity of its own. */
    void openExternalPage(String jsonString);

    /** Opens the page of the JSON's "url" without the title bar. */
    void openFullscreenPage(String jsonString);

    /** Hands the JSON's "url" to the app of its scheme, or opens it as a web page. */
    void openNativePage(String jsonString);

	String getPageUrl();

    /**
     * 响应App信息接口
     */
    String getKugouInfo();

    /**
     * 当前webview加载的是否是全屏
     */
    boolean isFullscreen();

    /**
     * 陀螺仪信息接口
     */
    String getGyroscopInfo();

    /**
     * 打开新窗口
     */
    void openNewWindow(String url);

    void setStatusBarColor(int color);

    /**
     * 设置WebView TitleBar与 状态栏 透明渐变状态
     */
    void setTitleBarAlpha(int alpha);

    void shareFragmentUrl(DelegateFragment DelegateFragment, String url);

    void reloadFragmentUrl(DelegateFragment DelegateFragment, String url);

    void runScript(String script);

    /** The web view the page is shown in. */
    com.tencent.smtt.sdk.WebView getWebView();

    /** Where the page says it was opened from. */
    void setPageSource(int pageSource);

	/**
	 * Carries the Initiator, the openType string and a MusicFeesListener through to the page being
	 * opened, together with the activity that opens it.
	 */
	void openWebWithInitiator(AbsBaseActivity activity, String url, Initiator initiator, String openType, MusicFeesListener musicFeesListener);

    void loadPageUrl(String currentPageTag);

	void openFragmentUrl(DelegateFragment targetDelegateFragment, String msg);

    /** Goes one page back in the web view; false when it has no page to go back to. */
    boolean goBackInWebView();

    void setWebViewLayerType(int layerType);

    /** Shares what the page's json names (its title, text and link). */
    void shareWeb(String jsonString);

    void setWebTitle(String title);

    void openUrlWithContext(String url);

    void openUrlWithActivity(String url);

    void openNewWebPage(String url);

    /** The page was left; nativeFlag is the page's own flag. */
    void onPageLeave(int nativeFlag);

    /** The page's json says whether to keep room for the bottom tab bar. */
    void setBottomTabSpace(String jsonString);

    void shouldUseProxyNavigation();

    void onInputModeChanged(boolean hideKeyboard);

    void showHeadKeyboard(String hint);

    void showCommentInput();

    void showCommentInputWithHint(int targetId, int commentType, String defaultHint, int tabIndex, String extra);

    void showFloatInput(String defaultHint);

    /** Opens the page of the JSON's "url" as a dialog; a bridge without dialogs opens it as an external page. */
    default void openDialogPage(String jsonString) {
        openExternalPage(jsonString);
    }

    /**
     * Downloads the songs of the page's JSON, with their fees checked through the listener. A bridge
     * whose page has no download of its own downloads nothing.
     */
    default void downloadWithFees(AbsBaseActivity activity, String sourcePath, Initiator initiator, String jsonString,
                                  MusicFeesListener musicFeesListener) {
    }

    /** Starts the payment that the page's JSON names; a bridge without a payment service pays nothing. */
    default void startPay(AbsBaseActivity activity, String sourcePath, Initiator initiator, String jsonString,
                          MusicFeesListener musicFeesListener) {
    }

    // Commands this version of the page doesn't handle: they answer as the dispatcher's default does.
    default void onWebCommand213(String jsonString) {
    }

    default void onWebCommand214(String jsonString) {
    }

    default void onWebCommand778(String jsonString) {
    }

    default void onWebCommand838(String jsonString) {
    }

    default void onWebCommand1031001(String jsonString) {
    }
}
