/*
 * Routes mini-app JS calls to API modules by call name. registerApis builds the modules.
 * registerApi indexes each module under every name it declares and keeps it in apiList for
 * lifecycle dispatch. invoke wraps the event and bridge in a JSCallbackImpl, so a module's result
 * reaches the JS callback id that the event maps to "success" or "fail", followed by "complete".
 * invokeSync returns a JSON string directly. The apiChecker given to DebugApi answers whether a
 * name has a registered module.
 */
package com.zaltatro.android.app.miniapp.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.app.miniapp.api.account.AccountApi;
import com.zaltatro.android.app.miniapp.api.ad.ADApi;
import com.zaltatro.android.app.miniapp.api.debug.DebugApi;
import com.zaltatro.android.app.miniapp.api.device.ClipboardApi;
import com.zaltatro.android.app.miniapp.api.device.DeviceApi;
import com.zaltatro.android.app.miniapp.api.device.NetworkApi;
import com.zaltatro.android.app.miniapp.api.device.PhoneCallApi;
import com.zaltatro.android.app.miniapp.api.device.SystemInfoApi;
import com.zaltatro.android.app.miniapp.api.event.EventListenerApi;
import com.zaltatro.android.app.miniapp.api.game.GameApi;
import com.zaltatro.android.app.miniapp.api.kugou.OpenApi;
import com.zaltatro.android.app.miniapp.api.location.LocationApi;
import com.zaltatro.android.app.miniapp.api.login.LoginApi;
import com.zaltatro.android.app.miniapp.api.media.CollectApi;
import com.zaltatro.android.app.miniapp.api.media.ImageApi;
import com.zaltatro.android.app.miniapp.api.media.MusicApi;
import com.zaltatro.android.app.miniapp.api.mixlayer.MixLayerApi;
import com.zaltatro.android.app.miniapp.api.musiclib.MusicLibApi;
import com.zaltatro.android.app.miniapp.api.net.RequestApi;
import com.zaltatro.android.app.miniapp.api.share.ShareApi;
import com.zaltatro.android.app.miniapp.api.storage.StorageApi;
import com.zaltatro.android.app.miniapp.api.ui.DialogApi;
import com.zaltatro.android.app.miniapp.api.ui.PageApi;
import com.zaltatro.android.app.miniapp.api.user.UserInfoApi;
import com.zaltatro.android.app.miniapp.engine.entity.JSEvent;
import com.zaltatro.android.app.miniapp.engine.interfaces.IApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IBridge;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.engine.interfaces.OnPageEventListener;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小程序 JS 接口分发类（根据接口名分发）
 */
public class ApisManager {

    /**
     * Answers whether a call is supported.
     */
    public interface ApiChecker {
        boolean check(String apiName, String operation, String eventName, String page);
    }

    /**
     * Static, so one no-op callback is shared by all managers.
     */
    private static final IJSCallback emptyCallback = new EmptyJSCallbackImpl();
    private final IApi emptyApi = new EmptyApi();
    private final List<IApi> apiList = new ArrayList<>();
    /**
     * A name declared by two modules maps to whichever was registered last.
     */
    private final Map<String, IApi> apisByName = new HashMap<>(); // apiName => IApi
    private final Map<JSEvent, Pair<IApi, IJSCallback>> eventCallbacks = new HashMap<>();
    private String pageId;
    /**
     * The default check ignores eventName and page, and only tests whether the resolved name has a
     * module.
     */
    private ApiChecker apiChecker = new ApiChecker() {
        @Override
        public boolean check(String apiName, String operation, String eventName, String page) {
            String name = resolveApiName(apiName, operation);
            return apisByName.get(name) != null;
        }
    };

    /**
     * Registration order sets the order of lifecycle dispatch and decides which module keeps a
     * duplicated name. The checker and page listener are handed to the modules that need them.
     */
    public void registerApis(Context context, OnPageEventListener listener) {
        registerApi(new DebugApi(context, apiChecker));
        registerApi(new EventListenerApi(context));
        registerApi(new AccountApi(context));
        registerApi(new RequestApi(context));
        registerApi(new ImageApi(context));
        registerApi(new ShareApi(context));
        registerApi(new MusicApi(context));
        registerApi(new MusicLibApi(context));
        registerApi(new CollectApi(context));
        registerApi(new GameApi(context));
        registerApi(new ADApi(context));
        registerApi(new LocationApi(context));
        registerApi(new ClipboardApi(context));
        registerApi(new NetworkApi(context));
        registerApi(new PhoneCallApi(context));
        registerApi(new SystemInfoApi(context));
        registerApi(new UserInfoApi(context));
        registerApi(new StorageApi(context));
        registerApi(new DeviceApi(context));
        registerApi(new PageApi(context, listener));
        registerApi(new DialogApi(context));
        registerApi(new LoginApi(context));
        registerApi(new OpenApi(context));
        registerApi(new MixLayerApi(context));
    }

