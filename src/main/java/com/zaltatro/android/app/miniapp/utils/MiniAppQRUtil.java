/*
 * Opens a mini app from a scanned QR string after checking the network and the login state.
 * handleQrCode splits the string into key/value pairs on the io thread. On the main thread it
 * passes AppID, the decoded url, preview and preview_ver to requestDeveloperInfo, which fetches
 * the user's developer level. Only levels 1 and 2 continue. Preview "1" launches a local preview
 * build at preview_ver. Preview "2" fetches the app's package info through requestMiniAppInfo and
 * then starts it at url. Most rejections report OpenCallback.onError, often with a toast.
 */
package com.zaltatro.android.app.miniapp.utils;

import android.text.TextUtils;

import retrofit2.http.QueryMap;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppPackageApi;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppResultEntity;
import com.zaltatro.android.app.miniapp.entity.MiniDeveloperResponse;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.EncodeUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 解析二维码和开启小程序
 */
public class MiniAppQRUtil {
    /**
     * The callback is invoked without a null check on its failure paths, so callers must pass a
     * non-null instance.
     */
    public interface OpenCallback {
        void onError();

        /**
         * Fired just before the login page is started.
         */
        void onNotLoggedIn();
    }

    public static void handleQrCode(final DelegateFragment fragment,
                                    final String url,
                                    final OpenCallback callback) {
        // An empty string returns without calling back at all.
        if (TextUtils.isEmpty(url)) return;

        // The network is checked before the login, so an offline user gets onError rather than the
        // login prompt.
        if (!com.zaltatro.common.utils.NetworkUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            callback.onError();
            ToastUtils.show(KGCommonApplication.getContext(), "未连接到可用的网络连接");
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            callback.onNotLoggedIn();
            FragmentLauncher.startLogin(fragment, "其他");
            return;
        }

        // url.split runs eagerly on the caller's thread. Only the map step below moves to the io
        // scheduler.
        rx.Observable
                .<String[]>just(url.split("&"))
                .subscribeOn(Schedulers.io())
                .map(new Func1<String[], HashMap<String, String>>() {
                    @Override
                    public HashMap<String, String> call(String[] params) {
                        HashMap<String, String> map = new HashMap<>();
                        // A string with no "&" yields one piece and is ignored, giving an empty
                        // map. Text before the first "&" stays part of the first key. For example,
                        // "x?AppID=5&preview=2" produces the keys "x?AppID" and "preview".
                        if (params.length > 1) {
                            for (String param : params) {
                                if (TextUtils.isEmpty(param)) continue;

                                // A piece with more than one "=", such as "url=a=b", is dropped.
                                // So is "k=", because split drops the trailing empty part. A url
                                // value therefore needs its "=" signs encoded.
                                String[] strings = param.split("=");
                                if (strings.length == 2) {
                                    // A repeated key keeps its last value.
                                    map.put(strings[0], strings[1]);
                                }
                            }
                        }
                        if (DebugLog.e)
                            DebugLog.f("MiniAppQRUtil", "parseMiniAppCodeUrl params = " + map);
                        return map;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HashMap<String, String>>() {
                    @Override
                    public void call(HashMap<String, String> data) {
                        String miniAppID = data.get("AppID");
                        String url = data.get("url");
                        if (!TextUtils.isEmpty(url)) {
                            // Only the url value goes through EncodeUtils.decode. The other values
                            // are used as they appear in the string.
                            url = EncodeUtils.decode(url);
                        }
                        String preview = data.get("preview");
                        String previewVer = data.get("preview_ver");
                        if (DebugLog.e)
                            DebugLog.f("MiniAppQRUtil", "parseMiniAppCodeUrl miniAppID = " + miniAppID
                                    + ", url = " + url + ", preview = " + preview + ", previewVer = " + previewVer);
                        // Missing keys arrive here as null and are checked further down the chain.
                        requestDeveloperInfo(fragment, miniAppID, url, preview, previewVer, callback);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A parse failure is only logged, and the callback is not called.
                        if (DebugLog.e)
                            DebugLog.f("MiniAppQRUtil", "parseMiniAppCodeUrl throwable = " + throwable);
                    }
                });
    }

    /**
     * Fetches the current user's developer level and chooses preview or online launch from the
     * preview flag. Every outcome is reported on the main thread.
     */
    private static void requestDeveloperInfo(final DelegateFragment fragment,
                                             final String appId, final String url, final String preview,
                                             final String previewVer,
                                             final OpenCallback callback) {
        DeveloperInfoApi api = new c.t.a_2()
                .b("getMusicDetail")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.MINIAPP_DEVELOPER_INFO_URL, "http://mpservice.example/v1/developer/info"))
                .a()
                .b()
                .a(DeveloperInfoApi.class);
        // Only the user id and token are sent. appId and the other values wait for the open step.
        Map<String, String> params = ApiParams.create()
                .putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
                .putToken()
                .getParams();

        // The parameter map is signed in its JSON form for the query and also posted as the body.
        api.getDeveloperInfo(ApiParams.create().signWithExtra(JsonHelper.mapToJson(params).toString()).getParams(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MiniDeveloperResponse>() {
                    @Override
                    public void call(MiniDeveloperResponse response) {
                        // Both status 1 and non-null data are required. Anything else gives
                        // onError without a toast.
                        if (response.getStatus() == 1 && response.getData() != null) {
                            if (DebugLog.e)
                                DebugLog.f("MiniAppQRUtil", "requestDeveloperInfo " + response.getData().getLevel());
                            int level = response.getData().getLevel();
                            // Level 1 or 2 grants access. The preview flag then picks the mode,
                            // and any other value, including null, is rejected with a toast.
                            if (level == 1 || level == 2) {
                                if ("1".equals(preview)) {
                                    // 预览小程序
                                    openPreviewMiniApp(fragment, appId, url, previewVer, callback);
                                } else if ("2".equals(preview)) {
                                    // 线上小程序
                                    openOnlineMiniApp(appId, url, callback);
                                } else {
                                    callback.onError();
                                    ToastUtils.show(KGCommonApplication.getContext(), "链接参数异常");
                                }
                            } else {
                                callback.onError();
                                ToastUtils.show(KGCommonApplication.getContext(), "抱歉您没有开发者权限");
                            }
                        } else {
                            if (DebugLog.e)
                                DebugLog.f("kg_miniapp", "requestDeveloperInfo status=0");
                            callback.onError();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.e)
                            DebugLog.f("kg_miniapp", "requestDeveloperInfo fail " + throwable);
                        callback.onError();
                    }
                });
    }

    /**
     * Launches the released build by url after confirming the server returns program info for the
     * app id.
     */
    private static void openOnlineMiniApp(final String miniAppId, final String url,
                                          final OpenCallback callback) {
        if (DebugLog.e)
            DebugLog.f("kg_miniapp", "openOnLineMiniApp url " + url);
        // An empty url fails before any request is sent.
        if (TextUtils.isEmpty(url)) {
            callback.onError();
            return;
        }
        // The preview type is recorded before the info request, so it is set even if that request
        // later fails.
        MiniAppUtil.setPreviewType(miniAppId, 2);
        requestMiniAppInfo(miniAppId, new MiniAppResultCallback() {
            @Override
            public void onResult(MiniAppResultEntity result) {
                // Data and program must both be non-null. A failed request arrives here as a null
                // result and takes the error branch.
                if (result != null && result.getData() != null && result.getData().getMiniProgram() != null) {
                    GameRouteEntity gameRouteEntity = new GameRouteEntity();
                    MiniAppResultEntity.DataBean.MiniProgramBean program = result.getData().getMiniProgram();
                    // Name, icon and description for the launch come from the fetched program
                    // info.
                    MiniAppLauncher.MiniAppOpenParams params =
                            new MiniAppLauncher.MiniAppOpenParams(program.getName(),
                                    program.getIcon(),
                                    program.getDesc(),
                                    "示例应用",
                                    gameRouteEntity,
                                    "2");
                    MiniAppLauncher.startPage2(miniAppId, url, params, "", true);
                } else {
                    callback.onError();
                    ToastUtils.show(KGCommonApplication.getContext(), "加载小程序失败，请确保小程序是当前示例账号创建");
                }
            }
        });
    }

    /**
     * Launches a locally built preview of miniAppID at the requested preview version, with no
     * server round trip.
     */
    private static void openPreviewMiniApp(DelegateFragment fragment, String miniAppID, String url,
                                           String previewVer, OpenCallback callback) {
        if (DebugLog.e)
            DebugLog.f("kg_miniapp", "openPreviewMiniApp miniAppID " + miniAppID
                    + ", previewVer " + previewVer);
        // Both the app id and the preview version are required. A missing preview_ver fails here.
        if (TextUtils.isEmpty(miniAppID) || TextUtils.isEmpty(previewVer)) {
            callback.onError();
            return;
        }
        // The preview version is stored for the app id before the local launch.
        MiniAppUtil.setPreviewVersion(miniAppID, previewVer);
        MiniAppLauncher.openLocalApp(fragment, false, miniAppID, "",
                1, "2");
    }

    /**
     * Turns every outcome into one onResult call: the entity on success, null on error.
     */
    private static void requestMiniAppInfo(String miniAppID, final MiniAppResultCallback callback) {
        if (DebugLog.e)
            DebugLog.f("kg_miniapp", "requestMiniAppInfo miniAppID " + miniAppID);
        MiniAppPackageApi.requestMiniApp(miniAppID, 1, null,
                1, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MiniAppResultEntity>() {
                    @Override
                    public void call(MiniAppResultEntity miniAppEntity) {
                        if (DebugLog.e)
                            DebugLog.f("MiniAppQRUtil", "routeEntity qr " + miniAppEntity);
                        if (callback != null) {
                            callback.onResult(miniAppEntity);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.e)
                            DebugLog.f("kg_miniapp", "requestMiniAppInfo " + throwable);
                        if (callback != null) {
                            callback.onResult(null);
                        }

                    }
                });
    }

    /**
     * Delivers a package info result, or null on failure, on the main thread.
     */
    interface MiniAppResultCallback {
        void onResult(MiniAppResultEntity result);
    }

    /**
     * Takes the signed map as the query and the raw parameter map as the body.
     */
    interface DeveloperInfoApi {
        @retrofit2.http.POST
        rx.Observable<MiniDeveloperResponse> getDeveloperInfo(
                @QueryMap Map<String, String> params, @retrofit2.http.Body Map<String, String> body);
    }


}
