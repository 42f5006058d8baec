/*
 * Serves location requests from mini-app JavaScript: a one-shot location fix, and starting or
 * stopping continuous updates. invoke dispatches on the call name. getLocation and
 * startLocationUpdate first ask PermissionChecker for permission, then send a coded Message
 * through MiniAppMessageSender. A MessageCallback attached to that Message receives the reply and
 * turns its what code into onSuccess or onFail on the IJSCallback. A one-shot fix comes back as a
 * JSON string in the reply Bundle and is parsed before it is passed to JavaScript.
 */
package com.zaltatro.android.app.miniapp.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.permission.PermissionChecker;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class LocationApi extends BaseApi {

    /**
     * Call names as JavaScript sees them; apis() advertises them and invoke matches on them.
     */
    private static final String KEY_getLocation = "getLocation";
    private static final String KEY_startLocationUpdate = "startLocationUpdate";
    private static final String KEY_stopLocationUpdate = "stopLocationUpdate";

    /**
     * Bundle and JSON keys: altitude is read from the JS param and put on the outgoing message,
     * while err_msg and location_result are read from reply bundles.
     */
    public static final String PARAM_altitude ="altitude";
    public static final String PARAM_err_msg = "err_msg";
    public static final String PARAM_location_result = "location_result";

    public LocationApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_getLocation, KEY_startLocationUpdate, KEY_stopLocationUpdate};
    }

    @Override
    public void invoke(final String key, final JSONObject param, final IJSCallback callback) {
        // With no current route the pid is an empty string, and that string is what the permission
        // requests receive.
        final AppRouteEntity entity = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
        final String pid = entity != null ? entity.getPid() : "";
        // A key not listed here matches no case, so the callback is never called.
        switch (key) {
            case KEY_getLocation:
                if (DebugLog.DEBUG) {
                    DebugLog.d("kg_miniapp", "getLocation: "+param);
                }
                checkLocationInfo(param, pid, callback);
                break;
            case KEY_startLocationUpdate:
                if (DebugLog.DEBUG) {
                    DebugLog.i("kg_miniapp", "startLocationUpdate");
                }
                // Granted and partially granted both start updates; denied fails with no error
                // code or message.
                PermissionChecker.getInstance().requestPermission(mContext, 2, pid, new PermissionChecker.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startLocationUpdate(callback);
                    }

                    @Override
                    public void onPartialGranted() {
                        startLocationUpdate(callback);
                    }

                    @Override
                    public void onDenied() {
                        callback.onFail();
                    }
                });
                break;
            case KEY_stopLocationUpdate:
                // Stopping asks for no permission and sends its message at once.
                stopLocationUpdate(callback);
                break;
        }
    }

    private void startLocationUpdate(final IJSCallback callback) {
        // Reply what 3 means success with no data; any other what fails with code 40100, using
        // err_msg from the reply bundle or "" when the bundle or key is absent.
        Message msg = MessageBuilder.obtain(30002).setCallback(new MessageCallback() {
            @Override
            public boolean handleMessage(Message message) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("kg_miniapp", "startLocationUpdate:"+message.toString());
                }

                if (message.what == 3) {
                    callback.onSuccess(null);
                }else {
                    Bundle bundle = message.getData();
                    String errMsg = bundle != null ? bundle.getString(PARAM_err_msg, "") : "";
                    callback.onFail(errMsg, 40100);
                }
                // Every reply is reported as handled, whatever its what code.
                return true;
            }
        }).build();

        MiniAppMessageSender.send(msg);
    }

    private void stopLocationUpdate(final IJSCallback callback) {
        // Unlike start, a failed stop carries no error code or message.
        Message msg = MessageBuilder.obtain(30003).setCallback(new MessageCallback() {
            @Override
            public boolean handleMessage(Message message) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("kg_miniapp", "stopLocationUpdate:"+message.toString());
                }
                if (message.what == 3) {
                    callback.onSuccess(null);
                }else {
                    callback.onFail();
                }
                return true;
            }
        }).build();
        MiniAppMessageSender.send(msg);

    }

    private void checkLocationInfo(JSONObject param, String pid, final IJSCallback callback) {
        if (DebugLog.DEBUG) {
            DebugLog.i("kg_miniapp", "checkLocationInfo");
        }

        // A missing param object fails with 40102 before any permission request is made.
        if (param == null) {
            callback.onFail(40102);
            return;
        }

        // org.json optBoolean yields false when altitude is absent or cannot be read as a boolean,
        // so altitude is off by default.
        final boolean optBoolean = param.optBoolean(PARAM_altitude);

        PermissionChecker.getInstance().requestPermission(mContext, 2, pid, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                getLocationInfo(optBoolean, callback);
            }

            @Override
            public void onPartialGranted() {
                getLocationInfo(optBoolean, callback);
            }

            @Override
            public void onDenied() {
                callback.onFail();
            }
        });
    }

    private void getLocationInfo(boolean isAltitude, final IJSCallback callback) {
        // The altitude flag travels in the request so the replying side can see it.
        Message msg = MessageBuilder.obtain(30001)
                .put(PARAM_altitude, isAltitude)
                .setCallback(new MessageCallback() {
                    @Override
                    public boolean handleMessage(final Message message) {
                        if (DebugLog.DEBUG) {
                            DebugLog.d("kg_miniapp", "location msg:"+message.toString());
                        }
                        // 1: location result available, 2: location failed
                        if (message.what == 1 || message.what == 2) {
                            // Running the reply through an Observable subscribed on the Android
                            // main thread makes the JS callback fire on that thread; the mapped
                            // value is ignored.
                            rx.Observable.just(message.getData()).map(new Func1<Bundle, Object>() {
                                @Override
                                public Object call(Bundle bundle) {
                                    if (message.what == 1) {
                                        // The result is read from the message again rather than
                                        // from the mapped bundle argument, which holds the same
                                        // Bundle.
                                        String result = message.getData().getString(PARAM_location_result);
                                        if (DebugLog.DEBUG) {
                                            DebugLog.d("kg_miniapp", "location result:" + result);
                                        }
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            callback.onSuccess(jsonObject);
                                        } catch (JSONException e) {
                                            // Text under location_result that is not a JSON object
                                            // is reported as a plain failure.
                                            callback.onFail();
                                            e.printStackTrace();
                                        }
                                    }else if (message.what == 2) {
                                        callback.onFail();
                                    }
                                    return null;
                                }
                            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                            return true;
                        }
                        // Replies with any other what code are returned as not handled, and the JS
                        // callback stays pending.
                        return false;
                    }
                }).build();
        MiniAppMessageSender.send(msg);
    }

    @Override
    public Object invokeSync(String key, String param) {
        // Synchronous calls are not supported here; every key returns null.
        return null;
    }


}
