/*
 * Backs an apply web page in the same way as the activation interface, using a JsBridge2 built in
 * the constructor. The bridge handles JavaScript confirm messages and passes URLs it wants loaded
 * to the registered listeners. The only difference is that the page URL comes from
 * SdkEnv.getKcUrl. onDestory releases the bridge, and downloads go to the shared WebDownloader.
 */
package talvarix.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import dualsim.common.IKcApplyInterface;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ApplyInterfaceImpl implements IKcApplyInterface {
    static {
        SdkLoadIndicator_58.trigger();
    }

    private Callback callback;
    private Handler.Callback shellCallback;
    private JsBridge2 webBridge;

    /**
     * Each instance owns its own bridge, so two apply pages never share listener state.
     */
    public ApplyInterfaceImpl(Context context) {
        this.webBridge = new JsBridge2(context, new UrlCallback() {
            @Override
            public final void onLoadUrl(String str) {
                try {
                    // A null or empty URL is ignored, and a URL is delivered to both listeners
                    // when both are present.
                    if (!TextUtils.isEmpty(str)) {
                        if (ApplyInterfaceImpl.this.callback != null || ApplyInterfaceImpl.this.shellCallback != null) {
                            if (ApplyInterfaceImpl.this.callback != null) {
                                ApplyInterfaceImpl.this.callback.loadUrl(str);
                            }
                            if (ApplyInterfaceImpl.this.shellCallback != null) {
                                // The shell listener sees a new Message carrying the URL as obj,
                                // with what left at 0.
                                Message message = new Message();
                                message.obj = str;
                                ApplyInterfaceImpl.this.shellCallback.handleMessage(message);
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    // Failures inside either listener are logged here instead of escaping into the
                    // bridge.
                    Logger.logException();
                }
            }
        });
    }

    @Override
    public final void clearCallback() {
        this.callback = null;
        this.shellCallback = null;
    }

    @Override
    public final String getApplyUrl() {
        // Unlike the activation page, this URL does not depend on a cached order result.
        return SdkEnv.getKcUrl();
    }

    @Override
    public final void onDestory() {
        if (this.webBridge != null) {
            this.webBridge.onDestroy2();
        }
    }

    @Override
    public final boolean onDownloadStart(String str, String str2, String str3, String str4, long j) {
        // Passes the first and third arguments to the downloader, ignores the rest and always
        // returns true.
        WebDownloader.getInstance();
        WebDownloader.getInstance().download(str, str3);
        return true;
    }

    @Override
    public final boolean onJsConfirm(String str, String str2) {
        // Returns false when no bridge exists, else whatever the bridge decides about the message.
        if (this.webBridge == null) {
            return false;
        }
        return this.webBridge.handleJsMessage(str, str2);
    }

    @Override
    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void setShellCallback(Handler.Callback callback) {
        this.shellCallback = callback;
    }
}
