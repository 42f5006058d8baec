/*
 * Keeps a cached order-check result for the current SIM, refreshes it on network, SIM and
 * listener-registration events, and pushes changes to listeners. Broadcasts reach
 * StateChangeReceiver, which calls scheduleCheck. In a ready process that posts a CheckTask as
 * message code 1 to a lazily built handler; otherwise the request goes through RemoteService.
 * CheckTask clears SimCache when the network or SIM slot changes, queries the order and passes the
 * result to onCheckResult. onCheckResult caches it, notifies local listeners, shell callbacks and,
 * when ready, RemoteCaller, and schedules retries. Checks and retries share code 1, so removing
 * code 1 cancels whichever is pending.
 */
package talvarix.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import dualsim.common.DualErrCode;
import dualsim.common.IKcActivationInterface;
import dualsim.common.IKcActivationViewer;
import dualsim.common.IKcApplyInterface;
import dualsim.common.IKcApplyViewer;
import dualsim.common.IKingCardInterface;
import dualsim.common.IKingCardShelInterface;
import dualsim.common.OrderCheckResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class KingCardController implements IKingCardInterface, IKingCardShelInterface {
    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built controller.
     */
    private static volatile KingCardController instance;
    private Handler handler;
    /**
     * 300000 ms, five minutes, used for every retry after the first and after a CheckTask failure.
     */
    private long longRetryIntervalMs = 300000;
    /**
     * Listeners are read through snapshot copies when dispatching, so changes made during a
     * callback do not disturb the loop.
     */
    private Vector<OnChangeListener> observers = new Vector();
    private boolean receiverRegistered = false;
    private boolean registered = false;
    /**
     * Starts true so the first result is dispatched even when unchanged or an error;
     * applyStateChange clears it.
     */
    private volatile boolean reportError = true;
    /**
     * Counts consecutive retries scheduled by onCheckResult and picks their delay; reset to 0 once
     * shouldReportError accepts the error code.
     */
    private int retryCount;
    /**
     * 60000 ms, one minute, used only for the first retry in a run.
     */
    private long retryIntervalMs = 60000;
    private Vector<Handler.Callback> shellObservers = new Vector();

    /**
     * One check on the handler thread: the action picks which cache clearing runs first, then the
     * order is queried for every action, including FIRST_REGISTER_LISTENER and NET_RETRY; only SIM
     * changes read the intent.
     */
    @SdkMark(code = 58)
    final class CheckTask implements Runnable {
        private String action;
        private Intent intent;

        public CheckTask(String action, Intent intent) {
            this.action = action;
            this.intent = intent;
        }

        @Override
        public final void run() {
            try {
                Logger.debug("KcState", "auto_check_msg: " + this.action);
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(this.action)) {
                    try {
                        // On Wi-Fi the adapter solution is fetched and saved before the cache
                        // decision below.
                        if (NetInterfaces.isWifiConnected(SdkEnv.getAppContext())) {
                            DualSimAdapter.getInstance().fetchSoluAndSaveSafely();
                        }
                        Preferences preferences = ServiceRegistry.get(PrefsProvider.class).getPreferences();
                        boolean isDualSimAdapter = DualSimAdapter.getInstance().isDualSimAdapter();
                        // A dual-SIM adapter only counts when the active data slot has a non-empty
                        // IMSI; otherwise clearing proceeds as on a single SIM.
                        if (isDualSimAdapter) {
                            if (TextUtils.isEmpty(DualSimAdapter.getInstance().getSlotIMSI(DualSimAdapter.getInstance().getActiveDataTrafficSimSlot(SdkEnv.getAppContext()), SdkEnv.getAppContext()))) {
                                isDualSimAdapter = false;
                            }
                        }
                        if (NetInterfaces.isMobileNetworkAvailable(SdkEnv.getAppContext()) && !isDualSimAdapter && preferences.getBoolean(PrefKeys.CacheKeys.CACHE_CLEAR_ON_NET_CHANGE, true)) {
                            String str;
                            // -1 marks an unset config, which falls back to the default key and
                            // then to 5000 ms. Example: with 5000 ms, a last clear 3000 ms ago
                            // skips clearing, while 6000 ms ago clears and stores the new time.
                            long minInterval = preferences.getLong(PrefKeys.ConfigKeys.NET_CHANGE_MIN_INTERVAL, -1L);
                            if (minInterval == -1L) {
                                minInterval = preferences.getLong(PrefKeys.ConfigKeys.NET_CHANGE_MIN_INTERVAL_DEFAULT, 5000L);
                            }
                            if (System.currentTimeMillis() - preferences.getLong(PrefKeys.CacheKeys.LAST_CACHE_CLEAR_TIME) < minInterval) {
                                str = "[MSG_NET_CHANGE_CLEAR] - Insufficient time interval between changes. min:" + String.valueOf(minInterval);
                            } else {
                                preferences.beginEdit();
                                SimCache.getInstance();
                                SimCache.clear(false);
                                preferences.putLong(PrefKeys.CacheKeys.LAST_CACHE_CLEAR_TIME, System.currentTimeMillis());
                                preferences.applyEdit();
                                str = "[MSG_NET_CHANGE_CLEAR] - cache cleared.";
                            }
                            Logger.debug("kccache", str);
                        }
                    } catch (Throwable th) {
                        Logger.error("kccache", th);
                    }
                } else {
                    if ("android.intent.action.SIM_STATE_CHANGED".equals(this.action)) {
                        Intent intent = this.intent;
                        try {
                            Preferences preferences2 = ServiceRegistry.get(PrefsProvider.class).getPreferences();
                            int lastSlot = preferences2.getInt(PrefKeys.CacheKeys.LAST_SIM_SLOT);
                            // With no intent or no slot extra the slot counts as -1, so the cache
                            // is cleared whenever the stored slot differs from -1.
                            int slot = -1;
                            if (intent != null) {
                                slot = intent.getIntExtra("slot", -1);
                            }
                            if (slot != lastSlot) {
                                preferences2.beginEdit();
                                SimCache.getInstance();
                                SimCache.clear(false);
                                preferences2.putInt(PrefKeys.CacheKeys.LAST_SIM_SLOT, slot);
                                preferences2.applyEdit();
                                Logger.debug("kccache", "[MSG_SIM_CHANGED] - cache cleared.");
                            }
                        } catch (Throwable th2) {
                            Logger.error("kccache", th2);
                        }
                    }
                }
                // Each branch above logs its own errors, so a cache failure never stops the query
                // from running.
                KingCardController.this.onCheckResult(SimOrderManager.queryOrder());
            } catch (Throwable th) {
                // Only failures of the query or its handling get here; a retry after
                // longRetryIntervalMs is posted unless some code-1 check or retry is already
                // pending.
                Logger.error("KcState", th);
                Handler retryHandler = KingCardController.this.getHandler();
                if (!retryHandler.hasMessages(1)) {
                    retryHandler.sendMessageDelayed(Message.obtain(retryHandler, 1, new CheckTask("NET_RETRY", null)), KingCardController.this.longRetryIntervalMs);
                }
            }
        }
    }

    /**
     * Supplies a new OrderStateHandler for the registration that start makes with RemoteService
     * under 3 and 536870929.
     */
    @SdkMark(code = 58)
    final class OrderStateHandlerLazy extends Lazy {
        OrderStateHandlerLazy() {
        }

        @Override
        public final Object get() {
            return new OrderStateHandler();
        }
    }

    /**
     * Supplies a new RemoteCallDispatcher for the dispatcher registration that start makes under
     * id 3.
     */
    @SdkMark(code = 58)
    final class DispatcherLazy extends Lazy {
        DispatcherLazy() {
        }

        @Override
        public final Object get() {
            return new RemoteCallDispatcher();
        }
    }

    /**
     * Turns every broadcast registered in start into a check delayed by 3000 ms.
     */
    @SdkMark(code = 58)
    final class StateChangeReceiver extends BroadcastReceiver {
        StateChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                KingCardController kingCardController = KingCardController.this;
                // A null intent gives an empty action, which matches neither branch in CheckTask
                // and so leads to a plain order query.
                String str = "";
                if (intent != null) {
                    str = intent.getAction();
                }
                kingCardController.scheduleCheck(str, false, intent);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Double-checked locking builds the single controller on first use, even under concurrent
     * first calls.
     */
    public static KingCardController getInstance() {
        if (instance == null) {
            synchronized (KingCardController.class) {
                if (instance == null) {
                    instance = new KingCardController();
                }
            }
        }
        return instance;
    }

    private KingCardController() {
    }

    /**
     * Maps the internal result to the public one. kingcard is 0 on any error code, else 1 or -1;
     * for example errorCode 0 with isKingCard false gives -1. Without detailInfo, product is 0 and
     * stateTag is null.
     */
    private static OrderCheckResult buildResult(OrderCheckResult2 orderCheckResult2) {
        String str = null;
        OrderCheckResult orderCheckResult = new OrderCheckResult();
        orderCheckResult.kingcard = orderCheckResult2.errorCode != 0 ? 0 : orderCheckResult2.isKingCard ? 1 : -1;
        orderCheckResult.product = orderCheckResult2.detailInfo != null ? orderCheckResult2.detailInfo.productIdentity : 0;
        if (orderCheckResult2.detailInfo != null) {
            str = orderCheckResult2.detailInfo.stateTag;
        }
        orderCheckResult.stateTag = str;
        // Only an 11-character number is copied, and only in masked form.
        if (orderCheckResult2.phoneNum != null && orderCheckResult2.phoneNum.length() == 11) {
            orderCheckResult.phoneNum = NetFilterHelper.maskPhone(orderCheckResult2.phoneNum);
        }
        int operator;
        // operator is 1 whenever phoneNum is non-empty, so a 10-character number still gives 1
        // while phoneNum stays unset; otherwise it comes from the IMSI.
        if (!TextUtils.isEmpty(orderCheckResult2.phoneNum)) {
            operator = 1;
        } else {
            operator = DeviceInfo2.getOperator(orderCheckResult2.imsi);
        }
        orderCheckResult.operator = operator;
        orderCheckResult.activationUrl = KcUrlBuilder.buildUrl(orderCheckResult2, false);
        return orderCheckResult;
    }

    /**
     * Builds the result from the cache when one is stored. Otherwise, or if loading fails, it
     * returns a new result with just activationUrl assigned.
     */
    @Override
    public OrderCheckResult getResult() {
        try {
            SimCache.getInstance();
            OrderCheckResult2 loadResult = SimCache.loadResult();
            if (loadResult != null) {
                return buildResult(loadResult);
            }
        } catch (Throwable th) {
            Logger.error("KcState", th);
        }
        OrderCheckResult orderCheckResult = new OrderCheckResult();
        orderCheckResult.activationUrl = KcUrlBuilder.buildUrlForCurrentUser(false);
        return orderCheckResult;
    }

    /**
     * Null and duplicate listeners are ignored; each new listener schedules a
     * FIRST_REGISTER_LISTENER check.
     */
    @Override
    public void registerOnChangeListener(OnChangeListener onChangeListener) {
        if (onChangeListener != null && !this.observers.contains(onChangeListener)) {
            this.observers.add(onChangeListener);
            scheduleCheck("FIRST_REGISTER_LISTENER", false, null);
        }
    }

    @Override
    public void unRegisterOnChangeListener(OnChangeListener onChangeListener) {
        if (onChangeListener != null && this.observers.contains(onChangeListener)) {
            this.observers.remove(onChangeListener);
        }
    }

    /**
     * A callback already in the list is not added again; each newly added one schedules the same
     * FIRST_REGISTER_LISTENER check.
     */
    @Override
    public void registerShellOnChangeListener(Handler.Callback callback) {
        if (this.shellObservers != null && !this.shellObservers.contains(callback)) {
            this.shellObservers.add(callback);
            scheduleCheck("FIRST_REGISTER_LISTENER", false, null);
        }
    }

    @Override
    public void unRegisterShellOnChangeListener(Handler.Callback callback) {
        if (this.shellObservers != null && this.shellObservers.contains(callback)) {
            this.shellObservers.remove(callback);
        }
    }

    /**
     * Callers pass SdkEnv.isReady() as isReady, so the early return never applies to them.
     */
    public final void dispatchChanged(OrderCheckResult orderCheckResult, boolean isReady) {
        if (isReady) {
            // In a ready process the state is sent to RemoteCaller under 3 and 536870929 before
            // local delivery.
            Bundle bundle = new Bundle();
            bundle.putParcelable("state", orderCheckResult);
            ServiceRegistry.get(RemoteCaller.class).send(3, 536870929, bundle);
        }
        if (!isReady && SdkEnv.isReady()) {
            return;
        }
        if (this.observers.size() != 0) {
            // Iterates a copy so a listener may register or unregister inside onChanged without a
            // ConcurrentModificationException.
            Iterator it = new ArrayList<OnChangeListener>(this.observers).iterator();
            while (it.hasNext()) {
                ((OnChangeListener) it.next()).onChanged(orderCheckResult);
            }
        }
        if (this.shellObservers.size() != 0) {
            Iterator it2 = new ArrayList<Handler.Callback>(this.shellObservers).iterator();
            while (it2.hasNext()) {
                Handler.Callback callback = (Handler.Callback) it2.next();
                // A failed put is logged and the partial JSON is still delivered.
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("kingcard", orderCheckResult.kingcard);
                    jSONObject.put("activationUrl", orderCheckResult.activationUrl);
                    jSONObject.put("phoneNum", orderCheckResult.phoneNum);
                    jSONObject.put("operator", orderCheckResult.operator);
                    jSONObject.put("product", orderCheckResult.product);
                } catch (Throwable ignored) {
                    Logger.logException();
                }
                Message message = new Message();
                message.obj = jSONObject.toString();
                // what 0 marks a state change; dispatchNetworkChanged uses 1.
                message.what = 0;
                callback.handleMessage(message);
            }
        }
    }

    /**
     * Follows the same path as dispatchChanged but sends under 536870930, calls onNetworkChanged,
     * and sends what 1 shell messages whose JSON also carries stateTag.
     */
    public final void dispatchNetworkChanged(OrderCheckResult orderCheckResult, boolean isReady) {
        if (isReady) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("state", orderCheckResult);
            ServiceRegistry.get(RemoteCaller.class).send(3, 536870930, bundle);
        }
        if (!isReady && SdkEnv.isReady()) {
            return;
        }
        if (this.observers.size() != 0) {
            Iterator it = new ArrayList<OnChangeListener>(this.observers).iterator();
            while (it.hasNext()) {
                ((OnChangeListener) it.next()).onNetworkChanged(orderCheckResult);
            }
        }
        if (this.shellObservers.size() != 0) {
            Iterator it2 = new ArrayList<Handler.Callback>(this.shellObservers).iterator();
            while (it2.hasNext()) {
                Handler.Callback callback = (Handler.Callback) it2.next();
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("kingcard", orderCheckResult.kingcard);
                    jSONObject.put("activationUrl", orderCheckResult.activationUrl);
                    jSONObject.put("phoneNum", orderCheckResult.phoneNum);
                    jSONObject.put("operator", orderCheckResult.operator);
                    jSONObject.put("product", orderCheckResult.product);
                    jSONObject.put("stateTag", orderCheckResult.stateTag);
                } catch (Throwable ignored) {
                    Logger.logException();
                }
                Message message = new Message();
                message.what = 1;
                message.obj = jSONObject.toString();
                callback.handleMessage(message);
            }
        }
    }

    /**
     * Built lazily on the HandlerThread2 looper under this object's lock, so checks and retries
     * run one at a time on that thread.
     */
    private synchronized Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler(ServiceRegistry.get(HandlerThread2.class).getLooper()) {
                @Override
                public final void handleMessage(Message message) {
                    super.handleMessage(message);
                    // Only code-1 messages whose obj is a Runnable are executed; all others are
                    // ignored.
                    if (message.what != 1) {
                        return;
                    }
                    if (message.obj != null && (message.obj instanceof Runnable)) {
                        ((Runnable) message.obj).run();
                    }
                }
            };
        }
        return this.handler;
    }

    public final void start(boolean listenForChanges) {
        BroadcastReceiver receiver;
        // The order-state handler is registered at most once per controller, whatever
        // listenForChanges is.
        if (!this.registered) {
            ServiceRegistry.get(RemoteService.class).register(3, 536870929, new OrderStateHandlerLazy());
            this.registered = true;
        }
        // The dispatcher, the receiver for Wi-Fi AP, SIM and connectivity broadcasts, and the
        // CommandHandler for the listed ids are registered together, at most once.
        if (listenForChanges) {
            if (!this.receiverRegistered) {
                ServiceRegistry.get(RemoteCaller.class).registerDispatcher(3, new DispatcherLazy());
                receiver = new StateChangeReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
                intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                try {
                    // A failed receiver registration is only logged, and receiverRegistered is
                    // still set, so later calls do not try again.
                    SdkEnv.getAppContext().registerReceiver(receiver, intentFilter);
                } catch (Throwable th) {
                    Logger.error("KcState", th);
                }
                List<Integer> arrayList = new ArrayList<>();
                arrayList.add(Integer.valueOf(6032));
                arrayList.add(Integer.valueOf(6034));
                arrayList.add(Integer.valueOf(6039));
                arrayList.add(Integer.valueOf(6040));
                arrayList.add(Integer.valueOf(2071));
                arrayList.add(Integer.valueOf(6048));
                arrayList.add(Integer.valueOf(6200));
                ServiceRegistry.get(StatReporter.class).register(arrayList, new CommandHandler());
                this.receiverRegistered = true;
            }
        }
    }

    public final void scheduleCheck(String str, boolean immediate, Intent intent) {
        // Debounce example: a connectivity broadcast at 0 s and a SIM broadcast at 1 s leave only
        // the SIM check, which runs at 4 s; immediate runs it on the next loop pass.
        if (SdkEnv.isReady()) {
            Logger.error("KcState", LogPrefix.getPrefix(SdkEnv.getAppContext()) + "-- notifyCheck msg: " + str + "   immediate: " + immediate);
            // only the latest pending check is kept
            getHandler().removeMessages(1);
            Runnable checkTask = new CheckTask(str, intent);
            Message obtain = Message.obtain(getHandler(), 1, checkTask);
            Handler handler = getHandler();
            long delay = 3000L;
            if (immediate) {
                delay = 0L;
            }
            handler.sendMessageDelayed(obtain, delay);
            return;
        }
        // Outside a ready process the message type, the immediate flag and the intent are
        // forwarded to RemoteService under 3 and 536870914.
        Bundle bundle = new Bundle();
        bundle.putString("msgType", str);
        bundle.putBoolean("immediate", immediate);
        bundle.putParcelable("extra", intent);
        ServiceRegistry.get(RemoteService.class).send(3, 536870914, bundle, null);
    }

    /**
     * Logs the result, caches and dispatches it against the previous state, always reports a
     * network change, and then either schedules a retry or resets retryCount.
     */
    public final void onCheckResult(OrderCheckResult2 orderCheckResult2) {
        StringBuilder stringBuilder = new StringBuilder("[checkChange]: ");
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("errorCode:");
        stringBuffer.append(orderCheckResult2.errorCode);
        stringBuffer.append(", isKingCard:");
        stringBuffer.append(orderCheckResult2.isKingCard);
        stringBuffer.append(", requestParamType:");
        stringBuffer.append(orderCheckResult2.requestParamType);
        stringBuffer.append(", requestParamValue:");
        stringBuffer.append(orderCheckResult2.requestParamValue);
        if (orderCheckResult2.detailInfo != null) {
            stringBuffer.append(", unicomRet:");
            stringBuffer.append(orderCheckResult2.detailInfo.result);
            stringBuffer.append(", Product:");
            stringBuffer.append(orderCheckResult2.detailInfo.productIdentity);
        }
        if (orderCheckResult2.phoneGetResult != null) {
            stringBuffer.append(", phone-ErrorCode:");
            stringBuffer.append(orderCheckResult2.phoneGetResult.code);
            stringBuffer.append("[");
            stringBuffer.append(DualErrCode.printCodeName(orderCheckResult2.phoneGetResult.code));
            stringBuffer.append("], phone-Source:");
            stringBuffer.append(orderCheckResult2.phoneGetResult.freeType);
            stringBuffer.append(", phone-subErrCode:");
            stringBuffer.append(orderCheckResult2.phoneGetResult.subCode);
            stringBuffer.append(", phone-Ip:");
            stringBuffer.append(orderCheckResult2.phoneGetResult.requestParam);
            stringBuffer.append(", phone-NetworkCode:");
            stringBuffer.append(orderCheckResult2.phoneGetResult.flag);
            stringBuffer.append(", phone-imsi:");
            stringBuffer.append(orderCheckResult2.phoneGetResult.requestType);
        }
        stringBuilder.append(stringBuffer.toString());
        Logger.debug("KcState", stringBuilder.toString());
        getInstance();
        // Read before any save so comparisons use the previous result.
        OrderCheckResult2 currentState = getCurrentState();
        // On success the result is always cached, but listeners hear of it only if it differs from
        // the previous one or reportError is still true.
        if (orderCheckResult2.errorCode == 0) {
            boolean isStateChanged = isStateChanged(currentState, orderCheckResult2);
            SimCache.getInstance();
            SimCache.saveResult(orderCheckResult2);
            if (isStateChanged || this.reportError) {
                applyStateChange(orderCheckResult2);
            }
        } else {
            OrderCheckResult2 stateToApply;
            if (currentState != null) {
                SimCache.getInstance();
                // For an error with a cached result, requestType 1 checks isExpired and other
                // types check isSameMonth on the cached fetchTime. When that check is true the
                // cache is kept and the error is dispatched only while reportError holds. When it
                // is false the error overwrites the cache and is dispatched.
                boolean keepCached = currentState.requestType == 1 ? SimCache.isExpired(currentState.fetchTime) : SimCache.isSameMonth(currentState.fetchTime);
                if (keepCached) {
                    stateToApply = this.reportError ? orderCheckResult2 : null;
                } else {
                    SimCache.getInstance();
                    SimCache.saveResult(orderCheckResult2);
                    stateToApply = orderCheckResult2;
                }
            } else {
                // With nothing cached, an error is saved and dispatched like a success.
                SimCache.getInstance();
                SimCache.saveResult(orderCheckResult2);
                stateToApply = orderCheckResult2;
            }
            if (stateToApply != null) {
                applyStateChange(stateToApply);
            }
        }
        // Runs for every result, success or error.
        dispatchNetworkChange(orderCheckResult2);
        // A retry is scheduled only when shouldReportError rejects the code, and it replaces any
        // pending check.
        if (!NetFilterHelper.shouldReportError(orderCheckResult2.errorCode)) {
            getHandler().removeMessages(1);
            Runnable checkTask = new CheckTask("NET_RETRY", null);
            Message obtain = Message.obtain(getHandler(), 1, checkTask);
            Handler handler = getHandler();
            // first retry is quick, later ones use the longer interval
            long delay;
            if (this.retryCount == 0) {
                delay = this.retryIntervalMs;
            } else {
                delay = this.longRetryIntervalMs;
            }
            handler.sendMessageDelayed(obtain, delay);
            this.retryCount++;
            // Wrapping to 2 instead of 0 keeps later retries on the five-minute delay; for example
            // counts 0, 1, 2 give delays of 60000, 300000 and 300000 ms.
            if (this.retryCount == Integer.MAX_VALUE) {
                this.retryCount = 2;
            }
            return;
        }
        // A code that shouldReportError accepts ends the retry run, so the next failure again
        // starts with the one-minute delay.
        this.retryCount = 0;
    }

    /**
     * Returns the result last cached through SimCache, which onCheckResult also uses as its
     * previous state.
     */
    public static OrderCheckResult2 getCurrentState() {
        SimCache.getInstance();
        return SimCache.loadResult();
    }

    /**
     * Clears reportError before dispatching, so afterwards only real changes or overwritten errors
     * reach listeners.
     */
    private void applyStateChange(OrderCheckResult2 orderCheckResult2) {
        this.reportError = false;
        dispatchChanged(buildResult(orderCheckResult2), SdkEnv.isReady());
    }

    /**
     * The result passes through buildResult, so network listeners see the same mapping as state
     * listeners.
     */
    private void dispatchNetworkChange(OrderCheckResult2 orderCheckResult2) {
        dispatchNetworkChanged(buildResult(orderCheckResult2), SdkEnv.isReady());
    }

    /**
     * Clears SimCache with true unless SHELL_CACHE_SWITCH is stored as 0; an unset key reads as -1
     * and so clears. Any failure is swallowed.
     */
    public static void clearCacheIfNeeded() {
        try {
            if (ServiceRegistry.get(PrefsProvider.class).getPreferences().getInt(PrefKeys.ConfigKeys.SHELL_CACHE_SWITCH, -1) != 0) {
                SimCache.getInstance();
                SimCache.clear(true);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each call builds a new interface with its own bridge.
     */
    @Override
    public IKcApplyInterface generateApplyInterface(Context context) {
        return new ApplyInterfaceImpl(context);
    }

    @Override
    public IKcActivationInterface generateActivationInterface(Context context) {
        return new ActivationInterfaceImpl(context);
    }

    /**
     * A null on exactly one side counts as a change. The fields are then compared in order
     * (errorCode, isKingCard, phoneNum, imsi, product identity), and the first difference returns
     * true.
     */
    private static boolean isStateChanged(OrderCheckResult2 lastResult, OrderCheckResult2 newResult) {
        if (lastResult == null && newResult != null || lastResult != null && newResult == null) {
            return true;
        }
        if (lastResult.errorCode != newResult.errorCode) {
            return true;
        }
        if (lastResult.isKingCard != newResult.isKingCard) {
            return true;
        }
        if (NetUtil.isDifferent(lastResult.phoneNum, newResult.phoneNum)) {
            return true;
        }
        if (NetUtil.isDifferent(lastResult.imsi, newResult.imsi)) {
            return true;
        }
        // A missing detailInfo on either side throws inside the try and counts as a change, so two
        // otherwise equal results without detailInfo return true.
        boolean productChanged = false;
        try {
            if (lastResult.detailInfo.productIdentity != newResult.detailInfo.productIdentity) {
                productChanged = true;
            }
        } catch (Throwable ignored) {
            productChanged = true;
        }
        return productChanged;
    }

    /**
     * A new viewer is built on every call; none is cached.
     */
    @Override
    public IKcApplyViewer generateApplyViewer(Context context) {
        return new ApplyWebView(context);
    }

    @Override
    public IKcActivationViewer generateActivationView(Context context) {
        return new ActivationWebView(context);
    }

    @Override
    public String getGuid() {
        return ServiceRegistry.get(ConnectionHandler.class).getGuid();
    }
}
