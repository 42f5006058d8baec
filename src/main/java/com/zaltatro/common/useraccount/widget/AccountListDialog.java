package com.zaltatro.common.useraccount.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zaltatro.common.useraccount.entity.AccountItem;

import java.util.List;

/**
 * Lets the user pick which of the accounts of a phone number to sign in to, after the code texted
 * to it was checked. Each row shows the nickname (or user name) and when the account was last used.
 */
public class AccountListDialog {

    public interface OnAccountSelectListener {
        void onCancel();

        void onAccountSelected(AccountItem item);
    }

    private final AlertDialog dialog;

    /** type: the screen that asks (4: code sign-in); mobile and code: what the accounts were found with. */
    public AccountListDialog(Activity activity, final List<AccountItem> accounts, final OnAccountSelectListener listener,
                             int type, String mobile, String code) {
        String[] rows = new String[accounts == null ? 0 : accounts.size()];
        for (int i = 0; i < rows.length; i++) {
            AccountItem item = accounts.get(i);
            String name = TextUtils.isEmpty(item.getNickName()) ? item.getUserName() : item.getNickName();
            rows[i] = TextUtils.isEmpty(item.getDuration()) ? name : name + "（" + item.getDuration() + "）";
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(mobile) ? "选择要登录的帐号" : mobile + " 下的帐号")
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onAccountSelected(accounts.get(which));
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
