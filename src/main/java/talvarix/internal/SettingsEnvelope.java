/*
 * Wraps an optional ClientSettings struct at tag 0 with two optional byte arrays at tags 1 and 2.
 * Every field may be absent on read, and each is written only when non-null. The static
 * ClientSettings built at class load is the template passed to readStruct for tag 0.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
final public class SettingsEnvelope extends BaseMessage {
    // 静态默认实例
    static ClientSettings defaultSettings;      // 读取时使用的默认实例
    static byte[] defaultKeyBytes;              // 单字节数组
    static byte[] defaultIvBytes;               // 单字节数组

    static {
        SdkLoadIndicator_58.trigger();
        // The template instance is shared by every read, so it must not be changed.
        defaultSettings = new ClientSettings();
        defaultKeyBytes = new byte[1];
        defaultKeyBytes[0] = 0;
        defaultIvBytes = new byte[1];
        defaultIvBytes[0] = 0;
    }

    public ClientSettings settings = null;

    public byte[] encryptedKey = null;

    public byte[] iv = null;

    @Override
    public final BaseMessage newInit() {
        return new SettingsEnvelope();
    }

    @Override
    public final void readFrom(JceInputStream jceStream) {
        // 参数说明：默认值, 标签, 是否必需
        settings = (ClientSettings) jceStream.readStruct(defaultSettings, 0, false);  // 可选结构体
        encryptedKey = jceStream.readBytes(1, false);              // 可选字节数组
        iv = jceStream.readBytes(2, false);                        // 可选字节数组
    }

    @Override
    public final void writeTo(JceOutputStream jceStream) {
        // 参数说明：字段值, 标签
        // 跳过null对象
        if (null != settings) {
            jceStream.writeStruct(settings, 0);
        }

        // 跳过null数组
        if (null != encryptedKey) {
            jceStream.writeBytes(encryptedKey, 1);
        }

        // 跳过null数组
        if (null != iv) {
            jceStream.writeBytes(iv, 2);
        }
    }
}
