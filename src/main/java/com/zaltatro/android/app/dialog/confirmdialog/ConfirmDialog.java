package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * A confirmation asked of the user: the title (with the version it concerns, if any) and the
 * message; confirming opens the address it carries. ConfirmDialogManager knows it while it shows.
 */
public class ConfirmDialog extends MessageDialog {

    public ConfirmDialog(final Context context, String title, String version, String message, final String extra) {
        super(context);
        setTitle(TextUtils.isEmpty(version) ? title : title + " " + version);
        setMessage(message);
        setButtonMode(BaseFragmentDialog.MODE_BOTH);
        setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (TextUtils.isEmpty(extra)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extra));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (RuntimeException e) {
                    // nothing on the device opens it
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ConfirmDialogManager.getInstance().onDismissed(ConfirmDialog.this);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        ConfirmDialogManager.getInstance().onShown(this);
    }
}
