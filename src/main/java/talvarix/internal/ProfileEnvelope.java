/*
 * Pairs a ProfileMessage struct at tag 0 and an id string at tag 1, both read with the required
 * flag set, with two optional strings at tags 2 and 3. The static ProfileMessage is the template
 * that readStruct receives for tag 0.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// 包装一个ProfileMessage及其标识符
@SdkMark(code = 58)
final public class ProfileEnvelope extends BaseMessage {
    // 读取时使用的默认实例
    static ProfileMessage defaultProfile;

    static {
        SdkLoadIndicator_58.trigger();
        defaultProfile = new ProfileMessage();
    }

    public ProfileMessage profile = null;

    public String profileId = "";

    public String extraInfo = "";
    public String extraTag = "";

    @Override
    public final BaseMessage newInit() {
        return new ProfileEnvelope();
    }

    @Override
    public final void readFrom(JceInputStream jceStream) {
        // 参数说明：默认实例, 标签, 是否必需
        profile = (ProfileMessage) jceStream.readStruct(defaultProfile, 0, true);  // 必需字段
        profileId = jceStream.readString(1, true);                // 必需字段
        extraInfo = jceStream.readString(2, false);               // 可选字段
        extraTag = jceStream.readString(3, false);                // 可选字段
    }

    @Override
    public final void writeTo(JceOutputStream jceStream) {
        // 参数说明：字段值, 标签
        jceStream.writeStruct(profile, 0);                         // 必需
        jceStream.writeString(profileId, 1);                      // 必需

        // 可选字段为null时跳过
        if (extraInfo != null) {
            jceStream.writeString(extraInfo, 2);
        }
        if (extraTag != null) {
            jceStream.writeString(extraTag, 3);
        }
    }
}
