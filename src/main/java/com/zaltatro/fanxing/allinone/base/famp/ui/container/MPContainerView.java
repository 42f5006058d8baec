/*
 * Root container for one mini app's UI: builds a RelativeLayout, attaches the app's IndexDelegate
 * to it and places the layout in whatever parent attachView receives. On construction it registers
 * for IPC messages and asks the registry handler "getMPInfo" for the app info, storing it in the
 * app context if none is there, then either loading its extra info into the delegate or asking the
 * delegate to retry. IPC codes 15, 30 and 2 trigger a screenshot sent back over IPC, a reload and
 * a fresh info request. The API callbacks, reload and capture check active, which release clears,
 * so they stop acting afterwards.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui.container;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.famp.AppInstance;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MPInfo;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小程序容器根view
 */
public class MPContainerView implements MessageListener {
    private String appId;
    private Context context;
    /**
     * Cleared once by release; callbacks and posted work that check it then return at once.
     */
    private boolean active = true;
    /**
     * Shared through DelegateManager by appId; release detaches it from the layout but does not
     * release it.
     */
    private IndexDelegate webViewDelegate;
    private ViewGroup parentView;
    private ViewGroup containerLayout;
    private Handler handler;
    private AppInstance mpInstance;

    public MPContainerView(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        handler = new Handler(Looper.getMainLooper());
        mpInstance = ContainerHolder.getContainer().getAppInstance(appId);
        if (mpInstance != null) {
            mpInstance.getIpc().addListener(this);
        }
        // createLayout must come first: loadMpInfo asks the delegate whether its content is shown
        // and returns when there is no delegate.
        createLayout();
        loadMpInfo();
    }

    /**
     * 创建布局view
     */
    private void createLayout() {
        containerLayout = new RelativeLayout(context);

        webViewDelegate = DelegateManager.getInstance().getIndexDelegate(appId);
        webViewDelegate.attachView(containerLayout);
    }


    /**
     * 加载小程序相关信息
     */
    private void loadMpInfo() {
        Logger.debug("FAMP", "MPContainerView initDatas");
        // Info is requested only when the delegate reports its content shown; otherwise this
        // returns, and a later IPC code 2 calls it again.
        if (!isWebViewReady()) {
            return;
        }
        final AppInstance appInstance = ContainerHolder.getContainer().getAppInstance(appId);
        if (appInstance == null) {
            return;
        }
        final JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("api_app_id", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                appInstance.getRegistry().getHandler("getMPInfo").invoke(paramsObj, new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (!active) {
                            return;
                        }
                        Logger.debug("FAMP", "MPContainerView getMpInfo success result:" + result);
                        if (!(result instanceof MPInfo)) {
                            if (webViewDelegate != null) {
                                webViewDelegate.onPageError();
                            }
                            return;
                        }

                        MPInfo mpInfo = (MPInfo) result;
                        // Info already in the app context is kept there, but the freshly fetched
                        // one still drives this load.
                        if (appInstance.getContext().getMpInfo() == null) {
                            appInstance.getContext().setMpInfo(mpInfo);
                        }
                        if (webViewDelegate != null) {
                            // Empty extra info sends the delegate to onRetry; otherwise the extra
                            // info is handed to postLoadUrl.
                            if (TextUtils.isEmpty(mpInfo.getExtraInfo())) {
                                webViewDelegate.onRetry();
                            } else {
                                webViewDelegate.postLoadUrl(mpInfo.getExtraInfo());
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (!active) {
                            return;
                        }
                        Logger.debug("FAMP", "MPContainerView getMpInfo fail errorCode:" + errorCode + "   errorMsg:" + errorMsg);
                        if (webViewDelegate != null) {
                            webViewDelegate.onPageError();
                        }
                    }
                });
            }
        });
    }

    /**
     * attach到根view中
     *
     * @param parentView 父根view
     */
    public void attachView(ViewGroup parentView) {
        Logger.debug("FAMP", "MPContainerView attachView");
        this.parentView = parentView;
        // The layout is taken off any old parent first, since a View with a parent cannot be added
        // again; -1, -1 are MATCH_PARENT.
        if (this.parentView != null && containerLayout != null) {
            removeLayout();
            this.parentView.addView(containerLayout, -1, -1);
        }
    }

    /**
     * 从父布局中分离
     */
    public void detachView() {
        Logger.debug("FAMP", "MPContainerView detachView");
        removeLayout();
        parentView = null;
    }

    /**
     * 移除布局文件
     */
    private void removeLayout() {
        if (containerLayout != null) {
            ViewParent parent = containerLayout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(containerLayout);
            }
        }
    }

    /**
     * 判断webview是否显示出来了
     */
    private boolean isWebViewReady() {
        if (webViewDelegate == null) {
            return false;
        }
        return webViewDelegate.isContentShown();
    }

    /**
     * 重新加载WebView
     */
    private void reloadWebView() {
        Logger.debug("FAMP", "MPContainerView reloadWebView");
        if (containerLayout == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Rechecked when the Runnable runs, since release may have run or the info may
                // still be missing after posting.
                if (!active || webViewDelegate == null || mpInstance == null || mpInstance.getContext().getMpInfo() == null) {
                    return;
                }
                // At API 22 and below the page is loaded afresh from the stored extra info, or
                // onRetry when it is empty; newer versions reload the current page.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    MPInfo mpInfo = mpInstance.getContext().getMpInfo();
                    if (TextUtils.isEmpty(mpInfo.getExtraInfo())) {
                        webViewDelegate.onRetry();
                    } else {
                        webViewDelegate.postLoadUrl(mpInfo.getExtraInfo());
                    }
                } else {
                    webViewDelegate.reload();
                }
            }
        });
    }


    /**
     * 截图显示
     */
    private void captureLayout() {
        Logger.debug("FAMP", "captureLayout 1");
        if (containerLayout == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                // The cache is dropped and rebuilt each time so the bitmap shows current content;
                // a null cache or a zero width or height sends nothing.
                containerLayout.setDrawingCacheEnabled(true);
                containerLayout.destroyDrawingCache();
                containerLayout.buildDrawingCache();
                Bitmap pic = containerLayout.getDrawingCache();
                if (pic != null && containerLayout.getWidth() != 0 && containerLayout.getHeight() != 0) {
                    Logger.debug("FAMP", "captureLayout 2");
                    // The bitmap goes back as a Parcelable under "ipc_capture_bitmap" in a message
                    // with code 16.
                    Message message = MessageFactory.obtainMessage(appId);
                    message.what = 16;
                    message.getData().putParcelable("ipc_capture_bitmap", pic);
                    ContainerHolder.getContainer().getIpc().send(message);
                }
                Logger.debug("FAMP", "captureLayout 3");
            }
        });
    }

    /**
     * 释放资源
     */
    public void release() {
        // A second call returns at once, so listener removal and detaching happen only once.
        if (!active) {
            return;
        }
        active = false;
        Logger.debug("FAMP", "MPContainerView release");
        // The layout leaves its parent, then the delegate leaves the layout, then the listener is
        // removed; context is cleared last.
        detachView();
        if (webViewDelegate != null) {
            webViewDelegate.detachView();
        }
        if (mpInstance != null) {
            mpInstance.getIpc().removeListener(this);
        }
        context = null;
    }

    @Override
    public void onMessage(Message msg) {
        // Codes other than 15, 30 and 2 are ignored.
        switch (msg.what) {
            case 15:
                captureLayout();
                break;
            case 30:
                reloadWebView();
                break;
            case 2:
                loadMpInfo();
                break;
        }
    }

}
