package com.zaltatro.android.app.miniapp.main.page;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppSession;
import com.zaltatro.android.app.miniapp.action.RouteOpenAction;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;

/**
 * Builds the actions that bring a page of the running mini app back through its session: position
 * 1 is the app's launch page (where back from a native page inside the app leads), any other
 * position the app's current page.
 */
public class MvPageLoader {

    public static RouteOpenAction create(int pagePos) {
        MiniAppSession session = MiniAppManager.getInstance().getAppSession();
        AppRouteEntity route = pagePos == 1
                ? session.getLaunchInfo().getRouteEntity()
                : session.getState().getCurrentRoute();
        return new RouteOpenAction(null, route);
    }
}
