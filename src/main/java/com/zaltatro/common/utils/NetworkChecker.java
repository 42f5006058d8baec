/*
 * Answers whether the app may reach the network, and tells the user when it may not. Static checks
 * use the application context to test device connectivity, the user's offline mode and a stored
 * area code, with many aliases forwarding to the same few checks. Static tips log the caller's
 * scene and show a toast. The instance methods take a caller's context and test connectivity, then
 * the environment's online flag. They return false at once while an offline dialog is scheduled on
 * the main thread. That dialog lives in one field shared by both instance methods and
 * dismissDialog, so it is built once and reused.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.util.Pair;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.OptionDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkStateHolder;

import rx.android.schedulers.AndroidSchedulers;

public class NetworkChecker {

    /** The area code the server hands out for the home region, which is also the stored default. */
    private static final String HOME_AREA = "1";

    /**
     * Created lazily by whichever instance check first needs it and never reset to null, so later
     * calls show the same dialog and dismissDialog only hides it.
     */
    private CommonDialog dialog;

    // ---- static checks: the device's connection, the user's offline mode, and the region

    /** The device has a connected network. */
    public static boolean isAvailable() {
        return NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext());
    }

    /**
     * Each alias here forwards to isAvailable and adds no behaviour, so changing isAvailable
     * changes all of them.
     */
    public static boolean isNetworkAvailable() { return isAvailable(); }
    public static boolean isConnected() { return isAvailable(); }
    public static boolean isNetworkOk() { return isAvailable(); }
    public static boolean isNetworkUsable() { return isAvailable(); }

    /** The user lets the app use the network: offline mode is off. */
    public static boolean isAllowed() {
        return !NetworkUtils.isOfflineMode(KGCommonApplication.getContext());
    }

    /**
     * Both aliases forward to isAllowed, so they read the offline-mode preference, not
     * connectivity.
     */
    public static boolean isNetworkAllowed() { return isAllowed(); }
    public static boolean isOnline() { return isAllowed(); }

    /** Connected, and allowed to use it: the network services may be called. */
    public static boolean check() {
        return isAvailable() && isAllowed();
    }

    public static boolean canUseNetService() { return check(); }
    public static boolean getState() { return check(); }
    public static boolean getNetworkState() { return check(); }

    /** The server placed this client in the home region (the first field of its area code). */
    public static boolean isRegionAllowed() {
        String area = UserPrefs.getKey80Value();
        // An unset or empty area counts as allowed. Otherwise only the first comma-separated
        // field, trimmed, is compared: " 1 ,3" gives "1" and passes, while "2,1" gives "2" and
        // fails.
        return area == null || area.length() == 0 || HOME_AREA.equals(area.split(",")[0].trim());
    }

    public static boolean isChinaIp() { return isRegionAllowed(); }
    /**
     * Requires the region and offline-mode checks to pass, but not a connection.
     */
    public static boolean isAccessible() { return isRegionAllowed() && isAllowed(); }

    // ---- tips; scene is the caller's code (1001 and up), kept in the log

    /** Tells the user that the device has no network. */
    public static void showUnavailableTip(int scene) {
        tip(scene, R.string.no_network);
    }

    public static void showNetworkTip(int scene) { showUnavailableTip(scene); }
    public static void showError(int scene) { showUnavailableTip(scene); }
    public static void showNetworkError(int scene) { showUnavailableTip(scene); }
    public static void showNetworkDialog(int scene) { showUnavailableTip(scene); }
    public static void showUnavailable(int scene) { showUnavailableTip(scene); }
    public static void showNoNetworkDialog(int scene) { showUnavailableTip(scene); }
    public static void showUnavailableHint(int scene) { showUnavailableTip(scene); }
    public static void showTip(int scene) { showUnavailableTip(scene); }
    public static void showNoNetworkTip(int scene) { showUnavailableTip(scene); }
    public static void showNoNetwork(int scene) { showUnavailableTip(scene); }
    public static void showNetworkUnavailable(int scene) { showUnavailableTip(scene); }
    public static void showErrorTip(int scene) { showUnavailableTip(scene); }
    public static void handleNetworkError(int scene) { showUnavailableTip(scene); }

    /** Tells the user that offline mode keeps the app off the network. */
    public static void showOfflineDialog(int scene) {
        tip(scene, R.string.album_page_offline_mode);
    }

    public static void notifyOffline(int scene) { showOfflineDialog(scene); }
    public static void notifyNotAllowed(int scene) { showOfflineDialog(scene); }
    public static void request(int scene) { showOfflineDialog(scene); }

    /** Tells the user why a network feature is blocked: offline mode, or the region. */
    public static void showBlockedTip(int scene) {
        // Offline mode takes precedence: the region message is shown whenever offline mode is off,
        // whatever isRegionAllowed would return.
        tip(scene, isAllowed() ? R.string.netcore_region_blocked : R.string.album_page_offline_mode);
    }

    public static void showDeniedTip(int scene) { showBlockedTip(scene); }

    /**
     * Every tip goes through here; the scene reaches only the debug log, and the toast always uses
     * the application context rather than any caller's.
     */
    private static void tip(int scene, int resId) {
        DebugLog.debug("NetworkChecker", "tip for scene " + scene);
        ToastUtils.showToast(KGCommonApplication.getContext(), resId);
    }

    /**
     * Returns synchronously: false with no device network (toast if pop), false when the
     * environment is not online (offline dialog if pop), else true. The dialog appears only after
     * this method has returned.
     */
    public boolean checkNetwork(final Context context, final boolean pop) {
        if (!SystemUtils.isNetworkAvailable(context)) {
            if (pop) {
                ToastUtils.showToast(context, R.string.no_network);
            }
            return false;
        }
        // Unlike the static checks, this uses EnvManager's online flag rather than the
        // offline-mode preference.
        if (!EnvManager.isOnline()) {
            // The show or no-show value is computed here on the calling thread, because just()
            // takes an already evaluated value; observeOn moves only the dialog work to the main
            // thread.
            if (pop) {
                // Show the offline dialog on the main thread unless the prompt is disabled
                rx.Observable.just(SystemUtils.isNetworkAvailable(context) && !NetworkStatusHelper.isOfflinePromptDisabled(context))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        showDialog((boolean)o);
                    }

                    // The first true value builds the plain offline dialog, and the isShowing
                    // check keeps repeated calls from showing it twice. Hiding the option here
                    // also undoes a visible option left on the shared dialog by
                    // checkNetworkWithCallback.
                    public void showDialog(boolean isShow) {
                        if (isShow && dialog == null) {
                            dialog = SystemUtils.createOfflineDialog(context);
                        }
                        if (isShow && !dialog.isShowing()) {
                            dialog.setOptionVisible(false);
                            dialog.show();
                        }
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable e2) {
                    }
                });
            }
            return false;
        }
        return true;
    }

    /**
     * Same outcomes as checkNetwork, but the offline dialog shows an extra option and reports
     * clicks to listener.
     */
    public boolean checkNetworkWithCallback(final Context context, final boolean pop, final OptionDialog.DialogClickListener listener) {
        if (!SystemUtils.isNetworkAvailable(context)) {
            if (pop) {
                ToastUtils.showToast(context, R.string.no_network);
            }
            return false;
        }
        // The detected state is stored in the shared holder only once the device is known to be
        // connected, and before the online check, so it is updated whether or not a dialog
        // follows.
        NetworkStateHolder.getInstance().setNetworkState(NetworkStatusHelper.getNetworkState(KGCommonApplication.getContext()));
        if (!EnvManager.isOnline()) {
            if (pop) {
                rx.Observable.just(SystemUtils.isNetworkAvailable(context) && !NetworkStatusHelper.isOfflinePromptDisabled(context))
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        showDialog((boolean)o);
                    }

                    public void showDialog(boolean isShow) {
                        if (isShow && dialog == null) {
                            // Built only if no dialog exists yet; if checkNetwork created the
                            // dialog first, that dialog is reused instead of this option dialog.
                            dialog = SystemUtils.createOfflineOptionDialog(context, null, null, new Pair<>("继续浏览", "继续浏览"), listener);
                        }
                        // The dialog is still null when isShow is false and none was built
                        // earlier; returning here avoids calling methods on null.
                        if (dialog == null) {
                            return;
                        }
                        // The listener is replaced on every call, even when the dialog is not
                        // shown. OK, option and cancel all report onOptionClick(0), so the
                        // listener cannot tell which was pressed, and a null listener makes every
                        // button do nothing.
                        dialog.setDialogClickListener(new CommonDialog.DialogClickListener() {
                            @Override
                            public void onOKClick() { if (listener != null) { listener.onOptionClick(0); } }
                            @Override
                            public void onOptionClick(int which) { if (listener != null) { listener.onOptionClick(0); } }
                            @Override
                            public void onCancelClick() { if (listener != null) { listener.onOptionClick(0); }  }
                        });
                        if (isShow && !dialog.isShowing()) {
                            // The option button is made visible, the reverse of checkNetwork's
                            // setting on the same dialog.
                            dialog.setOptionVisible(true);
                            dialog.show();
                        }
                    }
                }, new rx.functions.Action1() {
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
     * Hides the dialog if one was ever created; the field keeps it, so the next check reuses the
     * same instance.
     */
    public void dismissDialog() {
        if (dialog != null) { dialog.dismiss();}
    }

}