    private void registerApi(IApi api) {
        // A null module, or one declaring no names, is skipped entirely, so it also gets no
        // lifecycle calls.
        String[] apis = api == null ? null : api.apis();
        if (apis == null || apis.length == 0) {
            return;
        }
        // The duplicate check runs only in debug builds; in other builds a module added twice gets
        // every lifecycle call twice.
        if (DebugLog.DEBUG) {
            AppUtils.assertTrue(!apiList.contains(api));
        }
        apiList.add(api);
        for (String apiName : apis) {
            // Empty names are never stored, so a lookup of "" never finds a module.
            if (!TextUtils.isEmpty(apiName)) {
                apisByName.put(apiName, api);
            }
        }
    }

    public IApi getApi(String apiName) {
        return apisByName.get(apiName);
    }

    public static IJSCallback getEmptyCallback() {
        return emptyCallback;
    }

    /**
     * 根据接口名分发到具体的模块中进行业务处理
     */
    public void invoke(JSEvent event, IBridge bridge) {
        // Looked up by the exact event name; an unknown name fails right away through the same
        // callback path.
        IApi impl = apisByName.get(event.getName());
        IJSCallback callback = new JSCallbackImpl(event, bridge);
        if (impl != null) {
            // An exception thrown by the module is logged and turned into a generic fail, so the
            // JS side still gets fail and complete.
            try {
                impl.invoke(event.getName(), event.getParams(), callback);
            } catch (Exception e) {
                DebugLog.logException(e);
                callback.onFail();
            }
        } else {
            callback.onFail();
        }
    }

