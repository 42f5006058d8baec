package com.zaltatro.common.datacollect.view.web;

import android.content.Context;
import com.tencent.smtt.sdk.WebView;

/**
 * A web view whose pages the data collector records, through a DataCollectWebViewClient, until
 * another client is set.
 */
public class DataCollectWebView extends WebView {
    public DataCollectWebView(Context context) {
        super(context);
        setWebViewClient(new DataCollectWebViewClient());
    }
}
