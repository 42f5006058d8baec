/*
 * Process-aware application entry running under Tinker's ApplicationLike. onBaseContextAttached
 * names the current process, loads all dex files and, for app processes whose dex loaded, builds
 * the AppDelegate that the static helpers (showMsg, exit, watchRef and permission setup) forward
 * to. processType is set once from the process name and decides which steps run in each process.
 * onCreate then chooses between full, no-permission or deferred initialization based on privacy
 * and permission state. For the foreground, support and message processes it also replaces the
 * main-thread handler callback by reflection, consuming some messages and passing each one to
 * AppDelegate.onMainMessage afterwards.
 */
package com.zaltatro.common.app;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.strictmode.Violation;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.zaltatro.android.support.dexfail.DexFailHandler;
import com.zaltatro.android.support.hotfix.BuildInfo;
import com.zaltatro.common.app.strictmode.report.StrictModeMonitor;
import com.zaltatro.common.multidex.DeviceInfo2;
import com.zaltatro.common.multidex.DexLoadResult;
import com.zaltatro.common.multidex.DexLoader;
import com.zaltatro.common.classloader.DynamicClassLoader;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.privacy.PrivacyManager;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.crash.CrashStatics;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

public class KGCommonApplication extends ApplicationLike {

    /**
     * Set by the constructor; setHasBasicPermission calls back into it.
     */
    private static KGCommonApplication commonApplication;
    private static final int ZEGO_PROCESS = 6;
    private static final int GAME_PROCESS = 7;
    private static final int KS_PROCESS = 8;
    private static final int KMA_PROCESS = 9;
    private static final int FAMP_PROCESS = 10;
    private static final int MESSAGE_PROCESS = 4;
    private final String MESSAGE_PROCESS_NAME = "com.zaltatro.android.remix.message";
    private static final int PATCH_PROCESS = 5;
    private final String PATCH_PROCESS_NAME = "com.zaltatro.android.remix:patch";
    private static final int CRASH_STATICS_PROCESS = 101;
    private final String CRASH_STATICS_PROCESS_NAME = "com.zaltatro.crash";

    private final String FORE_PROCESS_NAME = "com.zaltatro.android.remix";
    private final String GAME_PLUGIN_PROCESS_NAME = "com.zaltatro.android.remix.h5plug";
    private final String GAME_SSO_PROCESS_NAME = "com.zaltatro.android.remix:share";
    public static String processName;
    public static boolean hasInitProcessType;
    private final String ZEGO_PROCESS_NAME = "com.zaltatro.android.remix.zego";
    private final String GAME_PROCESS_NAME = "com.zaltatro.android.remix.game";
    private final String KS_PROCESS_NAME = "com.zaltatro.android.remix.ks";
    private final String FAMP_PROCESS_NAME = "com.zaltatro.android.famp";

    private static final int FORE_PROCESS = 1;
    private static final int BACK_SUPPORT_PROCESS = 0;
    private static final int GAME_PLUGIN_PROCESS = 2;
    private static final int GAME_SSO_PROCESS = 3;
    /**
     * Process types below this count as app processes in isKugouProcess. CRASH_STATICS_PROCESS
     * (101) and the unknown value -1 fall outside it.
     */
    private static final int MAX_KUGOU_PROCESS_TYPE = 100;

    /**
     * Holds the loaded flag from loadAllDexes. Through isDexLoaded it gates the creation of
     * AppDelegate and the rest of onCreate.
     */
    private static boolean isLoadDexFile = false;
    public static long systemSize;
    /**
     * 当前所在进程
     */
    public static int processType = -1;
    public static final boolean isBuildedByAS = false;

    public static boolean isExiting;
    public static int gitVersion;

    /**
     * Created only in app processes whose dex loaded; the static forwarding methods assume it
     * exists.
     */
    private static AppDelegate mCommonAppImpl;
    public static final String INTENT_ACTION_STOP_SERVICES =
            "intent_action_stop_services";
    public static final String SUPPORT_PROCESS_NAME = "com.zaltatro.android.remix.support";

