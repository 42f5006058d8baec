/*
 * A fragment for the game category web page. It builds on H5MainPage, inflates its own layout
 * through the skin manager, turns off the float input and the menu, and tears down its web view
 * when its view is destroyed.
 */
package com.zaltatro.android.app.minigame.home.tab.square;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5MainPage;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.skinpro.manager.SkinManager;

@PageTitle(value = "游戏分类页")
@FragmentId(value = 833639133)
public class GameWebFragment extends H5MainPage {

    public GameWebFragment() {
        // The tab index is set in the constructor, so it is in place before any lifecycle callback
        // runs.
        mDefaultTabIndex = 2;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads set this flag after calling the base class, so the base attach
        // logic cannot leave it false.
        mIsAutoWebView = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The margin update runs before the layout is inflated, on every view creation.
        updateWebViewMargin();
        return SkinManager.getInflater(container.getContext()).inflate(R.layout.byl, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        // Unlike mIsAutoWebView, this field is cleared before the base onAttach runs.
        canIgnoreWebView = false;
        super.onAttach(activity);
        mIsAutoWebView = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProxy.setTingFlag(true);
    }

    @Override
    public boolean initFloatInput() {
        return false;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public int getStatusBarActionType() {
        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is stopped, emptied and destroyed in that order. It is then nulled so that
        // this check skips the teardown on a later call.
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
    public boolean hasMenu() {
        return false;
    }
}
