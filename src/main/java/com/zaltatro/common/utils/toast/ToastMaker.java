package com.zaltatro.common.utils.toast;

import android.content.Context;
import android.widget.Toast;

/** Makes the app's toasts; a duration other than short or long counts as long. */
public final class ToastMaker {

    private ToastMaker() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }

    public static Toast makeText(Context context, int textRes, int duration) {
        return makeText(context, context.getText(textRes), duration);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }
}
