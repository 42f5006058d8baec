package com.zaltatro.android.app.miniapp.main.page.outer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.main.page.PageController;
import com.zaltatro.android.app.miniapp.main.page.delegate.MiniAppRouteDelegate;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;

/**
 * The main page of the mini-app activity (KMAParentActivity): it shows the app its arguments route
 * to. The route delegate reads the arguments, follows the app's state and opens the route in the
 * page delegate's content, as it does for the web main page (H5MainPage).
 */
public class OuterMainPage extends OuterAbsPage implements PageController {

    private final MiniAppRouteDelegate routeDelegate = new MiniAppRouteDelegate(this, this, this, subPageContainer);

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The state is observed before the content view exists, as the web main page does.
        routeDelegate.observeState();
        return super.createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Laid out in the activity's layout, the page has no arguments of its own: the activity's
        // intent carries the route, as the session reads it.
        Bundle args = getArguments();
        if (args == null && getActivity() != null && getActivity().getIntent() != null) {
            args = getActivity().getIntent().getExtras();
        }
        args = args != null ? args : new Bundle();
        routeDelegate.readArguments(args);
        // Without a route the delegate shows the launch error; there is no title to show.
        if (args.getParcelable("app_route_entity") != null) {
            routeDelegate.updateTitle();
        }
    }

    @Override
    public void onMiniAppEvent(MiniAppState state) {
        routeDelegate.onStateChanged(state);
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

    /** Whether this page takes the new route (the route delegate decides: a new app path, or a game back on its result page). */
    public boolean acceptRoute(AppRouteEntity entity) {
        return routeDelegate.onRouteRequested(entity);
    }

    /** The activity's new arguments: kept as the page's own (when it has some) and read again for the route and title. */
    public void updateArguments(Bundle extras) {
        if (getArguments() != null) {
            getArguments().putAll(extras);
        }
        routeDelegate.readArguments(extras);
        if (extras.getParcelable("app_route_entity") != null) {
            routeDelegate.updateTitle();
        }
    }

    @Override
    public void loadPage(String url) {
        subPageContainer.showSubPage(getChildFragmentManager(), url);
        if (subPageContainer.loadingView != null) {
            subPageContainer.loadingView.hideLoading();
        }
        subPageContainer.showContentView();
    }

    @Override
    public void setLoading(boolean show) {
        // Hiding is left to the route delegate, which ends the loading view's animation before the
        // content shows.
        if (show) {
            subPageContainer.showLoadingView();
        }
    }

    /** An empty url is the route delegate's error: the loading view shows its error state. */
    @Override
    public void reloadWithUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            if (subPageContainer.loadingView != null) {
                subPageContainer.loadingView.showErrorView();
            }
        } else {
            loadPage(url);
        }
    }
}
