/*
 * Base for the JS API modules. It stores the Context, gives static helpers that pass results to a
 * callback only when the callback is not null, and gives empty lifecycle methods and a synchronous
 * call that returns null. Its constants name the JSON keys and error codes that ApisManager uses
 * to build replies. ApiException lets a synchronous call report its own error code.
 */
package com.zaltatro.android.app.miniapp.api;

import android.content.Context;

import com.zaltatro.android.app.miniapp.engine.interfaces.IApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * 小程序 JS 接口模块基本 Api
 */
public abstract class BaseApi implements IApi {

    public final static String KEY_SUCCESS = "success";
    public final static String KEY_FAIL = "fail";
    public final static String KEY_CODE = "code";
    public final static String KEY_MSG = "msg";
    public final static String KEY_BANNER_WIDTH = "width";
    public final static String KEY_BANNER_HEIGHT = "height";

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_AD_UNIT_EMPTY = 8001;
    public static final int CODE_AD_HASH_EMPTY = 8002;
    public static final int CODE_AD_POS_ERROR = 8003;
    public static final int CODE_AD_NO = 8004;
    public static final int CODE_NETWORK = 7001;
    public static final int CODE_FAIL = -1;
    public static final int CODE_ERROR_JSON_EXP = 1002;
    public static final int CODE_ERROR_APPID = 1001;
    public static final int CODE_ERROR_PARAM = 1003;
    /**
     * Same value as CODE_ERROR_PARAM, so the two cannot be told apart by number.
     */
    public static final int CODE_ERROR_EXP = 1003;

    public static final int CODE_USER_CANCEL = 7002;
    public static final int CODE_PARAM_ILLEGAL = 7003;

    public static final String PARAMS_TASKTYPE = "task_type";

    protected Context mContext;

    public Context getContext() {
        return mContext;
    }

    public BaseApi(Context context) {
        this.mContext = context;
    }

    /**
     * The map is turned into JSON and passed to the JSON overload, which does nothing when
     * callback is null.
     */
    public static void callbackSuccessJsonObj(Map<String, String> params, IJSCallback callback) {
        callbackSuccessJsonObj(JsonHelper.mapToJson(params), callback);
    }

    public static void callbackSuccessJsonObj(JSONObject json, IJSCallback callback) {
        if (callback != null) {
            callback.onSuccess(json);
        }
    }

    public static void callbackJsonObj(String callbackName, Map<String, String> params, IJSCallback callback) {
        callbackJsonObj(callbackName, JsonHelper.mapToJson(params), callback);
    }

    public static void callbackJsonObj(String callbackName, JSONObject json, IJSCallback callback) {
        if (callback != null) {
            callback.callback(callbackName, json);
        }
    }

    /**
     * A null array is ignored, but each element is called without a check, so elements must not be
     * null.
     */
    protected void callbackFailJsonObj(IJSCallback... callbacks) {
        if (callbacks != null) {
            for (IJSCallback callback : callbacks) {
                callback.onFail();
            }
        }
    }

    /**
     * Returning null makes ApisManager send a success reply with no value key.
     */
    @Override
    public Object invokeSync(String name, String params) {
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

    public static final String SYNC_RESULT_VALUE_NAME = "value";
    public static final String SYNC_RESULT_KEY_NAME = "errMsg";
    public static final String SYNC_ERROR_CODE_NAME = "errCode";

    /**
     * Thrown from invokeSync, its code becomes errCode in ApisManager's failure reply.
     */
    public static class ApiException extends IllegalStateException {
        private int code;

        public ApiException(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Default errCode for failed calls that give no specific code.
     */
    public static final int ERR_CODE_COMMON = 40100;

    public static final int ERR_CODE_NO_AUTH = 40101;

    public static final int ERR_CODE_PARAMS = 40102;

    /**
     * Used both as the suffix after "name:" in errMsg and as the keys that find callback ids in an
     * event's callback map.
     */
    public static final String SYNC_SUCCESS = "success";
    public static final String SYNC_FAIL = "fail";
    public static final String SYNC_CANCEL = "cancel";
}