    protected static Application mContext;
    public static final String TG = "vz-KGCommonApplication";
    public static long mStartTime;
    public static long mAllDexLoadFinishTime;
    public static volatile DexLoadResult mDexLoadResult;
    private static Thread mMainThread;
    /**
     * Obtained when this class is initialized, before any instance exists, and marked before and
     * after dex loading.
     */
    protected static TimeMonitor sTimeMonitor = com.zaltatro.android.app.KGApplication.getBootTimeMonitor();

    public static String getProcessName() {
        return processName;
    }

    /**
     * Logs on each call. Returns true for types 0 to 99: the foreground process (1) and KMA
     * processes (9) pass, while the crash-statistics process (101) and unrecognized processes (-1)
     * do not.
     */
    public static boolean isKugouProcess() {
        Log.i("exit", "processType: " + processType + " MAX_KUGOU_PROCESS_TYPE : " + MAX_KUGOU_PROCESS_TYPE);
        return processType >= 0 && processType < MAX_KUGOU_PROCESS_TYPE;
    }

    public static boolean isSupportProcess() {
        return processType == BACK_SUPPORT_PROCESS;
    }

    public static boolean isForeProcess() {
        return processType == FORE_PROCESS;
    }

    public static boolean isCrashStaticsProcess() {
        return processType == CRASH_STATICS_PROCESS;
    }

    public static boolean isGamePluginProcess() {
        return processType == GAME_PLUGIN_PROCESS;
    }

    public static boolean isGameSSOProcess() {
        return processType == GAME_SSO_PROCESS;
    }

    public static boolean isKmaProcess() {
        return processType == KMA_PROCESS;
    }


