/*
 * Turns on vivo push and binds or unbinds the device's regId with the app server. initPush
 * initializes PushClient and switches push on once per process. enablePush and disablePush read
 * the regId from PushClient synchronously and, if it is non-empty, pass it to a background task
 * that reports it along with the current user id, or with 0 to unbind. The regId is saved to
 * preferences only when the server returns code 1, and isEnabled reads that saved value. init runs
 * initPush, then chooses enable or disable after 200 ms based on the notification switches.
 */
package com.zaltatro.common.push.vivo;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.push.message.VivoRegistrar;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

/**
 * vivo推
 */
public class VivoPushManager {
    /**
     * 标示是否已经调过初始化
     */
    private static volatile boolean initialized = false;

    /**
     * Starts push without touching the server binding; returns true once initPush has run, and
     * false if the device is unsupported or anything throws.
     */
    public static boolean tryStart(Context context){
        try {
            if(!isSupported()){
                return false;
            }
            initPush(context);
            return true;
        } catch (Exception e){
            return false;
        }
    }
    /**
     * Synchronized together with the volatile flag, so concurrent tryStart and init calls
     * initialize PushClient only once. The flag is set before the calls, so an exception inside
     * them is not retried.
     */
    private static synchronized void initPush(Context context) {
        if(!initialized){
            initialized = true;
            PushClient.getInstance(context).initialize();
            // 打开push开关
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int i) {
                    log("stateChanged:" + i);
                }
            });
        }
    }

    /**
     * regId 回调
     */
    private interface RegIdCallback {
        void onRegId(String registId);
    }

    // 保存当前有效的 regId
    private static void saveRegId(String regId) {
        PreferenceManager2.getInstance().putString("VVRegId", regId);
    }

    // 清空 regId
    private static void clearRegId() {
        PreferenceManager2.getInstance().putString("VVRegId", "");
    }

    // 读取已保存的 regId
    private static String getRegId() {
        return PreferenceManager2.getInstance().getString("VVRegId", "");
    }

    // 是否允许推送开关
    private static boolean isPushSwitchOn() {
        return AudioEffectPreferences.getInstance().isNotificationEnabled()
                && AudioEffectPreferences.getInstance().isFxFollowEnabled();
    }

    // 初始化，检测开关，决定是否注册push
    public static void init(final Context context) {
        try {
            if(!isSupported()){
                return;
            }
            log("init");
            initPush(context);
            // The switches are read when the runnable runs 200 ms later on the main looper, after
            // initPush has already started.
            new SafeHandler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPushSwitchOn()) {
                        enablePush(context);
                    } else {
                        disablePush(context);
                    }
                }
            }, 200);
        } catch (Exception e) {
        }
    }

    public static void release(){
        if(!isSupported()){
            return;
        }
        // Unbinding happens only if PushClient already returns a regId; otherwise nothing is sent
        // and the saved regId stays.
        disablePush(KGCommonApplication.getContext());
        log("release");
    }

    /**
     * 从vivo PushClient获取 regId，非空则回调
     * @param callback
     */
    private static void fetchRegId(Context context, final RegIdCallback callback) {
        try {
            // There is no memory cache and no asynchronous registration here: an empty or null
            // regId skips the callback, so enable and disable then do nothing.
            String regId = PushClient.getInstance(context).getRegId();
            log("reqId:" + regId);
            if(!TextUtils.isEmpty(regId)) {
                if (callback != null) {
                    callback.onRegId(regId);
                }
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }

    public static boolean isSupported(){
        try {
            // Requires a vivo device per DisplayUtils and PushClient's own support check; any
            // exception counts as unsupported.
            return DisplayUtils.isVivo() && PushClient.getInstance(KGCommonApplication.getContext()).isSupport();
        } catch (Exception e){
            return false;
        }
    }
    // 启用 push，获取到RegId，并上传到服务端
    public static void enablePush(final Context context) {
        if(!isSupported()){
            return;
        }
        log("enable");

        // Reported before the regId lookup, so an attempt is counted even when no regId exists.
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PUSH_REGISTER).setFo("vivo"));

        fetchRegId(context, new RegIdCallback() {

            @Override
            public void onRegId(String regId) {
                // Always true here, because fetchRegId calls back only with a non-empty regId. The
                // success report means a regId was found, not that the server accepted it.
                if (!TextUtils.isEmpty(regId)) {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PUSH_REGISTER_SUCCESS).
                            setSvar1(regId).setFo("vivo"));
                }
                registerServer(regId);
            }
        });
    }

    // 停止push，解绑在服务端的绑定关系
    public static void disablePush(final Context context) {
        if(!isSupported()){
            return;
        }
        log("disable");
        fetchRegId(context, new RegIdCallback() {

            @Override
            public void onRegId(String regId) {
                unregisterServer(regId);
            }
        });
    }

    // regId上传到服务端
    private static void registerServer(final String regId) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Code 1 saves the regId, which makes isEnabled true; any other code keeps the
                // previous saved value.
                int code = new VivoRegistrar(PreferenceManager2.getInstance().getUuid(), GlobalUser.getKugouUserId(), regId).register();
                if (code == 1) {
                    log("register success");
                    saveRegId(regId);
                } else {
                    log("register error:" + code);
                }
            }
        });
    }

    // regId从服务端解绑
    private static void unregisterServer(final String regId) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // User id 0 marks an unbind; code 1 clears the saved regId.
                int code = new VivoRegistrar(PreferenceManager2.getInstance().getUuid(), 0, regId).register();
                if (code == 1) {
                    log("deregister success");
                    clearRegId();
                } else {
                    log("deregister error:" + code);
                }
            }
        });
    }

    public static boolean isEnabled(){
        // True only while a regId the server accepted is saved on a supported device.
        return isSupported() && !TextUtils.isEmpty(getRegId());
    }


    public static void log(String msg){
        if (DebugLog.isDebugEnabled()){
            Log.d("VVPushManager", msg);
        }
    }
}
