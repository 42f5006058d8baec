/*
 * Implements the short-video provider interface by passing web-page requests to
 * KugouWebUtils.startWebActivity, which takes type before url.
 */
package com.zaltatro.android.shortvideo.provider;

import android.content.Context;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.shortvideo.provider.ISvInvokMainFuncProvider;

public class ShortVideoMainFuncProvider implements ISvInvokMainFuncProvider {

    @Override
    public void openWebActivity(Context context, String strUrl, String type) {
        KugouWebUtils.startWebActivity(context, type, strUrl);
    }
}
