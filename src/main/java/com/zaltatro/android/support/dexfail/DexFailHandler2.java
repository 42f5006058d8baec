package com.zaltatro.android.support.dexfail;

import android.app.Dialog;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.multidex.DexLoadResult;

/**
 * The dialogs' side of {@link DexFailHandler}: a dialog that is built while the app's code could
 * not be loaded tells the user, through the handler, to install the app again.
 */
public class DexFailHandler2 {

    public static void handle(Dialog dialog) {
        DexLoadResult result = KGCommonApplication.mDexLoadResult;
        if (dialog != null && result != null && !result.loaded) {
            DexFailHandler.getInstance(dialog.getContext().getApplicationContext()).handle(result);
        }
    }
}
