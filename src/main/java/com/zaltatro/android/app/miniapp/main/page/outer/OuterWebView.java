package com.zaltatro.android.app.miniapp.main.page.outer;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.zaltatro.common.utils.DisplayUtils;

/** The web view of a mini app's plain web page (a link it opens): scripts and page storage on. */
public class OuterWebView extends WebView {

    public OuterWebView(Context context) {
        super(context);
        DisplayUtils.setupWebView(this);
    }

    public OuterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayUtils.setupWebView(this);
    }
}
