/*
 * Prepares the K-song part before a screen is entered. It refreshes the paths, marks the user as
 * being in sing mode and initializes the event reporter, then calls onKtvCreate on the KtvTarget
 * once the module observable emits.
 */
package com.zaltatro.ktv.android.common.helper;

import android.content.Context;

import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.statistics.KtvEventReporter;

import rx.functions.Action1;

public class KtvEnterInitUtil {

    public static void initKtv(final Context appcontext){
        // A null context skips every step, including the module callback.
        if(appcontext == null){
            return;
        }
        KtvConstants.refreshPaths();
        GlobalUser2.setInSingModel(true);
        KtvEventReporter.init(appcontext);
        KtvModuleManager.observeModule("KtvEnterInitUtil.java#enterKtvInit").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                ktvDialogFactory.getKtvTarget().onKtvCreate();
            }
        }, new EmptyCallback());
    }

}
