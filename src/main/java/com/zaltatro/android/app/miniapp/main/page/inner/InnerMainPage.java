package com.zaltatro.android.app.miniapp.main.page.inner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.main.page.PageController;
import com.zaltatro.android.app.miniapp.main.page.delegate.MiniAppRouteDelegate;

/**
 * The main page of a mini app that runs inside the app's own activity (app type 1, opened by
 * MiniAppLauncher): the route delegate reads its arguments, follows the app's state and opens the
 * route in the page delegate's content, as it does for the web main page (H5MainPage).
 */
public class InnerMainPage extends InnerAbsPage implements PageController {

    private final MiniAppRouteDelegate routeDelegate = new MiniAppRouteDelegate(this, this, this, pageDelegate);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The state is observed before the view exists, as the web main page does.
        routeDelegate.observeState();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        routeDelegate.readArguments(args);
        // Without a route the delegate shows the launch error; there is no title to show.
        if (args.getParcelable("app_route_entity") != null) {
            routeDelegate.updateTitle();
        }
    }

    @Override
    public void onMiniAppEvent(MiniAppState appInfo) {
        routeDelegate.onStateChanged(appInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        routeDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        routeDelegate.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        routeDelegate.release();
    }

    @Override
    public void loadPage(String url) {
        pageDelegate.showSubPage(getChildFragmentManager(), url);
        if (pageDelegate.loadingView != null) {
            pageDelegate.loadingView.hideLoading();
        }
        pageDelegate.showContentView();
    }

    @Override
    public void setLoading(boolean show) {
        // Hiding is left to the route delegate, which ends the loading view's animation before the
        // content shows.
        if (show) {
            pageDelegate.showLoadingView();
        }
    }

    /** An empty url is the route delegate's error: the loading view shows its error state. */
    @Override
    public void reloadWithUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            if (pageDelegate.loadingView != null) {
                pageDelegate.loadingView.showErrorView();
            }
        } else {
            loadPage(url);
        }
    }
}
