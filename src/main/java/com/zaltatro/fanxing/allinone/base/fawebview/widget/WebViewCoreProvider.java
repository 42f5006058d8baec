/*
 * Lets the host choose and vet the engine that FAWebView builds.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget;

public interface WebViewCoreProvider {

    /**
     * 核心类型
     */
    int getCoreType();

    /**
     * 当前核心是否可用
     */
    boolean isAvailable();
}
