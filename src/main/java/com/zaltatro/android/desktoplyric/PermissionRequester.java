/*
 * Static helper that obtains the floating-window (overlay) permission and reports the outcome
 * through PermissionCallback. requestPermission and requestPermissionWithFactory both end in
 * requestPermissionCore with showPrompt false. requestPermissionCore picks one of three paths from
 * RomUtils. The first shows a tips dialog and then opens the system overlay request. The second
 * runs a KGPermission overlay request, with the same kind of dialog as its rationale. The third
 * reports a grant at once. Dialogs come from a LyricTipsDialogFactoryBase built for the given
 * flag, and the callback may be null.
 */
package com.zaltatro.android.desktoplyric;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.lyrictips.LyricTipsDialogFactory;
import com.zaltatro.android.app.lyrictips.LyricTipsDialogFactoryBase;
import com.zaltatro.android.app.lyrictips.dialog.TipsDialog;
import com.zaltatro.android.lyric.utils.LyricLog;
import com.zaltatro.android.lyric.utils.LyricUtils;
import com.zaltatro.android.lyric.utils.RomUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.permission.Rationale;
import com.zaltatro.common.permission.RequestExecutor;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;

public class PermissionRequester {

    public static void requestPermission(final Context context, int flag, final PermissionCallback callback) {
        // Uses the default factory; callers who need other dialog contents pass their own factory
        // to requestPermissionWithFactory.
        LyricTipsDialogFactoryBase factory = new LyricTipsDialogFactory();
        requestPermissionWithFactory(context, factory, flag, callback);
    }

    public static void requestPermissionWithFactory(final Context context, LyricTipsDialogFactoryBase factory, int flag, final PermissionCallback callback) {
        // Always passes false for showPrompt, so the stored-count shortcut below never applies
        // through this entry point.
        requestPermissionCore(context, false, factory, flag, callback);
    }

    public static void requestPermissionCore(final Context context, final boolean showPrompt, LyricTipsDialogFactoryBase factory, int flag, final PermissionCallback callback) {

        if (RomUtils.needCheckVivoPermission()) {
            LyricLog.log("permission utils check vivo permission ");
            // showPrompt is saved under "permission_check_show" on every call, before any dialog
            // is shown.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("permission_check_show", showPrompt).apply();
            // Shortcut when showPrompt is true and the stored "permission_check_count" equals
            // -100: the dialog is skipped and a grant is reported straight away.
            if (showPrompt && PreferenceManager.getDefaultSharedPreferences(context).getInt("permission_check_count", 0) == -100) {
                if (callback != null) {
                    callback.onPermissionGranted();
                }
                return;
            }

            TipsDialog dialog = factory.createDialog(context, flag);
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    LyricLog.log("permission utils check vivo permission onPositiveClick");
                    PreferenceManager2.getInstance().setOverlayPermissionGuideAccepted(true);
                    // On this path the acceptance flag is stored and callback hears the actual
                    // permission state once the request returns.
                    PermissionActivity.requestAlertWindow(context, new PermissionActivity.RequestListener() {
                        @Override
                        public void onRequestCallback() {
                            if (callback != null) {
                                // The result is read from the real overlay state after the request
                                // returns, so a user who leaves the settings screen without
                                // granting is reported as denied.
                                if (LyricUtils.checkFloatWindowPermission(KGApplication.getContext())) {
                                    callback.onPermissionGranted();
                                } else {
                                    callback.onPermissionDenied();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onNegativeClick() {
                    LyricLog.log("permission utils check vivo permission onNegativeClick");
                    // Declining is saved as false, so the preference always holds the user's
                    // latest choice in this dialog.
                    PreferenceManager2.getInstance().setOverlayPermissionGuideAccepted(false);
                    if (callback != null) {
                        callback.onPermissionDenied();
                    }
                }

                @Override
                public void onOptionClick(DialogOption option) {

                }
            });
            dialog.show();
            return;
        }

        // The second path lets KGPermission drive the request: it calls the rationale, then
        // onGranted or onDenied, and start() must come last to begin it.
        if (RomUtils.isInOurFloatWindowPermissionRange()) {
            LyricLog.log("permission utils isInOurFloatWindowPermissionRange");
            KGPermission.with(context).overlay().rationale(new Rationale() {
                @Override
                public void showRationale(Context context, Object data, final RequestExecutor executor) {
                    // The Object data is cast to Void, so the request is expected to pass no data
                    // or null.
                    showRationaleDialog(context, (Void) data, executor);
                }

                public void showRationaleDialog(Context context, Void data, final RequestExecutor executor) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("permission_check_show", showPrompt).apply();
                    // Same -100 shortcut as the first path, except that the request is cancelled
                    // instead of being reported as granted.
                    if (showPrompt && PreferenceManager.getDefaultSharedPreferences(context).getInt("permission_check_count", 0) == -100) {
                        LyricLog.log("permission utils isInOurFloatWindowPermissionRange click cancel");
                        executor.cancel();
                    } else {
                        TipsDialog dialog = factory.createDialog(context, flag);
                        dialog.setOnDialogClickListener(new DialogClickListener() {
                            @Override
                            public void onPositiveClick() {
                                LyricLog.log("permission utils isInOurFloatWindowPermissionRange jump permission");
                                // Execute continues the overlay request and cancel stops it;
                                // exactly one of them runs for each dialog shown.
                                executor.execute();
                            }

                            @Override
                            public void onNegativeClick() {
                                LyricLog.log("permission utils isInOurFloatWindowPermissionRange click cancel");
                                executor.cancel();
                            }

                            @Override
                            public void onOptionClick(DialogOption option) {

                            }
                        });
                        dialog.show();
                    }
                }
            }).onGranted(new Action() {
                @Override
                public void onAction(Object data) {
                    handleGranted((Void) data);
                }

                public void handleGranted(Void data) {
                    LyricLog
                            .log("permission utils isInOurFloatWindowPermissionRange onGranted " + DisplayUtils.getDisplayInfo(KGApplication.getContext()) + " " + LyricUtils.checkFloatWindowPermission(KGApplication.getContext()));
                    if (callback != null) {
                        callback.onPermissionGranted();
                    }
                }
            }).onDenied(new Action() {
                @Override
                public void onAction(Object data) {
                    handleDenied((Void) data);
                }

                public void handleDenied(Void data) {
                    // Logs the same details as onGranted before the denial is passed on.
                    LyricLog.log("permission utils isInOurFloatWindowPermissionRange onDenied " + DisplayUtils.getDisplayInfo(KGApplication.getContext()) + " " + LyricUtils.checkFloatWindowPermission(KGApplication.getContext()));
                    if (callback != null) {
                        callback.onPermissionDenied();
                    }
                }
            }).start();
        } else {
            // On any ROM outside both ranges no request is made, and the caller is told that the
            // permission is granted.
            LyricLog.log("permission utils not isInOurFloatWindowPermissionRange direct open " + DisplayUtils.getDisplayInfo(KGApplication.getContext()) + " " + LyricUtils.checkFloatWindowPermission(KGApplication.getContext()));
            if (callback != null) {
                callback.onPermissionGranted();
            }
        }
    }

    /**
     * Exactly one of these methods runs per request, unless a dialog is shown and then closed
     * without a button click.
     */
    public interface PermissionCallback {

        void onPermissionGranted();

        void onPermissionDenied();

    }
}
