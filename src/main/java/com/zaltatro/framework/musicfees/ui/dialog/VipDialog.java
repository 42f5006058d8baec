/*
 * Wraps AudioBookVipPayDialog so callers can show, dismiss and query a VIP pay dialog. showDialog
 * builds a new dialog each time from the stored mode, style, message and dismiss listener, and
 * does nothing while one is showing. Because of this, changed settings only reach dialogs shown
 * after the change.
 */
package com.zaltatro.framework.musicfees.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.zaltatro.android.audiobook.vip.widget.AudioBookVipPayDialog;
import com.zaltatro.framework.musicfees.ui.FeesDialogInfo;

public class VipDialog extends BaseDialogHelper {
    private AudioBookVipPayDialog dialog;
    private int dialogMode;
    private int dialogStyle;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Passed to the dialog as its source tag; stays empty unless setMessage is called.
     */
    private String message = "";

    public VipDialog(Context context) {
        super(context);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Returns the last dialog built, which may already be dismissed, or null before the first
     * showDialog.
     */
    public AudioBookVipPayDialog getDialog() {
        return this.dialog;
    }

    /**
     * The given FeesDialogInfo becomes the new dialog's pay callback.
     */
    public void showDialog(FeesDialogInfo feesDialogInfo) {
        AudioBookVipPayDialog audioBookVipPayDialog = this.dialog;
        if (audioBookVipPayDialog != null && audioBookVipPayDialog.isShowing()) {
            return;
        }
        this.dialog = new AudioBookVipPayDialog(this.context);
        this.dialog.setPayType(this.dialogMode);
        this.dialog.setSourceTag(this.message);
        this.dialog.setPayCallback(feesDialogInfo);
        this.dialog.setFromSource(this.dialogStyle);
        this.dialog.setOnDismissListener(this.dismissListener);
        this.dialog.show();
    }

    public void dismissDialog() {
        AudioBookVipPayDialog audioBookVipPayDialog = this.dialog;
        if (audioBookVipPayDialog != null && audioBookVipPayDialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public boolean isShowing() {
        AudioBookVipPayDialog audioBookVipPayDialog = this.dialog;
        if (audioBookVipPayDialog != null) {
            return audioBookVipPayDialog.isShowing();
        }
        return false;
    }

    /**
     * Read only in showDialog, so it has no effect on a dialog that is already showing.
     */
    public void setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }
}
