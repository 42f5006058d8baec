/*
 * Builds and sends the mini-app package network requests, each through a new Retrofit instance and
 * MiniAppService created per call. queryPackage and queryFullPackage share buildCommonParams and
 * executeQueryCall, and differ only in packageVer and getFull. Both then go through executeQuery,
 * which records the outcome with a trace recorder and returns null when the call throws
 * IOException. requestMiniApp posts a JSON body to the package service and returns an Observable.
 * getMiniAppResult and loadOuterUrl are thin entry points onto it, and loadOuterUrl delivers the
 * outcome to a ResultCallback on the main thread.
 */
package com.zaltatro.android.app.miniapp.engine.download;

import android.os.Build;
import android.text.TextUtils;

import c.Call;
import c.Response;
import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MiniAppPackageApi {

    /**
     * The base URL is looked up by PIGEON_URL_KEY with a built-in default, the same lookup
     * executeQueryCall uses; link is passed to MiniAppService.download as given.
     */
    static Call<ResponseBody> downloadPackage(String link) {
        return new Retrofit.Builder()
                .b("MiniApp")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.PIGEON_URL_KEY, "https" +
                        "://pigeon.musicapp.example/api/package/v1/query/"))
                .a(GsonConverterFactory.create())
                .b()
                .a(MiniAppService.class)
                .download(link);
    }

    /**
     * Queries one specific package version: the route's pid and version are sent with getFull set
     * to false, tracing is always enabled, and the result is null when executeQuery catches an
     * IOException.
     */
    static QueryResultEntity queryPackage(AppRouteEntity svrsEntity) {
        TraceRecorders.TraceRecorder recorder = TraceRecorders.createRecorder(true);
        String packageId = svrsEntity.getPid();
        //查询安装包版本信息
        Map<String, String> params = MiniAppPackageApi.buildCommonParams(packageId)
                .putParam("packageVer", svrsEntity.getVersion())
                .putParam("getFull", "false")
                .getParams();
        Call<QueryResultEntity> call = MiniAppPackageApi.executeQueryCall(params);
        return executeQuery(recorder, packageId, call);
    }

    /**
     * interfaceUrl is read before begin, so a failure there throws before any trace starts. Once
     * begin has run, end in finally closes the trace whether the call returns or throws;
     * exceptions other than IOException still propagate after end.
     */
    private static QueryResultEntity executeQuery(TraceRecorders.TraceRecorder recorder,
            String packageId, Call<QueryResultEntity> call) {
        String interfaceUrl = call.e().url().toString();
        try {
            recorder.begin("42277");
            Response<QueryResultEntity> stat = call.a();
            // Arguments reach TraceRecorderImpl.report by position: "03" becomes para, the
            // interface URL becomes hash and the package id becomes url. The APM record therefore
            // stores the package id under "para" and the URL under "hash". The position key is
            // written only on failure, so "04" always reaches it and "03" only when stat.c() is
            // false.
            recorder.report(stat.c(), "03", interfaceUrl, packageId,
                    NetworkUtils.buildResponseStat(stat));
            return stat.d();
        } catch (IOException e) {
            recorder.report(false, "04", interfaceUrl, packageId, NetworkUtils.buildErrorStat(e));
            DebugLog.printException(e);
        } finally {
            recorder.end();
        }
        // Reached only after an IOException, so callers must treat null as a failed query.
        return null;
    }

    /**
     * Games are requested with type 2 and everything else with type 1, always with preview 0 and
     * getFull false.
     */
    static rx.Observable<MiniAppResultEntity> getMiniAppResult(AppRouteEntity routeEntity) {
        int type = routeEntity.isGame() ? 2 : 1;
        return MiniAppPackageApi.requestMiniApp(routeEntity.getPid(), type, routeEntity.getVersion(), 0, false);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // 查询完整包
    ///////////////////////////////////////////////////////////////////////////////////
    public static QueryResultEntity queryFullPackage(String packageId) {
        // Uses the same traced executeQuery path as queryPackage, so it too returns null on
        // IOException.
        return executeQuery(TraceRecorders.createRecorder(true), packageId, MiniAppPackageApi.buildFullQuery(packageId));
    }

    /**
     * The full query omits packageVer and sets getFull to true; otherwise its parameters match
     * queryPackage.
     */
    private static Call<QueryResultEntity> buildFullQuery(String packageId) {
        Map<String, String> params = MiniAppPackageApi.buildCommonParams(packageId)
                .putParam("getFull", "true")
                .getParams();
        return MiniAppPackageApi.executeQueryCall(params);
    }

    /**
     * Holds the parameters common to both queries; callers add packageVer and getFull on the
     * returned builder. userId and the SDK level are sent as decimal strings.
     */
    private static ApiParams buildCommonParams(String packageId) {
        return ApiParams.create()
                .putParam("pId", packageId)
                .putVersion(new String[]{"appVer"})
                .putPlatformCode1005()
                .putParam("encrypt", "1")
                .putParam("userId", String.valueOf(UserPrefs.getValidUserId()))
                .putMid("mId")
                .putParam("system", String.valueOf(Build.VERSION.SDK_INT))
                .putParam("appVerDetail", DeviceInfoUtils.getGitVersion());
    }

    /**
     * Builds a new service on every call with the same base URL lookup as downloadPackage;
     * queryPackage and buildFullQuery hand its Call to executeQuery.
     */
    private static Call<QueryResultEntity> executeQueryCall(Map<String, String> params) {
        return new Retrofit.Builder()
                .b("MiniApp")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.PIGEON_URL_KEY, "https" +
                        "://pigeon.musicapp.example/api/package/v1/query/"))
                .a(GsonConverterFactory.create())
                .b()
                .a(MiniAppService.class)
                .query(params);
    }

    /**
     * The JSON body carries the app id, preview flag, type, user id, the login account name as
     * token, the app version code, the platform and getFull. packageVer is added only when
     * non-empty, and preview_ver only when previewStatus is 1 and a non-empty preview version
     * exists for the app. Example: previewStatus 0 with packageVersion "" sends neither key.
     */
    public static rx.Observable<MiniAppResultEntity> requestMiniApp(String mp_appId, int type,
            String packageVersion, int previewStatus, boolean isH5Game) {
        Retrofit retrofit = new Retrofit.Builder()
                .b("miniapp")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.MPSERVICE_URL_KEY, "https" +
                        "://mpservice.musicapp" + ".example/v1/app/package"))
                .a(RxJavaCallAdapterFactory.a())
                .a(GsonConverterFactory.create())
                .b();

        MiniAppService service = retrofit.a(MiniAppService.class);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("mp_appid", mp_appId);
            jsonObject.put("preview", previewStatus);
            jsonObject.put("type", type);
            jsonObject.put("userid", UserPrefs.getValidUserId());
            jsonObject.put("token", UserPrefs.getLoginAccountName());
            if (!TextUtils.isEmpty(packageVersion)) {
                jsonObject.put("packageVer", packageVersion);
            }
            jsonObject.put("appVer", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            jsonObject.put("platform", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
            jsonObject.put("getFull", isH5Game);
            if (previewStatus == 1) {
                String previewVersion = MiniAppUtil.getPreviewVersion(mp_appId);
                if (!TextUtils.isEmpty(previewVersion)) {
                    jsonObject.put("preview_ver", previewVersion);
                }
            }
        } catch (JSONException e) {
            // A JSONException is rethrown as an IllegalArgumentException carrying no message or
            // cause.
            throw new IllegalArgumentException();
        }

        // Both signWithExtra and the request body take jsonObject.toString() after every put has
        // finished, so the two strings match. Changing the object after this point would send a
        // body that differs from the string passed here.
        Map<String, String> params = ApiParams.create()
                .putToken(new String[0])
                .signWithExtra(jsonObject.toString())
                .getParams();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return service.getPackage(params, body);
    }

    public static void loadOuterUrl(String mp_appid, int type, String packageVer, int preview, boolean isH5Game, final ResultCallback callback) {
        // The request is subscribed on the io scheduler and both actions run on the main thread.
        // callback.onResult gets the result on success and null on any error, so a null result and
        // an error look the same to callers.
        MiniAppPackageApi.requestMiniApp(mp_appid, type, packageVer, preview, isH5Game)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MiniAppResultEntity>() {
                    @Override
                    public void call(MiniAppResultEntity result) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("kg_miniapp", "loadOuterUrl routeEntity " + result);
                        }
                        callback.onResult(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("kg_miniapp", "loadOuterUrl " + throwable);
                        }
                        callback.onResult(null);
                    }
                });
    }

    /**
     * Sends a fixed sdk_version and passes null to signWithExtra, since getSdkPackage takes no
     * body. The base URL comes from SDK_URL_KEY.
     */
    public static rx.Observable<JsSdkResultEntity> fetchJsSdk() {
        return new Retrofit.Builder()
                .b("miniapp")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.SDK_URL_KEY, "https" +
                        "://mpservice.musicapp.example/v1/sdk/package"))
                .a(RxJavaCallAdapterFactory.a())
                .a(GsonConverterFactory.create())
                .b()
                .a(MiniAppService.class)
                .getSdkPackage(ApiParams.create()
                        .putParam("sdk_version", "1.0.7")
                        .signWithExtra((String) null)
                        .getParams());
    }

    /**
     * Receives null whenever loadOuterUrl's request fails.
     */
    public interface ResultCallback {

        void onResult(MiniAppResultEntity mpServiceResult);
    }
}
