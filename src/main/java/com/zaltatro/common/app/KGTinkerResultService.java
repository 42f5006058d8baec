package com.zaltatro.common.app;

import android.content.Intent;
import android.util.Log;

import com.tencent.tinker.lib.service.AbstractResultService;

/**
 * Hears the result of applying a hot patch, which the hot-patch loader sends when a patch was tried.
 */
public class KGTinkerResultService extends AbstractResultService {

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("burone-tinker", "patch result: " + intent);
    }
}