    public String invokeSync(JSEvent event) {
        // Stays 40100 for unknown names and for errors that are not ApiException.
        int errCode = BaseApi.ERR_CODE_COMMON;
        try {
            IApi impl = apisByName.get(event.getName());
            if (impl != null) {
                Object result = impl.invokeSync(event.getName(), event.getSyncParams());
                JSONObject json = new JSONObject();
                // For an event named foo, errMsg is "foo:success".
                json.put(BaseApi.SYNC_RESULT_KEY_NAME, event.getName() + (":" + BaseApi.SYNC_SUCCESS));
                // A null result leaves out the value key entirely.
                if (result != null) {
                    json.put(BaseApi.SYNC_RESULT_VALUE_NAME, result);
                }
                return json.toString();
            }
        } catch (BaseApi.ApiException e) {
            // ApiException carries its own code, which replaces the common code in the reply.
            errCode = e.getCode();
            DebugLog.logException(e);
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        // The failure reply holds errCode and errMsg; for foo with no ApiException, these are
        // 40100 and "foo:fail".
        return JsonHelper.mapToJson(ApiParams.create().putParamObject(BaseApi.SYNC_ERROR_CODE_NAME, errCode)
                .putParam(BaseApi.SYNC_RESULT_KEY_NAME, event.getName() + ":" + BaseApi.SYNC_FAIL).getParams()).toString();
    }

    public void setPageId(String id) {
        this.pageId = id;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * Lifecycle calls reach modules in registration order.
     */
    public void dispatchCreate() {
        for (IApi api : apiList) {
            if (api != null) {
                api.onCreate();
            }
        }
    }

    public void dispatchResume() {
        for (IApi api : apiList) {
            if (api != null) {
                api.onResume();
            }
        }
    }

    public void dispatchPause() {
        for (IApi api : apiList) {
            if (api != null) {
                api.onPause();
            }
        }
    }

    public void dispatchDestroy() {
        for (IApi api : apiList) {
            if (api != null) {
                api.onDestroy();
            }
        }

        // After this, no module gets lifecycle calls until registerApis runs again; apisByName is
        // not cleared, so invoke still reaches the modules.
        apiList.clear();
    }

    /**
     * An empty name resolves to "", which never has a module. MusicPlayer with the operation info
     * or playStatus is checked as MusicPlayer_getAttribute; every other name is returned
     * unchanged.
     */
    private String resolveApiName(String apiName, String operation) {
        if (TextUtils.isEmpty(apiName)) {
            return "";
        }
        if ("MusicPlayer".equals(apiName)) {
            if ("info".equals(operation) || "playStatus".equals(operation)) {
                apiName = "MusicPlayer_getAttribute";
            }
        }

        return apiName;
    }

    /** The callback of calls whose answers nobody waits for: every answer is dropped. */
    private static class EmptyJSCallbackImpl implements IJSCallback {
        @Override
        public void onSuccess(JSONObject json) {
        }

        @Override
        public void onFail() {
        }

        @Override
        public void onFail(int error) {
        }

        @Override
        public void onFail(String msg, int error) {
        }

        @Override
        public void onComplete(String result) {
        }

        @Override
        public void callback(String key, JSONObject result) {
        }
    }

    /** The API that answers no name: a call to it fails, a synchronous one gives nothing. */
    private static class EmptyApi implements IApi {
        @Override
        public String[] apis() {
            return new String[0];
        }

        @Override
        public void invoke(String apiName, JSONObject params, IJSCallback callback) {
            if (callback != null) {
                callback.onFail();
            }
        }

        @Override
        public Object invokeSync(String apiName, String params) {
            return null;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onDestroy() {
        }
    }

    /**
     * Sends one call's results over the bridge to the JS callback ids stored in the event's
     * callback map. The success and every fail variant also send the same string to the "complete"
     * id.
     */
    private class JSCallbackImpl implements IJSCallback {
        private IBridge jsBridge;
        private JSEvent jsEvent;

        JSCallbackImpl(JSEvent event, IBridge bridge) {
            jsEvent = event;
            jsBridge = bridge;
        }

        @Override
        public void onSuccess(JSONObject json) {
            String jsn = JsonHelper.jsonToString(json, jsEvent.getName(),
                    BaseApi.SYNC_SUCCESS);

            jsBridge.callback(jsEvent.getCallbackMap().get(BaseApi.SYNC_SUCCESS),
                    jsn);

            onComplete(jsn);
        }

        @Override
        public void onFail() {
            // Without a code, a fail reports an empty errMsg and errCode 40100.
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put(BaseApi.SYNC_RESULT_KEY_NAME, "");
                json.put(BaseApi.SYNC_ERROR_CODE_NAME, BaseApi.ERR_CODE_COMMON);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }

            String jsn = JsonHelper.jsonToString(json, jsEvent.getName(),
                    BaseApi.SYNC_FAIL);

            jsBridge.callback(jsEvent.getCallbackMap().get(BaseApi.SYNC_FAIL),
                    jsn);

            onComplete(jsn);
        }

        @Override
        public void onFail(int error) {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put(BaseApi.SYNC_RESULT_KEY_NAME, "");
                json.put(BaseApi.SYNC_ERROR_CODE_NAME, error);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }

            String jsn = JsonHelper.jsonToString(json, jsEvent.getName(),
                    BaseApi.SYNC_FAIL);

            jsBridge.callback(jsEvent.getCallbackMap().get(BaseApi.SYNC_FAIL),
                    jsn);

            onComplete(jsn);
        }

        @Override
        public void onFail(String msg, int error) {
            JSONObject json = null;
            try {
                json = new JSONObject();
                // A null or empty message is sent as "".
                json.put(BaseApi.SYNC_RESULT_KEY_NAME, TextUtils.isEmpty(msg) ? "" : msg);
                json.put(BaseApi.SYNC_ERROR_CODE_NAME, error);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }

            String jsn = JsonHelper.jsonToString(json, jsEvent.getName(),
                    BaseApi.SYNC_FAIL);

            jsBridge.callback(jsEvent.getCallbackMap().get(BaseApi.SYNC_FAIL),
                    jsn);

            onComplete(jsn);
        }

        @Override
        public void onComplete(String result) {
            jsBridge.callback(jsEvent.getCallbackMap().get("complete"),
                    result);
        }

        @Override
        public void callback(String key, JSONObject result) {
            AppUtils.assertNotNull(result);
            // If the event has no id under this key, the key itself is used as the callback id. A
            // null result is sent as "".
            String callbackId = jsEvent.getCallbackMap().get(key);
            jsBridge.callback(!TextUtils.isEmpty(callbackId) ? callbackId : key, result == null ? "" : result.toString());
        }
    }
}
