package com.zaltatro.android.app.flexowebview;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/** A web page whose certificate failed: msg (a JSON text) tells the error and the user agent. */
public class WebViewHttpsExceptionTask extends StatisticsEvent {

    public WebViewHttpsExceptionTask(Context context, String msg) {
        this.mContext = context;
        put("type", "webview_https_exception");
        put("msg", msg);
    }
}
