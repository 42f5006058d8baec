package com.zaltatro.common.web.client;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The chrome client of the app's web pages. It is made with the name under which the page finds
 * the app's script object and that object's class; the object itself is added with
 * addJavascriptInterface unless Is_Injected_Open says it is handed over by injection.
 */
public class BaseWebChromeClient extends WebChromeClient {
    /** Whether the script object reaches pages by injection rather than addJavascriptInterface. */
    public static boolean Is_Injected_Open = false;

    /** Script objects that older system web views add on their own and that pages could misuse. */
    private static final String[] SYSTEM_JS_INTERFACES = {
            "searchBoxJavaBridge_", "accessibility", "accessibilityTraversal"
    };

    protected final String jsObjName;
    protected final Class jsObjClazz;

    public BaseWebChromeClient(String jsObjName, Class jsObjClazz) {
        this.jsObjName = jsObjName;
        this.jsObjClazz = jsObjClazz;
    }

    /** Takes the system's own script objects off webView before it loads a page. */
    public static void removeJavascriptInterface(WebView webView) {
        if (webView == null) {
            return;
        }
        for (String name : SYSTEM_JS_INTERFACES) {
            webView.removeJavascriptInterface(name);
        }
    }
}
