package talvarix.internal;

import sdk.SdkMark;

@SdkMark(code = 58)
public final class OrderResultCallback extends ReportHandler {
    final OrderResultHandler owner;

    public OrderResultCallback(OrderResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onReport(int type, long seqNo, long pushId, DataPacket packet) {
        // Any Throwable from decoding or storing is logged and swallowed. Such a packet may get no
        // status report at all.
        try {
            OrderResultHandler.reportAndStore(type, seqNo, pushId, packet);
            return;
        } catch (Throwable e) {
            Logger.logStack();
            return;
        }
    }

    @Override
    public final void onError(int type, long seqNo, long pushId, DataPacket packet) {
    }
}
