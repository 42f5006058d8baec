/*
 * Base WebView that loads a subclass-supplied URL in two hops. startLoad obtains the URL through
 * getTargetUrl, handing that call to HandlerThread2 when invoked on the main thread, then posts
 * the URL to a main-looper Handler that calls loadUrl. The constructor installs a DownloadHelper
 * as the event dispatcher. onDestroy clears that helper's paths, unregisters its receiver and
 * tears down the JS bridge.
 */
package talvarix.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public abstract class BaseWebView2 extends ConfiguredWebView {
    private DownloadHelper dispatcher;
    private Handler handler;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public BaseWebView2(Context context) {
        // The WebView itself is built on the application context. The DownloadHelper below keeps
        // the caller's context, and onDestroy unregisters the receiver through that same helper
        // context.
        super(context.getApplicationContext());
        try {
            // Bound to the main looper, so loadUrl runs on the main thread whichever thread sent
            // the message. msg.obj must hold the URL string, and the message code is not checked.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        String url = (String) msg.obj;
                        loadUrl(url);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            };

            dispatcher = new DownloadHelper(context);
            setWebViewEvenDispatcher(dispatcher);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * If the constructor failed, dispatcher is null and the resulting exception is only logged.
     * Failures in the helper cleanup never prevent the bridge teardown that follows.
     */
    public void onDestroy() {
        try {
            DownloadHelper helper = dispatcher;
            try {
                helper.downloadPaths.clear();
                if (helper.completeReceiver != null) {
                    helper.context.unregisterReceiver(helper.completeReceiver);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (jsBridge != null) {
            jsBridge.onDestroy2();
        }
    }

    private void loadTargetUrl() {
        try {
            String url = getTargetUrl();
            if (url != null) {
                // Only a non-null URL is posted. Code 1 is just a tag, since handleMessage reads
                // obj alone.
                handler.sendMessage(handler.obtainMessage(1, url));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void startLoad() {
        try {
            // Detects the main thread by comparing thread ids. On the main thread the work is
            // posted as the named task KcUserCenter_Load so getTargetUrl does not run inline. On
            // any other thread it runs directly on the caller.
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                ServiceRegistry.get(HandlerThread2.class).postTask(new Runnable() {
                    @Override
                    public void run() {
                        loadTargetUrl();
                    }
                }, "KcUserCenter_Load");
            } else {
                loadTargetUrl();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Return the URL to load, or null to skip loading. This may run on whichever thread startLoad
     * chose.
     */
    protected abstract String getTargetUrl();
}
