/*
 * Loads the Cupid plugin on demand and keeps one reflected ICupidDynamic instance once it is
 * available. init returns at once when that instance already exists. Otherwise it shows a
 * cancelable progress dialog, asks DynamicLoader for the plugin and, on load success, resolves the
 * instance by reflection before reporting completion or error to the caller's callback.
 * initWithNetworkCheck first checks the activity and the network, then calls init with a
 * CupidCallback wrapper, which drops the result if loading was cancelled. The shared instance is
 * read and written under the CupidAgent class lock, which both static synchronized helpers and the
 * wrapper's synchronized block hold, and each outcome also sends a UmsAgent event.
 */
package com.zaltatro.fanxing.plugin.dynamic.entrance.cupid;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.fanxing.plugin.dynamic.callback.DynamicLoader;
import com.zaltatro.fanxing.plugin.dynamic.callback.PluginLoadListener;
import com.zaltatro.fanxing.plugin.dynamic.entrance.callback.DefaultDynamicCallback;
import com.zaltatro.fanxing.plugin.dynamic.entrance.callback.DynamicCallback;
import com.zaltatro.fanxing.plugin.dynamic.module.PluginModule;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.FanxingUtils;
import com.zaltatro.fanxing.util.NetworkUtil;
import com.zaltatro.common.environment.UserPrefs;

import java.lang.reflect.Method;

/**
 * 动态加载Cupid
 */
public class CupidAgent {

    /**
     * Set only by hasRealLoad; stays null until the plugin class is found and its getInstance
     * succeeds, and a non-null value is what isInited treats as already loaded.
     */
    private static volatile ICupidDynamic cupidDynamic;

