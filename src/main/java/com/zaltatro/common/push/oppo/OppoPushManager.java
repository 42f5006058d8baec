/*
 * Registers the device with the OPPO push SDK and binds or unbinds the resulting regId with the
 * app server. enablePush and disablePush both go through fetchRegId, which reuses the regId cached
 * in memory or asks the SDK for one asynchronously. They then hand it to a background task that
 * reports it along with the current user id, or with 0 to unbind. The regId is saved to
 * preferences only when the server returns code 1, and isEnabled reads that saved value. init
 * chooses between enabling and disabling after a short delay, based on the notification switches.
 */
package com.zaltatro.common.push.oppo;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.push.message.RegIdRegistrar;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * oppo_推
 */
public class OppoPushManager {

    /**
     * 缓存oppo push的regId（内存中）
     */
    private static volatile String regId = "";
    
    /**
     * Asks the SDK for a regId at most once per configured interval in hours (default 12), without
     * binding it to the server. Example: 12 hours gives a window of 43,200,000 ms, so a call 13
     * hours after the last stamp fetches again. The stamp is written only when a regId arrives, so
     * a failed registration retries on the next call. A negative hour setting turns preloading
     * off. Returns true when a fetch was started, not when it succeeded.
     */
    public static boolean preloadRegister(final Context context){
    	try {
    		if(!isSupported()){
    			return false;
    		}
            long lastPreReg = PreferenceManager2.getInstance().getLong("OPPreLoadTime", 0L);
            long funcPreload = ConfigManager.getInstance().getInt(FanxingKeys.OPPO_PUSH_PRELOAD_HOURS, 12)* 60 * 60* 1000;
            if(funcPreload >= 0 && System.currentTimeMillis() - lastPreReg > funcPreload){
            	log("preload");
            	fetchRegId(context, new RegIdCallback() {
					@Override
					public void onRegId(String regId) {
						PreferenceManager2.getInstance().putLong("OPPreLoadTime",System.currentTimeMillis());
					}
				});
            	return true;
            }
    	} catch (Exception e) {}
        return false;
    }

    // 保存当前有效的 regId
    private static void saveRegId(String regId) {
        PreferenceManager2.getInstance().putString("OPRegId", regId);
    }

    // 清空 regId
    private static void clearRegId() {
        PreferenceManager2.getInstance().putString("OPRegId", "");
    }

    // 读取已保存的 regId
    private static String getRegId() {
        return PreferenceManager2.getInstance().getString("OPRegId", "");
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
            // Runs 200 ms later on the main looper, so the switches are read when the runnable
            // runs, not when init is called.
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
        // Unbinding waits for a regId from fetchRegId, which may first have to register with the
        // SDK; if no regId comes back, nothing is sent to the server.
        disablePush(KGCommonApplication.getContext());
        log("release");
    }



    /**
     * 获取 regId，
     * 1、内存中有则直接回调
     * 2、没有则向oppo push注册获取
     * @param callback
     */
    private static void fetchRegId(final Context context, final RegIdCallback callback) {
        // A non-empty cached regId answers synchronously on the calling thread. Otherwise the
        // callback fires later from the SDK callback, and only when the code is 0 and the regId is
        // non-empty. On failure the callback is never called.
        try {
            if(!TextUtils.isEmpty(regId)) {
                if (callback != null) {
                    callback.onRegId(regId);
                }
            }else{
            	StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PUSH_REGISTER).setFo("OPPO"));
            	com.heytap.mcssdk.a_2.do__2().do__11(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new com.heytap.mcssdk.c.b_2() {
					@Override
					public void a(int code, String regId) {
        				log("onRegister code:" + code);
						if (code == 0 && !TextUtils.isEmpty(regId)) {
							StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PUSH_REGISTER_SUCCESS).setSvar1(regId).setFo("OPPO"));
							// Caches the regId in memory only; the preference copy is written
							// later by registerServer, once the server accepts it.
							OppoPushManager.regId = regId;
                            if (callback != null) {
                                callback.onRegId(regId);
                            }
						}
					}
            	});
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }

    public static boolean isSupported(){
    	try {
    		// True only on one of the three device brands tested through DisplayUtils, and only
    		// when the SDK check on the application context also passes; any exception counts as
    		// unsupported.
    		return ((DisplayUtils.isOppo() || DisplayUtils.isOnePlus() || DisplayUtils.isRealme())
    				&& com.heytap.mcssdk.a_2.for__2(KGCommonApplication.getContext()));
		} catch (Exception e) {
			return false;
		}
    }
    // 启用push，获取regId，并上传到服务端
    public static void enablePush(final Context context) {
    	if(!isSupported()){
    		return;
    	}
        log("enable");
        fetchRegId(context, new RegIdCallback() {

            @Override
            public void onRegId(String regId) {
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
                // Return code 1 means success; any other code leaves the saved regId unchanged, so
                // isEnabled keeps its previous answer.
                int code = new RegIdRegistrar(PreferenceManager2.getInstance().getUuid(), GlobalUser.getKugouUserId(), regId, false).register();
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
                // Passing 0 as the user id is what separates unbinding from binding; on code 1 the
                // saved regId is cleared, which makes isEnabled false.
                int code = new RegIdRegistrar(PreferenceManager2.getInstance().getUuid(), 0, regId, false).register();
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
    	// Reflects the last regId the server accepted, not the in-memory cache, so a regId fetched
    	// but not yet bound does not count.
    	return isSupported() && !TextUtils.isEmpty(getRegId());
    }

    // regId 回调
    private interface RegIdCallback {
        void onRegId(String registId);
    }

    private static void log(String msg){
        if (DebugLog.isDebugEnabled()){
            Log.d("OPPushManager", msg);
        }
    }
}
