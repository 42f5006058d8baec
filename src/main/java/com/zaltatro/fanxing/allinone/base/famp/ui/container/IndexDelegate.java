/*
 * Manages an app's main content area: a layout with a loading view and a retry view, plus a web
 * view added behind them. onInit must run before onViewAttached, because the web view is inserted
 * into the inflated contentView. Page callbacks skip the work when the target view already has the
 * wanted visibility; otherwise they post the change through the inherited handler. Retry clicks
 * send a message to the app and return to the loading state. release() runs its teardown once and
 * destroys the bridge and web view half a second later.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui.container;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.ui.ContextTypeChecker;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.FAWebView;
import com.zaltatro.fanxing.allinone.common.AppResourceIds;

public class IndexDelegate extends AbstractWebViewDelegate {

    private View loadingView;
    private ViewGroup retryView;
    private boolean active;
    private boolean contentShown;

    /**
     * Package-private, so instances come from DelegateManager. The app instance lookup may return
     * null, and every later use of mpInstance checks for that.
     */
    IndexDelegate(String appId) {
        super(appId);
        Logger.debug("FAMP", "MPIndexDelegate new");
        active = true;
        mpInstance = ContainerHolder.getContainer().getAppInstance(appId);
    }

    @Override
    public void onInit() {
        Logger.debug("FAMP", "MPIndexDelegate initViews 1");
        // Repeated calls keep the first inflated views and listeners instead of inflating a second
        // layout.
        if (contentView != null) {
            return;
        }
        Logger.debug("FAMP", "MPIndexDelegate initViews 2");
        contentView = (ViewGroup)  LayoutInflater.from(context).inflate(AppResourceIds.LayoutIds.indexLayout, null);
        loadingView = contentView.findViewById(AppResourceIds.StringIds.loadingView);
        retryView = (ViewGroup) contentView.findViewById(AppResourceIds.StringIds.retryView);
        // A retry click sends message code 2 to the app's IPC when an app instance exists. It then
        // switches to the loading state through onPageStarted.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = MessageFactory.obtainMessage(appId);
                message.what = 2;
                if(mpInstance != null) {
                    mpInstance.getIpc().send(message);
                }
                onPageStarted();
            }
        });

        //显示loading
        showLoadingView();
    }

    @Override
    public void onViewAttached() {
        Logger.debug("FAMP", "MPIndexDelegate initViews 1");
        // The web view is built only once. With no app instance, none is ever built.
        if (webView == null && mpInstance != null) {
            Logger.debug("FAMP", "MPIndexDelegate initWebView 2");
            ContextTypeChecker typeChecker = new ContextTypeChecker(context, mpInstance.getContext().getType());
            Logger.debug("FAMP", "MPIndexDelegate initWebViewCore");
            typeChecker.isAvailable();
            FAWebView.setWebViewCoreProvider(typeChecker);

            // If construction throws, webView stays null, so a later onViewAttached call tries
            // again.
            try {
                webView = new FAWebView(context);
            } catch (Exception e) {
                return;
            }
            // -1 is MATCH_PARENT for both width and height. Index 0 makes the web view the first
            // child, so the loading and retry views draw on top of it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, AppResourceIds.StringIds.webViewAnchor);
            contentView.addView(webView, 0, layoutParams);

            initWebView();
        }
    }

    /**
     * Showing the loading view also hides the retry view, so the two are not left visible together
     * by this path.
     */
    private void showLoadingView() {
        Logger.debug("FAMP", "showLoading");
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        hideContentView();
    }


    private void hideLoadingView() {
        Logger.debug("FAMP", "hideLoading");
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
    }


    /**
     * Makes retryView visible, records contentShown for isContentShown(), and hides the loading
     * view.
     */
    private void showContentView() {
        if (retryView == null) {
            return;
        }
        retryView.setVisibility(View.VISIBLE);
        contentShown = true;
        hideLoadingView();
    }


    private void hideContentView() {
        if (retryView == null) {
            return;
        }
        contentShown = false;
        retryView.setVisibility(View.GONE);
    }

    @Override
    public void onPageChanged() {
        // The visibility check runs on the caller's thread to skip a redundant post. If the views
        // are still null, it posts anyway, and the posted method does nothing.
        if (retryView != null && retryView.getVisibility() == View.GONE) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideContentView();
            }
        });

    }

    @Override
    public void onPageStarted() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingView();
            }
        });
    }

    @Override
    public void onPageFinished() {
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingView();
            }
        });
    }

    @Override
    public void onPageError() {
        if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                showContentView();
            }
        });

    }

    @Override
    public void onRetry() {
        // Reloads the app's main file only when the instance, its context and its info are all
        // present; otherwise the call does nothing.
        if (mpInstance != null && mpInstance.getContext() != null && mpInstance.getContext().getMpInfo() != null) {
            mpInfo = mpInstance.getContext().getMpInfo();
            loadUrl(mpInfo.readMainFile());
        }
    }

    /**
     * A null or empty URL is ignored. The URL is stored at once, but loading is posted, and if no
     * web view exists when the task runs, nothing is loaded.
     */
    public void postLoadUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.url = url;
        if (mpInstance != null) {
            mpInfo = mpInstance.getContext().getMpInfo();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        });
    }

    @Override
    public void detachView() {
        Logger.debug("FAMP", "MPIndexDelegate detachView");
        super.detachView();
    }

    @Override
    public void attachView(ViewGroup parent) {
        Logger.debug("FAMP", "MPIndexDelegate attachView");
        super.attachView(parent);
    }

    @Override
    public void release() {
        // The active flag makes a second release call a no-op.
        if (!active) {
            return;
        }
        active = false;
        Logger.debug("FAMP", "MPIndexDelegate release");
        // The bridge and web view are destroyed 500 ms later, but context is cleared right away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (jsBridge != null) {
                    jsBridge.destroy();

                }
                if (webView != null) {
                    webView.destroyWebView();
                }
            }
        }, 500);
        context = null;
    }

    /**
     * Returns true while no app info has been read yet. After postLoadUrl or onRetry sets mpInfo,
     * it returns true only while the retry view is shown.
     */
    public boolean isContentShown() {
        return mpInfo == null || contentShown;
    }
}
