/*
 * Switches the MV download purchase prompt between two dialogs based on screen orientation:
 * portrait shows the detailed MvDownBuyDialog, and landscape shows a plain PayDialog with one buy
 * button. The inherited hooks are used as they are named: cancel() shows the dialog for the
 * current orientation, and show2() closes both dialogs. Pay info, button labels and listeners are
 * forwarded to the portrait dialog. The buy listener is also kept so the landscape dialog can
 * reuse it.
 */
package com.zaltatro.framework.musicfees.mvfee.purchase;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.framework.musicfees.mvfee.pay.MvPayInfoEntity;

/**
 * mv下载对话框的控制器
 */
public class MvDownBuyController extends MvPayDialogView {

    /**
     * Created in the constructor, so it is never null; the landscape dialog is built only on first
     * use.
     */
    private MvDownBuyDialog downBuyDialog;
    private PayDialog payDialog = null;

    private Context context;
    private boolean isLandscape = false;

    /**
     * Saved by setButtons and read only when the landscape dialog's positive button is tapped, so
     * a listener set after that dialog was built still applies.
     */
    private View.OnClickListener payClickListener = null;

    public MvDownBuyController(Context context) {
        super(context);
        this.context = context;
        downBuyDialog = new MvDownBuyDialog(context);
    }


    @Override
    void cancel() {
        // Orientations other than landscape or portrait leave isLandscape as it was, which is
        // false until a landscape reading occurs.
        int screenOrientation = context.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
        // Portrait shows MvDownBuyDialog, whose show sends a report using payInfo.mvHash, so
        // setPayInfo must be called first.
        if (!isLandscape) {
            downBuyDialog.show();
        } else {
            getPayDialog().show();
        }
    }

    @Override
    void show2() {
        dismissAll();
    }

    private void dismissAll() {
        downBuyDialog.dismiss();
        if (payDialog != null) {
            payDialog.dismiss();
        }
    }

    @Override
    boolean isShowing() {
        if (downBuyDialog.isShowing() || (payDialog != null && payDialog.isShowing())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    void dismiss() {
        // Closes both dialogs, then calls cancel, which opens again the one that matches the
        // current orientation.
        int screenOrientation = context.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
        dismissAll();
        cancel();
    }

    /**
     * True shows the price message and false shows the loading view in its place; only the
     * portrait dialog has these views.
     */
    @Override
    public void setSq(boolean isAvail) {
        downBuyDialog.setContentVisible(isAvail);
    }

    @Override
    public void setPayInfo(AbsFrameworkFragment context, MvPayInfoEntity payInfo) {
        downBuyDialog.bind(context, payInfo);
    }

    @Override
    public void setButtons(String leftButtonMessage, String rightButtomMessage, View.OnClickListener buyClickListener, View.OnClickListener vipClickListener) {
        payClickListener = buyClickListener;
        downBuyDialog.setButtons(leftButtonMessage, rightButtomMessage, buyClickListener, vipClickListener);
    }


    private PayDialog getPayDialog() {
        if (payDialog == null) {
            payDialog = new PayDialog(context);
            payDialog.setTitleVisible(false);
            payDialog.setMessage("版权方要求不能免费下载，可付费后畅享");
            payDialog.setPositiveHint("付费购买");
            payDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    if (null != payClickListener) {
                        // The buy listener receives the pay dialog's root view as the clicked
                        // view.
                        payClickListener.onClick(payDialog.getRoot());
                    }
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
        }
        return payDialog;
    }
}
