/*
 * Opens mini programs and mini games from route strings. A route is parsed into a
 * MiniAppRouteInfo, and its type picks the path: type 2 builds an AppRouteEntity and starts the
 * page directly, while types 1, 3 and 4 look the entity up in MiniAppCache or fetch it from the
 * server before opening it. Public entry points run shared checks first (business init, playback
 * service readiness, disk space, network), and every page open goes through the topmost fragment
 * on the fragment stack. Launches need a logged-in user and are deferred through an EventBus login
 * event otherwise. Once a page is started, reportOpen updates the recent list and sends statistics
 * and server open reports.
 */
package com.zaltatro.android.app.miniapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import c.a.a.i;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.app.flexowebview.util.WebUrlUtils;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppCache;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppPackageApi;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppResultEntity;
import com.zaltatro.android.app.miniapp.engine.download.QueryResultEntity;
import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.android.app.miniapp.entity.OpenReportResponse;
import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5MainPage;
import com.zaltatro.android.app.miniapp.main.page.inner.InnerMainPage;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.miniapp.route.MiniAppRouteUtils;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.EmptyGameListModel;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentStackSnapshot;
import com.zaltatro.common.business.BusinessUtil;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.event.LoginSuccessEvent2;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MiniAppLauncher {
    public static boolean enabled;

    /**
     * Set to true by the first initBusinessOnce call whatever the outcome, so the business reset
     * is attempted at most once while the class is loaded.
     */
    private static boolean businessReady;

    /**
     * Passes a null caller package, so the same-package shortcut in openRouteWith is skipped and
     * the route is always dispatched from the top fragment with from "17".
     */
    public static boolean openRoute(String route) {
        return openRouteWith(route, null, null);
    }

    /**
     * A caller whose package starts with the app's own package name, sending a type-2 route, gets
     * the page started at once, without the top-fragment lookup in this method. On that path
     * params and its gameRouteEntity must be non-null, because isMuteVoice is read from them.
     * Every other call dispatches from the top fragment with from "17". The method returns false
     * only when the fragment stack is empty.
     */
    public static boolean openRouteWith(String route, MiniAppOpenParams params,String callingPackage) {
        if(callingPackage != null
                && callingPackage.startsWith(KGCommonApplication.getAppPackageName().concat(""))) {
            MiniAppRouteInfo info = MiniAppRouteUtils.parseRoute(route);
            if(info!=null && info.type == 2) {
                if (params.gameRouteEntity.isMuteVoice()){
                    PlaybackServiceUtil.pause();
                }
                // The empty pid makes startPage2 derive the pid from the game id. The full route
                // string is passed as the app path.
                startPage2("", route, params, "", false );
                return true;
            }
        }
        // Route type handling is left to dispatchRoute. The boolean it returns is ignored here, so
        // an unparseable route still yields true.
        AbsFrameworkFragment fragment = getTopFragment();
        if (fragment == null) {
            return false;
        }
        dispatchRoute(fragment, route, params, "17");
        return true;
    }

    @Deprecated
    public static boolean openFromUrl(AbsBaseFragment fragment, String route, String from ) {
        // Unlike openAppPage and openLocalApp, this runs no precondition checks; it only converts
        // the legacy URL into the current route format before dispatching.
        return dispatchRoute(fragment, MiniAppRouteUtils.convertLegacyUrl(route), null, from);
    }

    public static boolean openAppPage(AbsBaseFragment fragment, String pid, String appPath, boolean isVirtualApp) {
        // The storage check is skipped here; network and service readiness are still required.
        if (!checkPreconditions(fragment, false)) {
            return false;
        }
        String url = MiniAppRouteUtils.buildAppRoute(pid, appPath, isVirtualApp);

        return dispatchRoute(fragment, url, null, "");
    }

    /**
     * Builds a local route for an app or game id and dispatches it. The preview type is stored per
     * pid before dispatching, because loadMiniApp reads it back and, for a non-game with preview
     * type 1, discards the cached entity and forces a fresh fetch.
     */
    public static boolean openLocalApp(AbsFrameworkFragment fragment, boolean isGameId, String pid, String gameOpenMode, int previewType, String from) {
        if (!checkPreconditions(fragment, false)) {
            return false;
        }
        // Only non-game ids are gated by isEnabledForSdk(23); game ids skip this check.
        if (!isGameId && !MineMiniAppUtils.getInstance().isEnabledForSdk(23)) {
            ToastUtils.show(fragment.getHostContext(), "当前系统不支持");
            return false;
        }
        MiniAppUtil.setPreviewType(pid, previewType);
        String url = MiniAppRouteUtils.buildLocalRoute(pid, isGameId, gameOpenMode);
        return dispatchRoute(fragment, url, null, from);
    }

    /** Opens a local app as openLocalApp does (a pushed message opens an app and its page this way). */
    public static boolean launch(AbsFrameworkFragment fragment, boolean isGameId, String pid, String gameOpenMode, int previewType, String from) {
        return openLocalApp(fragment, isGameId, pid, gameOpenMode, previewType, from);
    }

    /**
     * 加载外链,需要验证appid参数,不是外链页面无法获得正确的数据
     */
    public static void loadOuterUrl(final AbsFrameworkFragment fragment, final String appid, final String url) {
        if(DebugLog.isDebug) DebugLog.i("kg_miniapp", "loadOuterUrl miniAppID "+appid +", url "+url );
        // Outer links require API 24 or higher; this check runs before checkPreconditions, so
        // older devices never trigger the business init.
        if (Build.VERSION.SDK_INT < 24) {
            ToastUtils.show(fragment.getHostContext(), "系统版本低不支持打开该小程序");
            return;
        }
        if (!checkPreconditions(fragment, true)) {
            return;
        }
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(url)) {
            ToastUtils.show(fragment.getHostContext(), "");
            return;
        }
        // When the callback result, or the entity built from it, is null, nothing happens and no
        // message is shown. A built entity becomes app type 2 and carries the outer-link path. The
        // outer flag makes reportOpen put the encoded path into its statistic and skip the server
        // report and the recent list. It is launched with a default-constructed GameRouteEntity
        // and an empty page tag.
        MiniAppPackageApi.loadOuterUrl(appid, 1, null, 0, false,new MiniAppPackageApi.ResultCallback() {
            @Override
            public void onResult(MiniAppResultEntity result) {
                if (result != null) {
                    AppRouteEntity entity = MiniAppRouteUtils.fromResultEntity(appid, 2, result);
                    if (entity != null) {
                        entity.setAppPath(url);
                        entity.setOuterUrl(true);
                        entity.setFrom("3");
                        launchEntity(entity,new GameRouteEntity(), "");
                    }
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing a toast and returning
     * false. initBusinessOnce always runs first, so even a failed check marks the business as
     * ready.
     */
    private static boolean checkPreconditions(AbsFrameworkFragment fragment, boolean checkStorage) {
        // 初始化业务
        initBusinessOnce();
        // The playback-service check can fail only on the main thread. On a background looper it
        // is skipped, and the method goes on to storage and network.
        if (!PlaybackServiceUtil.isServiceReady() && Looper.getMainLooper() == Looper.myLooper()) {
            DisplayUtils.showServiceNotReadyTip(fragment.getHostContext());
            return false;
        }
        // 空间检查
        if(checkStorage && !MiniAppUtil.isMemoryWithinLimit(50)) {
            ToastUtils.show(fragment.getHostContext(), "很抱歉，磁盘空间不足！导致无法使用小程序");
            return false;
        }
        // 网络检查
        if(!NetworkUtils.isNetworkAvailable(fragment.getHostContext())) {
            ToastUtils.show(fragment.getHostContext(), "网络连接不可用，请检查网络设置");
            return false;
        }
        return true;
    }

    private static void initBusinessOnce() {
        // The reset runs only when the flag is still false and BusinessUtil reports that a reset
        // is needed. The flag is set unconditionally afterwards, so a later needsReset result is
        // never acted on again.
        if (!businessReady && BusinessUtil.needsReset()) {
            BusinessUtil.reset();
            BusinessUtil.setActive(true);
        }
        businessReady = true;
    }

    /**
     * Returns false for an unparseable route or an unknown type. For type 2, a missing params
     * object is replaced with one holding a default GameRouteEntity, and the caller's from value
     * always overwrites params.from.
     */
    private static boolean dispatchRoute(AbsFrameworkFragment fragment, String route, MiniAppOpenParams params, String from) {
        MiniAppRouteInfo info = MiniAppRouteUtils.parseRoute(route);
        if (info == null) {
            return false;
        }
        switch (info.type) {
            case 2:
                if (params == null) {
                    params = new MiniAppOpenParams(null, null, null, null, new GameRouteEntity());
                }
                params.from = from;
                // The pid is empty and the route's urlEncodePath becomes the page tag, so
                // startPage2 builds a type-2 entity from the game id.
                return startPage2("", route, params,info.urlEncodePath, false);
            case 1:
            case 3:
            case 4:
                // Types 1, 3 and 4 go through the cache-or-fetch path, which opens H5, packaged or
                // inner pages.
                return loadMiniApp(fragment, info, from);
            default:
                return false;
        }
    }

    public static boolean startAppPage(String pid, String appPath, MiniAppOpenParams params) {
        // A non-empty pid turns the entity into app type 4 in startPage2.
        return startPage2(pid, appPath,params,"", false );
    }

    /**
     * Builds an AppRouteEntity from the pid, the app path and the display fields of params, then
     * launches it. Params must be non-null, and when pid is empty its gameRouteEntity must be
     * non-null too, because the pid is derived from the game id. Network is always checked; disk
     * space is checked only for non-games; games are rejected below API 21 after the entity is
     * built.
     */
    public static boolean startPage2(String pid, String appPath, MiniAppOpenParams params,String pageTag, boolean isChatPage ) {
        AbsFrameworkFragment fragment = getTopFragment();
        if (fragment == null) {
            return false;
        }

        boolean hasCachedMp =  TextUtils.isEmpty(pid)==false;
        // A chat page never counts as a cached package, so its app type stays 2 even though the
        // chat branch below sets the given pid.
        hasCachedMp = isChatPage?false:hasCachedMp;
        boolean isGameId = params.gameRouteEntity != null && params.gameRouteEntity.getGameId()>0;

        if (!NetworkUtils.isNetworkAvailable(fragment.getHostContext())) {
            ToastUtils.show(fragment.getHostContext(), "网络连接不可用，请检查网络设置");
            return false;
        }

        //是否有足够的空间安装小游戏
        if(!isGameId && !MiniAppUtil.isMemoryWithinLimit(50)) {
            ToastUtils.show(fragment.getHostContext(), "很抱歉，磁盘空间不足！导致无法使用小程序");
            return false;
        }

        AppRouteEntity entity = new AppRouteEntity();
        // 没有 pid 时用加了标记位的游戏 id 作为 pid
        entity.setPid(hasCachedMp?pid:String.valueOf(params.gameRouteEntity.getGameId() | 0x40000000));
        entity.setGame(isGameId);
        entity.setName(params.name);
        entity.setDesc(params.desc);
        entity.setCompany(params.company);
        entity.setIcon(params.icon);
        entity.setFrom(params.from);
        entity.setAppPath(appPath);
        // Type 4 when a pid was supplied (not a chat page), otherwise type 2. openEntityPage and
        // loadMiniApp compare against these same numbers.
        entity.setAppType(  hasCachedMp?4:2);

        if (isChatPage) {
            //初始化官方小程序
            entity.setPid(pid);
            entity.setMiniAppType("2");
            entity.setMiniAppOfficial("1");
        }

        if (DebugLog.isDebug) {
            DebugLog.d("kg_miniapp","--------------> startPage: "+entity);
        }
        if (isGameId && Build.VERSION.SDK_INT < 21){
            ToastUtils.show(fragment.getHostContext(), "安卓 5.0 以下系统不支持该功能");
            return false;
        }
        // The page tag travels down to MiniAppProcessManager.startPage.
        return launchEntity(entity,params.gameRouteEntity, pageTag);
    }

    /**
     * Returns true whenever a top fragment exists, whether the page starts now or waits for login,
     * so true does not mean the page opened. The fragment captured here is the one used later,
     * even after a deferred login.
     */
    private static boolean launchEntity(AppRouteEntity entity, GameRouteEntity gameRoute,String pageTag) {
        AbsFrameworkFragment fragment = getTopFragment();
        if (fragment == null) {
            return false;
        }

        if (!UserPrefs.isLogin()) {
            NavigationUtils.startLoginFragment(fragment.getHostContext(), "");
            //登录后跳转
            EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                @Override
                public void run() {
                    if (UserPrefs.isLogin()) {//已经登录完成
                        startMainPage(entity, gameRoute,fragment, pageTag);
                    }
                }
            }));
        } else {
            // EmptyGameListModel is posted only on the already-logged-in path, before the page
            // starts.
            EventBus.getDefault().post(new EmptyGameListModel());
            startMainPage(entity,gameRoute,fragment, pageTag);
        }
        return true;
    }

    private static void startMainPage(AppRouteEntity entity, GameRouteEntity gameRoute, AbsFrameworkFragment fragment, String pageTag) {
        // gameRoute must be non-null, because the report reads its game id and invite mode right
        // after the page is handed to the process manager.
        MiniAppProcessManager.getInstance().startPage(fragment, entity, gameRoute,pageTag);
        reportOpen(entity, gameRoute.getGameId(), gameRoute.getInviteMode());
    }

    /**
     * Sends statistics and bookkeeping after a page start. A positive game id counts as a game;
     * anything else counts as a mini program keyed by pid. Pid "68" is kept out of both
     * recent-list writes.
     */
    private static void reportOpen(AppRouteEntity entity, int game_id, int mode) {
        final String pid = entity.getPid();

        if(MineMiniAppUtils.getInstance().canMineTabShow()) {
            // When the mine tab can show, the recent entry uses the game id for games, or the pid
            // for non-games. For a non-outer app this write (flag true) and the one below (flag
            // false) can both run for the same pid.
            String local_id = "";
            if (game_id > 0) {
                local_id = String.valueOf(game_id);
            } else if (!"68".equals(pid)) {
                local_id = pid;
            }
            // 小程序模块展示的情况
            if (!TextUtils.isEmpty(local_id)) {
                MineMiniAppUtils.getInstance().writeRecentAndRefresh(true, local_id, entity.getName(), entity.getIcon(), entity.getDesc());
            }
        }
        // 游戏id
        if(game_id > 0) {
            // Invite modes 2, 3 and 4 send the virtual-room exposure statistic and mode 1 sends
            // the battle-match one. Any other mode sends no exposure statistic, but the server
            // game report is still sent.
            switch (mode) {
                case 3:
                case 2:
                case 4:
                    if(DebugLog.isDebug) {
                        DebugLog.d("kg_miniapp", "统计： 虚拟房间页曝光时上报");
                    }
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MP_GAME_VIRTUAL_EXPOSURE_VISIT));
                    break;
                case 1:
                    if(DebugLog.isDebug) {
                        DebugLog.d("kg_miniapp", "统计： 对战匹配页曝光时上报");
                    }
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MP_GAME_BATTLE_EXPOSURE_VISIT));
                    break;
            }

            reportMiniGameOpen(game_id);
        } else {
            // Starts an APM rate record under key "41076" with state "1" and the pid as its
            // parameter.
            ApmManager.getInstance().startRate("41076");
            ApmManager.getInstance().addParam("41076", "state", "1");
            ApmManager.getInstance().addParam("41076", "para", pid);
            // The fourth statistic field holds the encoded app path only for outer links, and is
            // empty otherwise.
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.MINI_APP_OPEN)
                    .setSvar2(entity.getFrom())
                    .setIvar1(pid)
                    .setIvarr2(entity.isOuterUrl()? EncodeUtils.encode(entity.getAppPath()):""));

            // Outer links get no server open report and no recent-list entry.
            if (!entity.isOuterUrl()) {
                reportMiniAppOpen(pid);
                if (MineMiniAppUtils.getInstance().canShow() && !"68".equals(pid)) {
                    MineMiniAppUtils.getInstance().writeRecentAndRefresh(false, pid, entity.getName(), entity.getIcon(), entity.getDesc());
                }
            }
        }

        // isExposed is checked now but markExposed runs 1500 ms later on the main thread, so two
        // opens inside that window both schedule the LoginSuccessEvent2 post.
        if (!MineMiniAppUtils.getInstance().isExposed()) {
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    MineMiniAppUtils.getInstance().markExposed();
                    EventBus.getDefault().post(new LoginSuccessEvent2());
                }
            }, 1500L);
        }
    }

    /**
     * Fire-and-forget server report of a game open. The body map carries the user id and game id;
     * the query map carries the token and the JSON form of the body. The response and any error
     * are only logged, in debug builds.
     */
    private static void reportMiniGameOpen(int game_id) {
        if (DebugLog.isDebug) {
            DebugLog.i("kg_miniapp","reportMiniGameOpen :" + game_id);
        }
        // A new ReportApi client is built on every call, with a Gson converter and the URL
        // resolved from MINI_GAME_OPEN_REPORT.
        ReportApi reportApi = new t.a_2()
                .b("reportMiniGameOpen")
                .a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a())
                .a(com.zaltatro.common.network.NetworkUtils.resolveUrl(AppConstants.MINI_GAME_OPEN_REPORT, ""))
                .a().b().a(ReportApi.class);

        Map<String, String> dataMap = ApiParams.create()
                .put("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParamObject("game_id", game_id).getParams();

        // The request runs on the IO scheduler and the callbacks run on the main thread. A failure
        // never reaches the user.
        reportApi.reportGameOpen(
                ApiParams.create().putToken(new String[0]).withBody(JsonHelper.mapToJson(dataMap).toString()).getParams(),
                dataMap)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new rx.functions.Action1<OpenReportResponse>() {
            @Override
            public void call(OpenReportResponse openReportResponse) {
                if (DebugLog.isDebug) {
                    DebugLog.i("kg_miniapp", "reportMiniGameOpen openReportResponse " + openReportResponse);
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DebugLog.isDebug) {
                    DebugLog.i("kg_miniapp","reportMiniGameOpen fail " + throwable);
                }
            }
        });
    }

    /**
     * Reports a mini program open. Unlike the game report, the token goes into the body map itself
     * next to the user id and mp_appid, and the query map is built only from that body's JSON.
     * Status 1 is logged as success and anything else as failure; neither changes app state.
     */
    private static void reportMiniAppOpen(String pid) {
        if (DebugLog.isDebug) {
            DebugLog.i("kg_miniapp","reportMiniAppOpen :" + pid);
        }
        ReportApi reportApi = new t.a_2()
                .b("reportMiniAppOpen")
                .a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a())
                .a(com.zaltatro.common.network.NetworkUtils.resolveUrl(AppConstants.MINI_APP_OPEN_REPORT, "https://mpservice.example/v1/user/app_use"))
                .a().b().a(ReportApi.class);

        Map<String, String> dataMap = ApiParams.create().put("userid", String.valueOf(UserPrefs.getValidUserId())).put("mp_appid", pid)
                .putToken(new String[0]).getParams();

        reportApi.reportAppOpen(ApiParams.create().withBody(JsonHelper.mapToJson(dataMap).toString()).getParams(), dataMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<OpenReportResponse>() {
                    @Override
                    public void call(OpenReportResponse openReportResponse) {
                        if (openReportResponse.getStatus() == 1) {
                            if (DebugLog.isDebug) {
                                DebugLog.i("kg_miniapp", "reportMiniAppOpen success");
                            }
                        } else {
                            if (DebugLog.isDebug) {
                                DebugLog.i("kg_miniapp", "reportMiniAppOpen fail");
                            }
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.i("kg_miniapp", "reportMiniAppOpen fail " + throwable);
                        }
                    }
                });
    }

    /**
     * Returns the last element of the fragment stack snapshot, or null when the snapshot, its
     * array or its length is missing. Callers treat null as a launch failure.
     */
    public static AbsFrameworkFragment getTopFragment() {
        FragmentStackSnapshot stack = FragmentLauncher.getFragmentStack();
        if(stack!=null && stack.fragments!=null && stack.fragments.length>0 ) {
            return stack.fragments[stack.fragments.length-1];
        }else {
            return null;
        }
    }

    /**
     * Opens a cached entity right away, without checking the network. Otherwise it checks network
     * and, for non-games, disk space, deletes the app's extraction directory and starts an async
     * fetch. It returns true as soon as the fetch starts, even if the fetch fails later.
     */
    private static boolean loadMiniApp(AbsFrameworkFragment topFragment, final MiniAppRouteInfo info,
                                final String from) {
        AppRouteEntity savedData = MiniAppCache.getCachedEntity(info.appId);
        if (DebugLog.isDebug) {
            DebugLog.d("kg_miniapp","loadMiniApp savedData cache: "+savedData);
        }
        // The cache is dropped when the cached app type differs from the route type, or when a
        // non-game has preview type 1 stored by openLocalApp. For example, a route of type 4
        // hitting a cached type-3 entity forces a refetch.
        if ((savedData != null && savedData.getAppType() != info.type)
                || (!info.isGame && MiniAppUtil.getPreviewType(info.appId) == 1)) {
            MiniAppCache.remove(info.appId);
            savedData = null;
        }
        if (MiniAppCache.isAvailable(savedData)) {
            // The from value of this open replaces the one stored with the cached entity before
            // the page is opened.
            savedData.setFrom(from);
            openEntityPage(topFragment, savedData, info.urlEncodePath, info.continuous);
            if (DebugLog.isDebug) {
                DebugLog.d("kg_miniapp","loadMiniApp LocalExists");
            }
            return true;
        }
        if (!NetworkUtils.isNetworkAvailable(topFragment.getHostContext())) {
            ToastUtils.show(topFragment.getHostContext(), "网络连接不可用，请检查网络设置");
            return false;
        }
        if(!info.isGame && !MiniAppUtil.isMemoryWithinLimit(50)) {
            ToastUtils.show(topFragment.getHostContext(), "很抱歉，磁盘空间不足！导致无法使用小程序");
            return false;
        }
        // The extraction directory for this app id is cleared before the fetch starts.
        FileUtils2.deleteFile(MiniAppUtils.getExtractPath(false,info.appId));
        fetchAndLaunch(topFragment, info, from);
        return true;
    }

    /**
     * Opens a resolved entity by app type. Type 3 opens an H5 page, with title-bar and loading-bar
     * flags chosen by WebUrlUtils from the path. Type 4 gets a default app path if it has none and
     * goes through launchEntity, so the login rule applies. Type 1 opens InnerMainPage. Any other
     * type throws UnsupportedOperationException.
     */
    private static void openEntityPage(AbsFrameworkFragment fragment, AppRouteEntity savedData,
                                String urlEncodePath, boolean hasTwoFragment) {
        Bundle args = new Bundle();
        args.putString("extra_app_path", TextUtils.isEmpty(urlEncodePath) ? "" : urlEncodePath);
        args.putParcelable("app_route_entity", savedData);
        if (savedData.getAppType() == 3) {
            if(WebUrlUtils.isHideTitleBarUrl(urlEncodePath)){
                args.putBoolean("is_hide_titlebar", true);
                args.putBoolean("is_show_title_back_arrow", false);
                args.putBoolean("extra_full_page", true);
            }
            if(WebUrlUtils.shouldShowLoadingBar(urlEncodePath)){
                args.putBoolean("", true);
            }
            args.putBoolean("flag_new_instance", true);
            // The web URL is resolved from the entity's redirect URL together with the route's
            // encoded path.
            args.putString("web_url", MiniAppUtils.resolveUrl(savedData.getRedirectUrl(), urlEncodePath));
            // In continuous mode the H5 page replaces the current fragment when a delegate exists.
            // Without one, it is started as a KGFlexoWebActivity, with the arguments copied into
            // the intent extras. Non-continuous opens push a new fragment.
            if (hasTwoFragment) {
                args.putBoolean("iscontious", true);
                args.putBoolean("viewpager_framework_delegate_open_two_fragment", true);
                if (TextUtils.equals(savedData.getId(), "50")) {
                    args.putBoolean("felxo_fragment_has_menu", false);
                    args.putBoolean("felxo_fragment_has_title_menu", false);
                    args.putBoolean("is_hide_titlebar", true);
                }

                if (fragment.getDelegate() != null) {
                    fragment.replaceFragment(H5MainPage.class, args);
                }else{
                    Intent intent = new Intent(fragment.getHostContext(), KGFlexoWebActivity.class);
                    args.putBoolean("is_mini_app", true);
                    args.putBoolean("web_activity", true);
                    intent.putExtras(args);
                    fragment.getHostContext().startActivity(intent);
                }
            } else {
                fragment.startFragment(H5MainPage.class, args);
            }
        }else if(savedData.getAppType() == 4){
            if (TextUtils.isEmpty(savedData.getAppPath())) {
                // A missing app path falls back to the extraction path for the entity's pid, the
                // same path loadMiniApp clears before a fetch.
                savedData.setAppPath(MiniAppUtils.getExtractPath(false, savedData.getPid()));
            }

            // The stored game route is used when present; otherwise a GameRouteEntity is built
            // from fixed arguments, so startMainPage always gets a non-null route.
            launchEntity(savedData,savedData.getGameRouteEntity()!=null?savedData.getGameRouteEntity():new GameRouteEntity(0, 0, 0, false, 1, null),urlEncodePath);
        } else if (savedData.getAppType() == 1) {
            fragment.startFragment(InnerMainPage.class, args);
        } else {
            throw new  UnsupportedOperationException();
        }
    }

    /**
     * The fragment is held through a WeakReference, so the async callbacks neither keep it alive
     * nor touch it once it is collected. The host activity must be an AbsFrameworkActivity,
     * because the progress dialog is shown through that cast before the request starts. Every
     * success and error path ends by dismissing the dialog.
     */
    private static void fetchAndLaunch(final AbsFrameworkFragment fragment, final MiniAppRouteInfo info,
                                final String from) {
        final WeakReference<AbsFrameworkFragment> fragmentWeakReference = new WeakReference<>(fragment);
        ((com.zaltatro.common.base.AbsFrameworkActivity) fragment.getActivity()).showProgressDialog(547735225, 9);
        switch (info.type){
            case 1:
            case 3:
                // For types 1 and 3 the full-package query runs inside map, on the IO scheduler. A
                // null query result becomes a null entity, which launchLoadedEntity handles.
                rx.Observable.just(info.appId)
                        .map(new rx.functions.Func1<String, AppRouteEntity>() {
                            @Override
                            public AppRouteEntity call(String appId) {
                                QueryResultEntity queryResultEntity = MiniAppPackageApi.queryFullPackage(appId);
                                if (queryResultEntity != null) {
                                    return MiniAppRouteUtils.fromQueryResult(appId, info.type, queryResultEntity);
                                }
                                return null;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1<AppRouteEntity>() {
                            @Override
                            public void call(AppRouteEntity entity) {
                                launchLoadedEntity(entity, fragmentWeakReference, info, "星乐小程序启动失败");
                                dismissProgress(fragmentWeakReference);
                            }
                        }, new rx.functions.Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onLoadFailed(throwable, fragmentWeakReference);
                            }
                        });
                break;
            case 4:
                // The one-element array lets the map step, running on IO, pass the server error
                // code to the subscriber on the main thread, because an anonymous class cannot
                // assign a local variable.
                final int[] errorCode = new int[1];
                // Sends 2 for games and 1 otherwise, together with the stored preview type.
                MiniAppPackageApi.requestMiniApp(info.appId, info.isGame ? 2 : 1, null, MiniAppUtil.getPreviewType(info.appId), true)
                    .map(new rx.functions.Func1<MiniAppResultEntity, AppRouteEntity>() {
                        @Override
                        public AppRouteEntity call(MiniAppResultEntity entity) {
                            errorCode[0] = entity.getErrcode();
                            return MiniAppRouteUtils.fromResultEntity(info.appId, info.type, entity);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<AppRouteEntity>() {
                        @Override
                        public void call(AppRouteEntity entity) {
                            //未下架
                            if(info.isGame || (errorCode[0] != 2 && errorCode[0] != 40101 && errorCode[0] != 40102)) {
                                // An entity that needs a newer SDK than the one installed shows
                                // the update tip instead of opening.
                                if(!MiniAppUtil.isSdkVersionHigher(entity.getSdkVersion())) {
                                    entity.setFrom(from);
                                    launchLoadedEntity(entity, fragmentWeakReference, info,
                                            errorCode[0] == 40101 ? "很抱歉，小程序已下架" : "星乐小程序启动失败");
                                } else {
                                    MiniAppUtil.showSdkUpdateTip();
                                }
                            } else {
                                AbsFrameworkFragment f = fragmentWeakReference.get();
                                if(f != null) {
                                    // Code 2 shows a toast, while the other blocked codes show an
                                    // error dialog built from the code. Both need the fragment to
                                    // still exist.
                                    if (errorCode[0] == 2) {
                                        ToastUtils.show(f.getHostContext(), "");
                                    } else {
                                        MiniAppUtil.showErrorDialog(f.getHostContext(), errorCode[0]);
                                    }
                                }
                            }
                            dismissProgress(fragmentWeakReference);
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onLoadFailed(throwable, fragmentWeakReference);
                        }
                    });
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Failures are only logged, and only in debug builds; the user sees the progress dialog close
     * with no message.
     */
    private static void onLoadFailed(Throwable throwable, WeakReference<AbsFrameworkFragment> fragmentWeakReference) {
        if (DebugLog.isDebug) {
            DebugLog.d("kg_miniapp","loadMiniApp fail throwable: "+ Log.getStackTraceString(throwable));
        }
        dismissProgress(fragmentWeakReference);
    }

    /**
     * Opens the entity when both the fragment and the entity are present. Otherwise the fallback
     * tip is shown only in debug builds, and only while the fragment still exists.
     */
    private static void launchLoadedEntity(AppRouteEntity entity, WeakReference<AbsFrameworkFragment> fragmentWeakReference,
                                    MiniAppRouteInfo info, String defaltTip) {
        AbsFrameworkFragment fragment1 = fragmentWeakReference.get();
        if (fragment1 != null && entity != null) {
            openEntityPage(fragment1, entity, info.urlEncodePath, info.continuous);
        } else {
            if(fragmentWeakReference.get()!=null && DebugLog.isDebug) {
                ToastUtils.show(fragmentWeakReference.get().getHostContext(), defaltTip);
            }
        }
    }

    /**
     * Does nothing when the fragment is gone. Otherwise it casts the activity to
     * AbsFrameworkActivity, which must hold, and closes the dialog only if it is showing, so
     * calling this twice is harmless.
     */
    public static void dismissProgress(WeakReference<AbsFrameworkFragment> fragmentWeakReference) {
        AbsFrameworkFragment fragment1 = fragmentWeakReference.get();
        if (fragment1 != null) {
            com.zaltatro.common.base.AbsFrameworkActivity activity = (com.zaltatro.common.base.AbsFrameworkActivity) fragment1.getActivity();
            if (activity.isProgressDialogShowing()) {
                activity.dismissProgressDialog();
            }
        }
    }

    /**
     * Both calls send the params map as query parameters and the body map as a request body
     * serialized by the Gson converter installed on the client.
     */
    interface ReportApi {
        @POST
        rx.Observable<OpenReportResponse> reportGameOpen(@QueryMap Map<String, String> params, @retrofit2.http.Body Map<String, String> body);

        @POST
        rx.Observable<OpenReportResponse> reportAppOpen(@QueryMap Map<String, String> params, @retrofit2.http.Body Map<String, String> body);
    }

    /**
     * Display data for a type-2 launch, copied onto the AppRouteEntity in startPage2. The from
     * field stays mutable because dispatchRoute overwrites it with the caller's source.
     */
    public final static class MiniAppOpenParams implements INoProguard {
        public final String name;
        public final String icon;
        public final String desc;
        public final String company;
        public final GameRouteEntity gameRouteEntity;
        public String from;

        /**
         * Defaults from to an empty string, so from is non-null unless the six-argument form is
         * given null.
         */
        public MiniAppOpenParams(String name, String icon, String desc, String company,GameRouteEntity gameRouteEntity) {
            this.name = name;
            this.icon = icon;
            this.desc = desc;
            this.company = company;
            this.gameRouteEntity = gameRouteEntity;
            this.from = "";
        }

        public MiniAppOpenParams(String name, String icon, String desc, String company,GameRouteEntity gameRouteEntity,String from) {
            this.name = name;
            this.icon = icon;
            this.desc = desc;
            this.company = company;
            this.gameRouteEntity = gameRouteEntity;
            this.from = from;
        }
    }

    /**
     * Parsed route data. The type selects the dispatch path (2 starts directly, while 1, 3 and 4
     * use the cache or a fetch). isGame relaxes the disk-space and error-code checks, and
     * continuous selects the replace-fragment mode for H5 pages.
     */
    public static final class MiniAppRouteInfo implements INoProguard {
        public final int type;
        public final String appId;
        public final boolean isGame;
        public final String urlEncodePath;
        public boolean continuous;

        public MiniAppRouteInfo(int type, String appId, boolean isGame, String urlEncodePath, String continuous) {
            this.type = type;
            this.appId = appId;
            this.isGame = isGame;
            this.urlEncodePath = urlEncodePath;
            try {
                // parseBoolean gives true only for "true" in any letter case; null, "1" or "yes"
                // give false.
                this.continuous = Boolean.parseBoolean(continuous);
            } catch (Exception e) {
                this.continuous = false;
            }
        }

        public MiniAppRouteInfo(int type, String appId, boolean isGame, String urlEncodePath) {
            this.type = type;
            this.appId = appId;
            this.isGame = isGame;
            this.urlEncodePath = urlEncodePath;
            // Routes built with this constructor never use continuous mode.
            this.continuous = false;
        }
    }
}
