/*
 * Wraps a single int count as a one-field tagged message: tag 0 is required on read and is written
 * on every call, even when the count is 0.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// 单整数消息
@SdkMark(code = 58)
public final class CountValue extends BaseMessage {

    public int count = 0;          // 默认为0

    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final BaseMessage newInit() {
        return new CountValue();
    }

    @Override
    public final void readFrom(JceInputStream jceStream) {
        count = jceStream.readInt(count, 0, true);               // 必需
    }

    @Override
    public final void writeTo(JceOutputStream jceStream) {
        // 总是写入计数字段
        jceStream.writeInt(count, 0);
    }
}
