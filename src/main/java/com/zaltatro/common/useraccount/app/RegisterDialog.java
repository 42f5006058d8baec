package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Tells the user that the phone number of a registration already has an account
 * (RegBaseFragment.showRegisterDialog, server errors 30712 and 20010).
 */
public class RegisterDialog extends AlertDialog {

    public RegisterDialog(Activity context, String mobile) {
        super(context);
        setMessage("手机号" + (mobile == null ? "" : mobile) + "已注册，请直接登录");
        setButton(DialogInterface.BUTTON_POSITIVE, "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
