package com.zaltatro.common.utils;

import android.content.Context;
import android.util.Pair;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.OptionDialog;
import com.zaltatro.common.network.NetworkStateHolder;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Returns true only when the device has a connection and EnvManager reports online. In every other
 * case it returns false at once, and any offline dialog appears later on the main thread. One
 * dialog field is shared by both checks, so whichever creates it first decides its kind.
 */
public class NetworkChecker {

    private CommonDialog dialog;

    public boolean checkNetwork(final Context context, final boolean pop) {
        if (!SystemUtils.isNetworkAvailable(context)) {
            if (pop) {
                ToastUtil.show(context, R.string.no_network);
            }
            return false;
        }
        // The connection is present but the app is offline, so a dialog is used instead of a
        // toast.
        if (!EnvManager.isOnline()) {
            if (pop) {
                // Show the offline dialog on the main thread unless the prompt is disabled
                rx.e_2.a(SystemUtils.isNetworkAvailable(context) && !NetworkStatusHelper.isOfflinePromptDisabled(context))
                    .a(AndroidSchedulers.mainThread()).a(new rx.b.b_2() {
                    @Override
                    public void call(Object o) {
                        showDialog((boolean)o);
                    }

                    public void showDialog(boolean isShow) {
                        if (isShow && dialog == null) {
                            dialog = SystemUtils.createOfflineDialog(context);
                        }
                        // A dialog created earlier by checkNetworkWithCallback is reused here,
                        // with its option button hidden.
                        if (isShow && !dialog.isShowing()) {
                            dialog.setOptionVisible(false);
                            dialog.show();
                        }
                    }
                }, new rx.b.b_2() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // Errors are dropped because the caller has already received false.
                    public void handleError(Throwable e2) {
                    }
                });
            }
            return false;
        }
        return true;
    }

    public boolean checkNetworkWithCallback(final Context context, final boolean pop, final OptionDialog.DialogClickListener listener) {
        if (!SystemUtils.isNetworkAvailable(context)) {
            if (pop) {
                ToastUtil.show(context, R.string.no_network);
            }
            return false;
        }
        // The stored state is refreshed only after the connectivity check passes, and before the
        // online check.
        NetworkStateHolder.getInstance().setNetworkState(NetworkStatusHelper.getNetworkState(KGCommonApplication.getContext()));
        if (!EnvManager.isOnline()) {
            if (pop) {
                rx.e_2.a(SystemUtils.isNetworkAvailable(context) && !NetworkStatusHelper.isOfflinePromptDisabled(context))
                        .a(AndroidSchedulers.mainThread()).a(new rx.b.b_2() {
                    @Override
                    public void call(Object o) {
                        showDialog((boolean)o);
                    }

                    public void showDialog(boolean isShow) {
                        if (isShow && dialog == null) {
                            dialog = SystemUtils.createOfflineOptionDialog(context, null, null, new Pair<>("继续浏览", "继续浏览"), listener);
                        }
                        // The listener is replaced on each call, so the latest caller is notified.
                        // All three buttons report option 0.
                        dialog.setDialogClickListener(new CommonDialog.DialogClickListener() {
                            @Override
                            public void onOKClick() { if (listener != null) { listener.onOptionClick(0); } }
                            @Override
                            public void onOptionClick(int which) { if (listener != null) { listener.onOptionClick(0); } }
                            @Override
                            public void onCancelClick() { if (listener != null) { listener.onOptionClick(0); }  }
                        });
                        if (isShow && !dialog.isShowing()) {
                            dialog.setOptionVisible(true);
                            dialog.show();
                        }
                    }
                }, new rx.b.b_2() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable e) {
                    }
                });
            }
            return false;
        }
        return true;
    }

    /**
     * This may be called when no dialog exists. The instance is kept for reuse, not cleared.
     */
    public void dismissDialog() {
        if (dialog != null) { dialog.dismiss();}
    }

}
