package com.zaltatro.framework.share.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/** Closes the activity that a share ran in once the share has ended. */
public final class ShareActivityFinisher {

    private ShareActivityFinisher() {
    }

    /** Finishes the activity behind context, if there is one and it is not finishing already. */
    public static void finish(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }
}
