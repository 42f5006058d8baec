/*
 * A web page fragment used by both the square and recharge start pages, with loading gated on
 * login. loadUrl only goes through for a logged-in user. For a logged-out user, view creation
 * shows a white empty view and a button that opens the login page. When the fragment resumes, a
 * visible empty view plus a now logged-in user hides that view and refreshes the page. It also
 * lets the host switch the web view's top horizontal-swipe zone on or off, and destroys the web
 * view when its view is destroyed.
 */
package com.zaltatro.android.app.minigame.home.tab.square;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5MainPage;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager;

/**
 * 广场页
 */
@PageTitle(value = "广场tab页")
@FragmentId(value = 386416498)
public class SquareWebFragment extends H5MainPage {

    /**
     * The empty view is made visible only in onViewCreated, for a logged-out user. onResume reads
     * that visibility as the sign that loading was held back.
     */
    private View emptyView;
    private Button retryButton;

    public SquareWebFragment() {
        mDefaultTabIndex = 2;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mIsAutoWebView = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateWebViewMargin();
        return SkinManager.getInflater(container.getContext()).inflate(R.layout.c0d, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        canIgnoreWebView = false;
        super.onAttach(activity);
        mIsAutoWebView = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProxy.setTingFlag(true);
        emptyView = view.findViewById(R.id.sx);
        retryButton = view.findViewById(R.id.v_);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Click reporting is wrapped so that any failure there cannot stop the login
                    // page from opening.
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable throwable) {

                }
                startLogin(v);
            }

            public void startLogin(View v) {
                KGSystemUtil.startLoginFragment(getContext(), false, "其他");
            }
        });

        // When the user is logged in, the visibility of both views is left as the layout defines
        // it.
        if (!UserPrefs.userIsLogin()) {
            emptyView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            emptyView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    public void setIgnorePartEnabled(boolean isEnable) {
        // This does nothing while the web view is null or is not a GameSquareWebView.
        // SquareFragment calls it from a posted runnable for that reason.
        if (webView instanceof GameSquareWebView) {
            ((GameSquareWebView) webView).setIgnorePart(isEnable);
        }
    }

    @Override
    public void loadUrl(String url) {
        // For a logged-out user the URL is dropped, not queued. Content appears once onResume sees
        // a login and calls reFresh.
        if (UserPrefs.userIsLogin()) {
            super.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example: logged out, then the user taps the button, logs in and comes back. This
        // resume hides the empty view and refreshes. Later resumes skip this because the view is
        // then gone.
        if (emptyView.getVisibility() == View.VISIBLE && UserPrefs.userIsLogin()) {
            emptyView.setVisibility(View.GONE);
            reFresh();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void notifyPageStarted(String url) {
        super.notifyPageStarted(url);
    }

    @Override
    protected void onLoadFinished(String url) {
        super.onLoadFinished(url);
    }

    @Override
    protected void notifyPageError(String url) {
        super.notifyPageError(url);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int getStatusBarActionType() {
        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Same teardown as GameWebFragment: stop, empty and destroy the web view, then null it so
        // a repeated call skips it.
        if (webView != null) {
            webView.setOnLongClickListener(null);
            webView.stopLoading();
            webView.removeAllViewsInLayout();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void showRefreshBar() {
        super.showRefreshBar();
    }

}
