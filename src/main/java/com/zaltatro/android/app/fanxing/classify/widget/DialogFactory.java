/*
 * Builds, configures and immediately shows an Android Dialog around a caller-supplied content
 * view. Callers either pass everything to createDialog or fill a DialogConfig, with optional
 * DialogLayoutParams and DialogListeners, and call showDialog, which puts defaults in for the
 * missing parts and forwards to createDialog. Up to three views in the content are looked up by id
 * and wired to one DialogButtonListener. The window's size, offset, gravity and dimming are then
 * written back to the window before show, so the returned dialog is already visible.
 */
package com.zaltatro.android.app.fanxing.classify.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

public class DialogFactory {

    /**
     * Mutable settings read by showDialog; anything left unset stays zero, false or null, so both
     * cancel flags default to false and a null layoutParams or listeners is replaced by defaults.
     */
    public static class DialogConfig {
        /**
         * Each id is looked up in the content view; an id that matches no view gives null there,
         * and that button gets no click handler.
         */
        int button1Id = 0;
        int button2Id = 0;
        int button3Id = 0;

        DialogLayoutParams layoutParams;
        boolean canceledOnTouchOutside;
        boolean cancelable;
        DialogListeners listeners;
        public void setButton1Id(int id) {
            button1Id = id;
        }

        public void setButton2Id(int id) {
            button2Id = id;
        }

        public void setButton3Id(int id) {
            button3Id = id;
        }

        public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setLayoutParams(DialogLayoutParams layoutParams) {
            this.layoutParams = layoutParams;
        }

        public void setListeners(DialogListeners dialogListeners) {
            this.listeners = dialogListeners;
        }
    }

    public static class DialogListeners {
        private DialogInterface.OnShowListener onShowListener = null;
        private DialogInterface.OnDismissListener onDismissListener = null;

        public static DialogListeners create() {
            return new DialogListeners();
        }

        public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
        }

        public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
        }
    }

    /**
     * Window geometry for the dialog; by default it wraps its content, is centred, dimmed and has
     * no offset.
     */
    public static class DialogLayoutParams {

        int x = 0;
        int y = 0;
        /**
         * The default is WRAP_CONTENT (-2), not 0, so createDialog's 275dp fallback width only
         * applies when 0 is passed explicitly.
         */
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean dimBehind = true;
        int gravity = Gravity.CENTER;

        public static DialogLayoutParams create() {
            return new DialogLayoutParams();
        }

        private DialogLayoutParams() {

        }

        public DialogLayoutParams(int x, int y, int width, int height, boolean dimBehind, int gravity) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.dimBehind = dimBehind;
            this.gravity = gravity;
        }
    }

    /**
     * Button1 reports onPositive, while button2 and button3 both report onNegative. The click
     * handlers never dismiss the dialog, so the listener must do that if it is wanted.
     */
    public static interface DialogButtonListener {
        void onPositive(DialogInterface dialog);
        void onNegative(DialogInterface dialog);
    }

    public static Dialog showDialog(final Context context, final View contentView, final DialogConfig config, final DialogButtonListener buttonListener) {

        // A DialogConfig with nothing set therefore still yields a centred, dimmed, wrap-content
        // dialog that neither back nor an outside touch cancels.
        DialogLayoutParams layoutParams = config.layoutParams == null ? DialogLayoutParams.create() : config.layoutParams;
        DialogListeners listeners = config.listeners == null ? DialogListeners.create() : config.listeners;

        return createDialog(context, contentView,
                config.button1Id, config.button2Id, config.button3Id,
                layoutParams.x, layoutParams.y, layoutParams.width,
                layoutParams.height, layoutParams.dimBehind,
                layoutParams.gravity, config.cancelable,
                config.canceledOnTouchOutside, buttonListener,
                listeners.onDismissListener, listeners.onShowListener);
    }

    public static Dialog createDialog(final Context context,
                                      final View contentView,
                                      int button1Id,
                                      int button2Id,
                                      int button3Id,
                                      int x,
                                      int y,
                                      int width,
                                      int height,
                                      boolean dimBehind,
                                      int gravity,
                                      boolean cancelable,
                                      boolean canceledOnTouchOutside,
                                      final DialogButtonListener buttonListener,
                                      DialogInterface.OnDismissListener dismissListener,
                                      DialogInterface.OnShowListener OnShowListener) {

        final Dialog dialog = new Dialog(context, R.style.fa_Fanxing_Custom_Dialog);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        // With a null buttonListener the ids are still looked up, but no button is wired.
        View okBtn = contentView.findViewById(button1Id);
        View cancelBtn = contentView.findViewById(button2Id);
        View cancelBtn2 = contentView.findViewById(button3Id);
        if (buttonListener != null) {
            if (okBtn != null) {
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A failure in click reporting is swallowed so the button callback below
                        // still runs.
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {}
                        buttonListener.onPositive(dialog);
                    }
                });
            }
            if (cancelBtn != null) {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {}
                        buttonListener.onNegative(dialog);
                    }
                });
            }
            if (cancelBtn2 != null) {
                cancelBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {}
                        buttonListener.onNegative(dialog);
                    }
                });
            }
        }

        // These window attributes are edited in place and then passed back through setAttributes
        // below so the window applies them.
        final WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
        // Zero width means a fixed 275dp; any other value, including WRAP_CONTENT or MATCH_PARENT,
        // is used as given.
        if (width == 0) {
            windowLayoutParams.width = DisplayUtils.dip2px(context, 275f);
        } else {
            windowLayoutParams.width = width;
        }
        // This only clears FLAG_DIM_BEHIND; passing true leaves the window's existing flags
        // untouched.
        if (!dimBehind) {
            windowLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        windowLayoutParams.x = x;
        windowLayoutParams.y = y;
        windowLayoutParams.gravity = gravity;
        // Zero height keeps the height the window already has rather than forcing it to 0.
        if (height != 0) {
            windowLayoutParams.height = height;
        }
        dialog.getWindow().setAttributes(windowLayoutParams);
        dialog.getWindow().setWindowAnimations(com.zaltatro.android.remix.R.style.jl);
        // Both listeners are attached before show() so that the show listener fires for this first
        // display.
        if (OnShowListener != null) {
            dialog.setOnShowListener(OnShowListener);
        }
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        dialog.show();
        return dialog;
    }
}
