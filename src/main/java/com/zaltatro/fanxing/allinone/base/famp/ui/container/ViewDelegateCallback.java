/*
 * Load-failure and retry hooks that MPContainerView and AbstractWebViewDelegate invoke on a
 * delegate.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui.container;

/**
 * ViewDelegate的回调信息
 */
public interface ViewDelegateCallback {

    /**
     * 页面加载错误
     */
    void onPageError();

    void onRetry();

}
