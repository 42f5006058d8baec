/*
 * Maps integer route ids to activity or fragment class names, grouped by module type, and starts
 * them. startActivity first offers the id to RouteInterceptorRegistry and then to the optional
 * RouteHook, makes sure each module-map loader has run, and looks up the module type in moduleMap.
 * For the Fanxing, FanxingMedia and Fanxing2 types it waits for that plugin to load before
 * launchActivity resolves the class by reflection and fires the Intent. startFragment follows the
 * same lookup without interceptors, hook or APM reporting, while startIntent and
 * startFanxingScheme send implicit intents instead of id-based ones.
 */
package com.zaltatro.fanxing.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.AppConfig;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.fanxing.delegate.Fanxing2Module;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxing2TargetWrapperManager;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.delegate.wrapper.FanxingTargetWrapperManagerWrapper;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.framework.router.modules.ModuleType;

import rx.functions.Action1;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * 模块路由
 */
public class ActivityRouter {

    /**
     * Lazily created by getInstance; instanceLock serializes the first creation.
     */
    private static ActivityRouter instance;
    private static Object instanceLock = new Object();

    /**
     * Optional hook: interceptStart returning true cancels the start before APM reporting or any
     * loading, and onStartFailed receives the exception when launchActivity cannot start the
     * resolved Activity.
     */
    interface RouteHook {
        boolean interceptStart(Context context, int id, Bundle bundle);

        void onStartFailed(Context context, int id, Bundle bundle, Exception err);
    }

    /**
     * The unlocked check skips locking once the instance exists, and the second check inside the
     * lock stops two threads that both saw null from each creating a router.
     */
    public static ActivityRouter getInstance() {
        if (instance == null)
            synchronized (instanceLock) {
                if (instance == null)
                    instance = new ActivityRouter();
            }
        return instance;
    }

    /**
     * Invoked by startActivity only when a plugin load fails in one of the three plugin branches;
     * launch failures go to RouteHook.onStartFailed instead.
     */
    public interface RouteErrorCallback {
        void onError();
    }

    /**
     * Shared table of id to module type, activity class and fragment class; registration
     * synchronizes on it, while the lookups in the start and launch methods do not.
     */
    private final ItemInfo moduleMap = new ItemInfo();
    private RouteHook hook;

    /**
     * Called by module-map loaders such as CupidModuleMap.load and
     * Fanxing2ModuleMap.registerFanxing2Modules; either map may be empty, as CupidModuleMap passes
     * an empty fragment map.
     */
    public void registerModule(ModuleType moduleType,
                               Map<Integer, String> activityMap, Map<Integer, String> fragmentMap) {
        synchronized (moduleMap) {
            moduleMap.register(moduleType, activityMap, fragmentMap);
        }
    }

    public void startActivity(Context context, int id, Bundle bundle) {
        startActivity(context, id, bundle, null, null);
    }

    public void startActivity(Context context, int id, Bundle bundle,
                              RouteErrorCallback callback) {
        startActivity(context, id, bundle, null, callback);
    }

