/*
 * A fee-check task that offers the higher-tier membership when an MV's chosen quality needs it. It
 * builds a dialog for the current orientation, with text naming the request's quality. prepare
 * shows the dialog, execute dismisses it, and finish rebuilds and reshows it. Confirming marks the
 * request as needing a fee before the base check runs.
 */
package com.zaltatro.framework.musicfees.mvfee.purchase;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;

import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.framework.musicfees.ui.dialog3.MemberDialogListener;
import com.zaltatro.framework.musicfees.ui.dialog3.SimpleTextBuilder;

public class MvSqVipDialog extends MvFeeCheckTask {

    private Dialog dialog;

    MvSqVipDialog(Context context, MvFeeRequest request) {
        super(context, request);
        // Builds the dialog while constructing, so prepare can show it at once.
        notifySuccess();
    }

    private Dialog createLandscapeDialog(Context context, final MvFeeRequest request) {
        BaseDialog2 dialog = new BaseDialog2(context);
        dialog.setTitleVisible(false);
        AudioQuality quality = request.getQuality();
        // A request with no quality falls back to a fixed label, so the formatted message always
        // has an argument.
        String qualityName = quality == null ? "超清" : quality.getDisplayName();
        String message = context.getString(R.string.mv_sq_vip_toast, qualityName);
        dialog.setMessage(message);
        dialog.setPositiveHint("开通豪华VIP");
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

        AudioQuality quality = request.getQuality();
        String qualityName = quality == null ? "超清" : quality.getDisplayName();
        String title = context.getString(R.string.mv_sq_vip_toast, qualityName);
        // The portrait layout also formats a privilege caption with the same quality name.
        String icontitle = context.getString(R.string.mv_sq_vip_icon_title, qualityName);

        return new SimpleTextBuilder(context)
                .setContent(title)
                .setVipLevel(0f)
                .setButton("开通豪华VIP", null, null)
                .setLabel("会员畅享")
                .setPrivilege(icontitle, com.zaltatro.android.remix.R.drawable.eq1)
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
    void handleCheck(boolean showDialog) {
        // Set before the base check, the reverse of the plain download dialog, so the base logic
        // treats this request as one that needs payment.
        request.setFeeNeeded(true);
        super.handleCheck(showDialog);
    }

    @Override
    public void prepare() {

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
        // Dismisses the previous dialog before replacing it. If the orientation is neither
        // landscape nor portrait, no new dialog is built and the old reference stays.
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
        // Rebuilds with the current orientation and quality text, then shows the result.
        notifySuccess();
        prepare();
    }

}
