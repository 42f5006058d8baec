/*
 * Message of three strings, mobile, token and time, at tags 0, 1 and 2, with cloning, equality and
 * text rendering. readFrom reads every tag with true, and writeTo writes every field on each call,
 * in the same order. display labels each value, while displaySimple passes true for all fields but
 * time.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class MobileTokenInfo extends ProtoMessage implements Cloneable {
    static {
        SdkLoadIndicator_58.trigger();
    }

    private static final boolean assertionsOff = !MobileTokenInfo.class.desiredAssertionStatus();

    public String mobile = "";
    public String token = "";
    public String time = "";

    @Override
    public final Object clone() {
        Object o = null;
        try {
            // This is a shallow copy; since the fields are Strings, the copy shares their
            // instances.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            // A failed clone throws AssertionError only when assertions are enabled for this
            // class; otherwise null is returned.
            if (!assertionsOff) {
                throw new AssertionError();
            }
        }
        return o;
    }

    @Override
    public final void display(StringBuilder sb, int indent) {
        DisplayBuilder db = new DisplayBuilder(sb, indent);
        db.displayString(this.mobile, "mobile");
        db.displayString(this.token, "token");
        db.displayString(this.time, "time");
    }

    @Override
    public final void displaySimple(StringBuilder sb, int indent) {
        DisplayBuilder db = new DisplayBuilder(sb, indent);
        db.displaySimpleString(this.mobile, true);
        db.displaySimpleString(this.token, true);
        db.displaySimpleString(this.time, false);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof MobileTokenInfo)) {
            return false;
        }
        MobileTokenInfo that = (MobileTokenInfo) other;
        // Fields are compared one by one through HexUtil.equalObjects; a null argument or one that
        // is not a MobileTokenInfo returns false before any field is compared.
        return HexUtil.equalObjects(this.mobile, that.mobile) && HexUtil.equalObjects(this.token, that.token) && HexUtil.equalObjects(this.time, that.time);
    }

    @Override
    public final int hashCode() {
        // Every instance hashes to 0, so equal objects keep equal hashes.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.mobile = reader.readString(0, true);
        this.token = reader.readString(1, true);
        this.time = reader.readString(2, true);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        writer.writeString(this.mobile, 0);
        writer.writeString(this.token, 1);
        writer.writeString(this.time, 2);
    }
}
