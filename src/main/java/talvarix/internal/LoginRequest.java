/*
 * Three-field message holding an app id, an account type and opaque login bytes, read and written
 * through ProtoReader and StructWriter by numbered tags. readFrom and writeTo must keep the same
 * tag per field (0 appId, 1 loginAccountType, 2 loginInfo), or serialized data lands in the wrong
 * field. display and displaySimple render the same fields in that order.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class LoginRequest extends ProtoMessage implements Cloneable {
    private static final boolean assertionsDisabled;
    static int instanceCount = 0;
    static byte[] zeroByte;

    static {
        SdkLoadIndicator_58.trigger();
        assertionsDisabled = !LoginRequest.class.desiredAssertionStatus();
        LoginRequest.zeroByte = new byte[1];
        LoginRequest.zeroByte[0] = 0;
    }

    public String appId;
    public int loginAccountType;
    public byte[] loginInfo;

    /**
     * Defaults are an empty appId, type 0 and null loginInfo.
     */
    public LoginRequest() {
        this.appId = "";
        this.loginAccountType = 0;
        this.loginInfo = null;
    }

    /**
     * Copies through super.clone(). The catch only runs if cloning is unsupported: it throws
     * AssertionError when assertions are enabled and otherwise returns null.
     */
    @Override
    public final Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            if (!assertionsDisabled) throw new AssertionError();
        }
        return obj;
    }

    @Override
    public final void display(StringBuilder builder, int level) {
        DisplayBuilder displayer = new DisplayBuilder(builder, level);
        displayer.displayString(this.appId, "appId");
        displayer.displayInt(this.loginAccountType, "loginAccountType");
        displayer.displayBytes(this.loginInfo, "loginInfo");
    }

    @Override
    public final void displaySimple(StringBuilder builder, int level) {
        DisplayBuilder displayer = new DisplayBuilder(builder, level);
        displayer.displaySimpleString(this.appId, true);
        displayer.displaySimpleInt(this.loginAccountType, true);
        displayer.displaySimpleBytes(this.loginInfo, false);
    }

    @Override
    public final boolean equals(Object other) {
        boolean equal = true;
        if (!(other instanceof LoginRequest)) {
            equal = false;
        } else {
            // Only a LoginRequest reaches this cast.
            LoginRequest request = ((LoginRequest) other);
            // Equal only when all three fields match through the HexUtil comparisons; any other
            // type, including null, is unequal.
            if ((!HexUtil.equalsString(this.appId, request.appId))
                    || (!HexUtil.equalsInt(this.loginAccountType, request.loginAccountType))
                    || (!HexUtil.equalsBytes(this.loginInfo, request.loginInfo))) {
                equal = false;
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        Exception e = new Exception("Need define key first!");
        e.printStackTrace();
        return 0;
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        this.appId = reader.readString(0, true);
        this.loginAccountType = reader.readInt(this.loginAccountType, 1, true);
        this.loginInfo = reader.readBytes(2, true);
    }

    /**
     * Writes the fields in tag order 0, 1, 2, mirroring readFrom.
     */
    @Override
    public final void writeTo(StructWriter writer) {
        writer.writeString(this.appId, 0);
        writer.writeInt(this.loginAccountType, 1);
        writer.writeBytes(this.loginInfo, 2);
    }
}
