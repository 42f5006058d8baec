/*
 * Builds and shows MessageDialog popups from a few convenience entry points that all end in
 * createDialog, or in its near copy createGravityDialog that also sets message alignment. The
 * wrappers only choose defaults: whether the theme is applied, which button labels come from
 * string resources, and which listeners run. createDialog then configures the dialog, picks a
 * button mode from which labels are non-empty, shows it, and returns it even when showing failed.
 * Callers get back the same object they can later dismiss.
 */
package com.zaltatro.ktv.android.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;

public class CommonDialogs {

    public interface DialogCallback {

    }

    /**
     * A null title hides the title row, and the theme is always applied. Both button labels and
     * listeners pass through unchanged.
     */
    public static Dialog showDialog(
            Context context,
            String message,
            String positiveString,
            DialogInterface.OnClickListener onPositiveListener,
            String negativeString,
            DialogInterface.OnClickListener onNegativeListener
    ) {
        return showCancelableDialog(
                context, null, message, positiveString, onPositiveListener, negativeString, onNegativeListener);
    }

    /**
     * The confirm and cancel labels come from string resources. The cancel listener only dismisses
     * the dialog, so the caller handles the positive click alone.
     */
    public static Dialog showConfirmDialog(
            Context context,
            String message,
            DialogInterface.OnClickListener onPositiveListener
    ) {
        return showCancelableDialog(
                context, null,
                message,
                context.getString(R.string.ktv_confirm),
                onPositiveListener,
                context.getString(R.string.ktv_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * An empty title hides the title row, the same as a null title would. Both labels come from
     * resources and both listeners are supplied by the caller.
     */
    public static Dialog showTwoButtonDialog(
            Context context,
            String message,
            DialogInterface.OnClickListener onPositiveListener,
            DialogInterface.OnClickListener onNegativeListener) {
        return showCancelableDialog(context, "", message,
                context.getString(R.string.ktv_confirm), onPositiveListener,
                context.getString(R.string.ktv_cancel), onNegativeListener);
    }


    /**
     * Passing an empty negative label means createDialog sets button mode 1, leaving only the
     * confirm button.
     */
    public static Dialog showOneButtonDialog(boolean applyTheme,
            Context context,
            String message,
            DialogInterface.OnClickListener onPositiveListener) {
           return createDialog(applyTheme,
                   context, "", message,
                   context.getString(R.string.ktv_confirm), onPositiveListener,
                   "", null);

    }


    /**
     * An empty or null message is replaced by the app name string, so the body is never blank.
     */
    public static Dialog createDialog(boolean applyTheme, Context context, String title,
            CharSequence message,
            String positiveString, DialogInterface.OnClickListener onPositiveListener,
            String negativeString, DialogInterface.OnClickListener onNegativeListener) {
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.common_app_name);
        }
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.applyTheme(applyTheme);
        messageDialog.setNegativeListener(onNegativeListener);
        messageDialog.setPositiveListener(onPositiveListener);
        // TextUtils.isEmpty treats null and "" alike. The title row is shown only for a non-empty
        // title.
        if (TextUtils.isEmpty(title)) {
            messageDialog.setTitleVisible(false);
        } else {
            messageDialog.setTitle(title);
            messageDialog.setTitleVisible(true);
        }
        // The button mode is set only when exactly one label is non-empty: mode 0 for
        // negative-only and mode 1 for positive-only. When both labels are given, or neither is,
        // the dialog keeps whatever mode it already had.
        if (TextUtils.isEmpty(positiveString) && !TextUtils.isEmpty(negativeString)) {
            messageDialog.setButtonMode(0);
        }
        if (!TextUtils.isEmpty(positiveString) && TextUtils.isEmpty(negativeString)) {
            messageDialog.setButtonMode(1);
        }
        messageDialog.setMessage(message);
        // An empty label is skipped rather than set, so the dialog's existing hint text stays in
        // place.
        if (!TextUtils.isEmpty(positiveString)) {
            messageDialog.setPositiveHint(positiveString);
        }
        if (!TextUtils.isEmpty(negativeString)) {
            messageDialog.setNegativeHint(negativeString);
        }
        // The back key can cancel the dialog, but a touch outside it cannot.
        messageDialog.setCancelable(true);
        messageDialog.setCanceledOnTouchOutside(false);
        // Any exception from show(), for example a context whose window is gone, is logged and
        // swallowed. The unshown dialog is still returned.
        if (!messageDialog.isShowing()) {
            try {
                messageDialog.show();
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return messageDialog;
    }

    /**
     * @param gravity            对齐方式
     */
    public static Dialog createGravityDialog(boolean applyTheme, Context context, String title,
            CharSequence message,
            int gravity,
            String positiveString, DialogInterface.OnClickListener onPositiveListener,
            String negativeString, DialogInterface.OnClickListener onNegativeListener) {
        // Follows the same steps as createDialog. The only difference is the extra
        // setMessageGravity call, which must come after setMessage has placed the text.
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.common_app_name);
        }
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.applyTheme(applyTheme);
        messageDialog.setNegativeListener(onNegativeListener);
        messageDialog.setPositiveListener(onPositiveListener);
        if (TextUtils.isEmpty(title)) {
            messageDialog.setTitleVisible(false);
        } else {
            messageDialog.setTitle(title);
            messageDialog.setTitleVisible(true);
        }
        if (TextUtils.isEmpty(positiveString) && !TextUtils.isEmpty(negativeString)) {
            messageDialog.setButtonMode(0);
        }
        if (!TextUtils.isEmpty(positiveString) && TextUtils.isEmpty(negativeString)) {
            messageDialog.setButtonMode(1);
        }
        messageDialog.setMessage(message);
        messageDialog.setMessageGravity(gravity);
        if (!TextUtils.isEmpty(positiveString)) {
            messageDialog.setPositiveHint(positiveString);
        }
        if (!TextUtils.isEmpty(negativeString)) {
            messageDialog.setNegativeHint(negativeString);
        }
        messageDialog.setCancelable(true);
        messageDialog.setCanceledOnTouchOutside(false);
        if (!messageDialog.isShowing()) {
            try {
                messageDialog.show();
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return messageDialog;
    }

    /**
     * Forwards to createDialog with applyTheme set to true. It adds nothing else, so the dialog
     * behaves exactly as createDialog describes.
     */
    public static Dialog showCancelableDialog(
            Context context,
            String title,
            CharSequence message,
            String positiveString,
            DialogInterface.OnClickListener onPositiveListener,
            String negativeString,
            DialogInterface.OnClickListener onNegativeListener
    ) {
        return createDialog(true, context, title, message, positiveString, onPositiveListener, negativeString, onNegativeListener);
    }
}
