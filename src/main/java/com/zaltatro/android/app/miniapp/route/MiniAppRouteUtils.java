package com.zaltatro.android.app.miniapp.route;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.miniapp.MiniAppLauncher.MiniAppOpenParams;
import com.zaltatro.android.app.miniapp.MiniAppLauncher.MiniAppRouteInfo;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppResultEntity;
import com.zaltatro.android.app.miniapp.engine.download.QueryResultEntity;

/**
 * The mini-app routes: a URI whose query names the route's type (1: an app package, 2: a page or
 * game without a package, 3: a web app, 4: a locally kept package), the app id, whether it is a
 * game, the encoded page path and whether the page opens on top of the previous one. Routes come
 * from links (kmain:, kmaout:), from shortcuts and from the app's own entries.
 */
public class MiniAppRouteUtils {
    private static final String ROUTE_BASE = "kmain://miniapp/route";

    public static MiniAppRouteInfo parseRoute(String route) {
        if (TextUtils.isEmpty(route)) {
            return null;
        }
        Uri uri;
        try {
            uri = Uri.parse(route);
        } catch (Exception e) {
            return null;
        }
        if (uri.isOpaque()) {
            return null;
        }
        int type;
        try {
            type = Integer.parseInt(uri.getQueryParameter("type"));
        } catch (NumberFormatException e) {
            return null;
        }
        String appId = uri.getQueryParameter("appid");
        if (type != 2 && TextUtils.isEmpty(appId)) {
            return null;
        }
        boolean game = "1".equals(uri.getQueryParameter("game"));
        return new MiniAppRouteInfo(type, appId, game, uri.getQueryParameter("path"),
                uri.getQueryParameter("continuous"));
    }

    private static String build(int type, String appId, boolean game, String path) {
        Uri.Builder builder = Uri.parse(ROUTE_BASE).buildUpon()
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("appid", appId == null ? "" : appId)
                .appendQueryParameter("game", game ? "1" : "0");
        if (!TextUtils.isEmpty(path)) {
            builder.appendQueryParameter("path", path);
        }
        return builder.build().toString();
    }

    /** The route of a page of an app: a web app (3) when it is virtual, else its package (1). */
    public static String buildAppRoute(String pid, String appPath, boolean isVirtualApp) {
        return build(isVirtualApp ? 3 : 1, pid, false, appPath);
    }

    /** The route of a locally kept app or game; the game's open mode goes along as its path. */
    public static String buildLocalRoute(String pid, boolean isGameId, String gameOpenMode) {
        return build(4, pid, isGameId, gameOpenMode);
    }

    /** An old link that names the app by "appid" (and maybe "path") becomes a package route. */
    public static String convertLegacyUrl(String url) {
        if (parseRoute(url) != null) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            String appId = uri.getQueryParameter("appid");
            if (TextUtils.isEmpty(appId)) {
                return url;
            }
            return build(1, appId, false, uri.getQueryParameter("path"));
        } catch (Exception e) {
            return url;
        }
    }

    /** A link that the app was opened with. */
    public static boolean routeByUrl(String url) {
        return MiniAppLauncher.openRoute(url);
    }

    /** A shortcut or an outside app asks for a mini app or game. */
    public static boolean openShortcut(Activity activity, MiniAppShortCutEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getRoute())) {
            return false;
        }
        GameRouteEntity game = new GameRouteEntity();
        game.setGameId(entity.getGameId());
        game.setPlayer(entity.getPlayers());
        game.setAppVersion(entity.getAppVersion());
        game.setMuteVoice(entity.isMuteVoice());
        MiniAppOpenParams params = new MiniAppOpenParams(entity.getName(), entity.getIcon(),
                entity.getDesc(), entity.getCompany(), game);
        String caller = activity == null ? null : activity.getCallingPackage();
        return MiniAppLauncher.openRouteWith(entity.getRoute(), params, caller);
    }

    /**
     * The route of an app of the given route type from a package query; null when the query
     * found no package.
     */
    public static AppRouteEntity fromQueryResult(String appId, int type, QueryResultEntity result) {
        if (result == null || !result.isSuccess()) {
            return null;
        }
        AppRouteEntity route = newRoute(appId, type);
        QueryResultEntity.DataBean data = result.getData();
        route.setName(data.getName());
        route.setIcon(data.getIcon());
        route.setDesc(data.getDesc());
        route.setCompany(data.getCompany());
        route.setVersion(data.getVersion());
        route.setSdkVersion(data.getSdkVersion());
        route.setGame(data.isGame());
        return route;
    }

    /**
     * The route of an app of the given route type from its mini-app info. The route is made even
     * when the info holds no mini program, so that the caller can still act on the error code.
     */
    public static AppRouteEntity fromResultEntity(String appId, int type, MiniAppResultEntity result) {
        AppRouteEntity route = newRoute(appId, type);
        MiniAppResultEntity.DataBean data = result == null ? null : result.getData();
        MiniAppResultEntity.DataBean.MiniProgramBean program = data == null ? null : data.getMiniProgram();
        if (program != null) {
            route.setName(program.getName());
            route.setIcon(program.getIcon());
            route.setDesc(program.getDesc());
            route.setCompany(program.getCompany());
            route.setVersion(program.getPackageVersion());
            route.setSdkVersion(program.getSdkVersion());
            route.setMiniAppType(program.getMiniAppType());
            route.setMiniAppOfficial(program.getOfficial());
            route.setRedirectUrl(program.getRedirectUrl());
            route.setAuthorNickname(program.getAuthorNickname());
            route.setShareTitle(program.getShareTitle());
            route.setShareSubTitle(program.getShareSubTitle());
        }
        return route;
    }

    private static AppRouteEntity newRoute(String appId, int type) {
        AppRouteEntity route = new AppRouteEntity();
        route.setPid(appId);
        route.setId(appId);
        route.setAppType(type);
        return route;
    }
}
