package com.zaltatro.common.userinfo;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * Asks whether the partner account (or phone) that is bound to another account is to be moved to
 * the account shown: the bind type is 3 WeChat, 4 QQ, 5 Weibo, 6 and 7 a partner verification at
 * sign-in. Confirming tells the merge listener, and the dismiss listener which bind was chosen;
 * cancelling tells the dismiss listener that the dialog went away.
 */
public class AccountMergeDialog extends MessageDialog {

    /** The account that a partner account or phone is already bound to. */
    public static class AccountInfo {
        public String uid;
        public String userName;
        public String accountName;
        public String nickname;
        public String picUrl;
        /** 0 none, 1 VIP, other values a music package. */
        public int vipType;
        /** Numbers as text, as the account service answers them. */
        public String favoriteCount;
        public String listenCount;
        /** The bound account can be merged into the signed-in one. */
        public boolean mergeable;
        /** The bound account is a VIP, and the address of its VIP badge. */
        public boolean vip;
        public String vipIcon;
    }

    /** The user confirmed the move to the account shown. */
    public interface MergeConfirmListener {
        void onConfirm();
    }

    /** How a bind's dialogs ended. */
    public interface DismissListener {
        /** The bind of the given type was confirmed (granted) and is to go ahead, merged or not. */
        void onMergeSelected(int type, boolean granted, boolean isMerged);

        /** The account shown is to be cancelled (isMerged: after merging its data). */
        void onUnbindAccount(AccountInfo accountInfo, boolean granted, boolean isMerged);

        void onDismiss();
    }

    private final AccountInfo accountInfo;
    private final int bindType;
    private MergeConfirmListener mergeListener;
    private DismissListener dismissListener;

    public AccountMergeDialog(Context context, AccountInfo accountInfo, int bindType) {
        super(context);
        this.accountInfo = accountInfo;
        this.bindType = bindType;
        setTitle("帐号已被绑定");
        setMessage(buildMessage());
        setNegativeHint("取消");
        setPositiveHint("确定");
        setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (mergeListener != null) {
                    mergeListener.onConfirm();
                }
                if (dismissListener != null) {
                    dismissListener.onMergeSelected(AccountMergeDialog.this.bindType, true, false);
                }
            }

            @Override
            public void onNegativeClick() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }

    private String buildMessage() {
        String name = accountInfo == null ? null
                : !TextUtils.isEmpty(accountInfo.nickname) ? accountInfo.nickname : accountInfo.userName;
        String target = TextUtils.isEmpty(name) ? "其他帐号" : "帐号“" + name + "”";
        return "该帐号已绑定到" + target + "，确定后将改为绑定到当前登录的帐号。";
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setMergeListener(MergeConfirmListener listener) {
        this.mergeListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }
}
