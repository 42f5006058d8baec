package com.zaltatro.framework.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens pages by route, for code that doesn't name the page's class: a route reads
 * "kugou@MODULE@PAGE". The pages of the app itself are module "common"; pages of modules that this
 * build doesn't hold, and routes it doesn't know, open nothing. A route to an activity starts it; a
 * route to a page opens it over the page in front of the frame.
 */
public class FragmentRouter {

    private static final String TAG = "FragmentRouter";
    private static final String SEARCH_ROUTE = "kugou@common@SearchMainFragment";

    private static final FragmentRouter INSTANCE = new FragmentRouter();

    /** The routes of module "common": page name to class name. */
    private final Map<String, String> routes = new HashMap<>();

    private FragmentRouter() {
        common("SearchMainFragment", "com.zaltatro.android.netmusic.search.SearchMainFragment");
        common("NewestUserCenterMainFragment", "com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment");
        common("SingerDetailFragment", "com.zaltatro.android.netmusic.bills.SingerDetailFragment");
        common("KGFelxoWebFragment", "com.zaltatro.android.app.flexowebview.KGFelxoWebFragment");
        common("KGFlexoWebActivity", "com.zaltatro.android.app.flexowebview.KGFlexoWebActivity");
        common("VIPInfoFragment", "com.zaltatro.android.useraccount.VIPInfoFragment");
        common("CommentDetailFragment", "com.zaltatro.android.app.player.comment.CommentDetailFragment");
    }

    private void common(String page, String className) {
        routes.put("kugou@common@" + page, className);
    }

    public static FragmentRouter getInstance() {
        return INSTANCE;
    }

    /** The class that the route names, or null when this build has no such page. */
    Class<?> resolve(String route) {
        String className = route == null ? null : routes.get(route);
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public boolean startFragment(String route, Bundle args) {
        return startFragment(route, args, true);
    }

    public boolean startFragment(String route, Bundle args, boolean animate) {
        return open(null, route, args, animate);
    }

    public boolean open(String route, Bundle args) {
        return open(null, route, args, true);
    }

    public boolean open(Context context, String route, Bundle args) {
        return open(context, route, args, true);
    }

    public boolean navigate(Context context, String route, Bundle args) {
        return open(context, route, args, true);
    }

    public boolean start(Context context, String route, Bundle args) {
        return open(context, route, args, true);
    }

    /** Opens the search page; a keyword, if given, is searched for at once. */
    public boolean startSearch(String keyword, Bundle args, boolean animate) {
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        if (!TextUtils.isEmpty(keyword)) {
            bundle.putString("search_key", keyword);
        }
        return open(null, SEARCH_ROUTE, bundle, animate);
    }

    private boolean open(Context context, String route, Bundle args, boolean animate) {
        Class<?> cls = resolve(route);
        if (cls == null) {
            DebugLog.d(TAG, "no page for route " + route);
            return false;
        }
        if (Activity.class.isAssignableFrom(cls)) {
            Context from = context != null ? context : FragmentLauncher.getHostActivity();
            if (from == null) {
                from = KGCommonApplication.getContext();
            }
            Intent intent = new Intent(from, cls);
            if (args != null) {
                intent.putExtras(args);
            }
            if (!(from instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            from.startActivity(intent);
            return true;
        }
        if (FragmentLauncher.getCurrentFragment() == null) {
            return false;
        }
        FragmentLauncher.startFragment(cls, args, animate);
        return true;
    }
}
