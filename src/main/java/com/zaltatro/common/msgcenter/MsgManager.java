/*
 * MsgManager is the singleton behind the message-center IPC service. Pushed messages from the
 * realtime connection, broadcasts and server pulls enter through handlePushMessages,
 * pullSysOfflineMsgs or requestMsgHistory; they are filtered by tag, written through MsgStore and
 * reported to ItemInfo callbacks registered per tag or under "TAG_ALL". The paths share per-tag
 * state: mContinuousMsgMap holds the msgid range known to be gap-free, mLatestMsgIds the newest id
 * seen, and mLastAddTimeMap the addtime of the newest saved message, and together they decide
 * which incoming messages are old, stale or break the chain. sendMsgTo first stores and announces
 * a locally numbered fake entry, then reports the server result or a failure against that fake id.
 * Network recovery and login run throttled background sync passes and restart the offline pull
 * timer; getInstance must have built the singleton before the receiver does any work.
 */
package com.zaltatro.common.msgcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.database.game.GameMsgDao;
import com.zaltatro.common.environment.EnvironmentFlags;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.msgcenter.apm.ReceiveMsgApmHelper;
import com.zaltatro.common.msgcenter.badge.MsgBadgeCache;
import com.zaltatro.common.msgcenter.follow.FollowUserDb;
import com.zaltatro.common.msgcenter.follow.MsgSettingDao;
import com.zaltatro.common.msgcenter.follow.MsgStore;
import com.zaltatro.common.msgcenter.entity.FollowUsersEntity;
import com.zaltatro.common.msgcenter.entity.MsgBreakCountEntity;
import com.zaltatro.common.msgcenter.entity.MsgTagRange;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgExtra.TimeRange;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.msgcenter.entity.ItemInfo;
import com.zaltatro.common.msgcenter.entity.MsgMultiListEntity;
import com.zaltatro.common.msgcenter.entity.MsgReadRecord;
import com.zaltatro.common.msgcenter.entity.MsgReadRecordParser;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;
import com.zaltatro.common.msgcenter.entity.MsgTagSetting;
import com.zaltatro.common.msgcenter.entity.MsgUnreadBreakConEntity;
import com.zaltatro.common.msgcenter.entity.RemixMsgSendResEntity;
import com.zaltatro.common.msgcenter.entity.SendEntity;
import com.zaltatro.common.msgcenter.helper.CheckTimeStore;
import com.zaltatro.common.msgcenter.helper.MsgCacheRefresher;
import com.zaltatro.common.msgcenter.helper.MsgContentParser;
import com.zaltatro.common.msgcenter.helper.MsgSyncStore;
import com.zaltatro.common.msgcenter.badge.UserStatusHelper;
import com.zaltatro.common.msgcenter.protocol.GroupSyncProtocol;
import com.zaltatro.common.msgcenter.protocol.MarkTagsReadProtocol;
import com.zaltatro.common.msgcenter.protocol.MessageReceiptProtocol;
import com.zaltatro.common.msgcenter.protocol.MsgCheckProtocol;
import com.zaltatro.common.msgcenter.protocol.TagDeleteProtocol;
import com.zaltatro.common.msgcenter.protocol.MsgHistoryProtocol;
import com.zaltatro.common.msgcenter.protocol.MsgPullProtocol;
import com.zaltatro.common.msgcenter.protocol.MsgPullProtocol2;
import com.zaltatro.common.msgcenter.protocol.MsgSettingProtocol;
import com.zaltatro.common.msgcenter.protocol.QueryAllProtocol;
import com.zaltatro.common.msgcenter.protocol.RemixMsgSender;
import com.zaltatro.common.msgcenter.protocol.MsgPullProtocol3;
import com.zaltatro.common.msgcenter.send.DirectSendTask;
import com.zaltatro.common.msgcenter.send.ChatSendTask;
import com.zaltatro.common.msgcenter.send.TextSendTask;
import com.zaltatro.common.msgcenter.store.MsgCenterStore;
import com.zaltatro.common.msgcenter.offline.OfflineMsgTask;
import com.zaltatro.common.msgcenter.utils.UnSubscribeUtil;
import com.zaltatro.common.network.NetworkManager2;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.push.MessagePusher;
import com.zaltatro.common.push.RealtimeListener;
import com.zaltatro.common.push.entity.PushMessage;
import com.zaltatro.common.push.model.user.PushUserState;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.fanxing.msgcenter.FxMsgSupport;
import com.zaltatro.framework.service.ipc.client.stat.PlaybackIpcClient;
import com.zaltatro.framework.service.ipc.msg.MsgManagerService;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.sdk.external.base.push.service.KGPushMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 消息处理中心
 */
public class MsgManager extends MsgManagerService.Stub {
    /**
     * Looked up from the router in the constructor, and only when realtime push is enabled.
     * notifyNewMsg for "TAG_ALL" and notifyMultiList forward to it whenever it is non-null.
     */
    private static MiniAppStackManager sListener;
    /**
     * Recomputed by isTestEnv every time startRealTimePush or startDelayRealTimePush runs, and
     * passed straight to MessagePusher.
     */
    public static boolean sTestEnvRealTimePush;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object. The
     * receiver and the background tasks read it and do nothing while it is still null.
     */
    private static volatile MsgManager sInstance;

