/*
 * Keeps a fixed set of KMA activity slots, each meant for its own process, and decides which slot
 * a mini app is launched into. startPage asks checkAvailableActClassName for a slot. A live slot
 * already holding the same app path is reused at once, and a free or dead slot is claimed;
 * otherwise a slot is killed over messaging on an io thread, and the launch resumes when the kill
 * reply arrives. Slot state lives in the static miniAppLRUCache, keyed by activity class name,
 * holding the app pid, path and the slot's Messenger; every query and send helper reads that same
 * map. A broadcast receiver, registered once in the private constructor, handles exit, task-click
 * and account broadcasts by messaging slots.
 */
package com.zaltatro.android.app.miniapp.main.hostmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.floattask.TaskFloatManager;
import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MessageDispatcher;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.main.process.activity.KMAActivity1;
import com.zaltatro.android.app.miniapp.main.process.activity.KMAActivity2;
import com.zaltatro.android.app.miniapp.main.process.activity.KMAActivity3;
import com.zaltatro.android.app.miniapp.main.process.activity.KMAActivity4;
import com.zaltatro.android.app.miniapp.main.process.activity.KMAActivity5;
import com.zaltatro.android.app.miniapp.main.stack.StackTaskStarter;
import com.zaltatro.android.app.miniapp.proxy.MiniAppTaskEvent;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.miniapp.utils.LruMap;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.HostBinderRegistry;
import com.zaltatro.framework.service.ipc.peripheral.BinderCarrier;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 管理小程序的多进程生命周期
 */
public class MiniAppProcessManager implements INoProguard {

    private final static int KMA_COUNT = 5;
    // 记录已经创建过的进程
    private static final List<String> kmaRecord = new ArrayList<>(KMA_COUNT);
    // 1.  最简单的做法： lru， 一个key表示 进程， key不变，value包含了 app pid， app path和 messenger
    private static final List<String> KMA_LIST = new ArrayList<String>(KMA_COUNT) {
        {
            // The slot count is read once, when the class initializes. Only a configured value of
            // exactly 5 adds the other four activity classes; any other value, including the
            // default 1, leaves a single slot. The list order is the order in which every loop
            // below probes slots.
            int count = ConfigManager.getInstance().getInt(AppConstants.KEY_MINIAPP_PROCESS_COUNT, 1);
            add(KMAActivity1.class.getName());
            if (count == 5) {
                add(KMAActivity2.class.getName());
                add(KMAActivity3.class.getName());
                add(KMAActivity4.class.getName());
                add(KMAActivity5.class.getName());
            }
        }
    };

    /**
     * Holder idiom: the manager, and with it the broadcast receiver, is created on the first
     * getInstance call and only once per process.
     */
    private static class InstanceHolder {
        static volatile MiniAppProcessManager instance
                = new MiniAppProcessManager();
    }

