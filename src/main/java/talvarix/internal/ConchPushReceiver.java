/*
 * Turns the parameters of one kind of cloud push into stored long settings. onRecvPush ignores
 * every push type except 6050. It reports result 2 through conchManager when fewer than three
 * parameters arrive. Otherwise it parses up to four parameters into ConfigStore preferences and
 * then reports result 1.
 */
package talvarix.internal;

import android.text.TextUtils;

import java.util.List;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.gourd.GourdEnv;
import pelmelix.common.gourd.vine.IConchManager;
import pelmelix.common.gourd.vine.cirrus.IConchPushListener;

@SdkMark(code = 58)
public class ConchPushReceiver implements IConchPushListener {
    private static volatile ConchPushReceiver instance = null;
    /**
     * Resolved once, when the singleton is built. If the lookup yields null, each
     * reportConchResult call throws inside onRecvPush's outer try and is only logged.
     */
    public IConchManager conchManager = GourdEnv.getInstance().getService(IConchManager.class);

    static {
        SdkLoadIndicator_58.trigger();
    }

    private ConchPushReceiver() {
    }

    public static ConchPushReceiver getInstance() {
        if (instance == null) {
            synchronized (ConchPushReceiver.class) {
                if (instance == null) {
                    instance = new ConchPushReceiver();
                }
            }
        }
        return instance;
    }

    @Override
    public void onRecvPush(long pushId, long msgId, int pushType, int retCode, List<String> params) {
        try {
            if (pushType != 6050) {
                Logger.log("adpater_conch", "other cmdIds: ".concat(String.valueOf(pushType)));
                return;
            }
            // The first three parameters are read by position, so a shorter or null list is
            // rejected here before any index is read.
            if (params == null || params.size() < 3) {
                conchManager.reportConchResult(pushId, msgId, pushType, retCode, 3, 2);
                return;
            }
            Logger.log("adpater_conch", "cloud params: ".concat(String.valueOf(params)));
            String p1 = params.get(0);
            String p2 = params.get(1);
            String p3 = params.get(2);
            // An empty parameter leaves its stored value unchanged. A non-numeric one makes
            // Long.parseLong throw outside the inner try, so the outer catch logs it, and the
            // later parameters and the success report are skipped.
            if (!TextUtils.isEmpty(p1)) {
                ConfigStore.getInstance();
                long v1 = Long.parseLong(p1);
                try {
                    ConfigStore.getPrefService().putLong(ConfigKeys.AdapterKeys.firstParamKey, v1);
                } catch (Throwable th) {
                }
            }
            if (!TextUtils.isEmpty(p2)) {
                ConfigStore.getInstance();
                long v2 = Long.parseLong(p2);
                try {
                    ConfigStore.getPrefService().putLong(ConfigKeys.AdapterKeys.secondParamKey, v2);
                } catch (Throwable th2) {
                }
            }
            if (!TextUtils.isEmpty(p3)) {
                ConfigStore.getInstance();
                long v3 = Long.parseLong(p3);
                try {
                    ConfigStore.getPrefService().putLong(ConfigKeys.AdapterKeys.thirdParamKey, v3);
                } catch (Throwable th3) {
                }
            }
            // The fourth parameter is optional. With exactly three parameters, control goes
            // straight to the success report.
            if (params.size() > 3) {
                String p4 = params.get(3);
                if (!TextUtils.isEmpty(p4)) {
                    ConfigStore.getInstance();
                    long v4 = Long.parseLong(p4);
                    try {
                        ConfigStore.getPrefService().putLong(ConfigKeys.AdapterKeys.fourthParamKey, v4);
                    } catch (Throwable th4) {
                    }
                }
            }
            // Sent even when a preference write failed, because the inner catches swallow those
            // failures.
            conchManager.reportConchResult(pushId, msgId, pushType, retCode, 3, 1);
        } catch (Throwable e) {
            Logger.log("adpater_conch", e);
        }
    }
}
