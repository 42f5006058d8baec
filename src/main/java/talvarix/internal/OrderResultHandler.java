package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class OrderResultHandler {
    private static volatile OrderResultHandler instance;

    static {
        SdkLoadIndicator_58.trigger();
    }

    private OrderResultHandler() {
    }

    /**
     * Double-checked locking on the volatile field.
     */
    public static OrderResultHandler getInstance() {
        if (instance == null) {
            synchronized (OrderResultHandler.class) {
                if (instance == null) {
                    instance = new OrderResultHandler();
                }
            }
        }

        return instance;
    }

    /**
     * 6276 and 6280 need a non-empty list; hasValidResult itself reports status 2 when it is
     * empty. Status 1 is sent only after the entries are stored. Other types are ignored with no
     * report.
     */
    static void reportAndStore(int type, long seqNo, long pushId, DataPacket packet) {
        StringListStruct struct = ProtoCodec.decode(packet.payload, new StringListStruct());
        switch (type) {
            case 6276:
                if (!hasValidResult(seqNo, pushId, packet, struct)) {
                    reportResult(seqNo, pushId, packet, 2);
                    return;
                }

                KcStore.getInstance();
                KcStore.importEntries(struct.list);
                reportResult(seqNo, pushId, packet, 1);
                return;
            case 6280:
                if (!hasValidResult(seqNo, pushId, packet, struct)) {
                    reportResult(seqNo, pushId, packet, 2);
                    return;
                }

                ServiceRegistry.get(TaskService.class).saveList(struct.list);
                reportResult(seqNo, pushId, packet, 1);
                return;
            default:
        }
    }

    static void reportResult(long seqNo, long pushId, DataPacket packet, int result) {
        // Callers pass 1 after storing and 2 on an empty payload.
        ServiceRegistry.get(StatReporter.class).report(seqNo, pushId, packet.type, packet.count, 3, result);
    }

    static boolean hasValidResult(long seqNo, long pushId, DataPacket packet, StringListStruct struct) {
        if (struct != null && struct.list != null && struct.list.size() > 0) {
            return true;
        } else {
            ServiceRegistry.get(StatReporter.class).report(seqNo, pushId, packet.type, packet.count, 3, 2);
            return false;
        }
    }
}
