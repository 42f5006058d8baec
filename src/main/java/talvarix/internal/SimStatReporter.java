/*
 * Uploads per-adapter outcome statistics for cloud dual-SIM solutions, at most once a day per
 * adapter. reportFromBundle pulls the adapter, rule and solution ids from a solution Bundle and
 * builds extra info for failed calls. It then hands off to reportSimEvent, which checks and
 * updates a per-adapter timestamp before sending a type-99 message on command 4060.
 */
package talvarix.internal;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.gourd.GourdEnv;
import pelmelix.common.gourd.vine.ISharkQueue;
import pelmelix.common.gourd.vine.cirrus.ISharkCallBack;

@SdkMark(code = 58)
public final class SimStatReporter {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public static void reportSimEvent(int adapterId, int actionCode, int logicId, int retCode, String extraInfo) {
        boolean shouldReport;
        long lastTime = ConfigStore.getInstance().getPrefService().getLong(ConfigKeys.AdapterKeys.reportTimeKeyBase + adapterId, 0L);
        ConfigStore.getInstance();
        long currentTime = System.currentTimeMillis();
        // At most one report per adapter within a day
        if (lastTime < 0 || Math.abs(lastTime - currentTime) >= 86400000) {
            ConfigStore.getInstance();
            // Updated before sending, whether or not a queue turns out to exist.
            ConfigStore.setTimestamp(adapterId, currentTime);
            shouldReport = true;
        } else {
            shouldReport = false;
        }
        if (shouldReport) {
            ItemWrapperMessage msg = new ItemWrapperMessage();
            msg.type = 99;
            msg.items = new ArrayList<>();
            StringMapMessage item = new StringMapMessage();
            item.values = new HashMap<>();
            // Keys 1 to 6 carry, in order, the solution id, the rule id, the adapter id, the
            // result code, the extra info and an empty string.
            item.values.put(1, String.valueOf(actionCode));
            item.values.put(2, String.valueOf(logicId));
            item.values.put(3, String.valueOf(adapterId));
            item.values.put(4, String.valueOf(retCode));
            item.values.put(5, extraInfo);
            item.values.put(6, "");
            msg.items.add(item);
            ISharkQueue queue = GourdEnv.getInstance().getService(ISharkQueue.class);
            if (queue != null) {
                queue.sendShark(4060, ProtoCodec.encode(msg), new ISharkCallBack() {
                    @Override
                    public void onFinish(int i, int i2, int i3, int i4, byte[] data) {
                    }
                });
            }
        }
    }

    public static void reportFromBundle(Bundle config, int result, Object[] params) {
        int adapterId = config.getInt("adapter_id");
        int logicId = config.getInt("rule_id");
        int actionCode = config.getInt("solution_id");
        String extraInfo = "";
        // Successful calls report empty extra info. Failures list each parameter after a file
        // separator; for example, {true} gives "params=/true" on Android, and null params give an
        // empty string.
        if (result != 0) {
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                sb.append("params=");
                for (Object p : params) {
                    sb.append(File.separator).append(p);
                }
            }
            extraInfo = sb.toString();
        }
        reportSimEvent(adapterId, actionCode, logicId, result, extraInfo);
    }
}
