package com.zaltatro.shortvideo.provider;

import android.content.Context;

/** What the short-video part asks of the main app: opening a web page (its url, and the page's type or title). */
public interface ISvInvokMainFuncProvider {
    void openWebActivity(Context context, String url, String type);
}
