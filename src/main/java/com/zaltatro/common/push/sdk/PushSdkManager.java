/*
 * Configures and drives the shared push agent, which covers several vendor channels plus one set
 * up from the app id and key in ConfigManager. init must run first: it attaches the application
 * context, creates the system push notification channel, builds the config and hands the agent a
 * PushRuntime. register, onLoginSuccess and onLogout then forward to the agent. PushRuntime
 * supplies device and login data on demand, sends incoming messages to an in-app broadcast and
 * sends notification clicks to the splash screen.
 */
package com.zaltatro.common.push.sdk;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.notification.NotificationChannels;
import com.zaltatro.sdk.external.base.push.agent.KGPushAgent;
import com.zaltatro.sdk.external.base.push.agent.KGPushConfig;
import com.zaltatro.sdk.external.base.push.agent.KGPushRuntime;
import com.zaltatro.sdk.external.base.push.service.KGPushMessage;

public class PushSdkManager {
    static String logTag = "pushSdk";


    public static void init() {
        DebugLog.debug(logTag, "initSDK");

        // The context steps are skipped when the application context is not yet available, but
        // agent init still runs with the attached application.
        if (KGCommonApplication.getContext() != null) {
            KGPushAgent.App.attachBaseContext(KGCommonApplication.getContext());
            NotificationChannels.createSystemPushChannel(KGCommonApplication.getContext());
        }
        // The app id and key come from remote config, while the vendor ids below are fixed
        // strings.
        String kugouAppId = ConfigManager.getInstance().getString(ConfigKeys.PUSH_KUGOU_APP_ID);
        String kugouAppKey = ConfigManager.getInstance().getString(ConfigKeys.PUSH_KUGOU_APP_KEY);
        KGPushConfig pushConfig = new KGPushConfig.Builder()
                .kugou(kugouAppId, kugouAppKey)
                .oppo("and324")
                .vivo("and524")
                .hw("and224")
                .mi("and824")
                .needKgPush(true)
                .build();

        KGPushAgent.get().init(KGCommonApplication.getAttachApplication(), new PushRuntime(), pushConfig);
    }

    public static void register() {
        DebugLog.debug(logTag, "register");
        KGPushAgent.get().register();
    }


    /**
     * 登录以后再执行 用于上报token
     */
    public static void onLoginSuccess() {
        DebugLog.info(logTag, "onLoginSuccess");
        // Reads the user id and token from UserPrefs at call time, so this must run after login
        // has stored them.
        KGPushAgent.get().login(UserPrefs.getLoginUserInfo().userId, UserPrefs.getLoginUserInfo().token);
    }

    public static void onLogout() {
        DebugLog.info(logTag, "onLogout");
        KGPushAgent.get().logout();
    }

    /**
     * Sends the message through BroadcastHelper as the kgPushMessage extra of an intent with a
     * fixed action, for in-app receivers registered for that action.
     */
    public static void broadcastMessage(Context context, KGPushMessage kgMessage, boolean b) {
        Intent intent = new Intent("com.zaltatro.android.mixes.push.message");
        intent.putExtra("kgPushMessage", kgMessage);
        BroadcastHelper.sendBroadcast(intent);
    }


    /**
     * Restarts the app at its splash activity with the message attached. setFlags must come before
     * addFlags because it replaces all flags; CLEAR_TASK only takes effect together with NEW_TASK,
     * and the pair drops any existing task. Start failures are only printed.
     */
    public static void launchFromPush(Context context, KGPushMessage kgMessage) {
        try {

            Intent intent = new KGIntent();//创建Intent对象

            intent.setClassName(context, "com.zaltatro.android.app.splash.SplashActivity");

            intent.setAction(Intent.ACTION_MAIN);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);//注意本行的FLAG设置

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//注意本行的FLAG设置

            intent.putExtra("kgPushMessage", kgMessage);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the callbacks the agent invokes to pull identity data and deliver events; each getter
     * reads the current stored values, so a change after login shows up on the next call.
     */
    static class PushRuntime extends KGPushRuntime.AbsDefaultRuntime {

        @Override
        public long getKuGouId() {
            return UserPrefs.getLoginUserInfo().userId;
        }

        @Override
        public String getKuGouToken() {
            return UserPrefs.getLoginUserInfo().token;
        }

        @Override
        public String getChannel() {
            return DisplayUtils.getChannel(KGCommonApplication.getContext());
        }

        @Override
        public String getDeviceId() {
            return DisplayUtils.getDeviceId(KGCommonApplication.getContext());
        }

        @Override
        public String getUUID() {
            return PreferenceManager2.getInstance().getUuid();
        }

        @Override
        public String getAndroidId() {
            return PreferenceManager2.getInstance().getAndroidId(KGCommonApplication.getContext());
        }


        @Override
        public int getVersion() {
            return DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        }

        @Override
        public void postTaskToIOThread(Runnable runnable) {
            // Runs the agent's I/O work on the app's shared background executor instead of the
            // caller's thread.
            BackgroundExecutor.getInstance().execute(runnable);
        }

        @Override
        public void onReceiveMessage(Context context, KGPushMessage kgMessage, boolean b) {
            DebugLog.info(logTag, "onReceiveMessage " + kgMessage + " b： " + b);
            // Received messages are rebroadcast in-app, while clicks on shown notifications go to
            // launchFromPush instead.
            broadcastMessage(context, kgMessage, b);
        }

        @Override
        public void onNotificationMessageClicked(Context context, KGPushMessage kgMessage) {
            DebugLog.info(logTag, "onNotificationMessageClicked " + kgMessage);
            launchFromPush(context, kgMessage);
        }

        @Override
        public String getDfid() {
            return PreferenceManager2.getInstance().getDfid();
        }

        @Override
        public void outPut(String s, int code) {
            // SDK diagnostic output goes to the debug log under its own tag.
            DebugLog.info("pushSdk outPut", s);
        }
    }

}
