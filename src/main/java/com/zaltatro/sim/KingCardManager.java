/*
 * KingCardManager wraps the TalvaRixManager SDK as a process-wide singleton. Creating it starts
 * setupSdk, which only proceeds in the foreground process. setupSdk runs SDK init once on a worker
 * thread, guarded by the initializing and initialized flags. On success it registers itself for
 * order-check callbacks, which record the phone number in PhoneNumberStore and keep the latest
 * OrderCheckResult. SimInfoProvider calls ensureInitialized to retry setup, and calls
 * isDualSimAvailable to learn whether the SDK can be used yet.
 */
package com.zaltatro.sim;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.sim.support.DualSimSupport;
import com.zaltatro.sim.support.PhoneNumberStore;

import dualsim.common.IKingCardInterface;
import dualsim.common.ILogPrint;
import dualsim.common.OrderCheckResult;

import pelmelix.common.TalvaRixManager;

class KingCardManager implements IKingCardInterface.OnChangeListener {
    private Context appContext;
    private OrderCheckResult orderResult;
    /**
     * Written by the worker thread outside the lock and read without it by isDualSimAvailable, so
     * it is volatile. It stays false until init succeeds.
     */
    private volatile boolean initialized = false;
    private final Object lock = new Object();
    /**
     * Guarded by lock. It prevents a second init from starting while one is still running on the
     * worker thread.
     */
    private boolean initializing = false;

    private static volatile KingCardManager instance;

    private KingCardManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        setupSdk();
    }

    /**
     * Double-checked locking on the volatile instance, using SimInfoLock.class as the monitor. The
     * first caller's context decides which application context is stored.
     */
    public static KingCardManager getInstance(Context appContext) {
        if (instance == null) {
            synchronized (SimInfoLock.class) {
                if (instance == null) {
                    instance = new KingCardManager(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * 设置手管相关
     */
    private void setupSdk() {
        // In any other process setupSdk does nothing, so initialized stays false and
        // isDualSimAvailable keeps returning false there.
        if (!KGCommonApplication.isForeProcess()) {
            return;
        }

        if (SimDebug.enabled) {
            TalvaRixManager.getInstance().setLogEnable(SimDebug.enabled);
            TalvaRixManager.getInstance().setLogPrint(new ILogPrint() {
                @Override
                public void print(String s) {
                    if (SimDebug.enabled) {
                        DebugLog.info("sim_info", "TalvaRixManager:" + s);
                        DebugLog.debug("sim_info", "TalvaRixManager:" + s);
                    }
                }
            });
        }
        // 初始化
        initAsync();
    }

    /**
     * 手管是否可用
     */
    boolean isDualSimAvailable() {
        if (!KGCommonApplication.isForeProcess()) {
            return false; // 非主进程不工作
        }
        boolean result = false;
        if (initialized) {
            result = TalvaRixManager.getInstance()
                    .getDualSimManager(KGCommonApplication.getContext())
                    .isDualSimAdapter();
        }
        return result;
    }

    /**
     * 进行异步初始化
     */
    private void initAsync() {
        // Checks and sets the flags in one critical section, so two concurrent callers cannot both
        // reach runOnWorkerThread.
        synchronized (lock) {
            if (initialized || initializing) {
                if (SimDebug.enabled) {
                    SimDebug.log("isInitSuc:" + initialized + "isIniting:" + initializing);
                }
                return;
            }
            initializing = true;
        }

        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // SDK init runs off the calling thread. Until it finishes, isDualSimAvailable
                // returns false.
                initialized = TalvaRixManager.getInstance().init(appContext);
                if (initialized) {
                    // Only after a successful init is this manager registered, so onNetworkChanged
                    // can fire only once init has succeeded.
                    TalvaRixManager.getInstance().getKingCardManager(KGCommonApplication.getContext()).registerOnChangeListener(KingCardManager.this);
                } else {
                    ExceptionReporter.getInstance().report(
                            11227817,
                            1,
                            "手管初始化失败,guid="
                    );
                }
                synchronized (lock) {
                    if (SimDebug.enabled) {
                        SimDebug.log("reset isInitSuc:" + initialized);
                    }
                    // Clearing initializing even after a failure is what lets a later
                    // ensureInitialized start a new attempt.
                    initializing = false;
                }
            }
        });
    }

    /**
     * 保证手管 SDK 已经被正常初始化
     */
    void ensureInitialized() {
        if (!KGCommonApplication.isForeProcess()) {
            return;
        }

        if (!DualSimSupport.isSupported(appContext)) {
            return;
        }

        // isDualSimAvailable is always false while initialized is false, so this amounts to
        // retrying while init has not yet succeeded. A retry issued while one is in flight stops
        // at the initializing check.
        if (!initialized && !isDualSimAvailable()) {
            setupSdk();
        }
    }

    private OrderCheckResult fetchPhone(OrderCheckResult orderCheckResult) {
        if (DebugLog.enabled) {
            DebugLog.debug("dev-log-imsi", "fetchPhone:" + (orderCheckResult != null ? orderCheckResult.toString() : "null"));
        }
        // Null results and empty numbers both clear the stored number to "". The result itself is
        // returned unchanged.
        if (orderCheckResult != null && !TextUtils.isEmpty(orderCheckResult.phoneNum)) {
            PhoneNumberStore.getInstance().setPhoneNumber(orderCheckResult.phoneNum);
        } else {
            PhoneNumberStore.getInstance().setPhoneNumber("");
        }
        return orderCheckResult;
    }

    @Override
    public void onChanged(OrderCheckResult orderCheckResult) {
    }

    @Override
    public void onNetworkChanged(OrderCheckResult orderCheckResult) {
        // Keeps the latest result, which may be null, for getOrderResult. The phone-number side
        // effect happens in fetchPhone.
        orderResult = fetchPhone(orderCheckResult);
    }

    public void clearOrderResult() {
        orderResult = null;
    }

    public OrderCheckResult getOrderResult() {
        return orderResult;
    }
}
