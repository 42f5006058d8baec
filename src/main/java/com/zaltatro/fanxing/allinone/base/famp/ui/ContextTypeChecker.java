/*
 * Reports a stored core type and decides availability from it: only type 2 can be available, and
 * then only when WebViewCoreHelper.initX5 returns true for the stored context.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui;

import android.content.Context;

import com.zaltatro.fanxing.allinone.base.famp.core.webview.WebViewCoreHelper;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.WebViewCoreProvider;

/**
 * 判断WebView内核是否可用
 *
 */
public class ContextTypeChecker implements WebViewCoreProvider {

    public Context context;
    public int type;

    public ContextTypeChecker(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCoreType() {
        return type;
    }

    @Override
    public boolean isAvailable() {
        // Any other type returns false at once, so initX5 is never called for it.
        if (type != 2) {
            return false;
        }
        return isEnabledForContext();
    }

    private boolean isEnabledForContext() {
        return WebViewCoreHelper.initX5(context);
    }
}