    /**
     * requestCode is honored only when context is an Activity, and flags are added to the launch
     * Intent. A null context returns silently with no callback.
     */
    public void startActivity(final Context context, final int id, final Bundle bundle, final Integer requestCode,
                              final RouteErrorCallback callback, final int... flags) {
        if (context == null) {
            return;
        }

        final String idStr = String.valueOf(id);

        // Interceptors see the id as a decimal string, e.g. 402915195 becomes "402915195"; the
        // first one returning true ends the route with nothing reported.
        if (RouteInterceptorRegistry.getInstance().dispatch(idStr, bundle)) {
            return;
        }

        FxLog.d("fxrouter", "startActivity id == " + id);
        if (hook != null && hook.interceptStart(context, id, bundle)) {
            return;
        }
        // Recorded before plugin loading, so the duration later closed by reportLoadSuccess or
        // reportLoadFailure covers both the plugin load and the activity start.
        reportLoadStart(id);
        // Each loader registers its ids into moduleMap; they run synchronously here so
        // getModuleType below can find ids from any module on the very first route.
        if (!MvPageLoader.getInstance().isLoaded()) {
            MvPageLoader.getInstance().load();
        }
        if (!ModuleMapLoader.getInstance().isLoaded()) {
            ModuleMapLoader.getInstance().load();
        }
        if (!PopupMenuFactory.getInstance().isLoaded()) {
            PopupMenuFactory.getInstance().load();
        }
        if (!FanxingModuleLoader.getInstance().isLoaded()) {
            FanxingModuleLoader.getInstance().load();
        }
        if (!CupidModuleMap.getInstance().isLoaded()) {
            CupidModuleMap.getInstance().load();
        }
        ModuleType moduleType = moduleMap.getModuleType(id);
        // An id that no loader registered ends the route silently: no callback and no APM failure.
        if (moduleType == null) {
            return;
        }
        if (moduleType.getName().equals(ModuleType.Fanxing.getName())) {
            // 加载fx插件
            FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
                        @Override
                        public void call(IFanxingTargetWrapperManager mIFanxingTargetWrapperManager) {
                            if (mIFanxingTargetWrapperManager == null) {
                                return;
                            }
                            // only this route carries the call statistics
                            Bundle routeBundle = bundle;
                            // Replacing a null bundle here, rather than relying on
                            // attachCallStats, matters because that method's own replacement is a
                            // local that never reaches launchActivity.
                            if (id == 921694222) {
                                if (routeBundle == null) routeBundle = new Bundle();
                                attachCallStats(mIFanxingTargetWrapperManager, routeBundle);
                            }
                            launchActivity(context, id, routeBundle, requestCode, flags);
                        }
                    }, new SimpleErrorAction1() {
                        @Override
                        public void call(Throwable throwable) {
                            super.call(throwable);
                            // Stage 1 marks a plugin-load failure, as opposed to stage 2, which
                            // launchActivity uses for launch failures.
                            reportLoadFailure(1);
                            if (callback != null)
                                callback.onError();
                        }
                    }
            );
        } else if (moduleType.getName().equals(ModuleType.FanxingMedia.getName())) {
            // 加载Media插件
            FanxingMediaWrapper.loadModule().subscribe(new Action1<IFanxingMediaModule>() {
                        @Override
                        public void call(IFanxingMediaModule iFanxingMediaModule) {
                            if (iFanxingMediaModule == null) {
                                return;
                            }
                            launchActivity(context, id, bundle, requestCode, flags);
                        }
                    }, new SimpleErrorAction1() {
                        @Override
                        public void call(Throwable throwable) {
                            super.call(throwable);
                            reportLoadFailure(1);
                            if (callback != null)
                                callback.onError();
                        }
                    }
            );
        } else if (moduleType.getName().equals(ModuleType.Fanxing2.getName())) {
            Fanxing2Module.getInstanceAsynchronous().subscribe(new Action1<IFanxing2TargetWrapperManager>() {
                        @Override
                        public void call(IFanxing2TargetWrapperManager mIFanxing2TargetWrapperManager) {
                            if (mIFanxing2TargetWrapperManager == null) {
                                return;
                            }
                            launchActivity(context, id, bundle, requestCode, flags);
                        }
                    }, new SimpleErrorAction1() {
                        @Override
                        public void call(Throwable throwable) {
                            // Unlike the other two plugin branches, this error path records no APM
                            // failure; it only delegates to the superclass and calls the callback.
                            super.call(throwable);
                            if (callback != null)
                                callback.onError();
                        }
                    }
            );
        } else {
            // Modules without a plugin, such as CUPID, launch immediately on the calling thread.
            launchActivity(context, id, bundle, requestCode, flags);
        }
    }

    /**
     * Stores the route id under "para" so the APM record can be told apart per route; it uses the
     * same enum and second argument as the duration calls below.
     */
    private void reportLoadStart(int moduleId) {
        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_FX_PLUGIN_LOAD_AND_START_ACTIVITY_RATE, -2);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_PLUGIN_LOAD_AND_START_ACTIVITY_RATE, "para", moduleId + "");
    }

    /**
     * stage is written as text under "fs", e.g. reportLoadFailure(2) stores "2"; the flag is set
     * to false before the duration is recorded.
     */
    private void reportLoadFailure(int stage) {
        ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_PLUGIN_LOAD_AND_START_ACTIVITY_RATE, false);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_PLUGIN_LOAD_AND_START_ACTIVITY_RATE, "fs", stage + "");
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_PLUGIN_LOAD_AND_START_ACTIVITY_RATE, "te", "E4");
        ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_FX_PLUGIN_LOAD_AND_START_ACTIVITY_RATE, -2);
    }

    private void reportLoadSuccess() {
        ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_PLUGIN_LOAD_AND_START_ACTIVITY_RATE, true);
        ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_FX_PLUGIN_LOAD_AND_START_ACTIVITY_RATE, -2);
    }

    /**
     * Resolves the id's activity class name, loads it with Class.forName and starts it. An empty
     * or missing name returns without reporting success or failure. Any exception, including
     * ClassNotFoundException, is reported as stage 2 and passed to the hook, never to the
     * RouteErrorCallback.
     */
    private void launchActivity(final Context context, int id, final Bundle bundle, final Integer requestCode, final int... flags) {
        String cls = null;
        try {
            cls = moduleMap.getActivityClass(id);
            FxLog.d("fxrouter", "startActivity class == " + cls);
            if (TextUtils.isEmpty(cls)) {
                return;
            }
            final Class<?> classByName = Class.forName(cls);
            if (classByName == null) {
                throw new RuntimeException("当前id找不到Activity,请检查是否在FxModuleMap或者FxMediaModuleMap中Activity中已经注册 " + id);
            }
            final Intent intent = new Intent(context, classByName);
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            // A non-Activity context has no task of its own, so Android requires NEW_TASK to start
            // an activity from it.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // External flags
            if (flags != null && flags.length != 0) {
                // Caller flags are added and never replace NEW_TASK; e.g. FLAG_ACTIVITY_CLEAR_TOP
                // passed with an Application context yields NEW_TASK | CLEAR_TOP.
                for (int flag : flags) {
                    intent.addFlags(flag);
                }
            }

            // startActivityForResult exists only on Activity, so a request code with any other
            // context falls back to a plain start and no result comes back.
            if (requestCode == null || !(context instanceof Activity)) {
                context.startActivity(intent);
            } else {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
            reportLoadSuccess();
        } catch (ActivityNotFoundException err) {
            err.printStackTrace();
            reportLoadFailure(2);
            if (hook != null) {
                hook.onStartFailed(context, id, bundle, err);
            }
        } catch (Exception err) {
            err.printStackTrace();
            reportLoadFailure(2);
            if (hook != null) {
                hook.onStartFailed(context, id, bundle, err);
            }
        }

    }

    /**
     * Writes CallTimeStamp, isOat and isColdBoot only when the manager is a
     * FanxingTargetWrapperManagerWrapper and the bundle has no CallTimeStamp yet, so a timestamp
     * already supplied by the caller is kept. The caller's own Bundle object is modified, not a
     * copy.
     */
    private void attachCallStats(IFanxingTargetWrapperManager manager, Bundle bundle) {
        if (manager == null) return;
        if (bundle == null) bundle = new Bundle();
        if (!bundle.containsKey("CallTimeStamp") && manager instanceof FanxingTargetWrapperManagerWrapper) {
            FanxingTargetWrapperManagerWrapper wrapper = (FanxingTargetWrapperManagerWrapper) manager;
            bundle.putLong("CallTimeStamp", wrapper.getCallTimeStamp());
            bundle.putBoolean("isOat", wrapper.isOat());
            bundle.putBoolean("isColdBoot", wrapper.isColdBoot());
        }
    }

    /**
     * 跳转Intent协议
     */
    public boolean startIntent(final Context context,
                               final String action,
                               final Bundle extras,
                               Uri data,
                               final String type,
                               final String packageName,
                               final Integer flags,
                               final String... category) {
        // Returns false without starting anything when context is null or action is empty;
        // otherwise true only if context.startActivity returned, and false for any exception, such
        // as no activity matching the action, data, type and package.
        if (context == null || TextUtils.isEmpty(action)) {
            return false;
        }
        try {
            final Intent intent = new Intent();
            intent.setAction(action);
            if (extras != null) {
                intent.putExtras(extras);
            }
            if (extras != null) {
                intent.putExtras(extras);
            }
            if (data != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    if (TextUtils.equals(data.getScheme(), "file")) {
                        String path = data.getPath();
                        data = FileProvider.getUriForFile(context, AppConfig.getString("com.zaltatro.android.fileprovider"), new File(path));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
            }
            intent.setDataAndType(data, type);

            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // Caller flags are added to the flags set above, so the URI grant flags are kept.
            if (flags != null) {
                intent.addFlags(flags);
            }
            // An activity must declare every added category to match; an empty varargs array adds
            // none.
            if (category != null && category.length > 0) {
                for (final String ele : category) {
                    intent.addCategory(ele);
                }
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException err) {
            err.printStackTrace();
            return false;
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }
    }

    /**
     * Without a hosting fragment, launchFragment falls back to FragmentLauncher.start or to the
     * application context.
     */
    public void startFragment(int id, final Bundle bundle) {
        startFragment(null, id, bundle);
    }

    public void startFragment(AbsFrameworkFragment fragment, int id, final Bundle bundle) {
        startFragment(fragment, id, bundle, false);
    }

    /**
     * Repeats startActivity's loader warm-up and module lookup but skips interceptors, the
     * RouteHook and APM reporting; plugin load errors go only to SimpleErrorAction1, since there
     * is no error callback parameter.
     */
    public void startFragment(final AbsFrameworkFragment fragment, final int id,
                              final Bundle bundle, final boolean fromActivity) {
        if (!MvPageLoader.getInstance().isLoaded()) {
            MvPageLoader.getInstance().load();
        }
        if (!ModuleMapLoader.getInstance().isLoaded()) {
            ModuleMapLoader.getInstance().load();
        }
        if (!PopupMenuFactory.getInstance().isLoaded()) {
            PopupMenuFactory.getInstance().load();
        }
        if (!FanxingModuleLoader.getInstance().isLoaded()) {
            FanxingModuleLoader.getInstance().load();
        }
        if (!CupidModuleMap.getInstance().isLoaded()) {
            CupidModuleMap.getInstance().load();
        }
        // Null for an unregistered id, which ends the call silently.
        final ModuleType moduleType = moduleMap.getModuleType(id);
        if (moduleType == null) {
            return;
        }
        if (moduleType.getName().equals(ModuleType.Fanxing.getName())) {
            FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
                        @Override
                        public void call(IFanxingTargetWrapperManager mIFanxingTargetWrapperManager) {
                            if (mIFanxingTargetWrapperManager == null) {
                                return;
                            }
                            launchFragment(fragment, id, bundle, fromActivity);
                        }
                    }, new SimpleErrorAction1()
            );
        } else if (moduleType.getName().equals(ModuleType.FanxingMedia.getName())) {
            FanxingMediaWrapper.loadModule().subscribe(new Action1<IFanxingMediaModule>() {
                @Override
                public void call(IFanxingMediaModule iFanxingMediaModule) {
                    if (iFanxingMediaModule == null) {
                        return;
                    }
                    launchFragment(fragment, id, bundle, fromActivity);
                }
            }, new SimpleErrorAction1());
        } else if (moduleType.getName().equals(ModuleType.Fanxing2.getName())) {
            Fanxing2Module.getInstanceAsynchronous().subscribe(new Action1<IFanxing2TargetWrapperManager>() {
                        @Override
                        public void call(IFanxing2TargetWrapperManager mIFanxing2TargetWrapperManager) {
                            if (mIFanxing2TargetWrapperManager == null) {
                                return;
                            }
                            launchFragment(fragment, id, bundle, fromActivity);
                        }
                    }, new SimpleErrorAction1() {
                        @Override
                        public void call(Throwable throwable) {
                            super.call(throwable);
                        }
                    }
            );
        } else {
            launchFragment(fragment, id, bundle, fromActivity);
        }
    }

    /**
     * The class name comes from the fragment map, not the activity map used by launchActivity.
     * Only ClassNotFoundException is caught here; any other exception thrown while starting
     * escapes this method.
     */
    private void launchFragment(AbsFrameworkFragment fragment, int id, Bundle bundle, boolean fromActivity) {
        String cls = null;
        try {
            cls = moduleMap.getFragmentClass(id);
            FxLog.d("fxrouter", "startFragment class == " + cls);
            if (TextUtils.isEmpty(cls)) {
                return;
            }
            final Class<?> classByName = Class.forName(cls);
            if (classByName == null) {
                return;
            }
            if (Fragment.class.isAssignableFrom(classByName)) {
                // android Fragment
            }
            // Both extras are written into the caller's bundle, or into a new one when it is null.
            if (fromActivity) {
                // With fromActivity the fragment is not started directly: its class name travels
                // in the bundle to LiveListNavigator.jumpGeneral, which gets the host fragment's
                // context or, without a fragment, the application context.
                if (bundle == null) bundle = new Bundle();
                bundle.putString("EXTRA_CLASS", classByName.getName());
                bundle.putBoolean("EXTRA_FROM_ACTIVITY", true);
                if (fragment == null) {
                    LiveListNavigator.jumpGeneral(KGCommonApplication.getContext(), bundle);
                } else {
                    LiveListNavigator.jumpGeneral(fragment.getHostContext(), bundle);
                }
            } else {
                // Without a fragment, FragmentLauncher.start is used; otherwise the hosting
                // fragment starts the new one itself.
                if (fragment == null) {
                    FragmentLauncher.start(classByName, bundle);
                } else {
                    fragment.startFragment(classByName, bundle);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shorthand with no extras bundle and the default scheme.
     */
    public boolean startFanxingScheme(Context context, String action, Map<String, String> map) {
        return startFanxingScheme(context, action, map, null);
    }

    public boolean startFanxingScheme(Context context, String action, Map<String, String> params, Bundle bundle) {
        return startFanxingScheme(context, null, action, params, bundle);
    }

    public boolean startFanxingScheme(Context context, String scheme, String action, Map<String, String> params, Bundle bundle) {
        if (TextUtils.isEmpty(scheme)) {
            scheme = "fanxing";
        }
        StringBuilder uriBuilder = new StringBuilder(scheme + "://app.example?action");
        uriBuilder.append("=");
        uriBuilder.append(action);
        if (params != null && !params.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            if (entrySet != null) {
                for (Map.Entry<String, String> entry : entrySet) {
                    uriBuilder.append("&");
                    uriBuilder.append(entry.getKey());
                    uriBuilder.append("=");
                    uriBuilder.append(entry.getValue());
                }
            }
        }
        FxLog.d("fxrouter", "startFanxing == " + uriBuilder.toString());
        // NEW_TASK is set because context may not be an Activity. The package limits the intent to
        // com.zaltatro.fanxing.
        return startIntent(context, "android.intent.action.VIEW", bundle,
                Uri.parse(uriBuilder.toString()),
                null, "com.zaltatro.fanxing", Intent.FLAG_ACTIVITY_NEW_TASK);
    }

}
