/*
 * Answers dual-SIM questions (telephony binder, subscriber id, available slots, dual or single
 * status, active slot, per-permission slot) by preferring cloud-delivered solutions over local
 * platform calls. Every query except getSimSlot first requires isCableAllowed, then records step
 * 399378 and looks up a Bundle in DualSimDataManager by a fixed sub-code. When a Bundle exists, it
 * records 399379 and runs the matching DualSimQueryFactory call. A zero code is reported to
 * DualSimReporter, and every outcome goes to SimStatReporter; without a Bundle, a local fallback
 * is used. The singleton holds a lazily built SubscriberIdReader and a cached permission list.
 */
package talvarix.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import android.support.v4.content.ContextCompat;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.gourd.GourdEnv;
import pelmelix.common.gourd.vine.IActionReportService;
import pelmelix.common.gourd.vine.ICableBox;

@SdkMark(code = 58)
public class DualSimManager {
    private static volatile DualSimManager instance = null;
    /**
     * Created on the first local fallback by getSubscriberIdReaderInstance.
     */
    private SubscriberIdReader subscriberIdReader = null;
    DualSimReporter recorder = null;
    private IActionReportService actionReporter = null;
    /**
     * Filled on the first hasPermissionForType call from the permissions the package manifest
     * requests, not from those actually granted.
     */
    private List<String> grantedPermissions = new ArrayList<String>();

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Failures while resolving the reporters are swallowed, so recorder or actionReporter can stay
     * null.
     */
    private DualSimManager() {
        try {
            recorder = DualSimReporter.getInstance();
            actionReporter = GourdEnv.getInstance().getService(IActionReportService.class);
            Logger.debug("DualSimInternalManager", "create DualSimManager::constructor");
        } catch (Throwable e) {
        }
    }

    /**
     * Runs the refresh only when three conditions all hold. More than 10000 ms must have passed
     * since lastFetchTime, neither isDualSim nor isSingleSim may return true, and more than the
     * daily interval must have passed since the last sync. Example: a call 4 s after the previous
     * fetch returns false at once. lastFetchTime is set just before the refresh, so even a failed
     * refresh blocks retries for 10 s.
     */
    public static boolean fetchSolutionThrottled() {
        Logger.info("PhoneAdapterUtil", "fetchSoluAndSaveSafely called");
        if (System.currentTimeMillis() - PhoneAdapterHelper.lastFetchTime < 10000) {
            Logger.info("PhoneAdapterUtil", "fetchSoluAndSaveSafely ignore");
        } else if (!getInstance().isDualOrSingleSim()) {
            long now = System.currentTimeMillis();
            ConfigStore.getInstance();
            long lastSyncTime = ConfigStore.getLastSyncTime();
            ConfigStore.getInstance();
            if (now - lastSyncTime > ConfigStore.getDailyInterval()) {
                Logger.info("PhoneAdapterUtil", "fetchSoluAndSaveSafely executed");
                PhoneAdapterHelper.lastFetchTime = System.currentTimeMillis();
                return DualSimFetchHelper.refreshDualSimState();
            }
        }
        return false;
    }

    /**
     * Allows access only when the host_env cable's "hasPermission" string parses as true and
     * READ_PHONE_STATE is granted to the host context. A missing box, cable or value gives false.
     * checkSelfPermission returns 0 only for PERMISSION_GRANTED, so any nonzero result denies
     * access.
     */
    private static boolean isCableAllowed() {
        boolean allowed = false;
        try {
            ICableBox iCableBox = GourdEnv.getInstance().getService(ICableBox.class);
            if (iCableBox != null) {
                ICableBox.ICable iCable = iCableBox.getCable("host_env");
                if (iCable != null) {
                    String hasPermission = (String) iCable.charging("hasPermission", null);
                    Logger.debug("DualSimInternalManager", "cable hasPermission:".concat(String.valueOf(hasPermission)));
                    allowed = hasPermission != null ? Boolean.parseBoolean(hasPermission) : false;
                } else {
                    allowed = false;
                }
            } else {
                allowed = false;
            }
            if (allowed && ContextCompat.checkSelfPermission(GourdEnv.getInstance().getHostContext(), "android.permission.READ_PHONE_STATE") != 0) {
                return false;
            }
        } catch (Throwable e) {
        }
        return allowed;
    }

