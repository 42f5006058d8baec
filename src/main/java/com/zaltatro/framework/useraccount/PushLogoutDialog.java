package com.zaltatro.framework.useraccount;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/** Tells the user that the account was signed out by the server (signed in elsewhere), with the way back to the login page. */
public class PushLogoutDialog {

    public static void show(final Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        MessageDialog dialog = new MessageDialog(context);
        dialog.setTitleVisible(false);
        dialog.setButtonMode(MessageDialog.MODE_BOTH);
        dialog.setMessage(R.string.push_logout_message);
        dialog.setPositiveHint(R.string.push_logout_login);
        dialog.setNegativeHint(R.string.bind_phone_close);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                KGSystemUtil.startLoginFragment(context, true, "");
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }
}
