/*
 * Serializable message with two strings and four ints on tags 0 to 5. readFrom and writeTo must
 * use the same tag for each field.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class SessionMessage extends ProtoMessage {
    public String appId = "";
    public String appKey = "";
    public int errorCode = 0;
    public int retryCount = 0;
    public int version = 0;
    public int flags = 0;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public SessionMessage() {
    }

    @Override
    public final ProtoMessage newInit() {
        return new SessionMessage();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.appId = reader.readString(0, false);
        this.appKey = reader.readString(1, false);
        // Each int read passes the field's current value as the default, so a missing tag leaves
        // the field at 0.
        this.errorCode = reader.readInt(this.errorCode, 2, false);
        this.retryCount = reader.readInt(this.retryCount, 3, false);
        this.version = reader.readInt(this.version, 4, false);
        this.flags = reader.readInt(this.flags, 5, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        if (this.appId != null) {
            writer.writeString(this.appId, 0);
        }

        if (this.appKey != null) {
            writer.writeString(this.appKey, 1);
        }

        // Zero ints and null strings are not written. Readers rebuild them from the defaults, so
        // on the wire a zero looks the same as an absent field.
        if (this.errorCode != 0) {
            writer.writeInt(this.errorCode, 2);
        }

        if (this.retryCount != 0) {
            writer.writeInt(this.retryCount, 3);
        }

        if (this.version != 0) {
            writer.writeInt(this.version, 4);
        }

        if (this.flags != 0) {
            writer.writeInt(this.flags, 5);
        }
    }
}