    private SubscriberIdReader getSubscriberIdReaderInstance() {
        if (this.subscriberIdReader == null) {
            this.subscriberIdReader = new SubscriberIdReader();
        }
        return this.subscriberIdReader;
    }

    static Bundle getBundleForSlot(int solutionCode) {
        try {
            return DualSimDataManager.getInstance().getBundle(solutionCode, false);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Index 0 uses subCode0, index 1 uses subCode1, and any other index, including negatives, uses
     * subCode2. Example: getImsi(2, ctx) looks up 1008. A failed lookup returns null, which sends
     * callers to their local fallback.
     */
    private static Bundle getBundleForSim(int simIndex, int subCode0, int subCode1, int subCode2) {
        try {
            return simIndex == 0 ? DualSimDataManager.getInstance().getBundle(subCode0, false) :
                   simIndex == 1 ? DualSimDataManager.getInstance().getBundle(subCode1, false) :
                   DualSimDataManager.getInstance().getBundle(subCode2, false);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns null when the cable check fails, when SecurityGuard blocks the cloud path, or when
     * anything throws. Without a cloud Bundle, the local telephony service is returned no matter
     * what simIndex is.
     */
    public static ITelephony getTelephony(Context context, int simIndex) {
        ITelephony iTelephony = null;
        try {
            if (!isCableAllowed()) {
                return null;
            }
            recordStep(399378, "get_telephony");
            Bundle bundle = getBundleForSim(simIndex, 1003, 1004, 1005);
            if (bundle != null) {
                recordStep(399379, "get_telephony");
                Logger.verbose("DualsimCloudAdapter", "use cloudsim");
                // Checked only after step 399379 is recorded, so a blocked call still leaves both
                // steps in the collector.
                if (SecurityGuard.isBlocked()) {
                    return null;
                }
                CallResult callResult = DualSimQueryFactory.queryTelephony(context, simIndex, bundle);
                if (callResult.code == 0) {
                    DualSimReporter.report("get_telephony");
                }
                // The context and SIM index are passed so a failure report can list them in its
                // extra info.
                Object[] objArr = {context, Integer.valueOf(simIndex)};
                SimStatReporter.reportFromBundle(bundle, callResult.code, objArr);
                iTelephony = (ITelephony) callResult.value;
            } else {
                iTelephony = TelephonyServiceFetcher.getITelephony(context);
            }
            return iTelephony;
        } catch (Throwable e) {
            return null;
        }
    }

    public static DualSimManager getInstance() {
        if (instance == null) {
            synchronized (DualSimManager.class) {
                if (instance == null) {
                    instance = new DualSimManager();
                }
            }
        }
        return instance;
    }

    /**
     * Kept only while ReportCollector is enabled, and each code/step pair is stored once.
     */
    static void recordStep(int solutionCode, String step) {
        ReportCollector.getInstance().recordEvent(solutionCode, step);
    }

    public static boolean setEnabled(boolean enable) {
        return PhoneAdapterHelper.reFetchAdapterIfNeeded(enable);
    }

    /**
     * Only types 7, 11, 14, 21 and 24 map to a permission; any other type returns false. Flag 4096
     * is PackageManager.GET_PERMISSIONS. The list is loaded once and tried again only while it
     * stays empty, for example after a NameNotFoundException.
     */
    private boolean hasPermissionForType(Context context, int type) {
        if (this.grantedPermissions.size() == 0) {
            try {
                String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(), 4096).requestedPermissions;
                this.grantedPermissions.addAll(Arrays.asList(permissions));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        String perm = null;
        if (type == 24) {
            perm = "android.permission.ACCESS_FINE_LOCATION";
        } else {
            switch (type) {
                case 7: perm = "android.permission.GET_PACKAGE_SIZE"; break;
                case 11: perm = "android.permission.READ_CALL_LOG"; break;
                case 14: perm = "android.permission.READ_SMS"; break;
                case 21: perm = "android.permission.READ_CONTACTS"; break;
            }
        }
        return perm != null && this.grantedPermissions.contains(perm);
    }

    public static boolean isSupported() {
        return DualSimFetchHelper.dualSim;
    }

    public static boolean hasSolution() {
        return DualSimFetchHelper.refreshDualSimState();
    }

    /**
     * Without a cloud Bundle, the locally read subscriber id is returned for every simIndex.
     */
    public final String getImsi(int simIndex, Context context) {
        String imsi = null;
        try {
            if (!isCableAllowed()) {
                return null;
            }
            recordStep(399378, "get_imsi");
            Bundle bundle = getBundleForSim(simIndex, 1006, 1007, 1008);
            if (bundle != null) {
                recordStep(399379, "get_imsi");
                Logger.verbose("DualsimCloudAdapter", "use cloudsim");
                // Only whether a context was supplied goes into the report parameters, not the
                // context itself.
                Object[] objArr = {Integer.valueOf(simIndex), Boolean.valueOf(context != null)};
                CallResult callResult = DualSimQueryFactory.queryStringField(simIndex, context, bundle);
                if (callResult.code == 0) {
                    DualSimReporter.report("get_imsi");
                }
                SimStatReporter.reportFromBundle(bundle, callResult.code, objArr);
                imsi = (String) callResult.value;
            } else {
                getSubscriberIdReaderInstance();
                imsi = SubscriberIdReader.getSubscriberId3(context);
            }
            return imsi;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Locally, the loop covers index 0 only. The result is [0] when the default subscriber id is
     * readable and an empty list otherwise.
     */
    public final ArrayList<Integer> getAvailableSlots(Context context) {
        ArrayList<Integer> slots = null;
        try {
            if (!isCableAllowed()) {
                return null;
            }
            recordStep(399378, "get_available_slot");
            Bundle bundle = getBundleForSlot(1033);
            if (bundle != null) {
                recordStep(399379, "get_available_slot");
                Logger.verbose("DualsimCloudAdapter", "use cloudsim");
                Object[] objArr = {Boolean.valueOf(context != null)};
                CallResult callResult = DualSimQueryFactory.queryIntList(context, bundle);
                if (callResult.code == 0) {
                    DualSimReporter.report("get_available_slot");
                }
                SimStatReporter.reportFromBundle(bundle, callResult.code, objArr);
                slots = (ArrayList) callResult.value;
            } else {
                getSubscriberIdReaderInstance();
                slots = new ArrayList<Integer>();
                for (int i = 0; i <= 0; i++) {
                    if (SubscriberIdReader.getSubscriberId3(context) != null) {
                        slots.add(i);
                    }
                }
            }
            return slots;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Without a cloud Bundle this returns false, since isDual is set only from the cloud query's
     * value.
     */
    public final boolean isDualSim() {
        boolean isDual = false;
        try {
            if (!isCableAllowed()) {
                return false;
            }
            recordStep(399378, "is_dual");
            Bundle bundle = getBundleForSlot(1001);
            if (bundle != null) {
                recordStep(399379, "is_dual");
                Logger.verbose("DualsimCloudAdapter", "isDualSimCards");
                CallResult callResult = DualSimQueryFactory.queryBooleanValue(bundle);
                if (callResult.code == 0) {
                    DualSimReporter.report("is_dual");
                }
                SimStatReporter.reportFromBundle(bundle, callResult.code, null);
                isDual = (Boolean) callResult.value;
            } else {
                getSubscriberIdReaderInstance();
            }
        } catch (Throwable th) {
        }
        return isDual;
    }

    /**
     * The local fallback assumes slot 1, which maps to index 0. Example: a cloud value of 2 gives
     * 1; values above 2 or below 0 pass through unchanged, and failures give -1.
     */
    public final int getActiveSim(Context context) {
        int simIndex = -1;
        try {
            if (!isCableAllowed()) {
                return -1;
            }
            recordStep(399378, "get_active_sim");
            Bundle bundle = getBundleForSlot(1022);
            if (bundle != null) {
                recordStep(399379, "get_active_sim");
                Logger.verbose("DualsimCloudAdapter", "use cloudActive");
                Object[] objArr = {Boolean.valueOf(context != null)};
                CallResult callResult = DualSimQueryFactory.queryIntegerValue(context, bundle);
                if (callResult.code == 0) {
                    DualSimReporter.report("get_active_sim");
                }
                SimStatReporter.reportFromBundle(bundle, callResult.code, objArr);
                simIndex = (Integer) callResult.value;
            } else {
                getSubscriberIdReaderInstance();
                simIndex = 1;
            }
        } catch (Throwable e) {
            return -1;
        }
        // 1-based slot numbers become 0-based indexes, 0 means none
        return simIndex == 0 ? -1 :
               simIndex == 1 ? 0 :
               simIndex == 2 ? 1 : simIndex;
    }

    /**
     * Returns -1 when the manifest does not request the permission tied to permissionType. Returns
     * 2 when no cloud Bundle exists for the sub-code. Otherwise it returns the cloud value; for
     * example, type 11 needs READ_CALL_LOG and looks up 1136. There is no cable check and no
     * try/catch here, so exceptions from the query reach the caller.
     */
    public final int getSimSlot(Context context, int permissionType) {
        if (!hasPermissionForType(context, permissionType)) {
            return -1;
        }
        int subCode;
        switch (permissionType) {
            case 21:
                subCode = 1146;
                break;
            case 24:
                subCode = 1149;
                break;
            case 7:
                subCode = 1132;
                break;
            case 11:
                subCode = 1136;
                break;
            case 14:
                subCode = 1139;
                break;
            default:
                subCode = 1000;
                break;
        }
        if (subCode == 1000) {
            return 2;
        }
        String actionName = PermissionNameMapper.getPermissionName(permissionType);
        recordStep(399378, actionName);
        Bundle bundle = getBundleForSlot(subCode);
        if (bundle != null) {
            recordStep(399379, actionName);
            CallResult callResult = DualSimQueryFactory.queryInt(context, permissionType, bundle);
            if (callResult.code == 0) {
                int value = (Integer) callResult.value;
                // The success report joins the action name and the returned slot with "@@", e.g.
                // name@@1.
                DualSimReporter.report(PermissionNameMapper.getPermissionName(permissionType) + "@@" + value);
            }
            Object[] objArr = {context, Integer.valueOf(permissionType)};
            SimStatReporter.reportFromBundle(bundle, callResult.code, objArr);
            return ((Integer) callResult.value).intValue();
        }
        return 2;
    }

    /**
     * Short-circuits, so isSingleSim and its step records run only when isDualSim returns false.
     */
    public final boolean isDualOrSingleSim() {
        return isDualSim() || isSingleSim();
    }

    /**
     * Same cloud flow as isDualSim, but with sub-code 10005; without a Bundle it returns false.
     */
    public final boolean isSingleSim() {
        boolean isSingle = false;
        try {
            if (!isCableAllowed()) {
                return false;
            }
            recordStep(399378, "is_single");
            Bundle bundle = getBundleForSlot(10005);
            if (bundle != null) {
                recordStep(399379, "is_single");
                Logger.verbose("DualsimCloudAdapter", "isSingleSimCard");
                CallResult callResult = DualSimQueryFactory.queryBooleanValue(bundle);
                if (callResult.code == 0) {
                    DualSimReporter.report("is_single");
                }
                SimStatReporter.reportFromBundle(bundle, callResult.code, null);
                isSingle = (Boolean) callResult.value;
            } else {
                getSubscriberIdReaderInstance();
            }
        } catch (Throwable th) {
        }
        return isSingle;
    }
}
