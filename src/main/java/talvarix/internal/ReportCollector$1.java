/*
 * Sends a batch of collected event records as one ListMessage on command 3651. When the send
 * finishes, it stores the current time as the report sync time. The records list is captured at
 * construction and copied when run executes, so each element must be an EventRecord or the cast
 * fails into the swallowing catch.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkMark;

import pelmelix.common.gourd.GourdEnv;
import pelmelix.common.gourd.vine.ISharkQueue;
import pelmelix.common.gourd.vine.cirrus.ISharkCallBack;

@SdkMark(code = 58)
final class ReportCollector$1 implements Runnable {
    final ReportCollector reportCollector;
    final ArrayList records;

    ReportCollector$1(ReportCollector reportCollector, ArrayList records) {
        this.reportCollector = reportCollector;
        this.records = records;
    }

    @Override
    public final void run() {
        ListMessage msg;
        try {
            msg = new ListMessage();
            msg.items = new ArrayList<EventRecord>();
            for (Object o : records) {
                msg.items.add((EventRecord) o);
            }
            // An empty batch sends nothing and leaves the sync time untouched.
            if (msg.items.size() > 0) {
                ISharkQueue iTmsSharkQueue = GourdEnv.getInstance().getService(ISharkQueue.class);
                if (iTmsSharkQueue == null) {
                    return;
                }
                iTmsSharkQueue.sendShark(3651, ProtoCodec.encode(msg), new ISharkCallBack() {
                    @Override
                    public void onFinish(int i, int i2, int i3, int i4, byte[] data) {
                        ConfigStore.getInstance();
                        long time = System.currentTimeMillis();
                        try {
                            ConfigStore.getPrefService().putLong(ConfigKeys.ReportKeys.syncTimeKey, time);
                        } catch (Throwable th) {
                        }
                    }
                });
            }
        } catch (Throwable th) {
        }
    }
}
