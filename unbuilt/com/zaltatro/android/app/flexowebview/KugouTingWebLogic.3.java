package com.zaltatro.android.app.flexowebview;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.QueueListPanel;
import com.zaltatro.android.app.flexowebview.helper.FlexoWebHelper;
import com.zaltatro.android.app.flexowebview.screenshot.ScreenshotShare;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoController;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.main.process.contact.MiniGameApi;
import com.zaltatro.android.app.miniapp.main.process.contact.net.SingleGameInfoEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.cache.loader.GiftCacheManager;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.minigame.home.tab.dog.DogGameCode;
import com.zaltatro.android.app.minigame.home.tab.dog.KgDogGameFragment;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.AppItemHolder;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.BooleanHolder;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.EmptyGameListItem;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.EmptyGameListModel;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.GameListRefreshEvent;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.IntValueHolder;
import com.zaltatro.android.app.minigame.rank.RankMainFragment;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.remixflutter.bridge2.JsonConverter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.ksplugin.PluginUtil;
import com.zaltatro.android.netmusic.ablumstore.AlbumGiveDelegate;
import com.zaltatro.android.useraccount.manager.AccountManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.listener.WebHostListener;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.app.helper.UserAccountHelper;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.device.DeviceCapability;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.common.web.WebEventHandler;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.helper.ServiceHelper;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;
import com.zaltatro.moduleks.service.KSModuleDelegate;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Bridge logic for the hosting DelegateFragment. Each handler below parses the JSON string from
 * the page and acts on the fragment. Parse failures are logged and swallowed, so the page gets no
 * error back.
 */
