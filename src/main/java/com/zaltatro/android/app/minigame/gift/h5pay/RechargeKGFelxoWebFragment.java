/*
 * Web page shown inside the recharge flow. When its view is created, it subscribes to EventBus and
 * reads the no-border flag. It then sets up its views, clears the rule that keeps the content
 * below another view, and hides the progress UI. A page listener dismisses the progress dialog
 * once the page loads. showWebView reveals the web view at most once and never after onDestroy. On
 * a load failure, showRefreshBar shows a toast and closes the host activity instead of offering a
 * retry.
 */
package com.zaltatro.android.app.minigame.gift.h5pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.flexowebview.PageListener;
import com.zaltatro.android.app.flexowebview.sensor.SensorOperater;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5MainPage;
import com.zaltatro.android.app.minigame.gift.event.GiftUpdateEvent;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

@FragmentId(241225399)
@PageTitle("充值支付页")
public class RechargeKGFelxoWebFragment extends H5MainPage {

    final String tag = "FeeInterceptWebFragment";


    /**
     * Set in onDestroy and checked by showWebView, so a late call after teardown changes no views.
     */
    private boolean destroyed = false;
    private View loadingView = null;
    private View contentView = null;
    private boolean eventReceived = false;
    /**
     * Makes showWebView one-shot: the first call reveals the web view and later calls return at
     * once.
     */
    private boolean webViewShown = false;
    /**
     * Copied from the arguments in onViewCreated. RechargePayActivity puts false for this key.
     */
    private boolean normalNoBorder = false;
    private RechargePayActivity payActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so each view lifetime subscribes
        // exactly once and a recreated view does not register twice.
        EventBus.getDefault().register(this);
        // Needs an arguments bundle; if getArguments() returns null this line throws.
        normalNoBorder = this.getArguments().getBoolean("normal_no_border_page", false);
        // initViews5 must run first: it fills loadingView and contentView, which showWebView
        // dereferences.
        initViews5();
        setupWebListener();
        adjustWebLayout();
        hideProgress();
        if (payActivity != null) {
            payActivity.showProgressDialog(false, PageIdHelper.getPageId(this), 4, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Overridden with an empty body, so nothing appears when the base page asks for its loading
     * view.
     */
    @Override
    protected void showLoadingView() {

    }

    /**
     * Called on the posting thread and only records that the event arrived.
     */
    public void onEvent(GiftUpdateEvent event) {
        eventReceived = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupWebListener() {
        setPageListener(new PageListener() {

            @Override
            public void onPageLoaded(String url) {
                // The loaded callback is the one that acts: it closes the progress dialog as soon
                // as the page finishes.
                dismissProgressDialog();
            }

            @Override
            public void onPageStarted(String url) {
            }

            @Override
            public void onUrlChanged(String arg0, String arg1, boolean arg2) {

            }

            @Override
            public void onPageError(String url) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Set before anything else so that a showWebView call racing with teardown returns early.
        destroyed = true;
        SensorOperater.getInstance().unregisterListener(this);
        dismissProgressDialog();
        super.onDestroy();
    }

    private void initViews5() {
        loadingView = getLoadingView();
        contentView = getRefreshView();
        bottomView.setBackgroundResource(com.zaltatro.common.R.drawable.bg_player);

        loadingView.setBackgroundColor(0);

        // When true, webView is passed to PlayerUtils.hideViews.
        if(normalNoBorder) {
            PlayerUtils.hideViews(webView);
        }

    }

    @Override
    protected void showWebView() {
        if(destroyed)
            return;
        if(webViewShown)
            return;
        webViewShown = true;
        // Views change in this order: dismiss the dialog, show the web view, then hide the refresh
        // and loading views. INVISIBLE keeps their layout space.
        dismissProgressDialog();
        webView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    private void adjustWebLayout() {
        // The content view's layout params must be RelativeLayout.LayoutParams, or the cast
        // throws. An anchor of 0 for BELOW means no anchor, so the content is no longer placed
        // below another view.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getContentView().getLayoutParams();
        param.addRule(RelativeLayout.BELOW, 0);
        getContentView().setLayoutParams(param);
    }


    private void hideProgress() {
        // Runs after initViews5, so this transparent background replaces the bg_player drawable
        // set there.
        bottomView.setBackgroundColor(0);
        findViewById(com.zaltatro.android.remix.R.id.yz).setVisibility(View.GONE);
    }

    @Override
    protected void showRefreshBar() {
        // Replaces the retry bar: the user sees a "network busy, try later" toast and the host
        // activity closes. getActivity() must still be attached here.
        ToastUtils.show(getContext(),"网络繁忙，请稍后重试");
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

}
