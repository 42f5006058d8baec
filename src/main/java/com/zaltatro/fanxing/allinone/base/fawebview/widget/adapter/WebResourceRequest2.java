package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

import android.net.Uri;

/**
 * 标准x5，system 请求类
 */

public interface WebResourceRequest2 {

    // 对应 WebResourceRequest 中的 getUrl 获取请求URL的方法；
    public Uri getUrl();
    // 对应 WebResourceRequest 中的 isForMainFrame 判断是否是针对当前最外层的主WebView对象的请求；
    public boolean isForMainFrame();
}
