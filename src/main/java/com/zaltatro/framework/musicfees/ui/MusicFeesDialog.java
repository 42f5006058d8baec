package com.zaltatro.framework.musicfees.ui;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.dispatch.FeeCallback;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;

/**
 * The fee dialog of a quality that the user doesn't own (MusicFeeDialogHelper shows it for fee
 * modes 0 and 2): it says that the quality is for members and offers the membership page. In mode
 * 2 a fee way (disFeeWay other than 0, with its page disFeeWayUrl) opens that page instead. A guest
 * is asked to sign in first, through the fee callback. Paying is the pay page's; this dialog grants
 * nothing.
 */
public class MusicFeesDialog extends MessageDialog {
    private final int mode;
    private int clickType;
    private final FeeCallback feeCallBack;
    private final int disFeeWay;
    private final String disFeeWayUrl;
    private final String from;

    public MusicFeesDialog(Context context, int mode, int quality, int clickType, FeeCallback feeCallBack,
                           int disFeeWay, String disFeeWayUrl, String from) {
        super(context);
        this.mode = mode;
        this.clickType = clickType;
        this.feeCallBack = feeCallBack;
        this.disFeeWay = disFeeWay;
        this.disFeeWayUrl = disFeeWayUrl;
        this.from = from;
        setMessage(quality == QualityLevel.QUALITY_HIGHEST.getValue() ? "无损音质为会员专享" : "高品音质为会员专享");
        setPositiveHint("开通会员");
        setNegativeHint("取消");
        setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                dismiss();
                openPayPage();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                if (MusicFeesDialog.this.feeCallBack != null) {
                    MusicFeesDialog.this.feeCallBack.onAbort();
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }

    /** The click that led here: 1 a play, any other a download, share and the like. */
    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    private void openPayPage() {
        if (!UserPrefs.hasValidUser()) {
            if (feeCallBack != null) {
                feeCallBack.onNeedLogin("付费");
            }
            return;
        }
        if (mode == 2 && disFeeWay != 0 && !TextUtils.isEmpty(disFeeWayUrl)) {
            MusicFeeDispatcher.openVipPage(getContext(), disFeeWayUrl, from);
        } else {
            MusicFeeDispatcher.openVip(getContext(), clickType, 1, 0, from);
        }
    }
}
