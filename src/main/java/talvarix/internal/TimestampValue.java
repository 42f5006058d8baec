/*
 * Carries one optional long at tag 0 and is nested at tag 4 of EncryptedPacket. writeTo omits the
 * tag when the value is 0L, and readFrom passes the current value as the fallback, so a zero
 * timestamp travels as an empty struct.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// 单长整数消息
@SdkMark(code = 58)
public final class TimestampValue extends BaseMessage {

    public long timestamp = 0L;

    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final BaseMessage newInit() {
        return new TimestampValue();
    }

    @Override
    public final void readFrom(JceInputStream jceStream) {
        timestamp = jceStream.readLong(timestamp, 0, false);    // 可选
    }

    @Override
    public final void writeTo(JceOutputStream jceStream) {
        // 跳过0值
        if (0 != timestamp) {
            jceStream.writeLong(timestamp, 0);
        }
    }
}
