/*
 * Loads the UPay plugin on demand, caches its reflected IUPayDynamic instance and uses it to start
 * a payment. pay wraps a result-reporting callback in UPayCallback and calls init. init completes
 * at once when the instance is cached; otherwise it asks DynamicLoader for the plugin and resolves
 * the instance by reflection on load success. UPayCallback then starts the payment through
 * onDynamicReady under the UPayAgent class lock, which hasRealLoad and isInited also hold. No
 * dialog is shown and no events are sent.
 */
package com.zaltatro.fanxing.plugin.dynamic.entrance.thirdpart;

import android.app.Activity;
import android.util.Log;

import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.plugin.dynamic.callback.DynamicLoader;
import com.zaltatro.fanxing.plugin.dynamic.callback.PluginLoadListener;
import com.zaltatro.fanxing.plugin.dynamic.entrance.callback.DefaultDynamicCallback;
import com.zaltatro.fanxing.plugin.dynamic.entrance.callback.DynamicCallback;
import com.zaltatro.fanxing.plugin.dynamic.module.PluginModule;

import java.lang.reflect.Method;

public class UPayAgent {

    /**
     * Written only by hasRealLoad; non-null means the plugin is usable and init can skip the
     * loader.
     */
    private static volatile IUPayDynamic upayDynamic;


    /**
     * The result callback gets false when loading fails or the UnionPay SDK class is missing, and
     * true once startPayByJAR has been called, which says nothing about how the payment itself
     * ends.
     */
    public static void pay(final Activity activity,
                           final String orderNo,
                           final String payMode,
                           final String paramC,
                           final String paramD,
                           final PayResultCallback resultCallback) {

        // Only onError is overridden, because a successful start is reported from onDynamicReady
        // and the inherited empty onComplete is enough.
        DynamicCallback dynamicCallback = new DefaultDynamicCallback() {

            @Override
            public void onError() {
                super.onError();
                ToastUtils.show(activity, "加载失败");
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
            }
        };
        // With autoDownload false, init passes preload as true to the loader.
        init(activity, false, false, new UPayCallback(dynamicCallback) {
            @Override
            protected void onDynamicReady(IUPayDynamic dynamic) {
                Log.d("DynamicUPayAgent", "DynamicUPayAgent doCompleteLogic startPayByJAR");
                // The plugin alone isn't enough: the UnionPay SDK's activity class must also load.
                // Otherwise the payment isn't started and false is reported.
                boolean ok = hasUnionPaySdk();
                if (ok) {
                    dynamic.startPayByJAR(activity, orderNo, payMode, paramC, paramD);
                } else {
                    ToastUtils.show(activity, "加载失败");
                }

                if (resultCallback != null) {
                    resultCallback.onResult(ok);
                }
            }
        });
    }


    /**
     * True when the class can be loaded by name; any Exception, such as the class being absent,
     * gives false.
     */
    private static boolean hasUnionPaySdk() {
        boolean result = false;
        try {
            Class.forName("com.unionpay.uppay.PayActivity");
            result = true;
        } catch (Exception ex) {

        }
        return result;

    }

    /**
     * 初始化动态加载UPay
     *
     * @param activity     ：调用此方法的上下文
     * @param autoDownload ：是否自动下载
     * @param onlyWifi     ：下载时是否只在wifi下
     * @param callback     ：加载动态的回调
     */
    public static void init(final Activity activity, boolean autoDownload, boolean onlyWifi, final DynamicCallback callback) {
        // With a cached instance, completion is called synchronously and DynamicLoader isn't
        // touched.
        if (isInited()) {
            Log.d("DynamicUPayAgent", "DynamicUPayAgent init --> has init，then return complete");
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        // preload is the inverse of autoDownload; for example, pay's init(activity, false, false,
        // …) loads with preload true.
        DynamicLoader.getInstance().loadPlugin(activity, PluginModule.UPAY, autoDownload, onlyWifi, !autoDownload, new PluginLoadListener() {
            @Override
            public void onLoadSuccess() {
                Log.d("DynamicUPayAgent", "DynamicUPayAgent init --> onLoadSuccess");
                // A load success without a reflectable UPayDynamicImpl is turned into onError.
                if (hasRealLoad()) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                } else {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onLoadFail() {
                Log.d("DynamicUPayAgent", "DynamicUPayAgent init --> onLoadFail");
                if (callback != null) {
                    callback.onError();
                }
            }

            // Download success alone doesn't notify the callback; the load outcome does.
            @Override
            public void onDownloadSuccess() {
                Log.d("DynamicUPayAgent", "DynamicUPayAgent init --> onDownloadSuccess");
            }

            @Override
            public void onDownloadFail() {
                Log.d("DynamicUPayAgent", "DynamicUPayAgent init --> onDownloadFail");
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    private static synchronized boolean isInited() {
        return upayDynamic != null;
    }

    /**
     * Returns true at once when the instance is cached; otherwise it reflects getInstance and
     * stores the result. Any exception leaves the field null and returns false.
     */
    private static synchronized boolean hasRealLoad() {
        Log.d("DynamicUPayAgent", "DynamicUPayAgent checkHasRealLoad");
        if (upayDynamic != null) {
            return true;
        }
        try {
            Class cls = Class.forName("com.zaltatro.dynamic.upay.plugin.UPayDynamicImpl");
            Method method = cls.getMethod("getInstance");
            upayDynamic = (IUPayDynamic) method.invoke(null);
            return true;
        } catch (Exception e) {
            Log.d("DynamicUPayAgent", "DynamicUPayAgent checkHasRealLoad exception：" + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Wraps a callback so that completion runs onDynamicReady with the cached instance before
     * success is passed on.
     */
    private static abstract class UPayCallback extends DefaultDynamicCallback {

        private DynamicCallback callback;

        public UPayCallback(DynamicCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete() {
            Log.d("DynamicUPayAgent", "DynamicUPayAgent InnerDynamicCallback complete");
            boolean isSuc = false;
            synchronized (UPayAgent.class) {
                if (upayDynamic != null) {
                    // Only the wrapped callback's cancel flag is checked here. A cancelled
                    // callback gets no notification at all, and the payment isn't started.
                    if (callback != null && callback.isCancelled()) {
                        Log.d("DynamicUPayAgent", "DynamicUPayAgent InnerDynamicCallback complete, callback is cancel");
                        return;
                    }
                    // onDynamicReady runs under the UPayAgent class lock, so in pay the SDK check
                    // and startPayByJAR happen while hasRealLoad and isInited are blocked.
                    // Reaching this line counts as success even when pay has just reported false.
                    onDynamicReady(upayDynamic);
                    isSuc = true;
                }
            }
            // A null instance ends in onError, which in pay shows the failure toast and reports
            // false.
            if (callback != null) {
                if (isSuc) {
                    Log.d("DynamicUPayAgent", "DynamicUPayAgent InnerDynamicCallback complete success");
                    callback.onComplete();
                } else {
                    Log.d("DynamicUPayAgent", "DynamicUPayAgent InnerDynamicCallback complete error");
                    callback.onError();
                }
            }
        }

        @Override
        public void onError() {
            Log.d("DynamicUPayAgent", "DynamicUPayAgent InnerDynamicCallback complete");
            if (callback != null) {
                callback.onError();
            }
        }

        protected abstract void onDynamicReady(IUPayDynamic dynamic);
    }

    /**
     * Receives whether the payment was started; see pay for when each value is sent.
     */
    public interface PayResultCallback {
        void onResult(boolean isSuccess);
    }


}