public class KugouTingWebLogic extends BaseWebLogic
        implements CustomMultiPartEntity.ProgressListener, WebHostListener, WebEventHandler,
        RadioSongLoader.RadioSongLoadListener {
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();

    public boolean enabled = false;

    /**
     * 人脸model加载状态
     */
    private boolean faceModelLoaded = false;

    int authCode;
    boolean authorized = false;
    boolean extraFlag = false;
    private boolean localFlag = false;
    private AlbumContentEntity albumContent;

    AccountManager accountManager2;

    private UploadVideoController uploadVideoHelper;

    private ScreenshotShare eqHelper;

    private ServiceHelper serviceHelper;

    private FlexoWebHelper flexoWebHelper;

    private UserAccountHelper accountManager;

    private AlbumGiveDelegate ablumStoreHelper;

    private DelegateFragment mDelegateFragment;
    private Context mContext;
    private String appName;
    private String action;
    private BackClickHandler backClickHandler;
    private boolean feeInterceptDone;
    private String cachedId;

    private boolean stateFlag;
    private TitleDelegate.OnBackClickListener delegateCallback;

    private String cachedJson;
    private int historyFlag;

    private QueueListPanel queueListPanel;

    private interface FileCallback {
        void onFileReady(File file);

    }

    private void shareWithPermission(String json, List<String> perms) {
        shareMax(json);
    }

    private void showSharePermissionDenied(List<String> perms) {
        ToastUtils.showMessage(this.mDelegateFragment.getActivity(), "没有权限无法分享");
    }


    /**
     * Opens a Flutter route only if ScreenshotShare reports it as supported. If the route needs
     * login and the user is logged out, this sends them to login and stops; the route is not
     * opened when login returns.
     */
    private void navigateToRoute(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String routeName = obj.optString("routeName");
            if (ScreenshotShare.getInstance().isSupported(routeName)) {
                if (ScreenshotShare.getInstance().needsLogin(routeName)) {
                    if (!UserPrefs.isLogin()) {
                        NavigationUtils.goToLogin();
                        return;
                    }
                }
                // isShowTabBar and isShowPlayBar default to true when the page leaves them out.
                NavigationUtils.openFlutterRoute(
                        routeName, JsonConverter.convert(obj.optJSONObject("params")),
                        100, obj.optBoolean("isShowTabBar", true),
                        obj.optBoolean("isShowPlayBar", true), new HashMap<>()
                );
            } else {
                ToastUtils.show(KGApplication.getContext(), "不支持的跳转，请尝试更新到最新版本");
            }
        } catch (JSONException e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * Does nothing on unsupported devices or below API 18. Only biz_token is used after parsing;
     * biz_no and request_id are only logged, and only in debug builds.
     */
    private void loadFaceModel(String json) {
        if (DeviceCapability.isUnsupported()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                JSONObject object = new JSONObject(json);
                String biz_token = object.optString("biz_token");
                String biz_no = object.optString("biz_no");
                String request_id = object.optString("request_id");
                if (DebugLog.DEBUG) {
                    DebugLog.logInfo(TAG, "parseKSJson:biz_token=" + biz_token + ",biz_no=" + biz_no + ",request_id=" + request_id);
                }
                // The model file is copied on an io thread and the result is handled on the main
                // thread, because onFaceModelLoaded touches the activity and shows toasts. The
                // seed value 0 is ignored. Errors are only printed, so no toast appears for them,
                // unlike a null result.
                Observable.just(0).map(integer -> loadFaceModelFile(integer))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> onFaceModelLoaded(biz_token, o), Throwable::printStackTrace);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs off the main thread. A null return from copyRawResource is treated as a load failure by
     * onFaceModelLoaded.
     */
    private static Object loadFaceModelFile(Integer integer) {
        KSModuleDelegate ksModuleDelegate = new KSModuleDelegate();
        PluginUtil.setDetector(new KSModuleDelegate());
        return ksModuleDelegate.copyRawResource(KGCommonApplication.getContext(), "faceidmodel.bin");
    }

    /**
     * faceModelLoaded is only ever set to true here and never cleared, so a later failure leaves
     * an earlier success in place.
     */
    private void onFaceModelLoaded(String bizToken, Object result) {
        if (result != null) {
            faceModelLoaded = true;
            PluginUtil.setFragmentShow(true);
            PluginUtil.prepareDetect(mDelegateFragment.getActivity(), bizToken, 101, "", "");
        } else {
            ToastUtils.show(KGCommonApplication.getContext(), "加载失败");
        }
    }

    private void openMiniApp(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String id = obj.optString("id");
            String url = obj.optString("url");
            MiniAppLauncher.loadOuterUrl(mDelegateFragment, id, url);
        } catch (JSONException e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * Type 1 removes FLAG_SECURE, so the window can be captured in screenshots and recordings. Any
     * other value sets the flag, including a missing type, which optInt reads as 0.
     */
    private void setFullScreen(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int type = obj.optInt("type");
            if (type == 1) {
                mDelegateFragment.getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                mDelegateFragment.getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (JSONException e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * The text is delivered on the UI thread, and only when the web callback is a WebCallback;
     * otherwise the call is dropped. A missing "str" is sent as an empty string.
     */
    private void callStringCallback(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String str = obj.optString("str");
            if (mWebCallback instanceof WebCallback) {
                final WebCallback callback = (WebCallback) mWebCallback;
                mDelegateFragment.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.notifyText(str);
                    }
                });
            }
        } catch (JSONException e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * Only the type 3 query returns JSON. Every other type, and any parse error, returns "". Types
     * 1 and 2 read their settings from the "data" object.
     */
    private String handleDogAction(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int type = obj.optInt("type");
            if (type == 1) {
                //打开
                JSONObject data = obj.optJSONObject("data");
                String url = data.optString("url");
                String loadingText = data.optString("loadingText");
                Bundle bundle = new Bundle();
                bundle.putString("path", url);
                bundle.putString("loadingText", loadingText);
                bundle.putBoolean("flag_new_instance", true);
                FragmentLauncher.startFragment(KgDogGameFragment.class, bundle, false);
            } else if (type == 2) {
                //打开/关闭 type: 1 开启 2 关闭
                type = obj.optJSONObject("data").optInt("type", 2);
                AudioEffectPreferences.getInstance().setAllowDogGame(type == 1);
                if (type == 1) {
                    // Gifts are preloaded only when enabling; disabling leaves any cached gifts
                    // alone.
                    GiftCacheManager.getInstance().preloadDogGifts();
                }
                if (DebugLog.DEBUG) {
                    DebugLog.logDebug("mini_game", "是否打开酷小狗 : " + type);
                }
                EventBus.getDefault().post(new DogGameCode(type));
            } else if (type == 3) {
                //查询
                return AudioEffectPreferences.getInstance().isAllowDogGame() ?
                        "{\"type\": 1}" : "{\"type\": 2}";
            } else if (type == 4) {
                //刷新游戏列表
                EventBus.getDefault().post(new GameListRefreshEvent());
            } else if (type == 5) {
                //完成领狗任务
                PreferenceUtils.putBoolean(mDelegateFragment.getContext(),
                        "KEY_KG_TASK_TAKE_DOG" + UserPrefs.getValidUserId(), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The json argument is not read. "level" is SDK_INT as a string, for example "29" on API 29.
     * If put fails, "{}" is returned.
     */
    private String getDeviceLevel(String json) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("level", String.valueOf(Build.VERSION.SDK_INT));
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        return obj.toString();
    }


    /**
     * Same delivery rule as callStringCallback: runs on the UI thread, and is dropped when the
     * callback is not a WebCallback.
     */
    private void invokeCallbackString(String value) {
        if (mWebCallback instanceof WebCallback) {
            final WebCallback callback = (WebCallback) mWebCallback;
            mDelegateFragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.notifyValue(value);
                }
            });
        }

    }


    /**
     * Dispatches on "type" 1 to 13. Only type 13 with isShow 0 returns a non-empty string.
     */
    private String handleGameAction(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int type = obj.optInt("type");
            if (type == 1) {
                // subscribeOn mainThread runs the login check and the fragment start on the main
                // thread, whatever thread called in. When logged out, this starts login and posts
                // a runnable that checks login again, so cancelling login opens nothing.
                Observable.just((Object) null)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<Object, String>() {
                            @Override
                            public String call(Object o) {
                                if (!UserPrefs.isLogin()) {
                                    NavigationUtils.startLoginFragment(mContext, "其他");
                                    EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (UserPrefs.isLogin()) {
                                                EventBus.getDefault().post(new EmptyGameListModel());
                                                openRankFragment();
                                            }
                                        }
                                    }));
                                    return null;
                                }
                                openRankFragment();
                                return null;
                            }
                        })
                        .subscribe();
            } else if (type == 2) {
                /*
                  打开游戏tab
                 */
                openGameTab();
            } else if (type == 3) {
                JSONObject obj2 = obj.optJSONObject("data");
                postGameItem(obj2);
            } else if (type == 4) {
                // Types 4 and 5 differ only in the boolean they post: false for 4, true for 5.
                EventBus.getDefault().post(new BooleanHolder(false));
            } else if (type == 5) {
                EventBus.getDefault().post(new BooleanHolder(true));
            } else if (type == 6) {
                /*
                  刷新游戏列表
                 */
                EventBus.getDefault().post(new GameListRefreshEvent());
            } else if (type == 7) {
                EventBus.getDefault().post(new EmptyGameListItem());
            } else if (type == 8) {
                checkAndStartGame();
            } else if (type == 9) {
                // Same main-thread login gate as type 1. It opens the game-life page with the user
                // id, name and avatar read at the moment it runs, which is after login completes.
                Observable.just((Object) null)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<Object, String>() {
                            @Override
                            public String call(Object o) {
                                if (!UserPrefs.isLogin()) {
                                    NavigationUtils.startLoginFragment(mDelegateFragment.getContext(), "其他");
                                    EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (UserPrefs.isLogin()) {
                                                EventBus.getDefault().post(new EmptyGameListModel());
                                                MgrFragment.openGameLife(mDelegateFragment.getContext(),
                                                        String.valueOf(UserPrefs.getValidUserId()),
                                                        UserPrefs.getUserName(), UserPrefs.getUserAvatar());
                                            }
                                        }
                                    }));
                                    return null;
                                }
                                MgrFragment.openGameLife(mDelegateFragment.getContext(),
                                        String.valueOf(UserPrefs.getValidUserId()),
                                        UserPrefs.getUserName(), UserPrefs.getUserAvatar());
                                return null;
                            }
                        })
                        .subscribe();
            } else if (type == 10) {
                // Traces the exit before the fragment finishes.
                FragmentExitTask.traceFragmentExit(1);
                mDelegateFragment.finish(true);
            } else if (type == 11) {
                // When historyFlag is 1, the fallback goes to the web callback as event 14;
                // otherwise MiniAppUtils handles it directly.
                if (historyFlag == 1) {
                    mWebCallback.onEvent(14, new Bundle());
                } else {
                    MiniAppUtils.openFallback();
                }
            } else if (type == 12) {
                JSONObject obj2 = obj.optJSONObject("data");
                int gameId = obj2.optInt("gameId", 0);
                EventBus.getDefault().post(new IntValueHolder(gameId));
            } else if (type == 13) {
                JSONObject obj2 = obj.optJSONObject("data");
                // isShow comes from the top-level object, not from "data", and defaults to 2. Only
                // an explicit 0 returns status 2 and skips the launch.
                int isShow = obj.optInt("isShow", 2);

                // These defaults cover a missing "data": gameId stays 0, so nothing is launched.
                int gameId = 0;
                String route = null;
                if (obj2 != null) {
                    gameId = obj2.optInt("gameId", 0);
                    route = obj2.optString("route");
                }

                if (isShow == 0) {
                    return "{\"status\": 2}";
                }
                // A gameId of 0 or less launches nothing. A non-empty route means the page sent
                // the full game data; otherwise the game is fetched by id.
                if (gameId > 0) {
                    if (!TextUtils.isEmpty(route)) {
                        // 前端已经传了游戏数据
                        launchGame(parseAppItem(obj2));
                    } else {
                        // 需要从后台获取
                        loadGameInfo(gameId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Fetches on io and handles the result on the main thread, since both outcomes show toasts or
     * start a game.
     */
    private void loadGameInfo(int gameId) {
        MiniGameApi.requestGameInfo(gameId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object success) {
                        checkGameInfo((SingleGameInfoEntity) success);
                    }

                    private void checkGameInfo(SingleGameInfoEntity data) {
                        postGameInfo(data);
                    }

                    private void postGameInfo(SingleGameInfoEntity data) {
                        SingleGameInfoEntity.DataBean result = data.getData();
                        // The errcode is checked before the data, so its own message appears even
                        // when data is empty.
                        if (data.getErrcode() == 373427) {
                            ToastUtils.show(mDelegateFragment.getContext(), "该游戏已下架");
                            return;
                        }
                        // A game_id of 0 counts as no game.
                        if (result == null || result.getGame_id() == 0) {
                            ToastUtils.show(mDelegateFragment.getContext(), "游戏加载异常");
                            return;
                        }
                        AppItem app = new AppItem(result.getGame_type(), 0,
                                result.getGame_id(), result.getPlayers(),
                                result.getGame_url(), result.getIcon_url(),
                                result.getGame_name(), result.getDetail(),
                                result.getCompany(), result.getOs_ver());
                        GameResultEntity.UserInfo userInfo = new GameResultEntity.UserInfo();
                        GameRouteEntity routeEntity = new GameRouteEntity(app.gameId,
                                app.players, app.appVersion, false, 1, userInfo);
                        // The request is asynchronous, so the activity may be gone or finishing
                        // when it returns; in that case nothing is launched.
                        if (mDelegateFragment.getActivity() == null || mDelegateFragment.getActivity().isFinishing()) {
                            return;
                        }
                        GameLauncher.launchGame(mDelegateFragment.getActivity(), app, routeEntity);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object throwable) {
                        handleLoadError((Throwable) throwable);
                    }

                    private void handleLoadError(Throwable t) {
                        DebugLog.logThrowable(t);
                        ToastUtils.show(mDelegateFragment.getContext(), "游戏加载异常");
                    }
                });
    }

    /**
     * The checks run in order: network, online mode, login, teen mode. The first one that fails
     * stops the method. The login branch returns early and leaves the open to the post-login
     * runnable.
     */
    private void checkAndStartGame() {
        if (!DisplayUtils.isNetworkConnected(mDelegateFragment.getContext())) {
            ToastUtils.showMessage(mDelegateFragment.getContext(),
                    mDelegateFragment.getContext().getResources().getString(com.zaltatro.android.remix.R.string.c2a));
        } else if (!EnvManager.isOnline()) {
            // The dismiss listener does nothing; the dialog only informs the user.
            DisplayUtils.showOfflineDialog(mDelegateFragment.getContext(), null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        } else if (!UserPrefs.isLogin()) {
            NavigationUtils.startLoginFragment(mDelegateFragment.getContext(), "其他");
            EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                @Override
                public void run() {
                    if (UserPrefs.isLogin()) {
                        EventBus.getDefault().post(new EmptyGameListModel());
                        MiniGameUtils.openKtvPropertyPage(mDelegateFragment.getContext());
                    }
                }
            }));
            return;
        }

        // A true result means the action is blocked in teen mode, and the method stops here.
        if (DisplayUtils.checkTeenMode(mDelegateFragment.getContext(),
                "当前处于青少年模式，行为受限", null, true, false)) {
            return;
        }

        MiniGameUtils.openKtvPropertyPage(mDelegateFragment.getContext());
    }

    /**
     * Missing fields become 0 or "" through optInt and optString. The OS version key is
     * "os_version", in snake case, unlike the other keys.
     */
    private AppItem parseAppItem(JSONObject jsonObject) {
        int type = jsonObject.optInt("type");
        int gameId = jsonObject.optInt("gameId");
        int players = jsonObject.optInt("players");
        int appClassify = jsonObject.optInt("appClassify");
        int hotNum = jsonObject.optInt("hotNum");
        String route = jsonObject.optString("route");
        String company = jsonObject.optString("company");
        String iconUrl = jsonObject.optString("iconUrl");
        String bannerIconUrl = jsonObject.optString("bannerIconUrl");
        String desc = jsonObject.optString("desc");
        String label = jsonObject.optString("label");
        int osVersion = jsonObject.optInt("os_version");

        // appClassify fills the first constructor argument.
        return new AppItem(appClassify, hotNum, gameId, players, route,
                iconUrl, bannerIconUrl, label, desc, company, osVersion);
    }

    private void postGameItem(JSONObject jsonObject) {
        AppItem app = parseAppItem(jsonObject);
        EventBus.getDefault().post(new AppItemHolder(app));
    }

    /**
     * Callers reach this through main-thread Observables. It checks the network first and then
     * online mode. RANK_ENTRY is traced only after the rank page has been started from the top
     * fragment.
     */
    private void openRankFragment() {
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showMessage(mDelegateFragment.getActivity(),
                    mDelegateFragment.getActivity().getResources().getString(com.zaltatro.android.remix.R.string.c2a));
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(mContext);
            return;
        }

        AbsFrameworkFragment topFragment = MiniAppLauncher.getTopFragment();
        if (topFragment != null) {
            topFragment.startFragment(RankMainFragment.class, null);
            StatisticsReporter.trace(new EasyTraceTask(StatisticsKeys.RANK_ENTRY));
            if (DebugLog.DEBUG) {
                DebugLog.logDebug("miniapp", "statistics: " + StatisticsKeys.RANK_ENTRY.getName());
            }
        } else {
            AppUtils.handleError();
        }
    }

    /**
     * Runs on the main thread. For multiplayer games (players > 0) whose route is not already
     * running, this invites friends. With historyFlag 1 that goes through event 13 with the play
     * bar hidden; otherwise it goes through GameLauncher. Single-player games, and routes already
     * running, start directly with an empty GameRouteEntity.
     */
    private void launchGame(AppItem app) {
        Observable.just((Object) null)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, String>() {
                    @Override
                    public String call(Object o) {
                        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                            ToastUtils.showMessageRes(KGCommonApplication.getContext(), com.zaltatro.android.remix.R.string.c2a);
                            return null;
                        }
                        if (!EnvManager.isOnline()) {
                            DisplayUtils.showOfflineTip(mDelegateFragment.getContext());
                            return null;
                        }
                        if (app.players > 0 && !MiniAppProcessManager.getInstance().isLaunched(app.route)) {
                            if (historyFlag == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("item", app);
                                bundle.putBoolean("is_hide_playbar", true);
                                mWebCallback.onEvent(13, bundle);
                            } else {
                                GameLauncher.inviteFriends(mDelegateFragment.getContext(), app);
                            }
                        } else {
                            GameLauncher.launchGame(mDelegateFragment.getContext(), app, new GameRouteEntity());
                        }
                        return null;
                    }
                })
                .subscribe();
    }

}
