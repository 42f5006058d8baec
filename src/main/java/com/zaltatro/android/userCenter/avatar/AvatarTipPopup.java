package com.zaltatro.android.userCenter.avatar;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * The tip on the user's own page while the avatar is still the default one: its button hands on
 * to the page's listener, which opens the {@link AvatarPopup}.
 */
public class AvatarTipPopup {
    private final DelegateFragment fragment;
    private final View.OnClickListener confirmListener;
    private MessageDialog dialog;

    public AvatarTipPopup(DelegateFragment fragment, View.OnClickListener confirmListener) {
        this.fragment = fragment;
        this.confirmListener = confirmListener;
    }

    public void show() {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        dialog = new MessageDialog(fragment.getActivity());
        dialog.setTitleVisible(false);
        dialog.setMessage("你还在使用默认头像，换一个好看的头像吧");
        dialog.setButtonMode(BaseFragmentDialog.MODE_BOTH);
        dialog.setPositiveHint("更换头像");
        dialog.setNegativeHint("暂不");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (confirmListener != null) {
                    confirmListener.onClick(dialog.getPositiveButton());
                }
            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