    /**
     * Static receiver registered by registerReceiver and removed by release. It branches on the
     * intent action and calls into sInstance for every action it handles.
     */
    private static final BroadcastReceiver sConnectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before getInstance has built the singleton are dropped, not
            // queued.
            if (sInstance == null) {
                return;
            }
            String action = intent.getAction();
            // Only the transition to a connected network triggers work; a disconnect broadcast
            // passes through without effect.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                    sInstance.onNetworkResume();
                }
            } else if (action.equals("com.zaltatro.android.user_login_success")) {
                // On login the push configuration is rebuilt from the stored login info and the
                // stored user status, and handed to MessagePusher before the delayed restart
                // below, so the new connection uses the new user.
                UserInfo2 info = UserPrefs.getLoginUserInfo();
                PushUserState user = new PushUserState(info.userId, info.token, UserStatusHelper.getStoredStatus());
                if (DebugLog.enabled) {
                    DebugLog.info("MsgManager", "user change to " + user.userId);
                }
                MessagePusher.getInstance().setRealtimeConfig(user);

                // Realtime push restarts 1500 ms later, whether or not the network is up.
                sInstance.startDelayRealTimePush(1500);
                // The remaining login steps talk to the server, so they run only while connected:
                // a message-count sync when the store is empty, the daily send-check timer, and a
                // full onNetworkResume pass.
                if (NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                    sInstance.checkPendingSyncCount();
                    sInstance.startSendCheckTimer();
                    sInstance.onNetworkResume();
                }
                // Refreshes the unsubscribed-tag set that interceptUnSubscribeMsg consults.
                UnSubscribeUtil.updateRemoteTags();
            } else if (action.equals("com.zaltatro.android.user_logout")) {
                // On logout the push configuration is updated with whatever login info remains,
                // then push is stopped.
                UserInfo2 info = UserPrefs.getLoginUserInfo();
                MessagePusher.getInstance().setRealtimeConfig(new PushUserState(info.userId, info.token, UserStatusHelper.getStoredStatus()));

                sInstance.stopSync();
                // Resetting the four throttle timestamps to -1 makes the next onNetworkResume run
                // every sync step at once instead of waiting out the 10-minute window left from
                // the previous user.
                sInstance.mLastLocalReadSyncTime = -1;
                sInstance.mLastMsgSyncTime = -1;
                sInstance.mLastUnreadSyncTime = -1;
                sInstance.mLastCacheSyncTime = -1;

                // The continuous ranges are cleared and the send-check timer stopped only when the
                // network is reported connected at logout time.
                if (NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                    sInstance.clearContinuousMap();
                    sInstance.stopSendCheckTimer();
                }
            } else if ("com.zaltatro.android.action.user_status_changed".equals(action)) {
                UserInfo2 info = UserPrefs.getLoginUserInfo();
                int status = intent.getIntExtra("status", 0);
                MessagePusher.getInstance().setRealtimeConfig(new PushUserState(info.userId, info.token, status));
            } else if ("com.zaltatro.android.action.update_unsubscribe_cache".equals(action)) {

                // The "action" extra selects the operation: "add" caches one tag from the "tag"
                // extra, "remove" drops every tag in the "tags" list. Other values are ignored.
                String actionStr = intent.getStringExtra("action");
                if (!TextUtils.isEmpty(actionStr)) {
                    switch (actionStr) {
                        case "add":
                            String addTag = intent.getStringExtra("tag");
                            UnSubscribeUtil.addCacheTag(addTag);
                            break;
                        case "remove":
                            ArrayList<String> deleteList = intent.getStringArrayListExtra("tags");
                            // A null or empty removal list does nothing; a non-empty one is
                            // deduplicated into a set before removal.
                            if (deleteList != null && deleteList.size() > 0) {
                                HashSet<String> deleteTags = new HashSet<>(deleteList);
                                UnSubscribeUtil.removeCacheTags(deleteTags);
                            }
                            break;
                    }

                }
            } else if ("com.zaltatro.android.mixes.push.message".equals(action)) {
                // Only messages whose type is 2 are handled. Each one is wrapped in a
                // single-element list and posted through InstructionHandler to handlePushMessages
                // with the current login uid.
                KGPushMessage kgPushMessage = (KGPushMessage) intent.getSerializableExtra("kgPushMessage");
                if (kgPushMessage.getMessageType() == 2) {
                    final List<KGPushMessage> messages = new ArrayList<>();
                    messages.add(kgPushMessage);
                    new InstructionHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            MsgManager.getInstance().handlePushMessages(messages, UserPrefs.getLoginUserInfo().userId);
                        }
                    });
                }

            }
        }
    };

    /**
     * Orders unread pairs newest first by addtime. Long.signum turns the long difference into -1,
     * 0 or 1, so a large gap cannot overflow the int result: lhs 100 and rhs 200 give signum(100)
     * = 1, so lhs sorts after rhs.
     */
    private static Comparator<Pair<MsgEntity, Integer>> sUnreadPairComparator = new Comparator<Pair<MsgEntity, Integer>>() {
        @Override
        public int compare(Pair<MsgEntity, Integer> lhs, Pair<MsgEntity, Integer> rhs) {
            return Long.signum(rhs.first.addtime - lhs.first.addtime);
        }
    };

    /**
     * Per-tag id written by getLastMsgTime. generateMsgId prefers it, together with the store's
     * last id, when it is positive.
     */
    private static HashMap<String, Long> sLastMsgIds = new HashMap<String, Long>();

    /**
     * Minimum gap between offline pulls started by maybePullOfflineMsgs. It is -1 until the first
     * onNetworkResume pass loads it from config; after that it is positive and is not reloaded.
     */
    private static long sNetworkResumeIntervalMs = -1;

    private static Comparator<MsgEntity> sMsgTimeComparator = new Comparator<MsgEntity>() {
        @Override
        public int compare(MsgEntity lhs, MsgEntity rhs) {
            return Long.signum(rhs.addtime - lhs.addtime);
        }
    };

    /**
     * Sorts callbacks by ascending priority. A null callback or one whose getPriority throws
     * counts as priority 0. notifyNewMsgTask walks the sorted list from the end, so higher
     * priorities are dispatched first.
     */
    private static Comparator<ItemInfo> sCallbackPriorityComparator = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo lhs, ItemInfo rhs) {
            int leftPriority = 0;
            try {
                leftPriority = (lhs != null) ? lhs.getPriority() : 0;
            } catch (RemoteException e) {
                DebugLog.logError(e);
            }
            int rightPriority = 0;
            try {
                rightPriority = (rhs != null) ? rhs.getPriority() : 0;
            } catch (RemoteException e) {
                DebugLog.logError(e);
            }
            if (leftPriority < rightPriority) {
                return -1;
            } else if (leftPriority > rightPriority) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * The last batch handed to onPushMessages while PushThrottle.enabled is set, with its version
     * and dispatch time. clearCache replays this batch into the listener.
     */
    List<PushMessage> mPendingPushMessages;
    int mPendingPushType;
    long mPendingPushTimestamp;
    /**
     * Created lazily after the first successful send in setMsgFlag. dispatchFxMsg and startPolling
     * skip it while it is still null.
     */
    private volatile ReceiveMsgApmHelper mRealtimeCache;

    /**
     * Watches NetworkManager2 events. An event of type 2 with value 0, seen while the device is
     * connected and not in offline mode, starts an onNetworkResume pass.
     */
    private Observer mNetworkObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (observable instanceof NetworkManager2) {
                NetworkManager2.Event event = (NetworkManager2.Event) data;
                if (event.getType() == 2 && ((Integer) event.getValue()).intValue() == 0
                        && NetworkUtils.isConnected(KGCommonApplication.getContext())
                        && !NetworkUtils.isOfflineMode(KGCommonApplication.getContext())) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("BLUE", "exit offline mode");
                    }
                    MsgManager.this.onNetworkResume();
                }
            }
        }
    };

    /**
     * Keeps a second onNetworkResume pass from starting while one is running. It is set inside the
     * background runnable, so it only covers calls made after that runnable has begun.
     */
    private boolean mNetworkResuming = false;

    /**
     * Addtime of the newest message saved in each tag's contiguous range, written by
     * saveContinuouseMsgs_andNotify. It is read there for the 120-second staleness test before
     * falling back to the store.
     */
    private Map<String, Long> mLastAddTimeMap = null;

    /**
     * Registered with MessagePusher in the constructor when realtime push is enabled.
     */
    private RealtimeListener mRealTimePushListener = new RealtimeListener() {

        @Override
        public void onQuicklyRetryFailed() {
            if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "Msg onQuicklyRetryFailed");
            }
            // A failed quick retry, a failure or a stop clears every continuous range, so ranges
            // built from pushed messages are not extended across the interruption; the next batch
            // starts a fresh range.
            MsgManager.this.clearContinuousMap();
        }

        @Override
        public void onFailed(int errCode, boolean enableRetry) {
            if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "Msg onFailed: code: " + errCode + ", enableRetry? " + enableRetry);
            }
            MsgManager.this.clearContinuousMap();
            // Error code 4 additionally reports a playback-channel event. Every failure clears the
            // ranges as above.
            if (errCode == 4) {
                PlaybackIpcClient.getInstance().reportEvent("msg_realtimepush_fail");
            }
        }

        @Override
        public void onStateRefresh(int state) {
            // The new state reaches every registered callback as a failed push state, with the
            // state number in the reason text.
            MsgManager.this.notifyPushState(false, "freshRealTimePushState : " + state);
        }

        @Override
        public void onConnecting() {
            if (DebugLog.enabled) {
                DebugLog.info("BLUE", "Msg onConnecting");
            }
        }

        @Override
        public void onConnected() {
            if (DebugLog.enabled) {
                DebugLog.info("BLUE", "Msg onConnected");
            }
            // Tells every callback under every tag that the connection is up.
            MsgManager.this.notifyConnected();
        }

        @Override
        public void onStopped(int errCode, String hint) {
            if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "Msg onStoped : code=" + errCode + ", reason=" + hint);
            }
            MsgManager.this.clearContinuousMap();
        }

        @Override
        public void onPushMessages(List<PushMessage> messages, long dispatchTime, int version) {
            // This listener only records the batch, version and timestamp, and only while
            // PushThrottle.enabled is set. It does not store or dispatch the messages itself.
            if (PushThrottle.enabled) {
                MsgManager manager = MsgManager.this;
                manager.mPendingPushMessages = messages;
                manager.mPendingPushTimestamp = dispatchTime;
                manager.mPendingPushType = version;
            }
        }

    };

    /**
     * Wall-clock time of the last offline pull started by maybePullOfflineMsgs; -1 means none yet.
     */
    private long mLastPullTime = -1;

    /**
     * Throttle timestamps for syncLocalRead, syncMsgSettings, checkPendingSync and
     * refreshMsgCache. Each step runs only when its value is -1 or more than 600000 ms (10
     * minutes) old; logout resets all four.
     */
    private long mLastLocalReadSyncTime = -1;
    private long mLastMsgSyncTime = -1;
    private long mLastUnreadSyncTime = -1;
    private long mLastCacheSyncTime = -1;

    /**
     * Highest msgid seen per tag, read and updated by isOldMsg and collectMsgIds. Compound
     * read-modify-write sequences lock on the map itself.
     */
    final Map<String, Long> mLatestMsgIds = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * Non-null while the daily send-check timer is scheduled. startSendCheckTimer uses it to avoid
     * scheduling a second timer.
     */
    private Timer mSendCheckTimer = null;

    /**
     * ONE_DAY_MS / 48 is 86,400,000 / 48 = 1,800,000 ms, so offline pulls default to every 30
     * minutes unless config overrides the interval.
     */
    private final long ONE_DAY_MS = 24 * 60 * 60 * 1000;
    private final long FIVE_MINUTES_MS = 5 * 60 * 1000;
    private final int PULL_BATCH_SIZE = 10;
    private Timer mOfflinePullTimer = null; // 离线拉取消息
    private long mOfflinePullIntervalMs = ONE_DAY_MS / 48; // 默认半小时

    /**
     * Guards creation and cancellation of mOfflinePullTimer, which onNetworkResume's worker thread
     * and other callers may touch at the same time.
     */
    private Object mTimerLock = new Object();

    /**
     * Counts consecutive empty, not-finished pages in pullLongChainMsgs. The pull is retried while
     * the count is below 2, and the count resets whenever a pull ends.
     */
    private int mPullRetryCount = 0;

    private volatile Map<String, List<Long>> mTagUnreadIds;
    /**
     * Persists per-tag maximum ids for "mixeschat:" tags (see generateMsgId) and stores messages
     * pushed with mark 1.
     */
    private final MsgIdStore mMsgIdStore;
    private final FxMsgSupport mFanxingMsgCenter;
    /**
     * Callbacks keyed by tag. "TAG_ALL" receives broad events, and notifyMsgDetail collapses every
     * "mixeschat:" tag to that single prefix key. Each queue keeps at most one callback per getId.
     */
    private Map<String, ConcurrentLinkedQueue<ItemInfo>> mCallbacksByTag;
    /**
     * Per-tag TimeRange of msgids known to be contiguous. Writers synchronize on the map object.
     * It is cleared on push failure and on logout, and per tag when a chain break or a deletion
     * happens.
     */
    private volatile Map<String, TimeRange> mContinuousMsgMap;

    /**
     * Double-checked locking: the unsynchronized read is cheap once built, and the second check
     * under the class lock keeps two threads from constructing two instances.
     */
    public static MsgManager getInstance() {
        if (sInstance == null) {
            synchronized (MsgManager.class) {
                if (sInstance == null)
                    sInstance = new MsgManager();
            }
        }
        return sInstance;
    }

    @Override
    public void refreshAll() {
        // Pushes the current login info and stored status to MessagePusher again. Push restarts
        // after 1 s only when a user is logged in (userId != 0).
        UserInfo2 info = UserPrefs.getLoginUserInfo();
        PushUserState user = new PushUserState(info.userId, info.token, UserStatusHelper.getStoredStatus());
        if (DebugLog.enabled) {
            DebugLog.info("MsgManager", "OnSyncVariable user=" + user.userId);
        }
        MessagePusher.getInstance().setRealtimeConfig(user);

        if (user.userId != 0) {
            startDelayRealTimePush(1000);
        }
    }

    /**
     * Stops realtime push and unregisters the static receiver; the NetworkManager2 observer added
     * by registerReceiver is left in place.
     */
    public synchronized void release() {
        MessagePusher.getInstance().stopRealtimePush();
        BroadcastHelper.unregister(sConnectionReceiver);
    }

    private MsgManager() {
        // The message store is initialised on a worker thread when preferences say it is not
        // ready. The rest of the constructor does not wait for it.
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (!PreferenceManager2.getInstance().isMsgStoreReady()) {
                    MsgStore.init();
                }
            }
        });
        mTagUnreadIds = new HashMap<>();
        mMsgIdStore = new MsgIdStore(this);
        mFanxingMsgCenter = new FxMsgSupport(this);
        mCallbacksByTag = new HashMap<>();
        mContinuousMsgMap = new HashMap<>();
        mLastAddTimeMap = Collections.synchronizedMap(new HashMap<String, Long>());
        // When realtime push is enabled, the listener is registered and a resume pass is queued
        // right away, so a fresh instance starts syncing without waiting for a network broadcast.
        if (MsgCenterConfig.isRealtimePushEnabled()) {
            MessagePusher.getInstance().registerRealtimeListener(mRealTimePushListener);
            onNetworkResume();
            sListener = com.zaltatro.framework.router.service.RouterHolder.getInstance()
                    .getService(MiniAppStackManager.class);
        }
    }

    /**
     * 注册广播接收器
     */
    public void registerReceiver() {
        // 注册广播接收器
        final IntentFilter connectionInfo = new IntentFilter();
        // These six actions are the ones sConnectionReceiver branches on; an action not added here
        // never reaches it.
        connectionInfo.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionInfo.addAction("com.zaltatro.android.user_login_success");
        connectionInfo.addAction("com.zaltatro.android.user_logout");
        connectionInfo.addAction("com.zaltatro.android.action.user_status_changed");
        connectionInfo.addAction("com.zaltatro.android.action.update_unsubscribe_cache");
        connectionInfo.addAction("com.zaltatro.android.mixes.push.message");
        BroadcastHelper.register(sConnectionReceiver, connectionInfo);
        // Reads sInstance rather than this, so it relies on getInstance having stored the
        // singleton first.
        NetworkManager2.getInstance().addObserver(sInstance.mNetworkObserver);
    }

    public boolean isTestEnv() {
        // Returns true only when the stored "msgcenter_realtimepush" value is exactly "test". In
        // that case it also shows a toast with the stored test address on every call. Any
        // throwable is logged and treated as false.
        try {
            String switchStatus = KeyValueStore.getInstance(KGCommonApplication.getContext()).getString("msgcenter_realtimepush");
            if (!TextUtils.isEmpty(switchStatus) && switchStatus.equals("test")) {
                String testIp = KeyValueStore.getInstance(KGCommonApplication.getContext()).getString("msgcenter_realtimepush_ip");
                ToastUtils.showToast(KGCommonApplication.getContext(), "测试环境长链:" + (TextUtils.isEmpty(testIp) ? "" : testIp));
                return true;
            }
        } catch (Throwable t) {
            if (DebugLog.enabled) {
                DebugLog.logThrowable("msglog", t);
            }

        }
        return false;
    }

    @Override
    public void startRealTimePush() {
        // The test-environment choice is re-read from storage each time push starts, so a change
        // to the stored switch applies on the next start.
        sTestEnvRealTimePush = isTestEnv();
        if (DebugLog.enabled) {
            DebugLog.info("msglog MsgManager", "startRealTimePush --- testEnvRealTimePush:" + sTestEnvRealTimePush);
        }
        MessagePusher.getInstance().startRealtimePush(sTestEnvRealTimePush);
    }

    @Override
    public void startDelayRealTimePush(long delay) {
        sTestEnvRealTimePush = isTestEnv();
        if (DebugLog.enabled) {
            DebugLog.info("msglog MsgManager", "startDelayRealTimePush --- testEnvRealTimePush:" + sTestEnvRealTimePush);
        }
        // Same as startRealTimePush, but MessagePusher waits the given delay in milliseconds
        // before connecting.
        MessagePusher.getInstance().startRealtimePushDelayed(delay, sTestEnvRealTimePush);
    }

    @Override
    public void stopSync() {
        MessagePusher.getInstance().stopRealtimePush();
    }

    @Override
    public void updateRealTimePushDelay(long delay) {
        MessagePusher.getInstance().setPushDelay(delay);
    }

    /**
     * A second call while a pass is running returns at once; see mNetworkResuming.
     */
    private void onNetworkResume() {
        if (mNetworkResuming) {
            return;
        }
        // Outside the support process, any process whose name is not empty and is not the support
        // process name causes a crash report. The pass still continues afterwards.
        if (!KGCommonApplication.isSupportProcess()) {
            String name = SystemUtils.getCurProcessName(KGCommonApplication.getContext());
            if (!TextUtils.isEmpty(name) && !"com.zaltatro.android.remix.support".equals(name)) {
                CrashReporter.report(new NullPointerException("错误的进程调用,必须修改:" + SystemUtils.getCurProcessName(KGCommonApplication.getContext())), "", true);
            }
        }
        if (DebugLog.enabled) {
            DebugLog.info("BLUE MsgManager", "onNetworkResume");
        }
        // The sync work runs on the background executor, so callers such as the broadcast receiver
        // return immediately.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mNetworkResuming = true;
                DebugLog.debug("BLUE", "onNetworkResume");
                try {
                    // Waits 2 seconds on the worker thread before syncing; an interrupt is only
                    // logged and the pass carries on.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    DebugLog.logError(e);
                }
                // The config value is in seconds: 300 becomes 300,000 ms. A missing or
                // non-positive value falls back to 10 minutes. It is loaded once, because the
                // field is positive from then on.
                if (sNetworkResumeIntervalMs <= 0) {
                    int intervalSecs = ConfigManager.getInstance()
                            .getIntValue(ConfigKeys.NETWORK_RESUME_INTERVAL);
                    if (intervalSecs > 0) {
                        sNetworkResumeIntervalMs = intervalSecs * 1000;
                    } else {
                        sNetworkResumeIntervalMs = 10 * 60 * 1000;
                    }
                }
                // Each step applies its own throttle. refreshMsgCache needs a logged-in user. An
                // exception in one step skips the steps after it, but the timers below are still
                // restarted.
                try {
                    MsgManager.this.maybePullOfflineMsgs();
                    MsgManager.this.syncLocalRead();
                    MsgManager.this.syncMsgSettings();
                    MsgManager.this.checkPendingSync();
                    if (UserPrefs.getValidUserId() > 0) {
                        MsgManager.this.refreshMsgCache();
                    }
                } catch (Exception e) {
                    DebugLog.logError(e);
                }
                // Stopping before starting is needed because startOfflinePullTimer does nothing
                // while a timer exists. This way each pass reschedules the pull with the current
                // config interval.
                MsgManager.this.stopOfflinePullTimer();
                MsgManager.this.startOfflinePullTimer();
                mNetworkResuming = false;
            }
        });
    }

    private void clearContinuousMap() {
        if (mContinuousMsgMap == null) {
            return;
        }
        // Synchronized on the map itself, the same lock updateContinuousMsgs and
        // saveContinuouseMsgs_andNotify use.
        synchronized (mContinuousMsgMap) {
            mContinuousMsgMap.clear();
        }
    }

    private void logIdPair(String tag) {
        // Debug-only logging of the tag's continuous range, under the map lock so the read does
        // not race a merge.
        synchronized (mContinuousMsgMap) {
            TimeRange timeRange = mContinuousMsgMap.get(tag);
            if (timeRange != null) {
                if (DebugLog.enabled) {
                    DebugLog.debug("BLUE", "IdPair: " + tag + ", " + timeRange);
                }
            } else {
                if (DebugLog.enabled) {
                    DebugLog.debug("BLUE", "IdPair not exist in mContinuouseMap");
                }
            }
        }
    }

    @Override
    public void registerListener(String tag, ItemInfo callback) {
        // Empty tags and null callbacks are ignored. The queue for a new tag is created on first
        // registration.
        if (DebugLog.enabled) {
            DebugLog.debug("BLUE", "registerPushCallback in MsgManger " + tag + ", callback " + callback);
        }
        if (TextUtils.isEmpty(tag) || callback == null) {
            return;
        }
        ConcurrentLinkedQueue<ItemInfo> list = mCallbacksByTag.get(tag);
        if (list == null) {
            list = new ConcurrentLinkedQueue<ItemInfo>();
            mCallbacksByTag.put(tag, list);
        }
        // 同一id的listener只保留一个
        boolean contains = false;
        // A callback whose getId equals an existing entry's is not added; the earlier one stays.
        // An entry whose getId throws RemoteException is treated as not matching.
        for (ItemInfo callback2 : list) {
            if (callback2 != null) {
                try {
                    if (callback2.getId() == callback.getId()) {
                        contains = true;
                    }
                } catch (RemoteException e) {
                    DebugLog.logError(e);
                }
            }
        }
        if (!contains) {
            list.add(callback);
        }
    }

    @Override
    public void unregisterListener(String tag, ItemInfo callback) {
        // Removes every entry in the tag's queue whose getId equals the given callback's. An
        // emptied queue stays in the map.
        if (TextUtils.isEmpty(tag) || callback == null) {
            return;
        }
        ConcurrentLinkedQueue<ItemInfo> list = mCallbacksByTag.get(tag);
        if (list == null) {
            return;
        }
        for (Iterator<ItemInfo> iterator = list.iterator(); iterator.hasNext(); ) {
            ItemInfo l = iterator.next();
            if (l != null) {
                try {
                    if (l.getId() == callback.getId()) {
                        iterator.remove();
                    }
                } catch (RemoteException e) {
                    DebugLog.logError(e);
                }
            }
        }
    }

    private boolean hasUnreadBreakMsg(List<MsgEntity> list) {
        // Type -3 entries carry the MsgUnreadBreakConEntity payloads that handlePushMessages
        // unpacks. Any one of them sends the whole tag batch down the sorted, batch-splitting
        // path.
        for (MsgEntity msg : list) {
            if (msg.msgtype == -3) {
                return true;
            }
        }
        return false;
    }

    private boolean hasMsgType4(List<MsgEntity> list) {
        // Type -4 entries carry MsgBreakCountEntity payloads. Like -3, they force the
        // batch-splitting path in handlePushMessages.
        for (MsgEntity msg : list) {
            if (msg.msgtype == -4) {
                return true;
            }
        }
        return false;
    }

    private boolean hasMsgType5(List<MsgEntity> list) {
        // Type -5 entries only matter as a trigger for the batch-splitting path; no separate
        // handling for them is shown.
        for (MsgEntity msg : list) {
            if (msg.msgtype == -5) {
                return true;
            }
        }
        return false;
    }

    public void handleOpTypeMsg(MsgEntity msgEntity) {
        if (DebugLog.enabled) {
            DebugLog.verbose("", "" + msgEntity.toString());
        }
        if (msgEntity == null || TextUtils.isEmpty(msgEntity.message)) {
            return;
        }
        // The message body is JSON with an "optype". Only 1 and 2 are acted on: with a "msgid" a
        // single message is deleted, otherwise every message under the JSON "tag" is deleted.
        try {
            JSONObject json = new JSONObject(msgEntity.message);
            int optype = json.getInt("optype");
            if (optype == 1 || optype == 2) {
                String tag = json.getString("tag");
                String msgId = json.optString("msgid");
                String key = json.optString("key");
                if (!TextUtils.isEmpty(tag)) {
                    boolean isSucess = false;
                    if (!TextUtils.isEmpty(msgId)) {
                        // A non-numeric msgid throws NumberFormatException, which the handler at
                        // the end catches, so nothing is deleted or notified.
                        long actualMsgIds = Long.valueOf(msgId);
                        // The tag to delete from comes from the store's lookup of the id, not from
                        // the JSON "tag". An unknown id returns before any notification, and
                        // delTag records the resolved tag for listeners.
                        String tagName = MsgStore.getTagByMsgId(actualMsgIds);
                        if (tagName == null || TextUtils.isEmpty(tagName)) {
                            return;
                        }
                        msgEntity.delTag = tagName;
                        isSucess = MsgStore.deleteMsgById(tagName, actualMsgIds);
                    } else {
                        isSucess = MsgStore.deleteAllByTag(tag);
                    }
                    // Listeners under "TAG_ALL" are told of the operation even when the delete
                    // failed. Only a successful delete with a non-empty "key" also sends the
                    // receipt that clears unread on the server.
                    notifyTagAllMsg(msgEntity);
                    if (isSucess && !TextUtils.isEmpty(key)) {
                        clearUnreadOnServer(key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void notifyTagAllMsg(MsgEntity msgEntity) {
        // Sends the operation entity to "TAG_ALL" listeners with flags starting at 2.
        notifyNewMsg("TAG_ALL", new MsgEntity[]{msgEntity}, 2);
    }

    /**
     * 向服务端发送需要消除未读的请求
     */
    private void clearUnreadOnServer(final String key) {
        // The receipt request runs on the background executor, so JSON handling on the calling
        // thread is not blocked by the network.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MessageReceiptProtocol.requestMessageReceipt(key);
            }
        });
    }

    private void handleOffPullMsgs(List<MsgEntity> data, long myuid) {
        // The entries themselves are not read; a non-empty batch just queues an OfflineMsgTask.
        if (data == null || data.size() == 0) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new OfflineMsgTask(sInstance));
    }

    @Override
    public void syncMsgs() {
        // Unlike handleOffPullMsgs, this queues the OfflineMsgTask with no precondition.
        BackgroundExecutor.getInstance().execute(new OfflineMsgTask(sInstance));
    }

    private void handleOfflineMsgs(List<MsgEntity> data, long myuid) {
        // Each "offline" push holds JSON read records for many tags. The method decides which tags
        // the device is behind on and fetches those in background batches.
        if (data == null || data.size() == 0) {
            return;
        }
        List<MsgReadRecord> readRecords = new ArrayList<MsgReadRecord>();
        List<String> splitTags = new ArrayList<String>();
        List<MsgReadRecord> fanxingRecords = new ArrayList<MsgReadRecord>();
        for (MsgEntity e : data) {
            // Messages on hidden tags are skipped before parsing. A message that is not valid JSON
            // is logged and contributes no records.
            if (MsgTagHelper.isHiddenTag(e.tag)) {
                continue;
            }
            String msg = e.message;
            try {
                JSONObject j = new JSONObject(msg);
                for (MsgReadRecord record : MsgReadRecordParser.parse(j).records) {
                    readRecords.add(record);
                    // Records for the chat tags MsgCenterFilter recognises are also collected
                    // separately and handed to mFanxingMsgCenter together with everything else.
                    if (record != null && MsgCenterFilter.isFxChatMsg(record.tag)) {
                        fanxingRecords.add(record);
                    }
                }

            } catch (JSONException e1) {
                DebugLog.logError(e1);
            }
        }

        if (mFanxingMsgCenter != null && !fanxingRecords.isEmpty()) {
            mFanxingMsgCenter.handleNewMsgs(fanxingRecords, myuid);
        }

        List<String> tags = new ArrayList<String>();
        HashMap<String, Long> addTimes = new HashMap<String, Long>();
        MsgReadRecord sysRecord = null;
        for (MsgReadRecord record : readRecords) {
            // checkMsgUnread also merges and saves continuous ranges for tags the store has
            // already caught up on, so this loop has side effects beyond classification.
            boolean unread = checkMsgUnread(record).first;
            // For records marked needSplit, the second ':'-separated part of the tag is collected:
            // "a:b:c" yields "b". These parts are later announced to "TAG_ALL" listeners through
            // NotifyTagsDoneTask.
            if (record.needSplit && !TextUtils.isEmpty(record.tag) && record.tag.contains(":")) {
                String[] datas = record.tag.split(":");
                if (datas.length > 1) {
                    splitTags.add(datas[1]);
                }
            }
            if (unread) {
                tags.add(record.tag);
                addTimes.put(record.tag, record.addTime);
            }
            // If several records use the "notification" tag, the last one wins. It is passed to
            // every batch as the system read record.
            if (TextUtils.equals(record.tag, "notification")) {
                sysRecord = record;
            }
        }
        if (tags.size() > 0) {
            final int BATCH_SIZE = 10;//默认的批大小
            List<String> sliceTags = new ArrayList<String>();
            HashMap<String, Long> sliceTimes = new HashMap<String, Long>();
            // Unread tags go out in slices of BATCH_SIZE: 23 tags produce tasks of 10, 10 and 3.
            // Each slice gets fresh lists so the queued tasks never share them, while readRecords
            // is shared by all of them.
            for (int i = 0; i < tags.size(); i++) {
                if (sliceTags.size() >= BATCH_SIZE) {
                    BackgroundExecutor.getInstance().execute(new MultiOfflineTask(sliceTags, sliceTimes, myuid, sysRecord, readRecords));
                    sliceTags = new ArrayList<String>();
                    sliceTimes = new HashMap<String, Long>();
                }
                sliceTags.add(tags.get(i));
                sliceTimes.put(tags.get(i), addTimes.get(tags.get(i)));
            }
            if (sliceTags.size() > 0) {
                BackgroundExecutor.getInstance().execute(new MultiOfflineTask(sliceTags, sliceTimes, myuid, sysRecord, readRecords));
            }
        }
        if (splitTags.size() > 0) {
            BackgroundExecutor.getInstance().execute(new NotifyTagsDoneTask(splitTags));
        }
    }

    @Override
    public void clearCache() {
        // Replays the last recorded push batch into mRealTimePushListener. When nothing has been
        // recorded, the toast says no message has been received yet.
        List<PushMessage> temp = mPendingPushMessages;
        if (temp == null) {
            ToastUtils.showToast(KGCommonApplication.getContext(), "还没有收到过消息");
            return;
        }
        mRealTimePushListener.onPushMessages(temp, mPendingPushTimestamp, mPendingPushType);
    }

    /**
     * 检查某条消息对应的tag是否有新消息，返回<tag是否有新消息, 本地该tag最新的msgId>
     */
    private Pair<Boolean, Long> checkMsgUnread(MsgReadRecord record) {
        // A null record yields (false, -1).
        if (record == null) {
            return new Pair<Boolean, Long>(false, -1L);
        }
        boolean unread = false;
        long myuid = UserPrefs.getValidUserId();
        long myReadMsgId = MsgSyncStore.getReadMsgId(record.tag, myuid);
        long lastMsgId = MsgStore.getLastMsgId(record.tag, myuid);
        // Nothing is unread unless the server's read id is ahead of the local one. For example,
        // local read 40, server read 50: a local last id of 55 means the store already holds those
        // messages, so the range is merged and false is returned; a local last id of 45 returns
        // true.
        if (myReadMsgId < record.readMsgId) {
            // Given lastMsgId >= 0, this is the same as lastMsgId >= record.readMsgId; the
            // equality test is folded into it.
            if (lastMsgId >= 0 && (lastMsgId == record.readMsgId || lastMsgId > record.readMsgId)) {
                TimeRange timeRange = MsgStore.queryTimeRange(record.tag, myuid, lastMsgId);
                Pair<Boolean, TimeRange> result = updateContinuousMsgs(record.tag, timeRange);
                // The merged range is persisted only when TimeRange.merge reports a change,
                // keeping MsgStore and the in-memory map in step.
                if (result.first) {
                    MsgStore.saveRange(record.tag, myuid, result.second.start, result.second.end);
                }
            } else {
                unread = true;
            }
        }
        return new Pair<Boolean, Long>(unread, lastMsgId);
    }

    public Pair<Boolean, TimeRange> updateContinuousMsgs(String tag, TimeRange timeRange) {
        // Merges the given range into the tag's existing one and stores the merged range back. The
        // caller gets merge's flag and range to decide whether to persist it.
        synchronized (mContinuousMsgMap) {
            TimeRange orig = mContinuousMsgMap.get(tag);
            Pair<Boolean, TimeRange> result = TimeRange.merge(orig, timeRange);
            mContinuousMsgMap.put(tag, result.second);
            return result;
        }
    }

    @Override
    public List<MsgEntity> getMsgs(long myuid) {
        // Returns null when the store has no pair list. Otherwise each pair becomes one entity
        // that carries its unread count, in the newest-first order from getUnreadPairs.
        List<Pair<MsgEntity, Integer>> pairs = getUnreadPairs(myuid, true);
        if (pairs != null) {
            List<MsgEntity> list = new ArrayList<MsgEntity>();
            for (Pair<MsgEntity, Integer> pair : pairs) {
                list.add(MsgEntity.fromUnreadPair(pair.first, pair.second));
            }
            return list;
        }
        return null;
    }

    @Override
    public List<MsgEntity> getPendingMsgs(long myuid) {
        // Same conversion as getMsgs, but over the store's tag-less unread query.
        List<Pair<MsgEntity, Integer>> pairs = getUnreadPairsNoTag(myuid, true);
        if (pairs != null) {
            List<MsgEntity> list = new ArrayList<MsgEntity>();
            for (Pair<MsgEntity, Integer> pair : pairs) {
                list.add(MsgEntity.fromUnreadPair(pair.first, pair.second));
            }
            return list;
        }
        return null;
    }

    @Override
    public List<MsgExtra> getMsgExtras(long uid, String tag) {
        return MsgStore.queryMsgExtras(uid, tag);
    }

    public static List<Pair<MsgEntity, Integer>> getUnreadPairs(long myuid, boolean needSys) {
        // Passes false as the store's third argument and sorts the result newest first by addtime.
        List<Pair<MsgEntity, Integer>> pairs = MsgStore.getUnreadPairs(myuid, needSys, false);
        if (pairs != null && pairs.size() > 0) {
            Collections.sort(pairs, sUnreadPairComparator);
        }
        return pairs;
    }

    public static List<Pair<MsgEntity, Integer>> getContinuousPairs(long myuid, String tag) {
        // Sorted with the same newest-first comparator; saveContinuouseMsgs_andNotify reads the
        // last element, which is therefore the oldest pair.
        List<Pair<MsgEntity, Integer>> pairs = MsgStore.queryContinuousPairs(myuid, tag);
        if (pairs != null && pairs.size() > 0) {
            Collections.sort(pairs, sUnreadPairComparator);
        }
        return pairs;
    }

    private static List<Pair<MsgEntity, Integer>> getUnreadPairsNoTag(long myuid, boolean needSys) {
        // Sorted newest first like getUnreadPairs; this feeds getPendingMsgs.
        List<Pair<MsgEntity, Integer>> pairs = MsgStore.getUnreadPairsNoTag(myuid, needSys);
        if (pairs != null && pairs.size() > 0) {
            Collections.sort(pairs, sUnreadPairComparator);
        }
        return pairs;
    }

    @Override
    public List<FriendEntity> getFriends(long echouid) {
        return MsgStore.queryFriends(echouid);
    }

    /**
     * Adds the local id to the message JSON as the string field "fakeid" and writes the JSON back
     * into the entity. If the body is not a JSON object, it is left unchanged and only logged.
     */
    private String putFakeId(long fakeMsgId, MsgEntity msgEntity) {
        JSONObject tempJson;
        try {
            tempJson = new JSONObject(msgEntity.message);
            tempJson.put("fakeid", String.valueOf(fakeMsgId));
            msgEntity.message = tempJson.toString();
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        return msgEntity.message;
    }

    @Override
    public void sendMsgTo(final long myuid, final long friendId, String content, boolean withTS, long msgId, int channelMode) {
        // The conversation tag depends on both uids and the channel mode. A msgId of 0 or less
        // gets a fresh local id from generateMsgId.
        final String tag = MsgTagHelper.buildChatTag(myuid, friendId, channelMode);
        boolean isMChatMsg = MsgTagHelper.isMchatTag(tag);
        if (msgId <= 0) {
            msgId = generateMsgId(tag, myuid);
        }
        MsgEntity msg = new MsgEntity();
        msg.tag = tag;
        msg.uid = myuid;
        msg.myuid = myuid;
        msg.message = content;
        msg.type = 0;
        msg.sendState = 1;
        msg.isDelete = false;
        // addtime is kept in seconds, matching the server-side addtime values compared elsewhere.
        msg.addtime = System.currentTimeMillis() / 1000;
        msg.msgid = msgId;
        // The content sent to the server now carries the fakeid, and fakeId is the key every
        // result callback uses to find the optimistic entry.
        content = putFakeId(msgId, msg);
        final long fakeId = msgId;
        final String finalTag = tag;
        final long finalMyuid = myuid;
        // The fake entry is stored and announced before any network work, so listeners receive
        // onMsgPreSent first and a later onMsgSent for the same fakeId.
        saveFakeMsgAndNotify(tag, myuid, msgId, msg);
        // Channel mode 2 goes through TextSendTask and returns here. That task can also ask for
        // another fake entry through onSaveFake.
        if (channelMode == 2) {
            BackgroundExecutor.getInstance().execute(new TextSendTask(tag, content, withTS) {

                @Override
                public void onSendSuccess(MsgEntity sentMsg, int status) {
                    MsgManager.this.notifySendSuccess(finalTag, finalMyuid, fakeId, sentMsg,
                            status);
                }

                @Override
                public void onSendFailed(int status, String error) {
                    MsgManager.this.onSendFailedWithMsg(finalTag, finalMyuid, fakeId,
                            status, error);
                }

                @Override
                public void onSaveFake(MsgEntity fakeMsg) {
                    MsgManager.this.saveFakeMsgAndNotify(finalTag, finalMyuid,
                            fakeId, fakeMsg);
                }
            });
            return;
        }
        // Tags MsgTagHelper treats as mchat are sent with DirectSendTask. Every other tag goes
        // through the Rx sender below.
        if (isMChatMsg) {
            BackgroundExecutor.getInstance().execute(
                    new DirectSendTask(friendId, myuid, content, withTS) {

                        @Override
                        public void onSendSucceeded(MsgEntity sentMsg,
                                                  int status) {
                            MsgManager.this.notifySendSuccess(finalTag, finalMyuid,
                                    fakeId, sentMsg, status);
                        }

                        @Override
                        public void onSendFailed(int status, String error) {
                            MsgManager.this.onSendFailedWithMsg(finalTag,
                                    finalMyuid, fakeId, status, error);
                        }
                    });
        } else {
            SendEntity.MessageEntity messageEntity = new SendEntity.MessageEntity();
            try {
                // The outgoing payload copies "content" and "nickname" from the JSON content. A
                // parse failure is only printed, and the payload is sent with whatever the message
                // entity holds by default.
                JSONObject jsonObject = new JSONObject(content);
                messageEntity.setContent(jsonObject.optString("content", ""));
                messageEntity.setMsgtype(jsonObject.optInt("", 801));
                messageEntity.setNickname(jsonObject.optString("nickname", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Holds the full outgoing content string, fakeid included, which becomes the body of
            // the success entity built below.
            final String userFinalTag = content;

            // The request runs on the io scheduler and its results on the main thread. After 30
            // seconds without a result the timeout triggers the error callback, which marks the
            // send failed with status 0.
            RemixMsgSender.sendRemixMsg(friendId, "mixeschat", messageEntity).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    timeout(30L, TimeUnit.SECONDS).
                    subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            onNext((RemixMsgSendResEntity) o);
                        }

                        public void onNext(RemixMsgSendResEntity remixMsgSendResEntity) {
                            // Status 1 counts as success. The stored entity is rebuilt from the
                            // server's tag, addtime and msgid, with the friend as sender and
                            // msgtype 801.
                            if (remixMsgSendResEntity != null && remixMsgSendResEntity.getStatus() == 1) {
                                MsgEntity msgEntity = new MsgEntity();
                                msgEntity.tag = remixMsgSendResEntity.getData().getTag();
                                msgEntity.addtime = remixMsgSendResEntity.getData().getAddtime();
                                msgEntity.msgid = Long.parseLong(remixMsgSendResEntity.getData().getMsgid());
                                msgEntity.groupId = -1;
                                msgEntity.uid = friendId;
                                msgEntity.msgtype = 801;
                                msgEntity.message = userFinalTag;
                                MsgManager.this.notifySendSuccess(finalTag, finalMyuid, fakeId, msgEntity, remixMsgSendResEntity.getErrcode());
                            } else if (remixMsgSendResEntity != null) {
                                MsgManager.this.onSendFailedWithMsg(finalTag,
                                        finalMyuid, fakeId, remixMsgSendResEntity.getErrcode(), remixMsgSendResEntity.getError());
                            } else {
                                MsgManager.this.onSendFailedWithMsg(finalTag,
                                        finalMyuid, fakeId, 0, "");
                            }
                        }
                    }, new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            onError((Throwable) o);
                        }

                        public void onError(Throwable e) {
                            DebugLog.logException(e);
                            MsgManager.this.onSendFailedWithMsg(finalTag,
                                    finalMyuid, fakeId, 0, "");
                        }

                    });
        }
    }

    @Override
    public void setMsgFlag(final long myuid, final int tagType, String content, long msgId, int[] markFlags) {
        // markFlags must have at least three elements; a 1 in slots 0, 1 and 2 turns on newlyMark,
        // includeStar and includeHistory respectively.
        boolean newlyMark = (markFlags[0] == 1);
        boolean includeStar = (markFlags[1] == 1);
        final boolean includeHistory = (markFlags[2] == 1);
        final String tag = MsgEntity.makeGfmTag(tagType);
        // A fake entry is created and announced only when no id is supplied. With an existing id,
        // the send reuses it and nothing new is stored first.
        if (msgId <= 0) {
            msgId = generateMsgId(tag, myuid);
            MsgEntity msg = new MsgEntity();
            msg.tag = tag;
            msg.uid = myuid;
            msg.myuid = myuid;
            msg.message = content;
            msg.type = 0;
            msg.sendState = 1;
            msg.isDelete = false;
            msg.addtime = System.currentTimeMillis() / 1000;
            msg.msgid = msgId;
            // mark is 1 when history is included, matching the mark value handlePushMessages
            // diverts to MsgIdStore.
            msg.mark = includeHistory ? 1 : 0;
            content = putFakeId(msgId, msg);
            try {
                JSONObject tempJson = new JSONObject(content);
                msg.msgtype = tempJson.getInt("");
            } catch (JSONException e) {
                DebugLog.logError(e);
            }

            saveFakeMsgAndNotify(tag, myuid, msgId, msg);
        }

        final long fakeId = msgId;
        final String finalTag = tag;
        BackgroundExecutor.getInstance().execute(
                new ChatSendTask(myuid, tagType, content, newlyMark, includeStar) {

                    @Override
                    public void onSendSucceeded(MsgEntity sentMsg, int status) {
                        //简单埋点
                        ApmReporter.getInstance().report("40103", "loadtime_start");

                        // The helper is created on first success and re-initialised on every
                        // success before it records the sent message.
                        if (mRealtimeCache == null) {
                            mRealtimeCache = new ReceiveMsgApmHelper();
                        }
                        mRealtimeCache.init();
                        mRealtimeCache.reportSent(true, sentMsg);
                        // includeHistory is passed as hasFollow, so a send with history skips the
                        // local store update and only notifies listeners.
                        MsgManager.this.notifySendSuccessFlag(finalTag, myuid, fakeId, sentMsg,
                                status, includeHistory);
                    }

                    @Override
                    public void onSendFailed(int status, String error) {
                        // Only status 6 with a non-empty error text is shown to the user as a
                        // toast. Every failure is reported to listeners.
                        if (status == 6 && !TextUtils.isEmpty(error)) {
                            ToastUtils.showToast(KGCommonApplication.getContext(), error);
                        }
                        ApmReporter.getInstance().report("40103", "loadtime_start");
                        MsgManager.this.notifySendFailed(finalTag, myuid, fakeId,
                                status, error, includeHistory);
                    }
                });
    }

    @Override
    public void sendNotify(long myuid, long fanxingId, String content, int contentType, int msgType,
                              String tips, long reqId, boolean shouldNotify) throws RemoteException {
        // Reads the field into a local once, then delegates to it when present; with no helper the
        // call does nothing.
        FxMsgSupport fanxingMsgCenter = this.mFanxingMsgCenter;
        if (fanxingMsgCenter != null) {
            fanxingMsgCenter.sendMsg(myuid, fanxingId, content, contentType,
                    msgType, tips, reqId, shouldNotify);
        }
    }

    void dispatchFxMsg(MsgEntity msg) {
        if (msg != null && msg.tag.startsWith("") && mRealtimeCache != null) {
            mRealtimeCache.reportSelfMessage(msg);
        }
    }

    @Override
    public void startPolling() {
        // Resets the helper when it has been created; otherwise does nothing.
        if (mRealtimeCache != null) mRealtimeCache.reset();
    }

    private void notifySendSuccess(String finalTag, long myuid,
                                   long fakeId, MsgEntity msg, int status) {
        // A plain send always updates the store, so hasFollow is false here.
        notifySendSuccessFlag(finalTag, myuid, fakeId, msg,
                status, false);
    }

    private void notifySendSuccessFlag(final String tag, final long myuid,
                                       final long fakeId, MsgEntity msg, int status, boolean hasFollow) {
        List<MsgEntity> msgList = new ArrayList<MsgEntity>();
        msgList.add(msg);
        // For ordinary sends, the server copy is saved, then the stored fake entry's id and send
        // state are updated by fakeId so the optimistic row is replaced rather than duplicated.
        if (!hasFollow) {
            saveSendMsg(msg);
            if (DebugLog.enabled) {
                DebugLog.info("msglog MsgManager", "onSendSuc --- fakeMsgid:" + fakeId);
            }
            MsgStore.updateSentMsgId(tag, myuid, fakeId);
            MsgStore.updateSendState(tag, myuid, fakeId);
        }
        // The inner call runs first and notifies the conversation's listeners. The flags it
        // returns seed the "TAG_ALL" dispatch, so later listeners can see what earlier ones
        // reported.
        notifyMsgDetail("TAG_ALL", fakeId, msg, true, status, null,
                notifyMsgDetail(tag, fakeId, msg, true, status, null, 0));
    }

    private void saveSendMsg(MsgEntity msg, boolean isTcpTimeout) {
        // When the insert fails for a message in send state 2 (the case the log labels as the TCP
        // copy arriving before the HTTP one), the stored row's id is updated and the insert is
        // tried once more.
        if (MsgStore.insertMsg(msg) <= 0 && msg.sendState == 2) {
            if (DebugLog.enabled) {
                DebugLog.info("msglog MsgManager", "saveSendMsg --- tcp先于http");
            }
            MsgStore.updateSentMsgId(msg.tag, msg.myuid, msg.msgid);
            MsgStore.insertMsg(msg);
        }
    }

    private void saveSendMsg(MsgEntity msg) {
        saveSendMsg(msg, false);
    }

    private void notifySendFailed(final String tag, final long myuid,
                                  final long fakeId, int status, String error, boolean hasFollow) {
        // For ordinary sends, listeners hear about the failure only if the store actually marked
        // the fake entry failed (state 3). When that update fails, nothing is reported.
        if (!hasFollow) {
            if (!MsgStore.markSendFailed(myuid, tag, fakeId, null, 3)) {
                return;
            }
        }
        notifyMsgDetail("TAG_ALL", fakeId, null, false, status, error,
                notifyMsgDetail(tag, fakeId, null, false, status, error, 0));
    }

    private void onSendFailedWithMsg(final String finalTag, final long myuid,
                                     final long fakeId, int status, String error) {
        // Plain sends always go through the store update, so hasFollow is false.
        notifySendFailed(finalTag, myuid, fakeId, status, error, false);
    }

    private void saveFakeMsgAndNotify(String tag, final long myuid, final long msgId, MsgEntity msg) {
        // Visitor messages are announced but not stored. Others are inserted before the
        // onMsgPreSent dispatch to the tag and then to "TAG_ALL".
        if (!msg.isVisitorMsg()) {
            MsgStore.insertMsg(msg);
        }
        notifyNewMsg("TAG_ALL", msgId, msg,
                notifyNewMsg(tag, msgId, msg, 0));
    }

    @Override
    public void sendMsg(MsgEntity msgEntity) {
        // A null entity or empty tag is ignored. Otherwise the message is stored (unless it is a
        // visitor message) and reported as sent with msgId -1 and status 0.
        if (msgEntity == null || TextUtils.isEmpty(msgEntity.tag)) {
            if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "saveMsgNewlySend null msg or empty tag");
            }
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.info("msglog MsgManager", "saveMsgNewlySend --- msg:" + msgEntity);
        }
        String tag = msgEntity.tag;
        List<MsgEntity> msgList = new ArrayList<MsgEntity>();
        msgList.add(msgEntity);
        if (!msgEntity.isVisitorMsg()) {
            saveSendMsg(msgEntity);
        }
        notifyMsgDetail("TAG_ALL", -1, msgEntity, true, 0, null,
                notifyMsgDetail(tag, -1, msgEntity, true, 0, null, 0));
    }

    @Override
    public boolean deleteMsgAllTable(String tag, long myuid, boolean keepDelMsgExtra) {
        if (TextUtils.isEmpty(tag)) {
            if (DebugLog.enabled) {
                DebugLog.debug("", "deleteMsgAllTable null msg or empty tag");
            }
            return false;
        }

        // 清空缓存
        synchronized (mContinuousMsgMap) {
            mContinuousMsgMap.remove(tag);
        }
        MsgEntity placeholder = null;
        // The newest message is read before the delete to build an empty placeholder. For example,
        // source 3 with groupid 0 gives {"source":3}, and groupid 7 gives
        // {"source":3,"groupid":7}; "singer:" tags keep the original body instead.
        if (keepDelMsgExtra) {
            List<MsgEntity> msgs = MsgStore.queryMsgs(tag, myuid, -1, 1, true, false, false);
            if (msgs != null && msgs.size() > 0) {
                MsgEntity e = msgs.get(0);
                int source = MsgContentParser.getSource(e.message);
                int groupid = MsgContentParser.getGroupId(e.message);
                //消息占位
                String pMsg = "{\"source\":" + source + "}";
                if (groupid > 0) {
                    pMsg = "{\"source\":" + source + ",\"groupid\":" + groupid + "}";
                }
                if (e.tag.startsWith("singer:")) {
                    pMsg = e.message;
                }
                placeholder = MsgEntity.buildEmptyMsg(e.tag, e.myuid, System.currentTimeMillis() / 1000, e.msgtype, e.uid, pMsg);
            }
        }
        boolean deleted = MsgStore.deleteByTag(tag, myuid);

        // The placeholder is saved after deleteByTag, so the delete cannot remove it. The return
        // value reports only the delete.
        if (placeholder != null) {
            MsgStore.saveEmptyMsg(placeholder);
        }
        return deleted;
    }

    /**
     * 生成一个新的消息id
     */
    public long generateMsgId(String tag, long uid) {
        // An empty tag returns 0.
        if (TextUtils.isEmpty(tag)) {
            return 0;
        }
        long lastId = MsgStore.getLastMsgId(tag, uid);
        long msgId;
        // A positive cached id from getLastMsgTime is combined with the store: cached 100 and
        // store last 105 give 106. Without a cached id, computeMsgId derives the id from the store
        // alone.
        if ((sLastMsgIds != null) && (sLastMsgIds.get(tag) != null) && (sLastMsgIds.get(tag) > 0)) {
            msgId = Math.max(sLastMsgIds.get(tag), lastId) + 1;
        } else {
            msgId = computeMsgId(lastId);
        }

        // "mixeschat:" tags must also exceed MsgIdStore's persisted maximum. With max 110, the
        // candidate 111 beats 106 and is written back; the store is updated only when its
        // candidate wins.
        if (tag.startsWith("mixeschat:")) {
            long storeId = mMsgIdStore.getMaxId(tag) + 1;
            msgId = Math.max(msgId, storeId);
            if (msgId == storeId) {
                mMsgIdStore.setMaxId(tag, storeId);
            }
        }

        return msgId;
    }

    /**
     * 根据传入的id重置该tag的消息id
     */
    @Override
    public long getLastMsgTime(String tag, long lastId) {
        // Despite the time in its name, this returns an id. An empty tag gives 0. Otherwise the id
        // after lastId is cached in both sLastMsgIds and MsgIdStore: lastId 500 gives 501.
        if (TextUtils.isEmpty(tag)) {
            return 0;
        }
        long msgId = computeMsgId(lastId);
        sLastMsgIds.put(tag, msgId);
        mMsgIdStore.setMaxId(tag, msgId);
        return msgId;
    }

    private static long computeMsgId(long lastId) {
        // A positive lastId simply advances by one. Otherwise the id is built from the current
        // time in milliseconds shifted left 22 bits plus a fixed offset.
        return (0 < lastId) ? (lastId + 1) : ((System.currentTimeMillis() << 22) + 4177920L);
    }

    private static void logTimeAnalyse(String info, long startTime) {
        if (DebugLog.enabled) {
            DebugLog.debug("BLUE", "TimeAnalyse: " + info + ", " + (System.currentTimeMillis() - startTime));
        }
    }

    @Override
    public MsgListEntity getMsgList(String tag, long myuid, long msgId, int limit, boolean needOfflineMsg) {
        MsgListEntity targetList = null;
        // Keeps paging while a page comes back empty and the returned cursor is positive. That
        // happens when every server message on the page was deleted locally, and nextMsgId points
        // past them.
        do {
            DebugLog.info("ChatFragment", "getMsgs  requestMsgHistory");
            Pair<MsgListEntity, Long> pair = requestMsgHistory(tag, myuid, msgId, limit, needOfflineMsg);
            // A null pair (only when limit <= 0) ends the loop and returns the previous page,
            // which is null on the first pass.
            if (pair == null) {
                return targetList;
            }
            msgId = pair.second;
            targetList = pair.first;
        } while (targetList != null && (targetList.msgList == null || targetList.msgList.size() == 0) && msgId > 0);
        return targetList;
    }

    @Override
    public MsgEntity getMsg(String tag, long myUid) {
        return MsgStore.queryMsg(myUid, tag);
    }

    @Override
    public void markMsgRead(String tag, long myUid) {
        MsgStore.markTagRead(myUid, tag);
    }

    @Override
    public MsgListEntity getMsgListByUser(long myuid, String tag) {
        // Reads up to three messages from the start cursor (-1) with the store's flags set as
        // given. The result is wrapped with status 0.
        List<MsgEntity> msgs = MsgStore.queryMsgs(tag, myuid, -1, 3, true, true, false);
        return new MsgListEntity(msgs, 0);
    }

    private void fetchOfflineMsgs(final String tag, final long myuid, final int limit, final List<MsgEntity> msgs) {
        // Runs on the background executor. Results reach listeners through notifyAsyncFetchResult,
        // and the cached messages passed in are recorded with type 2 when the server gives nothing
        // usable.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                int errorCode = MsgListEntity.STATUS_NORMAL;
                boolean isConnected = NetworkUtils.isConnected(KGCommonApplication
                        .getContext());
                List<MsgEntity> cacheMsgs = null;
                // Server work needs both a connection and UserPrefs reporting the network ready.
                // Otherwise the status is STATUS_NO_NETWORK with a null list.
                if (isConnected && UserPrefs.isNetworkReady()) {
                    MsgHistoryProtocol.HistoryResult result = MsgManager.this.requestMsgsFromServer(tag,
                            myuid, -1, limit);
                    if (result != null && result.isSuccess()) {
                        if (result.messages != null
                                && result.messages.size() > 0) {
                            // The id of the last server message is taken before filterMsgs removes
                            // read entries, so it bounds how much of the local cache is returned.
                            long extraId = result.messages.get(result.messages.size() - 1).msgid;
                            result.messages = MsgManager.this.filterMsgs(result.messages, tag, myuid, -1, limit);
                            cacheMsgs = MsgStore.queryMsgs(tag, myuid, -1, limit, false, false, false);
                            if (cacheMsgs != null) {
                                int index = 0;
                                int lastIndex = -1;
                                // Keeps cached entries down to, and including, the first one below
                                // extraId. With cache [90, 80, 70, 60] and extraId 75, index stops
                                // at 2 and the sublist is [90, 80, 70]. If every entry is at or
                                // above extraId, the whole list is kept; if the first is already
                                // below, just that one is kept.
                                while (index < cacheMsgs.size() && cacheMsgs.get(index).msgid >= extraId) {
                                    lastIndex = index;
                                    index++;
                                }
                                if (index >= cacheMsgs.size()) {
                                    index = lastIndex;
                                }
                                if (index >= 0) {
                                    cacheMsgs = cacheMsgs.subList(0, index + 1);
                                }
                            }
                        } else {
                            // An empty server page records the given messages and reports
                            // STATUS_EMPTY with a null list. A failed request does the same with
                            // STATUS_REQUEST_FAILED.
                            MsgManager.this.notifyMsgsByType(2, msgs);
                            errorCode = MsgListEntity.STATUS_EMPTY;
                        }
                    } else {
                        MsgManager.this.notifyMsgsByType(2, msgs);
                        errorCode = MsgListEntity.STATUS_REQUEST_FAILED;
                    }
                    MsgManager.this.notifyAsyncFetchResult(tag, new MsgListEntity(cacheMsgs, errorCode));
                    return;
                }
                errorCode = MsgListEntity.STATUS_NO_NETWORK;
                MsgManager.this.notifyMsgsByType(2, msgs);
                MsgManager.this.notifyAsyncFetchResult(tag, new MsgListEntity(null, errorCode));
            }
        });
    }

    private MsgHistoryProtocol.HistoryResult requestMsgsFromServer(final String tag,
                                                                   final long myuid, final long msgId, final int limit) {
        // At least 20 messages are always requested: limit 5 asks for 20, limit 30 asks for 30.
        // filterMsgs trims the result back to limit.
        final int count = Math.max(limit, 20);
        MsgHistoryProtocol.HistoryResult result = MessageManager.getInstance().getMessages(myuid, tag, msgId, count);
        // An over-limit result on a tag that parses to a positive group id triggers a group sync,
        // and after a successful sync the same request is repeated once.
        if (result != null && result.isOverLimit()) {
            int groupId = MsgTagHelper.parseTagId(tag);
            if (groupId > 0) {
                GroupSyncProtocol.GroupSyncResult sync = new GroupSyncProtocol().syncGroup(groupId, myuid);
                if (sync != null && sync.isSuccess()) {
                    result = MessageManager.getInstance().getMessages(myuid, tag, msgId, count);
                } else if (sync != null) {
                    sync.isDuplicate();
                }
            }
        }
        return result;
    }

    private List<MsgEntity> filterMsgs(List<MsgEntity> serverMsgs,
                                       String tag, long myuid, long msgId, final int limit) {
        List<MsgEntity> resultMsgs = serverMsgs;
        // Filters serverMsgs in place, records what was seen, and returns at most limit entries. A
        // null or empty list is returned as it is.
        if (serverMsgs == null || serverMsgs.size() <= 0) {
            return resultMsgs;
        }
        // With no sync record for the tag, the first server message's id becomes the last read id.
        // This happens before the read id is loaded, so it affects the filtering below.
        if (!MsgStore.hasSyncRecord(myuid, tag)) {
            MsgStore.updateLastReadId(myuid, tag,
                    serverMsgs.get(0).msgid);
        }
        long myReadMsgId = MsgSyncStore.getReadMsgId(tag, myuid);
        List<MsgEntity> filteredMsgs = new ArrayList<MsgEntity>();
        List<MsgEntity> unreadMsgs = new ArrayList<MsgEntity>();
        long rangeStart = -1;
        long rangeEnd = msgId;
        boolean needReplace = false;
        Iterator<MsgEntity> iterator = serverMsgs.iterator();
        while (iterator.hasNext()) {
            MsgEntity entity = iterator.next();
            // Messages at or below the local read id are removed. needReplace remembers that some
            // were dropped, which later moves the saved latest id.
            if (entity.msgid <= myReadMsgId) {
                iterator.remove();
                needReplace = true;
                continue;
            }
            // rangeStart is the smallest surviving id. rangeEnd starts at the cursor and rises to
            // the largest id; with cursor -1 it becomes the first id seen.
            if (rangeStart == -1 || entity.msgid < rangeStart) {
                rangeStart = entity.msgid;
            }
            if (rangeEnd == -1 || entity.msgid > rangeEnd) {
                rangeEnd = entity.msgid;
            }
            filteredMsgs.add(entity);
            // A message counts as old only if isOldMsg says so and the store already has it.
            // Everything else is recorded with type 1, while all survivors are recorded with type
            // 2.
            if (isOldMsg(tag, entity.msgid) && MsgStore.indexOfMsg(tag,
                    myuid, entity.msgid) > -1) {
                entity.oldMsg = true;
            }
            if (!entity.oldMsg) {
                unreadMsgs.add(entity);
            }
        }
        notifyMsgsByType(1, unreadMsgs);
        notifyMsgsByType(2, serverMsgs);
        if (rangeStart > 0) {
            MsgStore.updateRange(tag, myuid, filteredMsgs, rangeStart, rangeEnd);

            // The in-memory range is updated only for a first-page request (negative cursor) while
            // the play state equals 4.
            if (msgId < 0 && PlayStateHelper.getPlayState() == 4) {
                updateContinuousMsgs(tag, new TimeRange(rangeStart, rangeEnd));
            }
            // After a drop, the smallest surviving id is saved as the latest id. Without a drop,
            // it is saved only when the oldest server message is flagged isLast and the store has
            // nothing below it.
            if (needReplace) {
                MsgStore.saveLatestMsgId(myuid, tag, rangeStart);
            } else if (filteredMsgs.size() > 0 && filteredMsgs.get(filteredMsgs.size() - 1).isLast) {
                List<MsgEntity> existList = MsgStore.queryMsgs(tag, myuid, rangeStart, 1, true, false, false);
                if (existList == null || existList.size() == 0) {
                    MsgStore.saveLatestMsgId(myuid, tag, rangeStart);
                }
            }
        } else if (needReplace && msgId > 0) {
            MsgStore.saveLatestMsgId(myuid, tag, msgId);
        }
        if (serverMsgs.size() > limit) {
            resultMsgs = serverMsgs.subList(0, limit);
        }
        return resultMsgs;
    }

    public void notifyMsgsByType(final int type, final List<MsgEntity> list) {
        // Null or empty lists are ignored. Only types 1 and 2 do anything; the other values record
        // nothing.
        if (list != null && list.size() > 0) {
            if (type == 2) {
                BackgroundExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        for (MsgEntity entity : list) {
                            // For type 2, entries tagged "star", "comments" or "tome" are left out
                            // of MsgCenterStore.
                            if (entity.tag.equals("star")
                                    || entity.tag.equals("comments")
                                    || entity.tag.equals("tome")) {
                                continue;
                            }
                            if (entity.tag.startsWith("")) {
                                MsgCenterStore.saveEntry(entity, type,
                                        System.currentTimeMillis());
                            } else {
                                MsgCenterStore.saveEntry(entity, type,
                                        System.currentTimeMillis(), "");
                            }
                        }
                    }
                });
            }
            if (type == 1) {
                // Type 1 records every entry, with no tag exclusions.
                BackgroundExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        for (MsgEntity entity : list) {
                            MsgCenterStore.saveEntry(entity, type,
                                    System.currentTimeMillis());
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the page and the next cursor, where -1 means no further page. The page is served
     * from the local store when possible, otherwise fetched from the server, filtered and merged
     * with local entries.
     */
    public Pair<MsgListEntity, Long> requestMsgHistory(String tag, long myuid, long msgId, int limit, boolean needOfflineMsg) {
        long startTime = System.currentTimeMillis();

        // A limit of 0 or less returns null, which also ends getMsgList's loop.
        if (limit <= 0) {
            return null;
        }

        logIdPair(tag);
        boolean networkResult = NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext());
        long nextMsgId = -1;
        TimeRange continuousRange = mContinuousMsgMap.get(tag);
        // A request with needOfflineMsg for the first page is served from whatever is local, while
        // fetchOfflineMsgs refreshes it asynchronously.
        boolean skipLocal = (needOfflineMsg && msgId <= 0);

        List<MsgEntity> localList;
        // The store is not read on a first-page request when no continuous range is known, the
        // network is up and no offline refresh was asked for; that case goes straight to the
        // server.
        if (msgId <= 0 && continuousRange == null && networkResult && !skipLocal) {
            localList = null;
        } else {
            localList = MsgStore.queryMsgs(tag, myuid, msgId, limit, false, false, false);
            if (localList != null && localList.size() > 0) {
                if (DebugLog.enabled) {
                    DebugLog.debug("BLUE", "got " + localList.size() + " from db");
                }
                logTimeAnalyse("get from db", startTime);
                // A full page, or a page ending at an isLast message, is returned at once. With
                // limit 20, 20 local rows return immediately; 12 rows without isLast continue from
                // the 12th row's id on the server.
                if (localList.size() == limit || localList.get(localList.size() - 1).isLast) {
                    if (continuousRange == null && skipLocal) {
                        fetchOfflineMsgs(tag, myuid, limit, localList);
                    } else {
                        notifyMsgsByType(2, localList);
                    }
                    return new Pair<MsgListEntity, Long>(new MsgListEntity(localList, MsgListEntity.STATUS_NORMAL), -1L);
                }
                // With an offline refresh pending, a partial local page is returned as it is and
                // completed asynchronously.
                if (skipLocal) {
                    fetchOfflineMsgs(tag, myuid, limit, localList);
                    return new Pair<MsgListEntity, Long>(new MsgListEntity(localList, MsgListEntity.STATUS_NORMAL), -1L);
                }
                msgId = localList.get(localList.size() - 1).msgid;
            }
        }

        boolean isHidden = MsgTagHelper.isHiddenTag(tag);
        int errorCode = MsgListEntity.STATUS_NORMAL;
        boolean addedFromServer;
        // Server requests are made only for visible tags of a logged-in user. Without a network,
        // the local list is returned with STATUS_NO_NETWORK.
        if (!isHidden && myuid > 0) {
            if (!networkResult) {
                notifyMsgsByType(2, localList);
                return new Pair<MsgListEntity, Long>(new MsgListEntity(localList, MsgListEntity.STATUS_NO_NETWORK), -1L);
            }
            if (skipLocal) {
                fetchOfflineMsgs(tag, myuid, limit, localList);
                return new Pair<MsgListEntity, Long>(new MsgListEntity(localList, MsgListEntity.STATUS_NORMAL), -1L);
            }
            MsgHistoryProtocol.HistoryResult result = requestMsgsFromServer(tag, myuid,
                    msgId, limit);
            boolean isEnd;
            if (result != null && result.isSuccess()) {
                result.messages = filterMsgs(result.messages,
                        tag, myuid, msgId, limit);
                if (localList == null) {
                    localList = new ArrayList<MsgEntity>();
                }
                if (result.messages != null && result.messages.size() > 0) {

                    Set<Long> redundantMsgIds = new HashSet<Long>();

                    for (int i = 0; i < result.messages.size(); i++) {
                        redundantMsgIds.add(result.messages.get(i).msgid);
                    }
                    Set<Long> deletedMsgIds = MsgStore.getDeletedMsgIds(redundantMsgIds, myuid);
                    addedFromServer = false;
                    // Server messages are appended until the page reaches limit. Locally deleted
                    // ones are skipped, and the smallest skipped id becomes nextMsgId so
                    // getMsgList can page past them.
                    for (int i = 0; i < result.messages.size() && localList.size() < limit; i++) {
                        MsgEntity entity = result.messages.get(i);
                        // 本地已删除的消息，不显示
                        if (deletedMsgIds != null && deletedMsgIds.contains(entity.msgid)) {
                            if (DebugLog.enabled) {
                                DebugLog.debug("BLUE", "Removed a deleted msg " + entity);
                            }
                            if (nextMsgId < 0 || nextMsgId > entity.msgid) {
                                nextMsgId = entity.msgid;
                            }
                        } else {
                            localList.add(entity);
                            addedFromServer = true;
                        }
                    }
                } else {
                    errorCode = MsgListEntity.STATUS_EMPTY;
                    addedFromServer = false;
                }

                logTimeAnalyse("after remove local deleted msgs", startTime);
                isEnd = result.isEnd();
            } else if (result != null && result.isNoPermission()) {
                MsgTagHelper.addHiddenTag(tag);
                nextMsgId = -1;
                isEnd = true;
                addedFromServer = false;
            } else {
                if (DebugLog.enabled) {
                    DebugLog.debug("BLUE", "request from server failed");
                }
                errorCode = MsgListEntity.STATUS_REQUEST_FAILED;
                nextMsgId = -1;
                isEnd = false;
                addedFromServer = false;
            }

            // When the server reports the end, older local rows fill the rest. restCount is at
            // least 1: limit 20 with 20 rows still asks for one more row.
            if (isEnd && localList != null) {
                long lastCount;
                if (localList.size() > 0) {
                    lastCount = localList.get(localList.size() - 1).msgid;
                } else {
                    lastCount = msgId;
                }
                int restCount = limit - localList.size();
                if (restCount <= 0) {
                    restCount = 1;
                }
                List<MsgEntity> restEntities = MsgStore.queryMsgs(tag, myuid, lastCount, restCount, true, false, false);
                if (restEntities != null && restEntities.size() != 0) {
                    // The range is saved from 0 up to the last id, or up to the first restored id
                    // when there was no cursor. A short restore saves its oldest id as the latest
                    // id.
                    MsgStore.saveRange(tag, myuid, 0, lastCount < 0 ? restEntities.get(0).msgid : lastCount);
                    localList.addAll(restEntities);
                    if (restEntities.size() < restCount) {
                        MsgStore.saveLatestMsgId(myuid, tag, restEntities.get(restEntities.size() - 1).msgid);
                    }
                } else {
                    MsgStore.saveLatestMsgId(myuid, tag, lastCount);
                }
            }
        } else {
            nextMsgId = -1;
            addedFromServer = false;
        }

        // When the server added nothing for a visible tag of a logged-in user, the list is
        // returned unchanged. Otherwise it is merged with non-contiguous local rows between the
        // cursor and the page's oldest id.
        if (!addedFromServer && !isHidden && myuid > 0) {
            notifyMsgsByType(2, localList);
        } else {
            localList = mergeMsgLists(localList, MsgStore.queryNonConMsgs(tag, myuid,
                    msgId, (localList != null && localList.size() != 0) ? localList.get(localList.size() - 1).msgid : 0, limit));
            logTimeAnalyse("after mrege local nonConList", startTime);
            notifyMsgsByType(2, localList);
        }

        return new Pair<MsgListEntity, Long>(new MsgListEntity(localList, errorCode), nextMsgId);
    }

    private List<MsgEntity> mergeMsgLists(List<MsgEntity> localList,
                                          List<MsgEntity> nonConList) {
        // Both lists are ordered by msgid from high to low. An empty local list returns
        // nonConList, which may itself be null.
        if (localList == null || localList.size() == 0) {
            return nonConList;
        }
        List<MsgEntity> finalList = new ArrayList<MsgEntity>();
        if (nonConList != null && nonConList.size() > 0) {
            if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "got " + nonConList.size()
                        + " noneConList");
            }
            int i = 0;
            int j = 0;
            MsgEntity last = null;
            // 按msgid从大到小合并两个列表
            while (i < nonConList.size() || j < localList.size()) {
                MsgEntity entity;
                if (i < nonConList.size()) {
                    if (j < localList.size()) {
                        MsgEntity noncon = nonConList.get(i);
                        MsgEntity local = localList.get(j);
                        // The larger id is taken first. On equal ids the nonConList entry wins and
                        // both indexes advance. Local [9, 7, 5] and non-contiguous [8, 7] merge to
                        // [9, 8, 7, 5].
                        if (noncon.msgid > local.msgid) {
                            i++;
                            entity = noncon;
                        } else if (noncon.msgid < local.msgid) {
                            j++;
                            entity = local;
                        } else {
                            i++;
                            j++;
                            entity = noncon;
                        }
                    } else {
                        entity = nonConList.get(i);
                        i++;
                    }
                } else {
                    entity = localList.get(j++);
                }
                // A run of equal ids is written once, keeping the first entry taken.
                if (last == null || entity.msgid != last.msgid) {
                    finalList.add(entity);
                    last = entity;
                }
            }
            return finalList;
        }
        if (DebugLog.enabled) {
            DebugLog.debug("BLUE", "got empty noneConList");
        }
        return localList;
    }

    private void maybePullOfflineMsgs() {
        // Pulls on the first call and then only after sNetworkResumeIntervalMs has passed. The
        // timestamp is set before the pull is queued, so a failed pull still waits the full
        // interval.
        if (mLastPullTime < 0 || System.currentTimeMillis() - mLastPullTime > sNetworkResumeIntervalMs) {
            mLastPullTime = System.currentTimeMillis();
            BackgroundExecutor.getInstance().execute(new PullOfflineTask());
        }
    }

    private void pullSysOfflineMsgs() {
        if (DebugLog.enabled) {
            DebugLog.debug("BLUE", "PullSysOfflineRunnable start ");
        }
        // Runs on the caller's thread, either a PullOfflineTask or the offline pull timer.
        MsgPullProtocol3.PullResult result = new MsgPullProtocol3()
                .pullMessages(UserPrefs.getValidUserId());
        if (result != null && result.isSuccess()) {
            EnvironmentFlags.getInstance().setFlag(60, true);
            // The offset is server seconds minus uptime seconds. Server time 1,000,000 with
            // 3,600,000 ms of uptime gives 1,000,000 - 3,600 = 996,400.
            if (result.time != 0) {
                if (DebugLog.enabled) {
                    DebugLog.verbose("", "msg center pull time offset:" + (result.time - SystemClock.elapsedRealtime() / 1000L));
                }
                PreferenceManager2.getInstance().setTimeOffset(result.time - SystemClock.elapsedRealtime() / 1000L);
            }
            if (result.list == null || result.list.size() == 0) {
                return;
            }
            List<MsgEntity> specialMsgs = new ArrayList<MsgEntity>();
            long maxSpecialId = MsgStore.getMaxMsgId("special");
            for (MsgEntity entity : result.list) {
                // Entries MsgStore does not consider old are recorded with type 1 before any
                // filtering below.
                if (!MsgStore.isOldMsgId(entity.msgid)) {
                    MsgCenterStore.saveEntry(entity, 1, System.currentTimeMillis());
                }
                // A type-223 "mixeschat:" entry adds the conversation partner as a follow user,
                // but only when the user already has follow users.
                if (entity.tag.startsWith("mixeschat:") && entity.msgtype == 223
                        && FollowUserDb.hasFollowUser(entity.myuid)) {
                    DebugLog.info("followlog", " add follow user pullOfflineMsgsFromNet");
                    addFollowUser(parseFollowUid(entity.tag, UserPrefs.getValidUserId()),
                            UserPrefs.getValidUserId());
                }
                if (TextUtils.equals("", entity.tag)) {
                    handleOpTypeMsg(entity);
                    continue;
                }
                // Tags in the unsubscribe cache are skipped before anything is saved.
                if (interceptUnSubscribeMsg(entity)) {
                    continue;
                }
                // For this one tag, entries at or below the stored last push id are skipped.
                if (TextUtils.equals("mchat:1356336959", entity.tag)) {
                    DebugLog.info("", "push last msgId:" + entity.msgid);
                    if (SettingPreferences.getInstance().getLastPushMsgId() >= entity.msgid) {
                        continue;
                    }
                }
                // "special" entries newer than the stored maximum are collected for the summary
                // notification below.
                if ("special".equals(entity.tag) && entity.msgid > maxSpecialId) {
                    specialMsgs.add(entity);
                }
                if (DebugLog.enabled) {
                    DebugLog.debug("BLUE", "PullSysOfflineRunnable " + entity.tag + ", " + entity.message);
                }
                final List<MsgEntity> single = new ArrayList<MsgEntity>();
                single.add(entity);
                // Each entry is saved on its own. Only "system", "mchat:" and "home_pendant" tags
                // are announced to "TAG_ALL" right away.
                MsgStore.saveMsgList(entity.tag, entity.myuid, single);
                if (!entity.tag.equals("system") && !entity.tag.startsWith("mchat:")
                        && !entity.tag.equals("home_pendant")) {
                    continue;
                }
                final int size = single.size();
                if (size > 0) {
                    notifyNewMsgTask(mCallbacksByTag.get("TAG_ALL"), 0, new MsgCallback() {
                        @Override
                        public int dispatch(ItemInfo callback, int type) throws RemoteException {
                            return callback.onNewMsgs(single.toArray(new MsgEntity[size]), false, type);
                        }
                    });
                }
            }
            if (specialMsgs.size() == 0) {
                return;
            }
            // Sorted newest first. Up to three entries are taken and inserted at the front of the
            // list, so they are announced oldest first: t5, t4, t3 become [t3, t4, t5].
            Collections.sort(specialMsgs, sMsgTimeComparator);
            List<MsgEntity> reversed = new ArrayList<MsgEntity>();
            MsgEntity[] entitys;
            // 最多通知最新的3条
            if (specialMsgs.size() < 3) {
                entitys = new MsgEntity[specialMsgs.size()];
                for (MsgEntity entity : specialMsgs) {
                    reversed.add(0, entity);
                }
            } else {
                entitys = new MsgEntity[3];
                for (int i = 0; i < specialMsgs.size() && i != 3; i++) {
                    reversed.add(0, specialMsgs.get(i));
                }
            }
            reversed.toArray(entitys);
            notifyNewMsg("TAG_ALL", entitys, 0);
        } else {
            // A failed or null pull clears the same environment flag that a success sets.
            EnvironmentFlags.getInstance().setFlag(60, false);
        }
    }

    private boolean interceptUnSubscribeMsg(MsgEntity entity) {
        // True when the tag is in the cached unsubscribe set, which the broadcast receiver
        // updates.
        HashSet<String> tags = UnSubscribeUtil.getCacheTags();
        if (DebugLog.enabled) {
            DebugLog.verbose("UnSubscribeUtil",
                    "interceptUnSubscribeMsg cacheUnSubscribeTags " + entity.tag + ", " + tags.toString());
        }
        return tags.contains(entity.tag);
    }

    private boolean interceptGameMsg(MsgEntity entity) {
        // Only this one tag is checked. An id at or below the stored last push id is dropped as
        // already seen; otherwise the id is stored before the type check, so later copies of it
        // are dropped too.
        if (TextUtils.equals("mchat:1356336959", entity.tag)) {
            try {
                if (SettingPreferences.getInstance().getLastPushMsgId() >= entity.msgid) {
                    return true;
                }
                SettingPreferences.getInstance().setLastPushMsgId(entity.msgid);
                if (UserPrefs.isInterceptEnabled()) {
                    // With interception enabled, a message whose "extras" has type 1 goes to
                    // GameMsgDao instead of the message store. A missing "extras" throws, and the
                    // message then passes through.
                    JSONObject extras = new JSONObject(entity.message).getJSONObject("extras");
                    if (extras != null && extras.optInt("type") == 1) {
                        GameMsgDao.saveMsg(entity);
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean interceptInteractMsg(MsgEntity entity) {
        if (TextUtils.equals("mchat:1356336959", entity.tag)) {
            String message = entity.message;
            try {
                JSONObject json = new JSONObject(message);
                // The "jump" field holds a JSON string whose "params" field is another JSON
                // string. interact 0 with type 4 is intercepted only when both interception
                // preferences are on; a parse failure lets the message through.
                if (!TextUtils.isEmpty(json.optString("jump"))) {
                    String params = new JSONObject(json.optString("jump")).optString("params", "");
                    JSONObject paramsJson = new JSONObject(params);
                    int interact = paramsJson.optInt("interact", 0);
                    int type = paramsJson.optInt("type", 0);
                    if (interact == 0 && type == 4 && UserPrefs.isInteractInterceptEnabled()
                            && UserPrefs.isInterceptEnabled()) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                DebugLog.logError(e);
            }
        }
        return false;
    }

    public void sendPullQuery(String peerTag) {
        // Queues a FetchUnreadTask, which saves the tag's messages without notifying listeners.
        BackgroundExecutor.getInstance().execute(new FetchUnreadTask(peerTag));
    }

    @Override
    public boolean updateReadState(long uid, String tag, long timeStamp, boolean add,
                                   boolean uploadpersistent) {
        // Badge counts are cleared first, so they are zeroed even when the method returns false
        // below.
        MsgBadgeCache.getInstance().setCount(tag, 0);//清除计数
        MsgBadgeCache.getInstance().clearCount(tag, 0);
        // For tags that are neither ktv nor fx, a stored extra with the same timestamp means the
        // read state is already recorded, and false is returned without any update.
        if (!MsgTagHelper.isKtvTag(tag) && !MsgTagHelper.isFxTag(tag)) {
            List<MsgExtra> extras = null;
            try {
                extras = getMsgExtras(uid, tag);
            } catch (Exception e) {
                DebugLog.logError(e);
            }
            if (extras != null && extras.size() > 0) {
                for (MsgExtra extra : extras) {
                    if (extra.extraAddtime == timeStamp) {
                        return false;
                    }
                }
            }
        }

        // The timestamp is compared with msgids here: a local last id of 120 with timestamp 150
        // records 150 as read.
        long lastId = Math.max(MsgStore.getLastMsgId(tag, uid), timeStamp);
        // Prefixed system tags for a real user also update the shared uid-0 record, using the
        // larger of the two last ids.
        if (MsgTagHelper.isPrefixedSystemTag(tag) && uid != 0) {
            lastId = Math.max(MsgStore.getLastMsgId(tag, 0), lastId);
            MsgStore.updateLastReadId(0, tag, lastId);
        }
        boolean resultState = MsgStore.updateLastReadId(uid, tag, lastId);
        // The upload runs only for logged-in users. add queues it and returns true; otherwise it
        // runs on this thread and its result is returned.
        if (uploadpersistent && uid > 0) {
            NotifyReadTask task = new NotifyReadTask(uid, tag, lastId);
            if (add) {
                BackgroundExecutor.getInstance().execute(task);
                resultState = true;
            } else {
                resultState = task.execute();
            }
        }
        return resultState;
    }

    @Override
    public boolean checkMsgEnabled(long myuid, long friendId, int channelMode) {
        return MsgStore.isMsgEnabled(myuid, friendId, channelMode);
    }

    @Override
    public boolean isFollowing(long myuid, String tag, long msgId) throws RemoteException {
        return MsgStore.hasFollowFlag(myuid, tag, msgId);
    }

    @Override
    public boolean isBlocked(long myuid, String tag, long msgId) throws RemoteException {
        return MsgStore.isBlockedMsg(myuid, tag, msgId);
    }

    @Override
    public boolean isFriend(long myuid, String tag) throws RemoteException {
        return MsgStore.isFriendRecorded(myuid, tag);
    }

    @Override
    public long getLastMsgId(String tag) throws RemoteException {
        return MsgStore.getLastMsgId(tag, UserPrefs.getValidUserId());
    }

    @Override
    public int getUnreadCount() throws RemoteException {
        return NotificationHelper.getInstance().countUnread(true);
    }

    /**
     * 获取关注用户列表
     */
    @Override
    public List<FollowUsersEntity> getFollowUsers(long myuid) throws RemoteException {
        return FollowUserDb.getFollowUsers(myuid, 0);
    }

    @Override
    public int getFollowStatus(long myuid, long followuid) throws RemoteException {
        return FollowUserDb.deleteFollowUser(myuid, followuid);
    }

    @Override
    public int batchFollowUsers(List<FollowUsersEntity> entities, long myuid, boolean needCheck,
                                boolean keepLatestComein) throws RemoteException {
        return FollowUserDb.insertFollowUsers(entities, myuid, needCheck, keepLatestComein);
    }

    @Override
    public boolean hasNewMsg(long myuid) throws RemoteException {
        return FollowUserDb.hasFollowUser(myuid);
    }

    @Override
    public boolean setNotify(long uid, boolean synchronous) {
        boolean result = false;
        // Walks every unread pair, clears badges, and locally marks each tag with a positive
        // unread count read up to that pair's msgid.
        List<Pair<MsgEntity, Integer>> pairs = MsgManager.getUnreadPairs(uid, false);
        if (pairs == null) {
            return false;
        }

        List<String> tags = new ArrayList<String>();
        List<Long> msgIds = new ArrayList<Long>();

        boolean allRead = true;

        for (int i = 0; i < pairs.size(); i++) {
            Pair<MsgEntity, Integer> pair = pairs.get(i);
            String tag = pair.first.tag;
            long msgId = pair.first.msgid;
            MsgBadgeCache.getInstance().setCount(tag, 0);
            MsgBadgeCache.getInstance().clearCount(tag, 0);
            if (pair.second > 0) {
                MsgStore.updateLastReadId(uid, tag, msgId);
                if (MsgTagHelper.isPrefixedSystemTag(tag) && uid != 0) {
                    MsgStore.updateLastReadId(0, tag, msgId);
                }
                tags.add(tag);
                msgIds.add(msgId);
                allRead = false;
            }
        }

        // A server call is made only for a logged-in user with something unread. With synchronous
        // true the task is queued and false is returned; otherwise it runs on this thread and its
        // result is returned.
        if (uid > 0 && !allRead && tags.size() != 0) {
            long[] Ids = new long[msgIds.size()];
            for (int i = 0; i < Ids.length; i++) {
                Ids[i] = msgIds.get(i);
            }
            NotifyReadTask task = new NotifyReadTask(uid, tags.toArray(new String[tags.size()]), Ids);
            if (synchronous) {
                BackgroundExecutor.getInstance().execute(task);
            } else {
                result = task.execute();
            }
            return result;
        }
        if (DebugLog.enabled) {
            DebugLog.debug("BLUE", "no need to notify server all read");
        }
        // Returns true when there was nothing to upload.
        return true;
    }

    public int addFollowUser(long followuid, long myuid) {
        List<FollowUsersEntity> followUsersList = new ArrayList<FollowUsersEntity>();
        FollowUsersEntity followUsersEntity = new FollowUsersEntity();
        followUsersEntity.setMyUid(myuid);
        followUsersEntity.setUid(followuid);
        followUsersList.add(followUsersEntity);
        // Inserts a single entry with needCheck true and keepLatestComein false. Callers treat a
        // positive result as an insert.
        return FollowUserDb.insertFollowUsers(followUsersList, myuid, true, false);
    }

    private long parseFollowUid(String tag, long myuid) {
        long comein = 0;
        String regex = "_";
        // The tag must be "mixeschat:" followed by two uids joined by "_". "mixeschat:10_20" gives
        // 20 for myuid 10 and 10 for myuid 20. Any other shape gives 0, and non-numeric parts
        // throw NumberFormatException.
        if (!TextUtils.isEmpty(tag) && tag.startsWith("mixeschat:")) {
            tag = tag.replace("mixeschat:", "");
            String[] str = tag.split(regex);
            if (str.length == 2) {
                comein = Long.valueOf(str[0]);
                long uidMax = Long.valueOf(str[1]);
                DebugLog.info("followlog", " tag  " + tag + " uidMin  " +
                        comein + "  uidMax  " + uidMax);
                if (comein == myuid) {
                    return uidMax;
                }

            }
        }
        return comein;
    }

    private boolean syncLocalRead() {
        // Returns true without work inside the 10-minute window. Otherwise returns false when
        // nothing is unsynced, or queues one NotifyReadTask per record, using extraAddtime as the
        // read id.
        if (mLastLocalReadSyncTime < 0
                || System.currentTimeMillis() - mLastLocalReadSyncTime > 600000L) {
            mLastLocalReadSyncTime = System.currentTimeMillis();
        } else {
            return true;
        }
        List<MsgExtra> localRecords = MsgStore.queryUnsyncedRecords(UserPrefs.getValidUserId());
        if (localRecords == null || localRecords.size() == 0) {
            return false;
        }
        for (MsgExtra record : localRecords) {
            if (DebugLog.enabled) {
                DebugLog.debug("BLUE",
                        "try sync LocalRead2Server: " + record.extraTag + ", "
                                + record.extraAddtime + ", " + record.extraMsgid);
            }
            NotifyReadTask task = new NotifyReadTask(record.extraUid, record.extraTag, record.extraAddtime);
            BackgroundExecutor.getInstance().execute(task);
        }
        return true;
    }

    private boolean syncMsgSettings() {
        // Same throttle as syncLocalRead. Unsynced settings are uploaded in one
        // MsgSettingSyncTask; none gives false.
        if (mLastMsgSyncTime < 0
                || System.currentTimeMillis() - mLastMsgSyncTime > 600000L) {
            mLastMsgSyncTime = System.currentTimeMillis();
        } else {
            return true;
        }
        ArrayList<MsgTagSetting> pendingSettings = MsgSettingDao.getUnsyncedSettings();
        if (pendingSettings != null && pendingSettings.size() > 0) {
            MsgSettingSyncTask task = new MsgSettingSyncTask(pendingSettings);
            BackgroundExecutor.getInstance().execute(task);
        } else {
            return false;
        }
        return true;
    }

    private boolean checkPendingSync() {
        // Same throttle. Pending entries are handed to a DeleteSyncTask, which marks them read and
        // deletes their tags on the server.
        if (mLastUnreadSyncTime < 0
                || System.currentTimeMillis() - mLastUnreadSyncTime > 600000L) {
            mLastUnreadSyncTime = System.currentTimeMillis();
        } else {
            return true;
        }
        ArrayList<MsgEntity> pendingEntities = MsgSyncStore.getPendingMsgs(UserPrefs.getValidUserId(), true);
        if (pendingEntities != null && pendingEntities.size() > 0) {
            DeleteSyncTask task = new DeleteSyncTask(pendingEntities);
            BackgroundExecutor.getInstance().execute(task);
        } else {
            return false;
        }

        return true;
    }

    private void refreshMsgCache() {
        // Same throttle. No result is returned.
        if (mLastCacheSyncTime < 0
                || System.currentTimeMillis() - mLastCacheSyncTime > 600000L) {
            mLastCacheSyncTime = System.currentTimeMillis();
        } else {
            return;
        }

        MsgCacheRefresher.getInstance().refresh();
    }

    private boolean checkPendingSyncCount() {
        // Needs a logged-in user. The server count query is queued only when the store holds no
        // messages for that user.
        long myuid = UserPrefs.getValidUserId();
        if (myuid == 0) {
            return false;
        }
        boolean hasLocalMsgs = MsgStore.hasLocalMsgs(myuid);

        if (hasLocalMsgs == false) {
            SyncMsgCountTask task = new SyncMsgCountTask(myuid);
            BackgroundExecutor.getInstance().execute(task);
            return true;
        }
        return false;
    }

    @Override
    public int batchDelete(long uid, String[] tags, boolean isClearMsg, boolean network) {
        return MsgStore.deleteMsgsByTags(uid, tags, isClearMsg, network);
    }

    /**
     * Saves a tag's incoming batch while tracking chain continuity, drops duplicates and stale
     * messages, then notifies listeners of what is left. The chain check links each message's
     * lastmsgid to an id already known for the tag.
     */
    private void saveContinuouseMsgs_andNotify(final long myuid, final String tag, List<MsgEntity> msgEntities) {
        List<MsgEntity> tempList = new ArrayList<MsgEntity>();
        Iterator<MsgEntity> iterator = msgEntities.iterator();
        if (DebugLog.isVerbose()) {
            DebugLog.info("", "saveContinuouseMsgs_andNotify");
        }
        List<Long> idPairs = new LinkedList<Long>();
        // Seeds the known ids with the tag's latest id, so the first message of a batch can link
        // to what was stored before.
        collectMsgIds(tag, idPairs);
        long rangeStart = -1;
        long rangeEnd = -1;
        List<Pair<MsgEntity, Integer>> continuousPairs = null;
        List<MsgEntity> droppedList = null;
        long lastAddTime = -1;
        while (iterator.hasNext()) {
            MsgEntity thisEntity = iterator.next();

            // Type 2 entries and "minigame_over" entries are not saved, yet they stay in
            // msgEntities and are still announced.
            if (thisEntity.type == 2) {
                continue;
            }

            if (DebugLog.isVerbose()) {
                DebugLog.info("", "saveContinuouseMsgs_andNotify message:" + thisEntity.message);
            }
            if (thisEntity.tag.equals("minigame_over")) {
                continue;
            }

            // A type-299 "mixeschat:" message is dropped when the oldest continuous pair is also
            // type 299 with the same "code", or when there are no continuous pairs to compare
            // with.
            if (thisEntity.msgtype == 299 && thisEntity.tag.startsWith("mixeschat:")) {
                if (continuousPairs == null) {
                    continuousPairs = getContinuousPairs(myuid, tag);
                }
                if (continuousPairs == null || continuousPairs.size() == 0) {
                    droppedList = appendMsg(droppedList, thisEntity);
                    continue;
                }
                Pair<MsgEntity, Integer> lastPair = continuousPairs.get(continuousPairs.size() - 1);
                if (lastPair == null || lastPair.first == null) {
                    droppedList = appendMsg(droppedList, thisEntity);
                    continue;
                }
                if (lastPair.first.msgtype == 299 && isSameCode(thisEntity, lastPair.first)) {
                    droppedList = appendMsg(droppedList, thisEntity);
                    continue;
                }
            }
            if (thisEntity.tag.startsWith("")) {
                // The reference point is the end of the in-memory range if there is one, else the
                // store's last id. Addtimes come from mLastAddTimeMap, else the store. With last
                // id 500 and last addtime 10,000, id 490 at 9,850 is dropped (150 > 120) and at
                // 9,900 is kept.
                long lastMsgId = mContinuousMsgMap.containsKey(thisEntity.tag)
                        ? mContinuousMsgMap.get(thisEntity.tag).end
                        : MsgStore.getLastMsgId(thisEntity.tag, UserPrefs.getValidUserId());
                // 比本地最新消息旧且时间相差超过2分钟的消息直接丢弃
                if (thisEntity.msgid < lastMsgId && (mLastAddTimeMap.containsKey(thisEntity.tag)
                        ? mLastAddTimeMap.get(thisEntity.tag).longValue()
                        : MsgStore.getLastAddTime(thisEntity.tag, UserPrefs.getValidUserId()))
                        - thisEntity.addtime > 120L) {
                    if (droppedList == null) {
                        droppedList = new ArrayList<MsgEntity>();
                    }
                    droppedList.add(thisEntity);
                    continue;
                }
                KuqunUtils.reportMsgError(thisEntity.tag, thisEntity.msgid, thisEntity.addtime, true);
            }

            // Type 4 entries are inserted directly. A failed insert removes the entry from the
            // announcement list; for send state 2 the stored row's id is updated and the insert
            // retried.
            if (thisEntity.type == 4) {
                if (MsgStore.insertMsg(thisEntity) <= 0) {
                    iterator.remove();
                    if (thisEntity.sendState == 2) {
                        MsgStore.updateSentMsgId(thisEntity.tag, thisEntity.myuid, thisEntity.msgid);
                        MsgStore.insertMsg(thisEntity);
                    }
                }
            } else {
                // Types 1 and 3 are saved and announced but do not take part in the chain or the
                // range.
                if (thisEntity.type != 1 && thisEntity.type != 3) {
                    idPairs.add(thisEntity.msgid);
                    if (thisEntity.lastmsgid > 0) {
                        // With known ids [100], message 101 (lastmsgid 100) links. Message 103
                        // (lastmsgid 102) does not: the tag's range is dropped, the gap is fetched
                        // in the background, and a new range starts at 103.
                        if (!idPairs.contains(thisEntity.lastmsgid)) {
                            // 消息断链，补拉缺失的历史消息
                            synchronized (mContinuousMsgMap) {
                                mContinuousMsgMap.remove(tag);
                            }
                            final MsgEntity missingEntity = thisEntity;
                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    MsgManager.this.completeMissingMsg(tag, myuid, missingEntity.msgid, missingEntity.lastmsgid);
                                }
                            });
                            if (DebugLog.enabled) {
                                DebugLog.debug("msglog MsgManager", "saveContinuouseMsgs_andNotify -lastMsgId未命中-- thisEntity.lastmsgid:" + thisEntity.lastmsgid + "" + idPairs);
                            }
                            rangeStart = -1;
                        } else if (DebugLog.enabled) {
                            DebugLog.verbose("msglog MsgManager", "saveContinuouseMsgs_andNotify --lastMsgId命中- thisEntity.lastmsgid:" + thisEntity.lastmsgid + "" + idPairs);
                        }
                    }

                    if (rangeStart == -1) {
                        rangeStart = thisEntity.msgid;
                    }
                    rangeEnd = thisEntity.msgid;
                    lastAddTime = thisEntity.addtime;
                }
                tempList.add(thisEntity);
                // A message is flagged old if isOldMsg says so and the store already has it, or if
                // MsgStore considers its id old. The flag travels with the entity to storage and
                // listeners.
                if (isOldMsg(tag, thisEntity.msgid)) {
                    if (MsgStore.indexOfMsg(tag, myuid, thisEntity.msgid) > -1) {
                        thisEntity.oldMsg = true;
                    } else if (MsgStore.isOldMsgId(thisEntity.msgid)) {
                        thisEntity.oldMsg = true;
                    }
                } else if (MsgStore.isOldMsgId(thisEntity.msgid)) {
                    thisEntity.oldMsg = true;
                }
            }
        }
        boolean isNewRange = true;
        TimeRange timeRange;
        // A range found in this batch either starts a new stored range or moves the existing one's
        // end, and the last addtime is recorded for the next staleness check.
        if (rangeStart > 0 && rangeEnd > 0) {
            synchronized (mContinuousMsgMap) {
                timeRange = mContinuousMsgMap.get(tag);
                if (timeRange == null) {
                    timeRange = new TimeRange(rangeStart, rangeEnd);
                    mContinuousMsgMap.put(tag, timeRange);
                } else {
                    timeRange.end = rangeEnd;
                    isNewRange = false;
                }
                mLastAddTimeMap.put(tag, lastAddTime);
            }
        } else {
            timeRange = null;
            isNewRange = false;
        }
        // Saved together with the range information, so the store and mContinuousMsgMap describe
        // the same span.
        MsgStore.saveContinuousMsgs(myuid, tempList, isNewRange, timeRange);
        if (droppedList != null) {
            // Dropped entries are not announced; if nothing else remains, no notification goes
            // out.
            msgEntities.removeAll(droppedList);
            if (CollectionUtils.isEmpty((Collection) msgEntities)) {
                return;
            }
        }
        MsgEntity[] entitys = new MsgEntity[msgEntities.size()];
        msgEntities.toArray(entitys);
        // The tag's listeners are notified first; their returned flags seed the "TAG_ALL"
        // dispatch.
        notifyNewMsg("TAG_ALL", entitys, notifyNewMsg(tag, entitys, 0));
    }

    private boolean isSameCode(MsgEntity first, MsgEntity second) {
        // True only when both bodies are JSON with a "code" key and the codes are equal. Missing
        // bodies, a missing key or a parse error give false.
        if (first == null || second == null || TextUtils.isEmpty(first.message) || TextUtils.isEmpty(second.message)) {
            return false;
        }

        try {
            JSONObject data1 = new JSONObject(first.message);
            JSONObject data2 = new JSONObject(second.message);

            if (data1.has("code") && data2.has("code")) {
                int code = data1.optInt("code", 1);
                int code2 = data2.optInt("code", 1);
                return code == code2;
            }
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        return false;
    }

    private List<MsgEntity> appendMsg(List<MsgEntity> list, MsgEntity entity) {
        // Creates the list on first use, so batches with nothing dropped never allocate one.
        if (list == null) {
            list = new ArrayList<MsgEntity>();
        }
        list.add(entity);
        return list;
    }

    @Override
    public void checkMsgStoreIndex() {
        // Sets the indexed preference once, the first time local data exists.
        if (!SettingPreferences.getInstance().isMsgStoreIndexed() && MsgStore.hasLocalData()) {
            SettingPreferences.getInstance().markMsgStoreIndexed();
        }
    }

    public boolean isOldMsg(String tag, long msgid) {
        // Returns false and records the id when it is newer than the tag's latest: with latest
        // 100, 101 gives false and stores 101, while 90 gives true. A tag seen for the first time
        // stores the id and returns true for positive ids; ids of 0 or less give false.
        synchronized (mLatestMsgIds) {
            if (mLatestMsgIds.containsKey(tag)) {
                long lastId = mLatestMsgIds.get(tag);
                if (msgid > lastId) {
                    mLatestMsgIds.put(tag, msgid);
                    return false;
                }
            } else {
                mLatestMsgIds.put(tag, msgid);
            }
            if (msgid <= 0) {
                return false;
            }
            return true;
        }
    }

    private void completeMissingMsg(String tag, long uid, long cursor, long lastMsgId) {
        // Only "mixeschat:" tags are completed. Nothing is fetched when the missing previous
        // message is already stored.
        if (TextUtils.isEmpty(tag) || !tag.startsWith("mixeschat:")) {
            return;
        }
        if (MsgStore.indexOfMsg(tag, uid, lastMsgId) != -1) {
            return;
        }
        DebugLog.info("ChatFragment", "completeMissingMsg  requestMsgHistory");
        // 拉取服务端历史消息，并更新UI
        Pair<MsgListEntity, Long> resultPair = requestMsgHistory(tag, uid, cursor, 20, false);
        if (resultPair != null) {
            MsgListEntity fallback = resultPair.first;
            if (fallback != null && fallback.msgList != null && fallback.msgList.size() > 0) {
                sInstance.notifyAsyncFetchResult(tag, fallback);
            }
        }
    }

    private void collectMsgIds(String tag, List<Long> idList) {
        // Raises the tag's latest id to the end of its continuous range when that is larger. The
        // result, if any, becomes the first link candidate for the chain check.
        TimeRange range = mContinuousMsgMap.get(tag);
        if (range != null && range.end > 0) {
            synchronized (mLatestMsgIds) {
                Long latestMsgId = mLatestMsgIds.get(tag);
                if (latestMsgId != null) {
                    if (range.end > latestMsgId) {
                        mLatestMsgIds.put(tag, range.end);
                    }
                } else {
                    mLatestMsgIds.put(tag, range.end);
                }
            }
        }
        Long finalId = mLatestMsgIds.get(tag);
        if (finalId != null) {
            idList.add(finalId);
        }
    }

    public int notifyNewMsg(String str, MsgEntity[] entitys, int type) {
        Log.d("msgManager", "notifyNewMsg");
        if (entitys != null) {
            if (str.startsWith("mixeschat:")) {
                str = "";
            }
            final ConcurrentLinkedQueue<ItemInfo> list = mCallbacksByTag.get(str);
            // Only "TAG_ALL" notifications are also forwarded to sListener. It receives the
            // entities with the type as passed in, before the ItemInfo callbacks run.
            if (TextUtils.equals("TAG_ALL", str)) {
                MiniAppStackManager listener = sListener;
                if (listener != null) {
                    listener.onNewMsgs(entitys, false, type);
                }
            }
            final MsgEntity[] finalEntitys = entitys;
            type = notifyNewMsgTask(list, type, new MsgCallback() {
                @Override
                public int dispatch(ItemInfo callback, int flags)
                        throws RemoteException {
                    return callback.onNewMsgs(finalEntitys, false, flags);
                }
            });
        }
        return type;
    }

    private void notifyPushState(boolean isSuccess, String reason) {
        // Goes over every tag's queue, so a callback registered under several tags is told several
        // times.
        for (ConcurrentLinkedQueue<ItemInfo> callbacks : mCallbacksByTag.values()) {
            if (callbacks != null) {
                for (ItemInfo listener : callbacks) {
                    try {
                        listener.onPushState(isSuccess, reason);
                    } catch (RemoteException e) {
                        DebugLog.logError(e);
                    }
                }
            }
        }
    }

    private void notifyConnected() {
        for (ConcurrentLinkedQueue<ItemInfo> callbacks : mCallbacksByTag.values()) {
            if (callbacks != null) {
                for (ItemInfo listener : callbacks) {
                    try {
                        listener.onConnected();
                    } catch (RemoteException e) {
                        DebugLog.logError(e);
                    }
                }
            }
        }
    }

    /**
     * Dispatches to a priority-sorted copy, from highest priority down, and ORs each callback's
     * returned flags into type before the next call: start 0, the first returns 1, the second sees
     * 1 and returns 2, the result is 3.
     */
    private int notifyNewMsgTask(ConcurrentLinkedQueue<ItemInfo> callbacks,
                                 int type, MsgCallback callback) {
        if (callbacks != null && callback != null) {

            try {

                List<ItemInfo> sortedCallbacks = new LinkedList<ItemInfo>();
                sortedCallbacks.addAll(callbacks);
                Collections.sort(sortedCallbacks, sCallbackPriorityComparator);
                List<ItemInfo> deadCallbacks = new ArrayList<ItemInfo>();
                for (int i = sortedCallbacks.size() - 1; i >= 0; i--) {
                    ItemInfo l = sortedCallbacks.get(i);
                    if (l != null) {
                        try {
                            if (DebugLog.enabled) {
                                DebugLog.debug("", "MsgManager handleCallback:" + l.hashCode());
                            }
                            type |= callback.dispatch(l, type);
                            if (DebugLog.enabled) {
                                DebugLog.debug("BLUE", "handleCallback prior is " + l.getPriority());
                            }
                        } catch (RemoteException e) {
                            // Only DeadObjectException removes a callback, and only after the
                            // loop, from the live queue; other RemoteExceptions are logged and the
                            // callback stays.
                            if (e instanceof DeadObjectException) {
                                deadCallbacks.add(l);
                            }
                            DebugLog.logError(e);
                        }
                    }
                }
                if (deadCallbacks.size() > 0) {
                    for (ItemInfo l : deadCallbacks) {
                        callbacks.remove(l);
                        if (DebugLog.enabled) {
                            DebugLog.debug("BLUE", "Msgcallback remove dead object: ");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logError(e);
            }
        }
        return type;
    }

    public void notifyReconnectTagDone(String tag, MsgEntity[] entitys) {
        // Unlike notifyNewMsgTask, these per-tag calls use queue order, not priority, and failing
        // callbacks stay registered.
        if (entitys != null) {
            ConcurrentLinkedQueue<ItemInfo> list = mCallbacksByTag.get(tag);
            if (list == null || list.size() == 0) {
                if (DebugLog.enabled) {
                    DebugLog.debug("BLUE", "notifyReconnectTagDone no listener for tag " + tag);
                }
                return;
            }
            for (ItemInfo l : list) {
                try {
                    l.onReconnectTagDone(entitys);
                } catch (RemoteException e) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("BLUE", "notifyReconnectTagDone RemoteException");
                    }
                    DebugLog.logError(e);
                }
            }
        }
    }

    private void notifyAsyncFetchResult(String tag, MsgListEntity feedback) {
        // Sends the fetched page to the tag's listeners in queue order. A null result, or a tag
        // with no listeners, does nothing.
        if (feedback != null) {
            ConcurrentLinkedQueue<ItemInfo> list = mCallbacksByTag.get(tag);
            if (list == null || list.size() == 0) {
                if (DebugLog.enabled) {
                    DebugLog.debug("BLUE", "notifyAsyncFetchResult no listener for tag " + tag);
                }
                return;
            }
            if (DebugLog.enabled) {
                DebugLog.info("msglog MsgManager", "notifyAsyncFetchResult --- tag:" + tag + " list:" + list);
            }
            for (ItemInfo l : list) {
                try {
                    l.onAsyncFetchResult(feedback);
                } catch (RemoteException e) {
                    DebugLog.logError(e);
                    if (DebugLog.enabled) {
                        DebugLog.logThrowable("msglog ex", e);
                    }
                }
            }
        }
    }

    private void notifyReconnectAllDone(String[] tags) {
        // Tells "TAG_ALL" listeners which tags finished their reconnect fetch.
        ConcurrentLinkedQueue<ItemInfo> list = mCallbacksByTag.get("TAG_ALL");
        if (list == null || list.size() == 0) {
            if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "notifyReconnectAllDone no listener");
            }
            return;
        }
        for (ItemInfo l : list) {
            try {
                l.onReconnectAllDone(tags);
            } catch (RemoteException e) {
                if (DebugLog.enabled) {
                    DebugLog.debug("BLUE", "notifyReconnectAllDone RemoteException");
                }
                DebugLog.logError(e);
            }
        }
    }

    public void notifyMultiList(MsgMultiListEntity msgMultiListEntity) {
        ConcurrentLinkedQueue<ItemInfo> list = mCallbacksByTag.get("TAG_ALL");
        // sListener receives the result even when no ItemInfo callback is registered for
        // "TAG_ALL".
        MiniAppStackManager listener = sListener;
        if (listener != null) {
            listener.onMultiList(msgMultiListEntity);
        }
        if (list == null || list.size() == 0) {
            if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "notifyReconnectAllDone no listener");
            }
            return;
        }
        for (ItemInfo l : list) {
            try {
                l.onMultiList(msgMultiListEntity);
            } catch (RemoteException e) {
                if (DebugLog.enabled) {
                    DebugLog.debug("BLUE", "notifyReconnectAllDone RemoteException");
                }
                DebugLog.logError(e);
            }
        }
    }

    public void notifyMultiListForTag(String tag, MsgMultiListEntity msgMultiListEntity) {
        // Same as notifyMultiList, but for one tag's listeners and without sListener.
        ConcurrentLinkedQueue<ItemInfo> list = mCallbacksByTag.get(tag);
        if (list == null || list.size() == 0) {
            if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "notifyReconnectAllDone no listener");
            }
            return;
        }
        for (ItemInfo l : list) {
            try {
                l.onMultiList(msgMultiListEntity);
            } catch (RemoteException e) {
                if (DebugLog.enabled) {
                    DebugLog.debug("BLUE", "notifyReconnectAllDone RemoteException");
                }
                DebugLog.logError(e);
            }
        }
    }

    public int notifyNewMsg(final String str, final long msgId,
                            final MsgEntity msgEntity, int type) {
        // A null entity skips dispatch, and the incoming flags are returned unchanged.
        if (msgEntity != null) {
            final ConcurrentLinkedQueue<ItemInfo> list = mCallbacksByTag.get(str);
            type = notifyNewMsgTask(list, type, new MsgCallback() {
                @Override
                public int dispatch(ItemInfo callback, int flags) throws RemoteException {
                    return callback.onMsgPreSent(msgId, msgEntity, flags);
                }
            });
        }
        return type;
    }

    public int notifyMsgDetail(final String str, final long msgId,
                               final MsgEntity msgEntity, final boolean success, final int status,
                               final String error, int type) {
        String key = str;
        // Every "mixeschat:" tag maps to the one prefix key, so a listener registered under
        // "mixeschat:" gets send results for every such conversation.
        if (key.startsWith("mixeschat:")) {
            key = "mixeschat:";
        }
        final ConcurrentLinkedQueue<ItemInfo> list = mCallbacksByTag.get(key);
        return notifyNewMsgTask(list, type, new MsgCallback() {
            @Override
            public int dispatch(ItemInfo callback, int flags) throws RemoteException {
                return callback.onMsgSent(msgId, msgEntity, success, status, error, flags);
            }
        });
    }

    private boolean isSendCheckEnabled() {
        // The configured percentage is made positive and capped at 100 before the random draw: -30
        // becomes 30, and 250 becomes 100. It is evaluated anew on each start.
        return SystemUtils.hitProbability(Math.min(Math.abs(ConfigManager.getInstance()
                .getFloatValue(ConfigKeys.SEND_CHECK_PERCENT)), 100.0F));
    }

    private void startSendCheckTimer() {
        // At most one timer exists. The first run comes 5 minutes after scheduling, then once
        // every 24 hours.
        if (isSendCheckEnabled() && mSendCheckTimer == null) {
            mSendCheckTimer = new Timer();
            mSendCheckTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The check runs only while NetworkUtils reports offline mode, and only for a
                    // logged-in user whose last successful check is at least a day old.
                    if (NetworkUtils.isOfflineMode(KGCommonApplication.getContext())) {
                        long uid = UserPrefs.getValidUserId();
                        long currentTime = System.currentTimeMillis() / 1000L;
                        long limitTime = currentTime - 86400L;
                        if (DebugLog.enabled) {
                            DebugLog.debug("checkMSG",
                                    "sendMsgCheckInfo : uid = " + uid + ", limitTime = " + limitTime + ", currentTime = "
                                            + currentTime);
                        }
                        if (uid > 0 && limitTime >= CheckTimeStore.getInstance().getLastCheckTime(uid)) {
                            // Up to 10 tag ranges newer than the one-day limit are sent. Only
                            // status 1 records the new check time, so a failed check is retried on
                            // the next run.
                            ArrayList<MsgTagRange> infos = MsgStore.queryCheckInfos(uid, limitTime, 10);
                            if (infos != null && infos.size() > 0) {
                                MsgCheckProtocol.CheckResult result = MsgCheckProtocol.checkMessages(uid, infos);
                                if (result != null) {
                                    if (result.status == 1) {
                                        CheckTimeStore.getInstance().setLastCheckTime(uid, currentTime);
                                    }
                                    if (DebugLog.enabled) {
                                        DebugLog.debug("checkMSG",
                                                "status = " + result.status + ", errcode = " + result.errorCode + ", err = " + result.error);
                                    }
                                }
                            }
                        }
                    }
                }
            }, 300000L, 86400000L);
        }
    }

    private void stopSendCheckTimer() {
        // Cancels, purges and clears the field, so startSendCheckTimer can schedule a new timer
        // later.
        Timer timer = mSendCheckTimer;
        if (timer != null) {
            timer.cancel();
            mSendCheckTimer.purge();
            mSendCheckTimer = null;
        }
    }

    private void startOfflinePullTimer() {
        synchronized (mTimerLock) {
            if (mOfflinePullTimer == null) {
                // A positive config value in seconds replaces the interval for this and later
                // starts: 600 becomes 600,000 ms. The first pull comes after one interval, not
                // immediately.
                int intervalSecs = ConfigManager.getInstance().getIntValue(ConfigKeys.OFFLINE_PULL_INTERVAL);
                if (intervalSecs > 0) {
                    mOfflinePullIntervalMs = intervalSecs * 1000;
                }
                mOfflinePullTimer = new Timer();
                mOfflinePullTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MsgManager.this.pullSysOfflineMsgs();
                    }
                }, mOfflinePullIntervalMs, mOfflinePullIntervalMs);
            }
        }
    }

    private void stopOfflinePullTimer() {
        // Clearing the field under the lock allows the next startOfflinePullTimer to schedule a
        // fresh timer.
        synchronized (mTimerLock) {
            if (mOfflinePullTimer != null) {
                mOfflinePullTimer.cancel();
                mOfflinePullTimer.purge();
                mOfflinePullTimer = null;
            }
        }
    }

    /**
     * Accepts KGPushMessage items, whose content is parsed as JSON, or ready MsgEntity items;
     * other items and nulls are skipped. The messages are grouped by tag and routed, and command
     * messages are handled after everything else.
     */
    public <T> void handlePushMessages(List<T> messages, long myuid) {
        if (DebugLog.enabled) {
            DebugLog.verbose("MsgManager", "checkPushMessage");
        }
        if (messages == null) {
            return;
        }
        Map<String, List<MsgEntity>> normalMsgs = new HashMap<String, List<MsgEntity>>();
        Map<String, List<MsgEntity>> markedMsgs = new HashMap<String, List<MsgEntity>>();
        List<MsgEntity> cmdMsgs = new ArrayList<MsgEntity>();
        if (DebugLog.enabled) {
            DebugLog.info("MsgManager", "onPushMessage --- data个数:" + messages.size());
        }
        for (T item : messages) {
            if (item == null) {
                continue;
            }
            MsgEntity entity;
            if (item instanceof KGPushMessage) {
                KGPushMessage message = (KGPushMessage) item;
                if (DebugLog.enabled) {
                    DebugLog.verbose("MsgManager BLUE", "onPushMessage1 --- :" + message);
                }
                if (DebugLog.enabled) {
                    DebugLog.debug("", "MsgManager onPushMessage:" + message);
                }
                JSONObject json = null;
                try {
                    json = new JSONObject(message.getContent());
                    entity = MsgEntity.buildFromJson(json, myuid, false);
                } catch (JSONException e) {
                    DebugLog.logError(e);
                    entity = null;
                }
                // Content that cannot become an entity is reported with its msgid, unless its tag
                // is hidden. A parse error leaves json null, so nothing is reported.
                if (entity == null) {
                    if (json != null) {
                        String tag = json.optString("tag");
                        if (!TextUtils.isEmpty(tag) && MsgTagHelper.isHiddenTag(tag)) {
                            continue;
                        }
                        long msgId = json.optLong("msgid");
                        ExceptionReporter.getInstance()
                                .report(11163234, UserPrefs.toIntLegacy(myuid),
                                        "ErrorMsg msgId:" + msgId + "|msg:" + message.getContent() + "|myuid:" + myuid);
                    }
                    continue;
                }
            } else if (item instanceof MsgEntity) {
                entity = (MsgEntity) item;
            } else {
                entity = null;
            }
            if (entity == null) {
                continue;
            }
            if (DebugLog.enabled) {
                DebugLog.info("MsgManager", "checkPushMessage:" + entity.toString());
            }
            // Hidden tags, and "notification" entries with a jump type, are skipped before
            // grouping.
            if (MsgTagHelper.isHiddenTag(entity.tag)
                    || TextUtils.equals("notification", entity.tag) && MsgTagHelper.hasJumpType(entity.message)) {
                continue;
            }
            if (TextUtils.equals("", entity.tag)) {
                cmdMsgs.add(entity);
                continue;
            }
            // The checks short-circuit in order. interceptGameMsg also stores the new last push
            // id, so a message reaching interceptInteractMsg has already updated it.
            if (interceptUnSubscribeMsg(entity) || interceptGameMsg(entity) || interceptInteractMsg(entity)) {
                continue;
            }
            // Marked messages bypass the normal save path and are handed to MsgIdStore in one
            // call.
            if (entity.mark == 1) {
                List<MsgEntity> tagList = markedMsgs.get(entity.tag);
                if (tagList == null) {
                    tagList = new LinkedList<MsgEntity>();
                    markedMsgs.put(entity.tag, tagList);
                }
                tagList.add(entity);
                continue;
            }
            List<MsgEntity> tagList = normalMsgs.get(entity.tag);
            if (tagList == null) {
                tagList = new LinkedList<MsgEntity>();
                normalMsgs.put(entity.tag, tagList);
            }
            tagList.add(entity);
        }
        mMsgIdStore.saveMarkedMsgs(markedMsgs);
        for (Map.Entry<String, List<MsgEntity>> entry : normalMsgs.entrySet()) {
            String key = entry.getKey();
            List<MsgEntity> value = entry.getValue();
            // "offline" batches carry read records for many tags, and "offpull" batches only
            // trigger a pull. Chat tags recognised by MsgCenterFilter are not saved here.
            if ("offline".equals(key)) {
                handleOfflineMsgs(value, myuid);
            } else if ("offpull".equals(key)) {
                handleOffPullMsgs(value, myuid);
            } else if (!MsgCenterFilter.isFxChatMsg(key)) {
                // A batch without type -3, -4 or -5 entries is saved in one pass; "detect" batches
                // are ignored.
                if (!hasUnreadBreakMsg(value) && !hasMsgType4(value) && !hasMsgType5(value)) {
                    if ("detect".equals(key)) {
                        if (DebugLog.isVerbose()) {
                            DebugLog.info("MsgManager", "TAG_DETECT do nothing");
                        }
                    } else {
                        ArrayList<MsgEntity> saveList = new ArrayList<MsgEntity>();
                        for (MsgEntity entity : value) {
                            // A type-223 "mixeschat:" entry whose follow user insert succeeds
                            // saves and announces the entries collected so far immediately.
                            if (entity != null && entity.tag.startsWith("mixeschat:") && entity.msgtype == 223
                                    && FollowUserDb.hasFollowUser(entity.myuid)) {
                                DebugLog.info("followlog", " add follow user onPushMessage");
                                if (addFollowUser(parseFollowUid(entity.tag, UserPrefs.getValidUserId()),
                                        UserPrefs.getValidUserId()) > 0) {
                                    saveContinuouseMsgs_andNotify(myuid, key, saveList);
                                }
                            }
                            // "special" and "advertisement" entries are kept only when newer than
                            // the stored maximum for their tag, and never reach dispatchFxMsg.
                            if (entity != null && (entity.tag.equals("special") || entity.tag.equals("advertisement"))) {
                                long maxMsgId = MsgStore.getMaxMsgId(entity.tag.equals("special") ? "special"
                                        : "advertisement");
                                if (entity.msgid > maxMsgId) {
                                    saveList.add(entity);
                                }
                                continue;
                            }
                            saveList.add(entity);
                            dispatchFxMsg(entity);
                        }
                        saveContinuouseMsgs_andNotify(myuid, key, saveList);
                    }
                } else {
                    // Sorted by MsgEntity's natural ordering, then split into batches at each -3
                    // entry.
                    Collections.sort((List) value);
                    List<MsgEntity> batch = null;
                    MsgBreakCountEntity countEntity = null;
                    for (int i = 0; i < value.size(); i++) {
                        MsgEntity entity = value.get(i);
                        // Each -3 entry ends the current batch, clears the tag's range and saves
                        // its read record; its inner message starts the next batch. [a, b,
                        // break(c), d] saves [a, b], then [c, d].
                        if (entity.msgtype == -3) {
                            if (batch != null && batch.size() > 0) {
                                saveContinuouseMsgs_andNotify(myuid, key, batch);
                                batch = null;
                            }
                            synchronized (mContinuousMsgMap) {
                                mContinuousMsgMap.remove(key);
                            }
                            MsgUnreadBreakConEntity breakEntity = MsgUnreadBreakConEntity.parse(entity.message, myuid);
                            if (breakEntity != null && breakEntity.isValid()) {
                                MsgStore.saveReadRecord(myuid, breakEntity.readRecord);
                                entity = breakEntity.msg;
                            } else if (DebugLog.enabled) {
                                DebugLog.debug("BLUE MsgManager",
                                        "got error MsgUnreadBreakConEntity is null? " + (breakEntity == null));
                            }
                        } else if (entity.msgtype == -4) {
                            countEntity = MsgBreakCountEntity.parse(entity.message, myuid);
                            entity = countEntity.msg;
                        }
                        if (entity != null && entity.tag.equals("special")) {
                            long maxMsgId = MsgStore.getMaxMsgId("special");
                            if (entity.msgid <= maxMsgId) {
                                entity = null;
                            }
                        }
                        if (batch == null) {
                            batch = new ArrayList<MsgEntity>();
                        }
                        if (entity != null) {
                            batch.add(entity);
                        }
                    }
                    if (batch != null && batch.size() > 0) {
                        saveContinuouseMsgs_andNotify(myuid, key, batch);
                    }
                    // A count entity reporting more than one message triggers a pull for the tag
                    // after the batches are saved.
                    if (countEntity != null && countEntity.count > 1) {
                        sendPullQuery(key);
                    }
                }
            }
        }
        // Commands run after every tag has been saved, so their deletions and unread resets apply
        // to the messages just stored.
        for (MsgEntity entity : cmdMsgs) {
            handleSysCmdMsg(entity);
        }
        cmdMsgs.clear();
        normalMsgs.clear();
        markedMsgs.clear();
    }

    public void handleSysCmdMsg(MsgEntity entity) {
        if (DebugLog.enabled) {
            DebugLog.verbose("MsgManager", "handleSysCmdMsg");
        }
        if (entity != null && !TextUtils.isEmpty(entity.message)) {
            if (DebugLog.enabled) {
                DebugLog.verbose("MsgManager", "handleSysCmdMsg msgEntity:" + entity.toString());
            }
            // msgtype selects the command: 91 goes to handleOpTypeMsg, 92 to handleCmdMsg, 93
            // starts a long-chain pull; other values are ignored. Empty bodies are skipped.
            switch (entity.msgtype) {
                case 91:
                    handleOpTypeMsg(entity);
                    break;
                case 92:
                    handleCmdMsg(entity);
                    break;
                case 93:
                    pullLongChainMsgs();
                    break;
                default:
                    break;
            }
        }
    }

    private void handleCmdMsg(MsgEntity entity) {
        try {
            JSONObject json = new JSONObject(entity.message);
            int cmd = json.optInt("cmd");
            // cmd 1 resets the listed tags' configuration when the given id is at or above the
            // stored maximum. Every result is only logged, and "TAG_ALL" listeners are notified at
            // the end.
            if (cmd == 1) {
                JSONArray array = json.optJSONArray("data");
                if (array == null) {
                    return;
                }
                boolean result = false;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = (JSONObject) array.get(i);
                    String tag = item.optString("tag");
                    String msgId = item.optString("msgid");
                    if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msgId)) {
                        long id = Long.valueOf(msgId);
                        long maxMsgId = MsgStore.getMaxMsgId(tag);
                        if (DebugLog.enabled) {
                            DebugLog.verbose("MsgManager", "handleSysCmdMsg cmd = 1 maxMsgid " + maxMsgId + "" + id);
                        }
                        if (maxMsgId > 0 && id >= maxMsgId && !tag.startsWith("") && !tag.startsWith("kcompetition")
                                && !tag.startsWith("")) {
                            if (tag.startsWith("")) {
                                MsgCenterConfig.resetTag("gc_review", 0L);
                                MsgCenterConfig.resetTag("gc_star", 0L);
                                MsgCenterConfig.resetTag("gc_reward", 0L);
                                result = true;
                            } else {
                                result = MsgCenterConfig.resetTag(tag, maxMsgId);
                            }
                        }
                    }
                    if (DebugLog.enabled) {
                        DebugLog.verbose("MsgManager", "handleSysCmdMsg tag = " + tag + " result = " + result);
                    }
                }
                notifyTagAllMsg(entity);
            } else if (cmd == 2) {
                JSONArray array = json.optJSONArray("data");
                if (array == null) {
                    return;
                }
                boolean result = false;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = (JSONObject) array.get(i);
                    String tag = item.optString("tag");
                    String msgId = item.optString("msgid");
                    if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msgId)) {
                        long id = Long.valueOf(msgId);
                        long maxMsgId = MsgStore.getMaxMsgId(tag);
                        if (DebugLog.enabled) {
                            DebugLog.verbose("MsgManager", "handleSysCmdMsg cmd = 2 maxMsgid " + maxMsgId + "" + id);
                        }
                        // cmd 2 clears unread for tags that have stored messages. With a stored
                        // maximum of 500, id 600 clears the whole tag and id 300 clears only
                        // messages before 300.
                        if (maxMsgId > 0) {
                            result = id >= maxMsgId
                                    ? MsgStore.clearTagUnread(tag, UserPrefs.getValidUserId())
                                    : MsgStore.clearTagUnreadBefore(tag, UserPrefs.getValidUserId(), id);
                        }
                    }
                    if (DebugLog.enabled) {
                        DebugLog.verbose("MsgManager", "handleSysCmdMsg tag = " + tag + " result = " + result);
                    }
                }
                notifyTagAllMsg(entity);
            } else if (cmd == 3) {
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                String tag = data.optString("tag");
                JSONArray msgIds = data.optJSONArray("msgids");
                // cmd 3 deletes listed string ids. An id whose tag cannot be found returns at
                // once, skipping the remaining ids and the notification.
                if (!TextUtils.isEmpty(tag) && msgIds != null && msgIds.length() > 0) {
                    for (int i = 0; i < msgIds.length(); i++) {
                        Object item = msgIds.get(i);
                        if (item instanceof String && !TextUtils.isEmpty((String) item)) {
                            long id = Long.valueOf((String) item);
                            String tagName = MsgStore.getTagByMsgId(id);
                            if (tagName == null || TextUtils.isEmpty(tagName)) {
                                return;
                            }
                            entity.delTag = tagName;
                            MsgStore.deleteMsgById(tagName, id);
                        }
                    }
                    notifyTagAllMsg(entity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void pullLongChainMsgs() {
        // Pulls pages on the calling thread and recurses until the server reports the end. Empty
        // pages that are not the end are retried up to two times in a row: empty, empty, empty
        // makes two retries and then stops.
        if (!NetworkUtils.isNetworkReady(KGCommonApplication.getContext())) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.verbose("MsgManager", "pullLongChainMsgsFromNet start");
        }
        MsgPullProtocol.MsgPullResult result
                = new MsgPullProtocol().pullLongChainMsg(UserPrefs.getValidUserId());
        if (result != null && result.isSuccess()) {
            if (result.messages != null && result.messages.size() > 0) {
                if (DebugLog.enabled) {
                    DebugLog.verbose("MsgManager", "pullLongChainMsgsFromNet entity " + result.messages.size());
                }
                handlePushMessages(result.messages, UserPrefs.getValidUserId());
            }
            if (result.messages != null && result.messages.size() > 0 || result.isEnd()) {
                mPullRetryCount = 0;
                if (!result.isEnd()) {
                    if (DebugLog.enabled) {
                        DebugLog.verbose("MsgManager", "pullLongChainMsgsFromNet next");
                    }

                    pullLongChainMsgs();
                }
            } else if (mPullRetryCount < 2) {
                mPullRetryCount++;
                if (DebugLog.enabled) {
                    DebugLog.verbose("MsgManager", "pullLongChainMsgsFromNet next");
                }
                pullLongChainMsgs();
            } else {
                mPullRetryCount = 0;
            }
        } else {
            mPullRetryCount = 0;
        }

    }

    private interface MsgCallback {

        /**
         * Returns flags that notifyNewMsgTask ORs into the running value passed to the next
         * callback.
         */
        public int dispatch(ItemInfo callback, int type) throws RemoteException;
    }

    private class SyncMsgCountTask implements Runnable {

        private long userId;

        public SyncMsgCountTask(long uid) {
            this.userId = uid;
        }

        @Override
        public void run() {
            execute();
        }

        /**
         * Triggers a server query of all message counts; userId is stored but not passed.
         */
        public void execute() {
            QueryAllProtocol.queryAll();
        }
    }

    private class DeleteSyncTask implements Runnable {

        private ArrayList<MsgEntity> entities;

        public DeleteSyncTask(ArrayList<MsgEntity> entities) {
            this.entities = entities;
        }

        @Override
        public void run() {
            execute();
        }

        public void execute() {
            // For each pending entity, a read upload is queued and a delete entry built; the
            // pending list for the current user is cleared only after a status-1 delete reply.
            int size = entities.size();
            TagDeleteProtocol.TagDelete[] tags = new TagDeleteProtocol.TagDelete[size];
            for (int i = 0; i < size; i++) {
                TagDeleteProtocol.TagDelete tag = new TagDeleteProtocol.TagDelete();
                tag.tag = entities.get(i).tag;
                tag.msgId = entities.get(i).msgid;
                tags[i] = tag;

                NotifyReadTask task = new NotifyReadTask(UserPrefs.getValidUserId(), tag.tag, tag.msgId);
                BackgroundExecutor.getInstance().execute(task);
            }
            TagDeleteProtocol.DeleteResult result = TagDeleteProtocol.deleteTags(tags);
            if (result != null && result.status == 1) {
                if (DebugLog.enabled) {
                    DebugLog.debug("", "MsgManager MsgDelProtocol：同步删除成功");
                }
                MsgSyncStore.clearPendingMsgs(UserPrefs.getValidUserId());
            }
        }
    }

    private class MsgSettingSyncTask implements Runnable {

        private ArrayList<MsgTagSetting> settings;

        public MsgSettingSyncTask(ArrayList<MsgTagSetting> settings) {
            this.settings = settings;
        }

        @Override
        public void run() {
            execute();
        }

        public void execute() {
            // Status 1 marks the uploaded settings as synced with "1". On failure they stay
            // unsynced for the next pass.
            MsgSettingProtocol.SettingsResult result = MsgSettingProtocol.syncTags(settings);
            if (result != null && result.status == 1) {
                if (DebugLog.enabled) {
                    DebugLog.debug("msgsetting", "done sync msg setting");
                }
                MsgSettingDao.syncSettings(settings, "1");
            }
        }
    }

    private class NotifyReadTask implements Runnable {

        private long userId;
        private String[] tags;
        private long[] msgIds;

        public NotifyReadTask(long myuid, String tag, long msgId) {
            this(myuid, new String[]{tag}, new long[]{msgId});
        }

        /**
         * tags and msgIds are parallel arrays and must have the same length.
         */
        public NotifyReadTask(long myuid, String[] tags, long[] msgIds) {
            this.userId = myuid;
            this.tags = tags;
            this.msgIds = msgIds;
        }

        @Override
        public void run() {
            execute();
        }

        public boolean execute() {
            // After the server accepts the read marks, each tag gets a local read record with its
            // msgId and zero count and readMsgId.
            if (new MarkTagsReadProtocol().markTagsRead(userId, tags, msgIds)) {
                for (int i = 0; i < tags.length; i++) {
                    MsgReadRecord msgReadRecord = new MsgReadRecord();
                    msgReadRecord.tag = tags[i];
                    msgReadRecord.msgId = msgIds[i];
                    msgReadRecord.count = 0;
                    msgReadRecord.readMsgId = 0;
                    MsgStore.saveReadRecord(userId, msgReadRecord);
                }
                return true;
            }
            return false;
        }
    }

    private class FetchUnreadTask implements Runnable {

        public String tag;

        public FetchUnreadTask(String tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            // Saves each returned message on its own and does not notify listeners.
            MsgPullProtocol2.PullResult result = new MsgPullProtocol2().pullMessages(UserPrefs
                    .getValidUserId(), tag);

            if (result != null && result.isSuccess() && result.groups != null && result.groups.size() != 0) {
                for (MsgPullProtocol2.TagMessages group : result.groups) {
                    if (group != null && group.messages != null && group.messages.size() != 0) {
                        for (MsgEntity entity : group.messages) {
                            List<MsgEntity> tempList = new ArrayList<MsgEntity>();
                            tempList.add(entity);//逐一保存
                            MsgStore.saveMsgList(entity.tag, entity.myuid, tempList);
                        }
                    }
                }
            }
        }
    }

    /**
     * 拉取离线消息
     */
    private class PullOfflineTask implements Runnable {

        @Override
        public void run() {
            // Delegates to pullSysOfflineMsgs on the background executor.
            MsgManager.this.pullSysOfflineMsgs();
        }

    }

    private class MultiOfflineTask implements Runnable {

        /**
         * One batch of at most 10 tags, their addtimes, the "notification" read record (which may
         * be null) and every read record from the offline message.
         */
        public List<String> tags;
        public HashMap<String, Long> timestamps;
        public long userId;

        public MsgReadRecord record;
        public List<MsgReadRecord> records;

        public MultiOfflineTask(List<String> tags, HashMap<String, Long> timestamps, long userId,
                                MsgReadRecord record, List<MsgReadRecord> records) {
            this.tags = tags;
            this.timestamps = timestamps;
            this.userId = userId;
            this.record = record;
            this.records = records;
        }

        @Override
        public void run() {
            // The combined result goes to "TAG_ALL" listeners and sListener once all groups are
            // processed.
            MsgMultiListEntity result = fetchMultiOffline(tags, timestamps, userId, true);
            if (sInstance != null) {
                sInstance.notifyMultiList(result);
            }
        }

        /**
         * Fetches every tag of the batch in one request and processes each group. Tags that hit
         * the over-limit reply are synced and fetched once more, with repeatRetry false so there
         * is no further retry.
         */
        private MsgMultiListEntity fetchMultiOffline(List<String> tags, HashMap<String, Long> timestamps,
                                                     long myuid, boolean repeatRetry) {
            if (sInstance == null) {
                return null;
            }
            MsgMultiListEntity groups = new MsgMultiListEntity();
            if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "fetching for multi offline msgs");
            }
            MsgHistoryProtocol.MultiHistoryResult multiResult = MessageManager.getInstance().fetchUserInfos(tags, myuid);
            if (multiResult != null && multiResult.isSuccess() && multiResult.groups != null) {
                List<String> retryTags = new ArrayList<String>();
                for (MsgHistoryProtocol.HistoryResult result : multiResult.groups) {
                    if (result == null) {
                        continue;
                    }
                    if (result.isSuccess()) {
                        if (result.messages != null && result.messages.size() > 0) {
                            long dbReadId = MsgSyncStore.getReadMsgId(result.tag, myuid);
                            Iterator<MsgEntity> iterator = result.messages.iterator();
                            int unreadSystemNotifyCount = 0;
                            int systemNotifyCount = 0;
                            boolean hasSystemNotify = false;
                            boolean removedRead = false;
                            long lastSys = 0;
                            while (iterator.hasNext()) {
                                MsgEntity entity = iterator.next();
                                // For ordinary entries, the matching read record is saved, and
                                // messages at or below the stored read id are removed; removedRead
                                // then skips the extra history fetch below.
                                if (record == null || !TextUtils.equals(entity.tag, "notification")) {
                                    for (MsgReadRecord record4Sync : records) {
                                        if (TextUtils.equals(entity.tag, record4Sync.tag)) {
                                            MsgStore.saveReadRecord(myuid, record4Sync);
                                            break;
                                        }
                                    }
                                    if (entity.msgid <= dbReadId) {
                                        iterator.remove();
                                        removedRead = true;
                                    }
                                } else {
                                    // Notification entries are counted in order. Jump-type ones
                                    // are removed, and counted as unread while within
                                    // record.count; plain ones within the count set
                                    // hasSystemNotify.
                                    systemNotifyCount++;
                                    if (MsgTagHelper.hasJumpType(entity.message)) {
                                        if (record.count >= systemNotifyCount) {
                                            unreadSystemNotifyCount++;
                                            if (lastSys <= entity.msgid) {
                                                lastSys = entity.msgid;
                                            }
                                        }
                                        iterator.remove();
                                    } else if (record.count >= systemNotifyCount) {
                                        for (MsgReadRecord record4Sync : records) {
                                            if (TextUtils.equals(entity.tag, record4Sync.tag)) {
                                                MsgStore.saveReadRecord(myuid, record4Sync);
                                                break;
                                            }
                                        }
                                        hasSystemNotify = true;
                                    }
                                }
                                if (MsgManager.this.isOldMsg(entity.tag, entity.msgid)
                                        && MsgStore.indexOfMsg(entity.tag, myuid,
                                        entity.msgid) > -1) {
                                    entity.oldMsg = true;
                                }
                                if (entity.tag.startsWith("mixeschat:")
                                        && entity.msgtype == 223
                                        && FollowUserDb.hasFollowUser(entity.myuid)) {
                                    DebugLog.info("followlog", " add follow user pullOfflineMsgsFromNet");
                                    MsgManager manager = MsgManager.this;
                                    manager.addFollowUser(manager.parseFollowUid(entity.tag, UserPrefs.getValidUserId()),
                                            UserPrefs.getValidUserId());
                                }
                            }

                            boolean isMsgsAvalible = true;
                            if (record != null) {
                                // With count 2 and entries [jump 1, plain 2, plain 3], one jump is
                                // unread, so count becomes 1, never below 0. Without a plain
                                // notification in range, notification is marked read up to the
                                // last jump id and this group is not saved.
                                record.count = record.count - unreadSystemNotifyCount;
                                record.count = record.count < 0 ? 0 : record.count;

                                MsgStore.saveReadRecord(myuid, record);
                                if (!hasSystemNotify) {
                                    MsgManager.this.updateReadState(myuid, "notification", lastSys, true, true);
                                    continue;
                                }
                            }

                            // isMsgsAvalible stays true only when no message can show in the
                            // message center. Only then, with nothing removed, more history since
                            // the tag's addtime is fetched and saved.
                            for (MsgEntity item : result.messages) {
                                if (item.canShowMsgCenter()) {
                                    isMsgsAvalible = false;
                                    break;
                                }
                            }
                            if (!removedRead && isMsgsAvalible) {

                                if (DebugLog.enabled) {
                                    DebugLog.debug("BLUE", "MsgManager offlineHandle " + result.tag);
                                }
                                long lastAddTime = timestamps.get(result.tag).longValue();
                                if (lastAddTime > 0) {
                                    MsgHistoryProtocol.HistoryResult historyResult = MessageManager.getInstance()
                                            .getMessages(UserPrefs.getValidUserId(), result.tag, lastAddTime, -1, true);
                                    if (historyResult != null && historyResult.isSuccess() && historyResult.messages != null) {
                                        if (DebugLog.enabled) {
                                            DebugLog.debug("BLUE", "MsgManager offlineHandle got "
                                                    + historyResult.messages.size() + " more entities");
                                        }
                                        MsgStore.saveMsgList(result.tag, myuid, historyResult.messages);
                                    }
                                }
                            }

                            if (MsgManager.this.mFanxingMsgCenter != null &&
                                    MsgCenterFilter.isFxChatMsg(result.tag)) {
                                MsgManager.this.mFanxingMsgCenter.handleMsgList(result.tag, result.messages, myuid);
                            }
                        }

                        // A group is added to the result and announced to its tag only when the
                        // store reports the save succeeded.
                        if (MsgStore.saveMsgList(result.tag, myuid, result.messages) && sInstance != null) {
                            MsgEntity[] messageArray = new MsgEntity[result.messages.size()];
                            messageArray = result.messages.toArray(messageArray);
                            groups.msgLists.add(messageArray);
                            sInstance.notifyReconnectTagDone(result.tag, messageArray);
                        }
                    } else if (result.isOverLimit()) {
                        // Over-limit tags with a positive group id are queued for the single retry
                        // once the group sync succeeds.
                        int groupId = MsgTagHelper.parseTagId(result.tag);
                        if (groupId > 0) {
                            GroupSyncProtocol.GroupSyncResult sync = new GroupSyncProtocol().syncGroup(groupId, myuid);
                            if (sync != null && sync.isSuccess()) {
                                retryTags.add(result.tag);
                            } else if (sync != null) {
                                sync.isDuplicate();
                            }
                        }
                    }
                }
                if (repeatRetry && retryTags.size() != 0) {
                    MsgMultiListEntity retryGroups = fetchMultiOffline(retryTags, timestamps, myuid, false);
                    if (retryGroups != null && retryGroups.msgLists.size() > 0) {
                        groups.msgLists.addAll(retryGroups.msgLists);
                    }
                }
            }
            return groups;
        }
    }

    private class NotifyTagsDoneTask implements Runnable {

        public String[] tags;

        public NotifyTagsDoneTask(List<String> tagList) {
            // The list is copied into an array at construction, so later changes to it do not
            // affect the announced tags.
            this.tags = new String[tagList.size()];
            tagList.toArray(tags);
        }

        @Override
        public void run() {
            if (sInstance != null) {
                sInstance.notifyReconnectAllDone(tags);
            }
        }
    }

}
