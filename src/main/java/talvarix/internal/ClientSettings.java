/*
 * Holds client connection settings as a tagged message: readFrom fills the fields from tags 0 to
 * 6, and writeTo emits the same tags, leaving out an int that equals its initial value and a
 * string that is null. SettingsEnvelope carries one of these as its tag 0 struct.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ClientSettings extends BaseMessage {
    // 默认值为20
    public int maxConnections = 20;

    public String serverUrl = "";

    public int timeoutSeconds = 0;

    public String userAgent = "";

    public int retryLimit = 0;

    public int backoffMs = 0;

    public int batchSize = 0;

    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final BaseMessage newInit() {
        return new ClientSettings();
    }

    @Override
    public final void readFrom(JceInputStream jceStream) {
        // 参数说明：默认值, 标签, 是否必需
        maxConnections = jceStream.readInt(maxConnections, 0, false);  // 可选字段
        serverUrl = jceStream.readString(1, false);                    // 可选字段
        timeoutSeconds = jceStream.readInt(timeoutSeconds, 2, false);  // 可选字段
        userAgent = jceStream.readString(3, false);                    // 可选字段
        retryLimit = jceStream.readInt(retryLimit, 4, false);          // 可选字段
        backoffMs = jceStream.readInt(backoffMs, 5, false);            // 可选字段
        batchSize = jceStream.readInt(batchSize, 6, false);            // 可选字段
    }

    @Override
    public final void writeTo(JceOutputStream jceStream) {
        // 参数说明：字段值, 标签
        // 跳过默认值20
        if (20 != maxConnections) {
            jceStream.writeInt(maxConnections, 0);
        }

        // 跳过null
        if (null != serverUrl) {
            jceStream.writeString(serverUrl, 1);
        }

        // 跳过0值
        if (0 != timeoutSeconds) {
            jceStream.writeInt(timeoutSeconds, 2);
        }

        // 跳过null
        if (null != userAgent) {
            jceStream.writeString(userAgent, 3);
        }

        // 总是写入
        jceStream.writeInt(retryLimit, 4);

        // 跳过0值
        if (0 != backoffMs) {
            jceStream.writeInt(backoffMs, 5);
        }

        // 跳过0值
        if (0 != batchSize) {
            jceStream.writeInt(batchSize, 6);
        }
    }
}
