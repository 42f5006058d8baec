package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PhoneAdapterHelper {
    public static long lastFetchTime;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public static boolean reFetchAdapterIfNeeded(boolean onlyIfNeverFetched) {
        try {
            Logger.info("PhoneAdapterUtil", "reFetchAdapterIfNeed ");
            if (ConfigStore.getInstance().getLastSyncTime() != 0 && (onlyIfNeverFetched || System.currentTimeMillis() - ConfigStore.getInstance().getLastSyncTime() <= ConfigStore.getInstance().getWeeklyInterval())) {
                return false;
            }
            DualSimFetchHelper.fetchAdapterInfo();
            Logger.info("PhoneAdapterUtil", "reFetchAdapterIfNeed exec...");
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
