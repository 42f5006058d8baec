package com.zaltatro.common.youngmode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zaltatro.common.R;

/**
 * Tells the user that young mode stops playback now (type 1: today's listening time is used up,
 * 2: the night hours), with one button that closes it; the callback hears when it is closed.
 */
public class YoungModeDialog extends AlertDialog {
    /** Hears that the dialog of a limit type was closed. */
    public interface Callback {
        void onClosed(int type);
    }

    public YoungModeDialog(Context context, final int type, final Callback callback) {
        this(context, context.getString(R.string.young_mode_dialog_title), context.getString(messageOf(type)));
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onClosed(type);
                }
            }
        });
    }

    public YoungModeDialog(Context context, String title, String message) {
        super(context);
        update(title, message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.young_mode_dialog_ok), (OnClickListener) null);
    }

    public void update(String title, String message) {
        setTitle(title);
        setMessage(message);
    }

    static int messageOf(int type) {
        return type == 2 ? R.string.young_mode_limit_night : R.string.young_mode_limit_time;
    }
}
