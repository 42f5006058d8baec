/*
 * Carries one string at tag 0, required on read and written on every call, with the same layout as
 * LabelValue.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// 单字符串消息
@SdkMark(code = 58)
public final class TextValue extends BaseMessage {

    public String text = "";

    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final BaseMessage newInit() {
        return new TextValue();
    }

    @Override
    public final void readFrom(JceInputStream jceStream) {
        text = jceStream.readString(0, true);                    // 必需
    }

    @Override
    public final void writeTo(JceOutputStream jceStream) {
        // 总是写入文本字段
        jceStream.writeString(text, 0);
    }
}
