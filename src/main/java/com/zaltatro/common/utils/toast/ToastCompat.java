package com.zaltatro.common.utils.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes toasts on the application's context, so that a toast outlives the activity that asked for it.
 */
public class ToastCompat {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return Toast.makeText(appContext, text, duration);
    }
}