    /**
     * The receiver is registered only here, so it is set up once per process as a side effect of
     * creating the singleton.
     */
    private MiniAppProcessManager() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        intentFilter.addAction("com.zaltatro.android.miniapp.exit");
        intentFilter.addAction("com.zaltatro.android.miniapp.task.itemclick");
        BroadcastHelper.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action))
                    return;
                switch (action) {
                    // Exit: the class name in the extras names the slot. A task type of 0 from
                    // TaskFloatManager drops the broadcast without an event or message.
                    case "com.zaltatro.android.miniapp.exit":
                        Bundle bundle = intent.getExtras();
                        if (bundle == null) {
                            break;
                        }
                        String className = bundle.getString("className");
                        boolean isDestroy = bundle.getBoolean("isDestroy");
                        int taskType = TaskFloatManager.getTaskTypeFromId(className);
                        if (taskType == 0) {
                            return;
                        }
                        EventBus.getDefault().post(new MiniAppTaskEvent(taskType));
                        // The message with code 65537 goes only to the slot with that class name,
                        // and only if that slot has a messenger. The playback task is also stopped
                        // when the sender set isDestroy.
                        Message obtain = Message.obtain();
                        obtain.what = 65537;
                        sendKMAMessage(className, obtain);
                        if (isDestroy) {
                            PlaybackServiceUtil.stopTask(taskType);
                        }
                        break;
                    // Task click: bringTaskToFront is tried first, and only when it returns false
                    // is the activity started afresh by its class name. A missing bundle is
                    // ignored.
                    case "com.zaltatro.android.miniapp.task.itemclick":
                        Bundle clickExtra = intent.getExtras();
                        if (clickExtra != null) {
                            String clsName = clickExtra.getString("className");
                            if (!StackTaskStarter.getInstance()
                                    .bringTaskToFront(
                                            KGCommonApplication.getContext(),
                                            TaskFloatManager.getTaskTypeFromId(clsName))) {
                                Intent innerIntent = new Intent();
                                innerIntent.setClassName(context, clsName);
                                // The context given to a receiver need not be an Activity, so the
                                // new-task flag is needed for startActivity to work from it.
                                innerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(innerIntent);
                            }
                        }
                        break;
                    default:
                        // Login success and logout land here. The first such broadcast, while
                        // accountId is still 0, only records the current account. Later, if the
                        // stored account differs from the recorded one, every slot gets code 65537
                        // and all KMA processes are closed. Example: recorded 42 and stored 7
                        // triggers both steps. accountId is not updated in this branch; startPage
                        // refreshes it.
                        if (accountId != 0) {
                            if (accountId != PreferenceManager2.getInstance().getAccountId()) {
                                Message message = Message.obtain();
                                message.what = 65537;
                                sendAllKMAMessage(message);
                                PlaybackServiceUtil.closeAllKma();
                            }
                        } else {
                            accountId = PreferenceManager2.getInstance().getAccountId();
                        }
                        break;
                }
            }
        }, intentFilter);
    }

    /**
     * Last account id seen; 0 means none is recorded yet.
     */
    private long accountId = 0;

    public static MiniAppProcessManager getInstance() {
        return InstanceHolder.instance;
    }

    // value for miniAppLRUCache
    static class KmaAppConfig {
        final String pid;
        final String appPath;
        /**
         * Not final and not set by the constructor. Every reader checks it for null, and a null
         * messenger makes the slot count as not running.
         */
        Messenger messenger;

        KmaAppConfig(String pid, String appPath) {
            this.pid = pid;
            this.appPath = appPath;
        }

        @Override
        public String toString() {
            return "KMAAppConfig{" +
                    "pid='" + pid + '\'' +
                    ", appPath='" + appPath + '\'' +
                    ", messenger=" + messenger +
                    '}';
        }
    }

    // configs for lru, values为进程的pid和体用appPath
    static final LruMap<String, KmaAppConfig> miniAppLRUCache = new LruMap<>(16, 0.75f, false);


    /**
     * The handler runs on the main looper, so messages the KMA processes send to this Messenger
     * are handled on the main thread. Its binder is what startPage and rebindKma hand to each
     * process.
     */
    private Messenger hostMessenger = new Messenger(
            new HostMessageHandler(Looper.getMainLooper()));

    /**
     * 创建小程序的Activity，调起引擎。 如果进程已存在，使用进程中已加载上的Activity。 如果进程没有被创建过，则创建进程
     */
    public void startPage(final AbsFrameworkFragment fragment,
            final AppRouteEntity routeEntity,
            final GameRouteEntity gameRouteEntity,
            final String extraPath) {

        // The callback may run synchronously on this thread when a slot is reused or claimed, or
        // later on the main thread after a process kill completes. Nothing after this call may
        // assume it has run.
        checkAvailableActClassName(routeEntity.getPid(),
                routeEntity.getAppPath(), extraPath, new AvailableActCallback() {
                    @Override
                    public void onActAvailable(String actClsName) {
                        // When the slot maps to a known task type and that task can be brought to
                        // the front, nothing else happens. Otherwise, including for task type 0,
                        // the activity is started with the route data and both binder carriers.
                        int clsNameTaskTye = TaskFloatManager.getTaskTypeFromId(actClsName);
                        if (!(clsNameTaskTye
                                != 0 && StackTaskStarter.getInstance()
                                .bringTaskToFront(KGCommonApplication.getContext(),
                                        clsNameTaskTye))) {
                            Intent intent = new Intent();
                            intent.setClassName(fragment.getHostContext(), actClsName);
                            intent.putExtra("app_route_entity", routeEntity);
                            intent.putExtra("extra_app_path", extraPath);
                            intent.putExtra("app_game_route_entity", gameRouteEntity);

                            // 1.将host端的 binder 传入子进程， 子进程的service中。
                            intent.putExtra("key_host_binder",
                                    new BinderCarrier(hostMessenger.getBinder()));
                            // 2. 给子进程传递一个Binder的通过机制，使其可以通过子host binder映射到父host binder
                            intent.putExtra("key_host_fetcher", new BinderCarrier(
                                    HostBinderRegistry.getFetcher()));
                            // Starts from the fragment's activity, so the transition override a
                            // few lines below applies to this start.
                            fragment.getActivity().startActivity(intent);
                            int iResId;
                            // Example: an extraPath of "path?nativeanimation=1" selects R.anim.a4
                            // as the enter animation, while an empty or any other extraPath
                            // selects R.anim.ea.
                            if (!TextUtils.isEmpty(extraPath)
                                    &&
                                    extraPath
                                            .contains("nativeanimation=1")) {
                                iResId = R.anim.a4;
                            } else {
                                iResId = R.anim.ea;
                            }
                            fragment.getActivity().overridePendingTransition(iResId, 0);
                            // Only the first launch of each slot class in this process shows the
                            // progress dialog, because the class is then recorded in kmaRecord.
                            // The cast requires the fragment's activity to be an
                            // AbsFrameworkActivity.
                            if (!kmaRecord.contains(actClsName)) {
                                actRefs = new WeakReference<>(
                                        (AbsFrameworkActivity) (fragment.getActivity()));
                                actRefs.get().showProgressDialog(547735225, 9);
                                kmaRecord.add(actClsName);
                            }
                            // Refreshing accountId here makes the receiver compare later account
                            // broadcasts against the account active at launch.
                            accountId = PreferenceManager2.getInstance().getAccountId();
                            if (DebugLog.isEnabled) {
                                DebugLog.info("kg_miniapp", "click startPage");
                            }
                        }
                    }
                });
    }

    /**
     * Weak reference to the activity that showed the progress dialog, so holding it does not keep
     * that activity alive.
     */
    WeakReference<AbsFrameworkActivity> actRefs;

    // 回调可用于启动的KMA Activity类名
    interface AvailableActCallback {

        void onActAvailable(String actClsName);
    }

    // 重新绑定KMA，使KMA跟子进程的Host重新建立联系，
    public void rebindKma(String clsName) {
        if (DebugLog.isEnabled) {
            DebugLog.debug("kg_miniapp", "kma rebindKma");
        }
        // Sends the same two binder carriers as startPage, but through startService to the
        // component named clsName, so the process can get the host Messenger again without a new
        // activity start.
        Intent intent = new Intent();
        intent.setClassName(KGCommonApplication.getContext(), clsName);
        // 1.将host端的 binder 传入子进程， 子进程的service中。
        intent.putExtra("key_host_binder", new BinderCarrier(hostMessenger.getBinder()));
        // 2. 给子进程传递一个Binder的通过机制，使其可以通过子host binder映射到父host binder
        intent.putExtra("key_host_fetcher", new BinderCarrier(HostBinderRegistry.getFetcher()));
        KGCommonApplication.getContext().startService(intent);
    }

    /**
     * 查看小程序是否被启动
     */
    public boolean isLaunched(String rootCls) {
        // Matches by app path rather than pid, and counts only a slot whose binder is both alive
        // and answers a ping. Any exception is swallowed and reported as not launched.
        try {
            for (String clsNam : KMA_LIST) {
                KmaAppConfig appConfig = miniAppLRUCache.get(clsNam);
                if (appConfig != null && TextUtils.equals(rootCls, appConfig.appPath)) {
                    if (appConfig.messenger != null) {
                        IBinder binder = appConfig.messenger.getBinder();
                        if (binder.isBinderAlive() && binder.pingBinder()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 兼容两个进程的逻辑，对应的进程已经启动过，则复用，否则，需要以LRU淘汰之前启动过的进程
     *
     */
    private void checkAvailableActClassName(final String pid,
            final String appPath,
            String extrasAndSearchString, //小程序extras和查询信息
            final AvailableActCallback callback) {
        // cachedActClsName is the chosen slot. cachedKey mirrors it for the log in the finally
        // block, which runs on every return path as well.
        String cachedActClsName = null;
        String cachedKey = null;
        try {
            // Example: "a=1&reopen=1" sets needReopen, so a live slot already holding the same
            // path is restarted rather than reused. An empty string never sets it.
            boolean needReopen = !TextUtils.isEmpty(extrasAndSearchString)
                    && extrasAndSearchString
                    .contains("reopen=1");// 是否要求重新打开
            // 从LRU中找cls
            for (String clsName : KMA_LIST) {
                // First case: a slot with the same path and no reopen request. The slot is
                // remembered even when its binder is dead, but it is returned right away only if
                // the binder is alive and pings.
                KmaAppConfig appConfig = miniAppLRUCache.get(clsName);
                if (appConfig != null
                        && TextUtils.equals(appPath, appConfig.appPath)
                        && (TextUtils.isEmpty(extrasAndSearchString)
                        || !needReopen)) {
                    if (DebugLog.isEnabled) {
                        DebugLog.info("kg_miniapp", "actName exists: " + clsName);
                    }
                    cachedActClsName = clsName;
                    cachedKey = cachedActClsName;
                    // 若存在，并且还能用，则复用进程
                    if (appConfig.messenger != null
                            && appConfig.messenger.getBinder().isBinderAlive()
                            && appConfig.messenger.getBinder().pingBinder()) {
                        callback.onActAvailable(clsName);
                        return;
                    }
                }

                // 同一路径要求重新打开，且进程还活着
                boolean isAppPathSame = appConfig != null
                        && appConfig.messenger != null
                        && appConfig.messenger.getBinder().isBinderAlive()
                        && TextUtils.equals(appPath, appConfig.appPath)
                        && needReopen;
                // isAppPathSame already implies the first two tests, so this branch is taken
                // whenever the slot is not a live same-path slot with reopen requested.
                if (appConfig == null || !TextUtils.equals(appPath, appConfig.appPath) || !isAppPathSame) {
                    // A slot counts as free when it has no config or no messenger. It is also free
                    // when its binder is dead or fails a ping and either findPlayingPid returned
                    // an empty string or the slot's stored pid equals pid. A free slot is claimed
                    // and the loop ends. Otherwise the next slot is tried, and any same-path slot
                    // remembered above stays chosen.
                    String curPid = PlaybackServiceUtil.findPlayingPid(pid);

                    // 空闲或已失效的进程可以直接使用
                    if (!isAppPathSame && (appConfig == null
                            || appConfig.messenger == null
                            || !appConfig.messenger.getBinder().isBinderAlive()
                            && (curPid.isEmpty() || !curPid.isEmpty() && TextUtils.equals(appConfig.pid, pid))
                            || !appConfig.messenger.getBinder().pingBinder()
                            && (curPid.isEmpty() || !curPid.isEmpty() && TextUtils.equals(appConfig.pid, pid)))) {
                        if (DebugLog.isEnabled) {
                            DebugLog.info("kg_miniapp", "actName: " + clsName);
                        }
                        cachedActClsName = clsName;
                        cachedKey = cachedActClsName;
                        break;
                    }
                    continue;
                }

                // Reopen case: this live same-path slot is stopped on an io thread. cache is
                // false, so the map entry is kept rather than replaced, and the launch continues
                // in the kill reply's callback.
                cachedActClsName = clsName;
                cachedKey = cachedActClsName;
                // 这里清空这个active Activity，但没有清空 lruList，让其保持最久未使用
                Observable.just(cachedActClsName).map(new Func1<String, Object>() {
                    @Override
                    public Object call(String clsName) {
                        syncKillProcAndCallback(false, pid, clsName, appPath, callback);
                        EventBus.getDefault().post(new MiniAppTaskEvent(
                                TaskFloatManager.getTaskTypeFromId(clsName)));
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).subscribe();
                // Returning here skips the synchronous callback at the end, because
                // syncKillProcAndCallback delivers it instead.
                return;
            }

            // A slot picked in the loop gets a fresh config with this pid and path, and a null
            // messenger, before the synchronous callback below.
            if (!TextUtils.isEmpty(cachedActClsName)) {
                miniAppLRUCache.put(cachedKey, new KmaAppConfig(pid, appPath));
            } else {
                // This branch means the loop found no usable or matching slot, so the eldest key
                // of the map is chosen for eviction.
                String lruActClsName = miniAppLRUCache.eldestKey();
                if (DebugLog.isEnabled) {
                    DebugLog.info("kg_miniapp", "lru remove: " + lruActClsName);
                }
                cachedActClsName = lruActClsName;
                cachedKey = cachedActClsName;
                // 若miniAppLRUCache存满了，则从最久未使用的取进程复用，并清空该进程，并放入
                final KmaAppConfig appConfig = miniAppLRUCache.get(lruActClsName);
                // With more than one slot, an eldest slot whose pid equals the current playing pid
                // is spared, and firstKeyExcept picks another key. With a single slot, that slot
                // is always taken.
                if (KMA_LIST.size() != 1 && TextUtils.equals(appConfig.pid,
                        PlaybackServiceUtil.getCurrentPid())) {
                    cachedActClsName = miniAppLRUCache.firstKeyExcept(lruActClsName);
                    cachedKey = cachedActClsName;
                }

                // The kill runs on an io thread. cache is true here, so the reply callback stores
                // the new pid and path under the evicted slot.
                Observable.just(cachedActClsName).map(new Func1<String, Object>() {
                    @Override
                    public Object call(String clsName) {
                        syncKillProcAndCallback(true, pid, clsName, appPath, callback);
                        EventBus.getDefault().post(new MiniAppTaskEvent(TaskFloatManager.getTaskTypeFromId(clsName)));
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).subscribe();
                return;
            }
        } catch (Exception e) {
            // On any exception the error is printed, and the callback below still runs, possibly
            // with a null class name.
            e.printStackTrace();
        } finally {
            if (DebugLog.isEnabled) {
                DebugLog.info("kg_miniapp",
                        String.format("getAvailableActClassName: %s, path: %s", cachedKey, appPath));
            }
        }
        // Reached when the loop chose a slot directly or an exception occurred; the callback then
        // runs on the calling thread.
        callback.onActAvailable(cachedActClsName);
    }

    /**
     * Sends message 140001 to the slot through MessageDispatcher. The rest of the launch waits
     * until that message's callback fires.
     */
    private void syncKillProcAndCallback(final boolean cache, final String pid,
            final String actName, final String appPath, final AvailableActCallback callback) {
        MessageDispatcher.send(actName,
                MessageBuilder.obtain(140001).setCallback(new MessageCallback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // The launch is handed to the main thread, so the map update below may
                        // happen before onActAvailable runs there. The stored config has a null
                        // messenger.
                        callbackAvailableActInMainThread(callback, actName);
                        if (DebugLog.isEnabled) {
                            DebugLog.info("kg_miniapp", "lru remove sync: " + actName);
                        }
                        if (cache) {
                            miniAppLRUCache.put(actName, new KmaAppConfig(pid, appPath));
                        }
                        return false;
                    }
                }).build());
    }

    // 回调放到主线程运行
    private void callbackAvailableActInMainThread(
            final AvailableActCallback callback,
            final String actName) {
        // subscribeOn places both the emission and the map step on the main thread. onActAvailable
        // therefore runs there whichever thread delivered the kill reply.
        Observable.just((Object) null).subscribeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                callback.onActAvailable(actName);
                return null;
            }
        }).subscribe();
    }

    /**
     * Returns true as soon as any one slot has a live binder that pings. It returns false when
     * none does, including when the map is empty.
     */
    public static boolean isAllAlive() {
        for (String clsName : KMA_LIST) {
            KmaAppConfig appConfig = miniAppLRUCache.get(clsName);
            if (appConfig != null && appConfig.messenger != null) {
                if (appConfig.messenger.getBinder().isBinderAlive() && appConfig.messenger.getBinder().pingBinder()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up a single slot by class name. A name outside KMA_LIST is reported as not alive even
     * if the map holds it.
     */
    public static boolean isAlive(String appKey) {
        boolean isActive = false;
        if (KMA_LIST.contains(appKey)) {
            KmaAppConfig appConfig = miniAppLRUCache.get(appKey);
            if (appConfig != null) {
                if (appConfig.messenger != null) {
                    IBinder binder = appConfig.messenger.getBinder();
                    if (binder.isBinderAlive() && binder.pingBinder()) {
                        isActive = true;
                    }
                }
            }
        }
        return isActive;
    }

    /** The KMA activity class that runs the app of pid; null when none does. */
    public static String findKmaClassName(String pid) {
        // Returns the first entry, in the map's iteration order, whose stored pid equals pid. Pids
        // are stored in checkAvailableActClassName and syncKillProcAndCallback.
        for (Map.Entry<String, KmaAppConfig> entry : miniAppLRUCache.entrySet()) {
            if (entry.getValue() != null && TextUtils.equals(pid, entry.getValue().pid)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * A retMsg of -1 attaches no callback code.
     */
    public boolean sendKMAMessage(String activityCls, Message message) {
        return sendKMAMessage(-1, activityCls, message);
    }

    /**
     * Returns true only if the slot has a config and a messenger and the send does not throw. A
     * RemoteException is logged and yields false.
     */
    public boolean sendKMAMessage(int retMsg, String activityCls, Message message) {
        KmaAppConfig appConfig = miniAppLRUCache.get(activityCls);
        if (appConfig != null) {
            Messenger messenger = appConfig.messenger;
            if (messenger != null) {
                try {
                    // Any non-negative retMsg is stored in the message data under
                    // key_host_msg_what_callback; for example, 3 gives data
                    // {key_host_msg_what_callback=3}.
                    if (retMsg >= 0) {
                        Bundle bundle = message.getData();
                        if (bundle == null) {
                            bundle = new Bundle();
                            message.setData(bundle);
                        }
                        bundle.putInt(
                                "key_host_msg_what_callback",
                                retMsg);
                    }
                    // replyTo is set to the slot's own messenger, not to hostMessenger.
                    message.replyTo = messenger;
                    messenger.send(message);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    if (DebugLog.isEnabled) {
                        DebugLog.debug("kg_miniapp", "send kma failed.......");
                    }
                }
            }
        }
        return false;
    }

    /**
     * The same Message instance is sent to every slot that has a messenger, and replyTo is
     * overwritten before each send. A failing slot is logged, and the remaining slots still get
     * the message.
     */
    public void sendAllKMAMessage(Message message) {
        for (Map.Entry<String, KmaAppConfig> appConfigEntry : miniAppLRUCache
                .entrySet()) {
            KmaAppConfig appConfig = appConfigEntry.getValue();
            if (appConfig != null) {
                Messenger messenger = appConfig.messenger;
                if (messenger != null) {
                    try {
                        message.replyTo = messenger;
                        messenger.send(message);
                    } catch (RemoteException e) {
                        DebugLog.printError(e);
                        if (DebugLog.isEnabled) {
                            DebugLog.debug("kg_miniapp", "send kma failed.......");
                        }
                    }
                }
            }
        }
    }
}