    /**
     * 初始化动态加载Cupid
     *
     * @param activity     ：调用此方法的上下文
     * @param autoDownload ：是否自动下载
     * @param onlyWifi     ：下载时是否只在wifi下
     * @param preload      ：是否预加载
     * @param callback     ：加载动态的回调
     */
    public static void init(final Activity activity, boolean autoDownload, boolean onlyWifi, boolean preload, final DynamicCallback callback) {
        Log.d("DynamicCupidAgent", "DynamicCupidAgent init -->   autoDownload:" + autoDownload + "  onlyWifi:" + onlyWifi);
        // Fast path: the instance is already cached, so the callback completes synchronously on
        // the caller's thread with no dialog and no loader call.
        if (isInited()) {
            Log.d("DynamicCupidAgent", "DynamicCupidAgent init --> has init，then return complete");
            if (callback != null) {
                callback.onComplete();
            }
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_qianban_plugin_download_success", "", "7", "hasInit");
            return;
        }
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_qianban_plugin_download_success", "", "7", "init");
        // The dialog is shown before loading starts and is dismissed by load success, load failure
        // or download failure. Cancelling it only calls callback.cancel(), so it is up to the
        // callback to ignore a later result, as CupidCallback does.
        final KGProgressDialog dialog = new KGProgressDialog(activity);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.cancel();
                }
                UmsAgent.onEventWithTwoParams(activity, "fx_qianban_plugin_download_success", "", "2", "");
            }
        });
        dialog.setLoadingType(4);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        DynamicLoader.getInstance().loadPlugin(activity, PluginModule.CUPID, autoDownload, onlyWifi, preload, new PluginLoadListener() {
            @Override
            public void onLoadSuccess() {
                Log.d("DynamicCupidAgent", "DynamicCupidAgent init --> onLoadSuccess");
                // Dismissal is posted to the main thread, while the callback below runs directly
                // on the listener's thread, so it can fire before the dialog is gone.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                // A load reported as successful still counts as an error if the implementation
                // can't be reflected. For example, if getInstance throws, hasRealLoad returns
                // false and the caller gets onError with install result "0".
                if (hasRealLoad()) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                    UmsAgent.onEventWithTwoParams(activity, "fx_qianban_plugin_install_success", "", "1", "");
                }else{
                    if (callback != null) {
                        callback.onError();
                    }
                    UmsAgent.onEventWithTwoParams(activity, "fx_qianban_plugin_install_success", "", "0", "");
                }
            }

            @Override
            public void onLoadFail() {
                Log.d("DynamicCupidAgent", "DynamicCupidAgent init --> onLoadFail");
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                if (callback != null) {
                    callback.onError();
                }
                UmsAgent.onEventWithTwoParams(activity, "fx_qianban_plugin_install_success", "", "0", "");
            }

            @Override
            public void onDownloadSuccess() {
                Log.d("DynamicCupidAgent", "DynamicCupidAgent init --> onDownloadSuccess");
                // Download success leaves the dialog open; only the load outcome or a download
                // failure dismisses it.
                UmsAgent.onEventWithTwoParams(activity, "fx_qianban_plugin_download_success", "", "1", "");
            }

            @Override
            public void onDownloadFail() {
                Log.d("DynamicCupidAgent", "DynamicCupidAgent init --> onDownloadFail");
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                if (callback != null) {
                    callback.onError();
                }
                UmsAgent.onEventWithTwoParams(activity, "fx_qianban_plugin_download_success", "", "0", "");
            }
        });
    }
    /**
     * 初始化动态加载Cupid
     * 带网络判断
     *
     * @param activity       ：调用此方法的上下文
     * @param callback       ：加载动态的回调
     */
    public static void initWithNetworkCheck(final Activity activity, final DynamicCallback callback) {
        // A missing or finishing activity ends here without calling the callback at all, so
        // callers must not wait on it in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // When the network isn't ready, the callback is never called either. The toast shows only
        // if no connection is available, while handleNoNetwork runs in both cases.
        if (!UserPrefs.isNetworkReady()) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                NetworkUtil.showToast(activity, "未找到可用的网络连接");
            }
            FanxingUtils.handleNoNetwork(activity);
            UmsAgent.onEventWithTwoParams(activity, "fx_qianban_plugin_download_success", "", "3", "");
            return;
        }
        // Loads with no auto download, Wi-Fi restriction or preload. Because init receives the
        // wrapper, the dialog's cancel sets the wrapper's own flag, which CupidCallback.onComplete
        // checks. isDynamicReady accepts any instance, so the outcome depends only on whether the
        // instance exists and whether loading was cancelled.
        init(activity, false,false,false,new CupidCallback(callback) {
            @Override
            protected boolean isDynamicReady(ICupidDynamic dynamic) {
                return true;
            }
        });
    }
    /**
     * Synchronized on the class, so two concurrent load successes store the instance only once.
     * Returns true at once when it is cached. Any reflection failure (class absent, no
     * getInstance, invoke error, wrong type) yields false and leaves the field null.
     */
    private static synchronized boolean hasRealLoad() {
        Log.d("DynamicCupidAgent", "DynamicCupidAgent checkHasRealLoad");
        if (cupidDynamic != null) {
            return true;
        }
        try {
            Class cls = Class.forName("com.fanxing.love.plugin.CupidDynamicImpl");
            Method method = cls.getMethod("getInstance");
            cupidDynamic = (ICupidDynamic) method.invoke(null);
            return true;
        } catch (Exception e) {
            Log.d("DynamicCupidAgent", "DynamicCupidAgent checkHasRealLoad exception：" + e);
            e.printStackTrace();
            return false;
        }
    }

    private static synchronized boolean isInited() {
        return cupidDynamic != null;
    }


    /**
     * Wraps the caller's callback so that a completion from init is checked against the cached
     * instance, cancellation and isDynamicReady before it is passed on; errors are forwarded as
     * they are.
     */
    private static abstract class CupidCallback extends DefaultDynamicCallback {

        private DynamicCallback callback;

        public CupidCallback(DynamicCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete() {
            Log.d("DynamicCupidAgent", "DynamicCupidAgent InnerDynamicCallback complete");
            boolean isSuc = false;
            // Holds the same lock as hasRealLoad, so the instance read here is the one that method
            // stored, and isDynamicReady runs while hasRealLoad and isInited are blocked.
            synchronized (CupidAgent.class) {
                if (cupidDynamic != null) {
                    // If this wrapper (cancelled from the dialog) or the wrapped callback is
                    // cancelled, the result is dropped: the wrapped callback gets neither
                    // onComplete nor onError, and only the event with the return tag is sent.
                    if (isCancelled() || (callback != null && callback.isCancelled())) {
                        Log.d("DynamicCupidAgent", "DynamicCupidAgent InnerDynamicCallback complete, callback is cancel");
                        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_qianban_plugin_download_success", "", "6", "IDynamicCallback.complete.return");
                        return;
                    }
                    // If the instance is null, isSuc stays false and the wrapped callback gets
                    // onError below.
                    isSuc = isDynamicReady(cupidDynamic);
                }
            }
            // Notification happens outside the lock, so caller code runs without CupidAgent.class
            // held.
            if (callback != null) {
                if (isSuc) {
                    Log.d("DynamicCupidAgent", "DynamicCupidAgent InnerDynamicCallback complete success");
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_qianban_plugin_download_success", "", "6", "IDynamicCallback.complete.complete");
                    callback.onComplete();
                } else {
                    Log.d("DynamicCupidAgent", "DynamicCupidAgent InnerDynamicCallback complete error");
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_qianban_plugin_download_success", "", "6", "IDynamicCallback.complete.error");
                    callback.onError();
                }
            }
        }

        @Override
        public void onError() {
            Log.d("DynamicCupidAgent", "DynamicCupidAgent InnerDynamicCallback complete");
            if (callback != null) {
                callback.onError();
            }
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_qianban_plugin_download_success", "", "6", "IDynamicCallback.error");
        }

        /**
         * Decides, given a non-null instance, whether completion counts as success; it is called
         * while the CupidAgent class lock is held.
         */
        protected abstract boolean isDynamicReady(ICupidDynamic dynamic);
    }

}
