/*
 * Stand-in for the hot-patch library's AbstractResultService (com.tencent.tinker, not served by Maven
 * Central): the service that hears the result of applying a patch. No patch is ever applied.
 */
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;

public abstract class AbstractResultService extends IntentService {

    public AbstractResultService() {
        super(AbstractResultService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
