/*
 * Contract for the container that hosts a mini-app page. It binds a bridge, answers back presses,
 * takes page settings and parameters, reports visibility, and navigates by router string or by
 * URL.
 */
package com.zaltatro.android.app.miniapp.main.page;

import com.zaltatro.android.app.miniapp.engine.interfaces.IBridge;

/**
 * 宿主
 */
public interface PageHost {

    void bindBridge(IBridge bridge);

    boolean onBackPressed(boolean invokeJs);

    void setPageSettings(PageSettings settings);

    void addPageParam(final String key, final String param);

    boolean isPageVisible();

    void navigateTo(final String pageRouter);

    void loadUrl2(final String url);
}
