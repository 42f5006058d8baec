package talvarix.internal;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class SimOrderManager {
    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Gives the IMSI of the data-traffic slot only on a dual-SIM adapter. It gives null on
     * single-SIM devices or on any Throwable. A single-SIM answer triggers one adapter re-fetch
     * before it is accepted.
     */
    private static String getDataSimImsi(Context context) {
        String imsi = null;

        try {
            boolean isDualSim = DualSimAdapter.getInstance().isDualSimAdapter();
            if (!isDualSim && DualSimAdapter.getInstance().reFetchAdapterIfNeed(isDualSim)) {
                isDualSim = DualSimAdapter.getInstance().isDualSimAdapter();
            }

            if (isDualSim) {
                int slot = DualSimAdapter.getInstance().getActiveDataTrafficSimSlot(context);
                imsi = DualSimAdapter.getInstance().getSlotIMSI(slot, context);
            }
        } catch (Throwable e) {
        }

        return imsi;
    }

    public static OrderCheckResult2 queryOrder() {
        SimCache.getInstance();
        if (SimCache.getStore().getBoolean(ConfigKeys.CacheKeys.ORDER_CACHE_ENABLED, false)) {
            String dataImsi = getDataSimImsi(SdkEnv.getAppContext());
            SimCache.getInstance();
            String cachedJson = SimCache.getStore().getValue(ConfigKeys.CacheKeys.CACHED_ORDER);
            OrderCheckResult2 cachedOrder;
            // The cache counts as a miss when the JSON is empty, fails to parse, or its fetchTime
            // fails isExpired (true while still valid).
            if (TextUtils.isEmpty(cachedJson) || (cachedOrder = SimCache.parseResult(cachedJson)) == null
                    || !SimCache.isExpired(cachedOrder.fetchTime)) {
                cachedOrder = null;
            }

            if (cachedOrder != null) {
                SimCache.getInstance();
                // The cached order is returned only when NetUtil.equalsImsi reports that the
                // current data IMSI matches CACHED_IMSI. A mismatch falls through, so the IMSI
                // is stored again and a fresh lookup runs.
                if (NetUtil.equalsImsi(dataImsi,
                        SimCache.getStore().getStringOrDefault(ConfigKeys.CacheKeys.CACHED_IMSI, null))) {
                    return cachedOrder;
                }
            }

            SimCache.getInstance();
            // Reached on a cache miss, or when the IMSI differs. The current data IMSI is recorded
            // before resolving, even when it is null.
            SimCache.getStore().putString(ConfigKeys.CacheKeys.CACHED_IMSI, dataImsi);
        }

        return resolveOrder(SdkEnv.getAppContext(), SdkEnv.licenceCode, SdkEnv.licenceKey);
    }

    private static OrderCheckResult2 resolveOrder(Context context, String orderCode, String orderKey) {
        ErrorInfo resultMsg = null;
        String phoneNumber = null;
        String imsi = null;
        try {
            SimCache.getInstance();
            String simInfoFlag = SimCache.getStore().getStringOrDefault(ConfigKeys.CacheKeys.SIM_INFO_FLAG, null);
            // An absent flag or "1" takes the else branch, which tries the phone number first and
            // falls back to the IMSI. Any other value uses the IMSI alone on dual-SIM, or the
            // phone number alone on single-SIM.
            if (simInfoFlag != null && !"1".equals(simInfoFlag)) {
                boolean isDualSim = DualSimAdapter.getInstance().isDualSimAdapter();
                if (!isDualSim && DualSimAdapter.getInstance().reFetchAdapterIfNeed(isDualSim)) {
                    isDualSim = DualSimAdapter.getInstance().isDualSimAdapter();
                }

                if (isDualSim) {
                    int slot = DualSimAdapter.getInstance().getActiveDataTrafficSimSlot(context);
                    imsi = DualSimAdapter.getInstance().getSlotIMSI(slot, context);
                } else {
                    resultMsg = new NetPhoneIpHelper2().resolveNetPhoneIp();
                    if (resultMsg != null && resultMsg.errorCode == 0) {
                        phoneNumber = resultMsg.message;
                    }
                }
            } else {
                resultMsg = new NetPhoneIpHelper2().resolveNetPhoneIp();
                if (resultMsg != null) {
                    String message = resultMsg.errorCode == 0 ? resultMsg.message : null;
                    String dataImsi = null;
                    try {
                        // Fall back to the data SIM's IMSI when no phone number is known
                        if (TextUtils.isEmpty(message)) {
                            boolean isDualSim = DualSimAdapter.getInstance().isDualSimAdapter();
                            if (!isDualSim && DualSimAdapter.getInstance().reFetchAdapterIfNeed(isDualSim)) {
                                isDualSim = DualSimAdapter.getInstance().isDualSimAdapter();
                            }

                            if (isDualSim) {
                                int slot = DualSimAdapter.getInstance().getActiveDataTrafficSimSlot(context);
                                dataImsi = DualSimAdapter.getInstance().getSlotIMSI(slot, context);
                            }
                        }
                    } catch (Throwable e) {
                    }

                    imsi = dataImsi;
                    phoneNumber = message;
                    // Drop the leading country code
                    if (message != null && message.length() > 2 && message.startsWith("86")) {
                        phoneNumber = message.substring(2);
                    }
                }
            }
        } catch (Throwable e) {
            // Only the IMSI is cleared. A phoneNumber or resultMsg set before the Throwable is
            // still passed to checkOrder.
            imsi = null;
        }

        new StringBuilder("checkOrder, imsi:").append(imsi).append(",checkingPhoneNumber:").append(phoneNumber);
        OrderCheckResult2 result = checkOrder(phoneNumber, true, imsi, orderCode, orderKey, resultMsg, true);

        try {

            int code;

            // Code 3 marks a lookup made by IMSI alone. Any lookup with a phone number, or with
            // neither identifier, reports 2.
            if (TextUtils.isEmpty(phoneNumber)) {
                if (!TextUtils.isEmpty(imsi)) {
                    code = 3;

                } else {
                    code = 2;
                }
            } else {
                code = 2;
            }

            // Only successful results are reported. A null detailInfo throws here and is printed,
            // but the result is still returned.
            if (result.errorCode == 0) {
                NetPhoneReport.reportPhoneInfo(result.isKingCard, result.detailInfo.result, result.phoneNum, imsi, code, result.requestParamType >= 10);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Holds the class lock for the whole call. This keeps the cache scan, the network query and
     * the two-slot write from interleaving across threads. The checks run in a fixed order:
     * IMSI-only shortcuts, network, missing identifiers, cache, main thread, remote query.
     */
    static OrderCheckResult2 checkOrder(String phoneNumber, boolean forceCheck, String imsi, String orderCode, String orderKey, ErrorInfo phoneGetResult, boolean useCache) {
        synchronized (SimOrderManager.class) {
            OrderCheckResult2 orderCheckResult;
            try {
                int errCode;
                int errCode2;

                if (phoneGetResult != null) {
                    errCode = phoneGetResult.errorCode;
                    // A non-null phoneGetResult must carry a non-null detail. Otherwise the call
                    // ends in -10004.
                    errCode2 = phoneGetResult.detail.result;
                } else {
                    errCode = 0;
                    errCode2 = 0;
                }

                Preferences prefs = ServiceRegistry.get(PrefsProvider.class).getPreferences();

                if (TextUtils.isEmpty(phoneNumber)) {
                    // Without a phone number, these two lookup errors are returned as they are,
                    // wrapped in outer code 0.
                    if (errCode == -20011 || errCode == -20014) {
                        OrderCheckResult2 errorResult = new OrderCheckResult2(0, errCode, phoneGetResult);
                        if (!TextUtils.isEmpty(imsi)) {
                            errorResult.requestParamType = 1;
                            errorResult.requestParamValue = imsi;
                        }

                        return errorResult;
                    }

                    // An IMSI rejected by NetFilterHelper produces the same -20011 as a failed
                    // number lookup.
                    if (!TextUtils.isEmpty(imsi) && !NetFilterHelper.isPhoneAllowed(imsi)) {
                        OrderCheckResult2 errorResult = new OrderCheckResult2(0, -20011, phoneGetResult);
                        errorResult.requestParamType = 1;
                        errorResult.requestParamValue = imsi;
                        return errorResult;
                    }

                    if (!TextUtils.isEmpty(imsi)) {
                        SimCache.getInstance();
                        OrderCheckResult2 previousResult = SimCache.loadResult();
                        // An IMSI-only check is refused with -10011 when the latest stored result
                        // succeeded and IMSI_CHECK_ENABLED is off.
                        if (previousResult != null && previousResult.errorCode == 0
                                && !prefs.getBoolean(ConfigKeys.SwitchKeys.IMSI_CHECK_ENABLED, false)) {
                            OrderCheckResult2 errorResult = new OrderCheckResult2(-10011, errCode, phoneGetResult);
                            errorResult.requestParamType = 1;
                            errorResult.requestParamValue = imsi;
                            return errorResult;
                        }
                    }
                }

                if (!NetInterfaces.isNetworkAvailable(SdkEnv.getAppContext())) {
                    return new OrderCheckResult2(-10001);
                }

                // Reached only when the network is up. networkCode carries the detail code of the
                // phone lookup.
                if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(imsi)) {
                    OrderCheckResult2 errorResult = new OrderCheckResult2(-10006, errCode, phoneGetResult);
                    errorResult.networkCode = errCode2;
                    return errorResult;
                }

                if (useCache) {
                    SimCache.getInstance();
                    if (SimCache.getStore().getBoolean(ConfigKeys.CacheKeys.RESULT_CACHE_ENABLED, true)) {
                        List<OrderCheckResult2> cachedResults = SimCache.getInstance().loadResults();
                        if (cachedResults.size() > 0) {
                            for (OrderCheckResult2 cachedResult : cachedResults) {
                                int resultStatus = cachedResult.errorCode;
                                // Entries with errorCode -1 never match. A phone number matches by
                                // phoneNum; without one, the IMSI matches by imsi.
                                if (cachedResult.errorCode != -1
                                        && (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(cachedResult.phoneNum)
                                        || TextUtils.isEmpty(phoneNumber) && imsi != null && imsi.equals(cachedResult.imsi))) {
                                    if (resultStatus == 0) {
                                        SimCache.getInstance();
                                        // TTL is in seconds. For example, 86400 expires an entry
                                        // 86,400,000 ms after fetchTime. If both keys hold -1, a
                                        // successful entry never expires.
                                        long ttl = SimCache.getStore().getLong(ConfigKeys.CacheKeys.CACHE_TTL, -1L);
                                        if (ttl == -1L) {
                                            SimCache.getInstance();
                                            ttl = SimCache.getStore().getLong(ConfigKeys.CacheKeys.DEFAULT_CACHE_TTL, 86400L);
                                        }

                                        // An expired success moves on to the next entry instead of
                                        // ending the scan.
                                        if (ttl != -1L && System.currentTimeMillis() - cachedResult.fetchTime >= ttl * 1000L) {
                                            continue;
                                        }
                                        return cachedResult;
                                    }

                                    // A reportable failure younger than RETRY_TTL (1800 s by
                                    // default, 30 minutes) returns -10007 with the cached status,
                                    // so the remote query is not repeated.
                                    if (NetFilterHelper.shouldReportError(resultStatus)) {
                                        SimCache.getInstance();
                                        long retryTtl = SimCache.getStore().getLong(ConfigKeys.CacheKeys.RETRY_TTL, 1800L);
                                        if (System.currentTimeMillis() - cachedResult.fetchTime < retryTtl * 1000L) {
                                            return new OrderCheckResult2(-10007, resultStatus, phoneGetResult);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Cache hits above can still be served on the main thread. The remote query itself
                // never runs there.
                if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                    return new OrderCheckResult2(-20016);
                }

                orderCheckResult = (new OrderStatusQuery()).queryOrderWithRetry(phoneNumber, forceCheck, imsi, orderCode, orderKey);
                orderCheckResult.phoneGetResult = orderCheckResult.toDetail(phoneGetResult);
                orderCheckResult.fetchTime = System.currentTimeMillis();
                // Failures that are not reportable are returned without being stored. Successes
                // and reportable failures go into the two slots.
                if (orderCheckResult.errorCode != 0 && !NetFilterHelper.shouldReportError(orderCheckResult.errorCode)) {
                    return orderCheckResult;
                }
                SimCache.getInstance();
            } catch (Throwable e) {
                Logger.error("SimOrder", e);
                // Any Throwable up to this point, including from the remote query, becomes -10004.
                return new OrderCheckResult2(-10004);
            }

            // Store the result in the empty slot, or overwrite the older of the two
            try {
                String firstCache = SimCache.getStore().getValue(ConfigKeys.CacheKeys.FIRST_ORDER);
                Preferences store;
                String key;
                if (TextUtils.isEmpty(firstCache)) {
                    store = SimCache.getStore();
                    key = ConfigKeys.CacheKeys.FIRST_ORDER;
                } else {
                    String secondCache = SimCache.getStore().getValue(ConfigKeys.CacheKeys.SECOND_ORDER);
                    if (TextUtils.isEmpty(secondCache)) {
                        store = SimCache.getStore();
                        key = ConfigKeys.CacheKeys.SECOND_ORDER;
                    } else {
                        OrderCheckResult2 firstResult = SimCache.parseResult(firstCache);
                        OrderCheckResult2 secondResult = SimCache.parseResult(secondCache);
                        // Equal fetch times overwrite FIRST_ORDER. If either slot fails to parse,
                        // nothing is stored, but the result is still returned.
                        if (firstResult.fetchTime > secondResult.fetchTime) {
                            store = SimCache.getStore();
                            key = ConfigKeys.CacheKeys.SECOND_ORDER;
                        } else {
                            store = SimCache.getStore();
                            key = ConfigKeys.CacheKeys.FIRST_ORDER;
                        }
                    }
                }

                store.putString(key, SimCache.toJson(orderCheckResult));
            } catch (Throwable e) {
            }

            return orderCheckResult;
        }
    }

    /**
     * Expects JSON whose "phoneNumber" field is encrypted. Parse or decrypt failures are printed
     * and nothing is queried. Event 399351 reports "1" when the decrypted number is empty.
     */
    public static void handleOrderRequest(String phoneNumberEncrypted) {
        try {
            String phoneNumber = KcUrlBuilder.decryptWithKey((new JSONObject(phoneNumberEncrypted)).getString("phoneNumber"));
            ServiceRegistry.get(TaskService.class).report(399351, TextUtils.isEmpty(phoneNumber) ? "1" : "0");
            if (!TextUtils.isEmpty(phoneNumber)) {
                SdkEnv.getAppContext();
                String licenceCode = SdkEnv.licenceCode;
                String licenceKey = SdkEnv.licenceKey;
                ResultListener listener = new ResultListener() {
                    @Override
                    public final void onResult(OrderCheckResult2 orderCheckResult) {
                        try {
                            SimCache.getInstance();
                            boolean isKingCard = orderCheckResult.isKingCard;
                            // Written for every result, failures included, with whatever
                            // isKingCard holds.
                            SimCache.getStore().putBoolean(ConfigKeys.CacheKeys.MANUAL_FLAG, isKingCard);
                            SimCache.getInstance();
                            long currentTimeMillis = System.currentTimeMillis();
                            SimCache.getStore().putLong(ConfigKeys.CacheKeys.MANUAL_TIME, currentTimeMillis);
                            ServiceRegistry.get(TaskService.class).report(399352, orderCheckResult.isKingCard ? "1" : "0");
                        } catch (Throwable e) {
                        }

                    }
                };

                try {
                    boolean posted = ServiceRegistry.get(HandlerThread2.class).post(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                // Passes no IMSI and useCache false, so the cached result list is
                                // never consulted. Phone-number shortcuts and the main-thread
                                // guard still apply.
                                OrderCheckResult2 orderCheckResult = SimOrderManager.checkOrder(phoneNumber, false, null, licenceCode, licenceKey, null, false);
                                // Only successful results with isKingCard set and a phone number
                                // are written to CACHED_ORDER, with requestType 1.
                                if (orderCheckResult.errorCode == 0 && orderCheckResult.isKingCard && !TextUtils.isEmpty(orderCheckResult.phoneNum)) {
                                    orderCheckResult.requestType = 1;
                                    SimCache.getInstance();
                                    SimCache.setFetchTime(System.currentTimeMillis());
                                    SimCache.getInstance();
                                    String json = SimCache.toJson(orderCheckResult);
                                    if (!TextUtils.isEmpty(json)) {
                                        SimCache.getStore().putString(ConfigKeys.CacheKeys.CACHED_ORDER, json);
                                    }

                                    KingCardController.getInstance().onCheckResult(orderCheckResult);
                                    KingCardController.getInstance().scheduleCheck("MANUAL_CHECK_RESULT", false, null);
                                }

                                if (listener != null) {
                                    listener.onResult(orderCheckResult);
                                }

                                if (orderCheckResult.errorCode == 0 && orderCheckResult.errorCode == 0) {
                                    NetPhoneReport.reportPhoneInfo(orderCheckResult.isKingCard, orderCheckResult.detailInfo.result, orderCheckResult.phoneNum, null, 2, orderCheckResult.requestParamType >= 10);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                        }
                    }, "checkOrder");
                    // If posting is refused or throws, the listener still receives -10004, so
                    // MANUAL_FLAG and MANUAL_TIME are always written.
                    if (!posted) {
                        listener.onResult(new OrderCheckResult2(-10004));
                        Logger.error("SimOrder", "checkOrder exe failed.");
                    }
                } catch (Throwable e) {
                    listener.onResult(new OrderCheckResult2(-10004));
                    Logger.error("SimOrder", e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