    /**
     * Looks only one level up: it is true when the context's direct superclass has the simple name
     * KMAParentActivity, so a grandchild class of it gives false. A null context or a reflection
     * failure also gives false.
     */
    public static boolean isKmaActivity(Context context) {
        boolean isKma = false;
        if (context != null) {
            try {
                String parentName = context.getClass().getSuperclass().getSimpleName();
                if (TextUtils.equals(parentName, "KMAParentActivity")) {
                    isKma = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isKma;
    }

    public static boolean isGameProcess() {
        return processType == GAME_PROCESS;
    }

    public static String getAppPackageName() {
        return mContext.getPackageName();
    }

    /**
     * These forwarders need mCommonAppImpl, which exists only in app processes after a successful
     * dex load.
     */
    public static void showMsg(String s, int flag) {
        mCommonAppImpl.showMsg(s, flag);
    }

    public static void showMsg(String s) {
        mCommonAppImpl.showMsg(s);
    }

    public static void showLongMsg(String s) {
        mCommonAppImpl.showLongMsg(s);
    }

    /**
     * 保证不会同时显示多个
     *
     * @param s
     */
    public static void showNoRepeatLongMsg(String s) {
        mCommonAppImpl.showNoRepeatLongMsg(s);
    }

    /**
     * Full initialization. onNoPermissionInit runs the same sequence without initWithPermission.
     */
    protected void onPermissionGranted() {
        mCommonAppImpl.initCommon();
        mCommonAppImpl.initWithPermission();
        mCommonAppImpl.initFinish();
    }

    protected void onNoPermissionInit() {
        mCommonAppImpl.initCommon();
        mCommonAppImpl.initFinish();
    }

    public static void exit() {
        mCommonAppImpl.exit();
    }

    /**
     * The foreground process and all other processes use different checks in AppDelegate.
     */
    public static boolean hasBasicPermission() {
        return isForeProcess() ? AppDelegate.hasBasicPermissionInFore() :
                AppDelegate.hasBasicPermissionInOtherProcess();
    }

    /**
     * Records the permission, then runs the full initCommon, initWithPermission and initFinish
     * sequence on the instance registered by the constructor.
     */
    public static void setHasBasicPermission(boolean b) {
        AppDelegate.setHasBasicPermission(b);
        commonApplication.onPermissionGranted();
    }

    public KGCommonApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                               long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        commonApplication = this;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Tinker setup failures are swallowed and startup continues.
        try {
            TinkerInstaller.install(this, KGTinkerResultService.class);
            TinkerLoadLibrary.installNavitveLibraryABI(getApplication(), "armeabi");
        } catch (Exception e) {

        }
        // Elapsed-realtime start; the dex timing log below subtracts it.
        mStartTime = SystemClock.elapsedRealtime();
        Log.i(TG, "attachBaseContext mStartTime:" + mStartTime);
        mContext = getApplication();
        mMainThread = Thread.currentThread();
        systemSize = DeviceInfo2.getSystemSize();
        initProcessType();
        checkPatchState();
        Log.e("MultiDex", "start load all Dex");
        sTimeMonitor.mark("loadAllDexes() start");
        loadAllDexes();
        mAllDexLoadFinishTime = System.currentTimeMillis();
        sTimeMonitor.mark("loadAllDexes() end");
        Log.e("MultiDex", "end load all Dex cost time " + (SystemClock.elapsedRealtime() - mStartTime));
        // Installed in every app process whether or not the dex loaded, and told which case
        // applies.
        if (isKugouProcess()) {
            DynamicClassLoader.install(getApplication(), isDexLoaded());
        }

        if (isCrashStaticsProcess()) {
            Log.e("vz-KGUncaughtHandler", "-------------- 崩溃统计进程启动attachBaseContext --------------");
            CrashStatics.init(mContext);
        }

        //在执行完attachBaseContext后调用
        if (isSupportProcess() || isForeProcess() || processType == MESSAGE_PROCESS) {
            // Only the foreground, support and message processes get the main-thread hook.
            catchRemoteServiceException(base);
        }
        // Other processes stop here with no AppDelegate, so the static forwarders cannot be used
        // in them.
        if (!isKugouProcess()) {
            return;
        }
        if (!isDexLoaded()) {
            return;
        }

        mCommonAppImpl = new AppDelegate();
        mCommonAppImpl.attach(this);

        Log.e("burone-tinker", "KGCommonApplication hotfix success");
    }

    /**
     * Exact names are checked first, in order. The KMA type is a prefix match on FORE_PROCESS_NAME
     * + ".kma", so com.zaltatro.android.remix.kma1 maps to 9, while plain
     * com.zaltatro.android.remix has already matched FORE_PROCESS. Anything unmatched becomes -1,
     * and hasInitProcessType is set only after processType.
     */
    private void initProcessType() {
        processName = SystemUtils.getCurProcessName(getApplication());
        if (FORE_PROCESS_NAME.equals(processName)) {
            processType = FORE_PROCESS;
        } else if (SUPPORT_PROCESS_NAME.equals(processName)) {
            processType = BACK_SUPPORT_PROCESS;
        } else if (GAME_PLUGIN_PROCESS_NAME.equals(processName)) {
            processType = GAME_PLUGIN_PROCESS;
        } else if (GAME_SSO_PROCESS_NAME.equals(processName)) {
            processType = GAME_SSO_PROCESS;
        } else if (MESSAGE_PROCESS_NAME.equals(processName)) {
            processType = MESSAGE_PROCESS;
        } else if (PATCH_PROCESS_NAME.equals(processName)) {
            processType = PATCH_PROCESS;
        } else if (CRASH_STATICS_PROCESS_NAME.equals(processName)) {
            processType = CRASH_STATICS_PROCESS;
        } else if (ZEGO_PROCESS_NAME.equals(processName)) {
            processType = ZEGO_PROCESS;
        } else if (GAME_PROCESS_NAME.equals(processName)) {
            processType = GAME_PROCESS;
        } else if (KS_PROCESS_NAME.equals(processName)) {
            processType = KS_PROCESS;
        } else if (processName.startsWith(FORE_PROCESS_NAME + ".kma")) {
            processType = KMA_PROCESS;
        } else if (FAMP_PROCESS_NAME.equals(processName)) {
            processType = FAMP_PROCESS;
        } else {
            processType = -1;
        }
        hasInitProcessType = true;
        Log.i("KGCommonApplication", "initProcessType " + processName + ", " + processType);
    }

    private void checkPatchState() {
        BuildInfo.checkPatch(getContext());
    }

    /**
     * Keeps only the loaded flag in isLoadDexFile; the full result stays in mDexLoadResult for
     * DexFailHandler.
     */
    private void loadAllDexes() {
        mDexLoadResult = DexLoader.getInstance(getApplication())
                .loadAll(sTimeMonitor);
        isLoadDexFile = mDexLoadResult.loaded;
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate on API 24 and up in app processes; any exception is printed
        // and startup goes on.
        if (Build.VERSION.SDK_INT >= 24 && isKugouProcess()) {
            try {
                net.wequick.small.h.a(getApplication());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onCreate();
        if (!isKugouProcess()) {
            return;
        }
        // A failed dex load hands the result to DexFailHandler and skips all further setup.
        if (!isDexLoaded()) {
            // dex加载失败时处理
            DexFailHandler.getInstance(getApplication()).handle(mDexLoadResult);
            return;
        }

        // Initializes now only when the new-install prior-agreement flag is false, the start count
        // is above 0 and privacy is not yet agreed. It uses the foreground permission check in
        // every process to pick full or no-permission initialization.
        if (!PrivacyManager.getInstance().isNewInstallPrevAgree(false) && PreferenceManager2.getInstance().getStartCount() > 0
                && !PrivacyUtil.isPrivacyAgreed()) {
            if (AppDelegate.hasBasicPermissionInFore()) {
                onPermissionGranted();
            } else {
                onNoPermissionInit();
            }
        } else if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("chc", "未授权，延后调用onPermissionGranted");
        }
        // Runs in every app process with loaded dex, whichever branch above was taken.
        mCommonAppImpl.onCreate();
    }

    public static boolean isDexLoaded() {
        return isLoadDexFile;
    }

    public static Context getContext() {
        return mContext;
    }

    public static Thread getMainThread() {
        return mMainThread;
    }

    public static void watchRef(Object obj) {
        mCommonAppImpl.watchRef(obj);
    }

    static boolean isRestore = false;

    public static void setIsRestore(boolean value) {
        isRestore = value;
    }

    public static boolean isRestore() {
        return isRestore;
    }

    /**
     * Walks to the innermost base context, then follows the private fields mPackageInfo,
     * mActivityThread and mH to the main-thread Handler. It swaps that Handler's mCallback, which
     * is declared on Handler itself (hence getSuperclass), for a wrapper that still calls the
     * previous callback. Any reflection failure is logged and happens before the field is set, so
     * the handler stays unchanged.
     */
    private void catchRemoteServiceException(Context context) {
        try {
            // Stops at a null base context so that the last non-null context is used.
            while (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext == null) {
                    break;
                }
                context = baseContext;
            }
            Field packageInfoFiled = context.getClass().getDeclaredField("mPackageInfo");
            packageInfoFiled.setAccessible(true);
            final Object packageInfo = packageInfoFiled.get(context);

            Field mActivityThreadField = packageInfo.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(packageInfo);

            Field mHField = mActivityThread.getClass().getDeclaredField("mH");
            mHField.setAccessible(true);
            final Handler mH = (Handler) mHField.get(mActivityThread);

            Field mCallbackF = mH.getClass().getSuperclass().getDeclaredField("mCallback");
            mCallbackF.setAccessible(true);
            final Handler.Callback mCallback = (Handler.Callback) mCallbackF.get(mH);
            // Handler runs mH.handleMessage only when this returns false, so true means the
            // message is consumed here.
            Handler.Callback hook = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // onMainMessage runs for every message, including consumed or failing ones.
                    // Its own exceptions, such as a null mCommonAppImpl before AppDelegate exists,
                    // are printed and ignored.
                    try {
                        return handleMessageSafely(msg);
                    } finally {
                        try {
                            mCommonAppImpl.onMainMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                private boolean handleMessageSafely(Message msg) {
                    // Message 134 with a String obj is logged and consumed instead of reaching the
                    // main handler.
                    if (msg.what == 134) {
                        //android.app.ActivityThread.H
                        if (msg.obj instanceof String) {
                            Log.e("vz-KGCommonApplication", "Catch RemoteServiceException: " + msg.obj);
                            return true;
                        }
                    }
                    // From API 26, message 156 is consumed only when isHotfixState finds a tinker
                    // resource directory; otherwise it goes on as usual.
                    if (Build.VERSION.SDK_INT >= 26 && msg.what == 156) {
                        // APPLICATION_INFO_CHANGED：热修复状态下不把消息交给系统处理
                        Log.e("burone-tinker", "get msg APPLICATION_INFO_CHANGED. obj = " + msg.obj);
                        return isHotfixState(mH, msg, packageInfo);
                    }
                    try {
                        // The previous callback keeps priority; if it consumes the message,
                        // nothing else runs.
                        if (mCallback != null && mCallback.handleMessage(msg)) {
                            return true;
                        }
                        // For messages 107 and 100 on one device brand, mH handles the message
                        // inside this try, so its exceptions reach the catch below. Returning true
                        // stops Handler from running the message again.
                        if ((msg.what == 107 || msg.what == 100) && (Build.BRAND.equalsIgnoreCase("Philips"))) {
                            mH.handleMessage(msg);
                            return true;
                        }
                    } catch (Exception e) {
                        // Any exception from the previous callback or the direct call is swallowed
                        // by returning true. A BadTokenException on 107 or 100 whose message
                        // contains either window text is also passed to AppDelegate.
                        if ((msg.what == 107 || msg.what == 100) && (e instanceof WindowManager.BadTokenException)) {
                            if (e.getMessage().contains("Unable to add window") || e.getMessage().contains("permission denied for window type")) {
                                AppDelegate.onBadTokenException((WindowManager.BadTokenException) e);
                            }
                        }
                        return true;
                    }
                    // Not consumed: Handler falls through to mH.handleMessage, and exceptions
                    // there are not caught by this hook.
                    return false;
                }

                /**
                 * 判断是否是热修复状态
                 * @param mH
                 * @param msg
                 * @param packageInfo
                 * @return 返回true说明是热修复状态，不需要把消息交给系统处理，否则则是正常状态
                 */
                private boolean isHotfixState(Handler mH, Message msg, Object packageInfo) {
                    // Reads mResDir reflectively; a read failure is treated as normal state.
                    try {
                        Field mResDir = packageInfo.getClass().getDeclaredField("mResDir");
                        mResDir.setAccessible(true);
                        String resDir = (String) mResDir.get(packageInfo);
                        if (resDir != null && resDir.contains("tinker")) {
                            Log.e("burone-tinker", "Hotfix state, do nothing. resDir = " + resDir);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("burone-tinker", "Normal state, do what was asked to do.");
                    return false;
                }
            };
            // Installed last, after the previous callback was captured, so that callback is
            // chained rather than lost.
            mCallbackF.set(mH, hook);
        } catch (Exception e) {
            Log.e("vz-KGCommonApplication", "Catch RemoteServiceException failed: " + e);
        }
    }


    /**
     * Active only in debug builds on API 28 and up, in app processes. Leaked SQLite and closable
     * objects are logged and written to DropBox.
     */
    private void openStrictMode() {
        if (!DebugLog.isDebugEnabled()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 28) {
            if (!KGCommonApplication.isKugouProcess()) {
                return;
            }
            final AppExceptionHandler exceptionHandler = new AppExceptionHandler();
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDropBox()
                    .penaltyListener(new Executor() {
                        // Each time StrictMode hands a violation to this executor, it sets
                        // AppExceptionHandler as the default uncaught handler and notifies
                        // StrictModeMonitor.
                        @Override
                        public void execute(Runnable command) {
                            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
                            StrictModeMonitor.onViolation();
                        }
                    }, new StrictMode.OnVmViolationListener() {
                        @Override
                        public void onVmViolation(Violation v) {

                        }
                    })
                    .build());
        }
    }

    public static Application getAttachApplication() {
        return mContext;
    }
}
