/*
 * Message with eleven tagged fields, 0 through 10, that readFrom fills and writeTo emits using the
 * same tag numbers, so the two methods must change together. newInit yields a fresh instance
 * carrying the field initializers, such as version 2. The two fields read with true, version and
 * sequence, are the ones writeTo always emits; the rest are written only when non-null or
 * non-zero.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class DetailedInfo extends ProtoMessage {

    static {
        SdkLoadIndicator_58.trigger();
    }

    public int version = 2;
    public int sequence = 0;
    public String name = "";
    public String title = "";
    public String description = "";
    public int count = 0;
    public int flag = 0;
    public long timestamp = 0;
    public int kind = 0;
    public String message = "";
    public NamedValue2 detail = null;

    /**
     * Shared static template passed to readStruct for tag 10; every instance uses this one object.
     */
    static NamedValue2 defaultDetail = new NamedValue2();

    @Override
    public final ProtoMessage newInit() {
        return new DetailedInfo();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.version = reader.readInt(this.version, 0, true);
        this.sequence = reader.readInt(this.sequence, 1, true);
        this.name = reader.readString(2, false);
        this.title = reader.readString(3, false);
        this.description = reader.readString(4, false);
        this.count = reader.readInt(this.count, 5, false);
        this.flag = reader.readInt(this.flag, 6, false);
        this.timestamp = reader.readLong(this.timestamp, 7, false);
        this.kind = reader.readInt(this.kind, 8, false);
        this.message = reader.readString(9, false);
        this.detail = (NamedValue2) reader.readStruct(defaultDetail, 10, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        writer.writeInt(this.version, 0);
        writer.writeInt(this.sequence, 1);
        // Only null strings are skipped, so an empty name still writes tag 2; the ints and the
        // long are skipped at 0, so count 0 leaves tag 5 out.
        if (this.name != null) {
            writer.writeString(this.name, 2);
        }
        if (this.title != null) {
            writer.writeString(this.title, 3);
        }
        if (this.description != null) {
            writer.writeString(this.description, 4);
        }
        if (this.count != 0) {
            writer.writeInt(this.count, 5);
        }
        if (this.flag != 0) {
            writer.writeInt(this.flag, 6);
        }
        if (this.timestamp != 0) {
            writer.writeLong(this.timestamp, 7);
        }
        if (this.kind != 0) {
            writer.writeInt(this.kind, 8);
        }
        if (this.message != null) {
            writer.writeString(this.message, 9);
        }
        if (this.detail != null) {
            writer.writeStruct(this.detail, 10);
        }
    }
}
