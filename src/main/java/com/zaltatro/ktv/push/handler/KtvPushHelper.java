package com.zaltatro.ktv.push.handler;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import rx.functions.Action1;

/**
 * A karaoke push's text (a segue's title, with its subtitle as the page to open) is handed to the
 * karaoke module, once it is loaded; without the module (KtvModuleManager) nothing opens.
 */
public class KtvPushHelper {

    public static void handlePush(final String title, final String subtitle) {
        if (DebugLog.isDebug) {
            DebugLog.d("KtvPushHelper", "push: " + title + " / " + subtitle);
        }
        if (TextUtils.isEmpty(subtitle)) {
            return;
        }
        KtvModuleManager.observeModule("push").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory factory) {
                factory.getKtvTarget().handleEnterUrl(subtitle);
            }
        }, new EmptyCallback());
    }
}
