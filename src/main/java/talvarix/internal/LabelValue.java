/*
 * Carries one string label at tag 0, required on read and written on every call, with the same
 * layout as TextValue apart from the field name.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// 单字符串消息
@SdkMark(code = 58)
public final class LabelValue extends BaseMessage {

    public String label = "";      // 默认为空字符串

    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final BaseMessage newInit() {
        return new LabelValue();
    }

    @Override
    public final void readFrom(JceInputStream jceStream) {
        label = jceStream.readString(0, true);                   // 必需
    }

    @Override
    public final void writeTo(JceOutputStream jceStream) {
        // 总是写入标签字段
        jceStream.writeString(label, 0);
    }
}
