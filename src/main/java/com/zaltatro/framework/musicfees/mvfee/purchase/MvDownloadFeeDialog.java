/*
 * A fee-check task that offers membership for downloading a paid MV through a dialog matched to
 * the screen orientation. Construction builds the dialog right away. prepare shows it, execute
 * dismisses it, and finish rebuilds and reshows it for the current orientation. Confirming in
 * either layout marks the request as not needing a fee before the base check runs.
 */
package com.zaltatro.framework.musicfees.mvfee.purchase;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.framework.musicfees.ui.dialog3.MemberDialogListener;
import com.zaltatro.framework.musicfees.ui.dialog3.SimpleTextBuilder;

public class MvDownloadFeeDialog extends MvFeeCheckTask {

    private Dialog dialog;

    MvDownloadFeeDialog(Context context, MvFeeRequest request) {
        super(context, request);
        // Builds the dialog during construction so that prepare can show it without further setup.
        notifySuccess();
    }

    @Override
    void handleCheck(boolean showDialog) {
        // The flag is set before the base check, so that check sees it.
        request.setFeeNeeded(false);
        super.handleCheck(showDialog);
    }

    private Dialog createLandscapeDialog(Context context, final MvFeeRequest request) {
        BaseDialog2 dialog = new BaseDialog2(context);
        dialog.setTitleVisible(false);
        dialog.setMessage("开通会员即可下载MV");
        dialog.setPositiveHint("开通会员");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                handleCheck(false);
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });

        return dialog;
    }

    private Dialog createPortraitDialog(Context context, MvFeeRequest request) {

        return new SimpleTextBuilder(context)
                .setContent("开通会员即可下载付费MV")
                .setButton("开通会员", null, null)
                .setLabel("会员尊享")
                .setPrivilege("独家MV下载", R.drawable.eq1)
                .setListener(new MemberDialogListener.MemberDialogAction() {
                    @Override
                    public void onConfirm() {
                        handleCheck(false);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
    }

    @Override
    public void prepare() {

        // Shows nothing if no dialog was built, which happens when the orientation is neither
        // landscape nor portrait.
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void execute() {

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean isReady() {

        // Ready only while the dialog is on screen.
        return dialog != null && dialog.isShowing();
    }

    private void notifySuccess() {
        // The old dialog is dismissed before it is replaced, so it is not left visible. If the
        // orientation is neither landscape nor portrait, the field keeps the dismissed dialog.
        execute();
        int type = context.getResources().getConfiguration().orientation;
        if (type == Configuration.ORIENTATION_LANDSCAPE) {
            dialog = createLandscapeDialog(context, request);
        } else if (type == Configuration.ORIENTATION_PORTRAIT) {
            dialog = createPortraitDialog(context, request);
        }
    }

    @Override
    void finish() {
        // Rebuilds for the current orientation and then shows the new dialog.
        notifySuccess();
        prepare();
    }

}
