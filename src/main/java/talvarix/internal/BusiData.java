/*
 * Carries a business type code and an optional byte payload as a tagged message. readFrom and
 * writeTo map busiType to tag 0 and dataContext to tag 1, and both display methods print the same
 * two fields in that order.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class BusiData extends ProtoMessage implements Cloneable {

    static {
        SdkLoadIndicator_58.trigger();
    }

    static int cacheBusiType = 0;
    /**
     * Assigned only in the second static block below. Static initializers run in source order, so
     * once the class has loaded this holds a one-element array, not null.
     */
    static byte[] cacheDataContext = null;

    /**
     * Defaults to the value of PluginSwitchMode.NONE, and readFrom passes the current value into
     * readInt for tag 0.
     */
    public int busiType = PluginSwitchMode.NONE.value;

    public byte[] dataContext = null;

    @Override
    public final Object clone() {
        try {
            return super.clone();
        } catch (final CloneNotSupportedException T) {
            assert (false);
        }
        return null;
    }

    @Override
    public final void display(final StringBuilder builder, final int indent) {
        final DisplayBuilder db = new DisplayBuilder(builder, indent);
        db.append(this.busiType, "busiType");
        db.append(this.dataContext, "dataContext");
    }

    @Override
    public final void displaySimple(final StringBuilder builder, final int indent) {
        final DisplayBuilder db = new DisplayBuilder(builder, indent);
        db.appendSimple(this.busiType, true);
        db.appendSimple(this.dataContext, false);
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        final BusiData other = (BusiData) o;
        return HexUtil.equalsInt(this.busiType, other.busiType) && HexUtil.equalsBytes(this.dataContext, other.dataContext);
    }

    @Override
    public final int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception T) {
            T.printStackTrace();
        }
        return 0;
    }

    @Override
    public final void readFrom(final ProtoReader reader) {
        // Tag numbers here must match writeTo: 0 for busiType and 1 for dataContext.
        this.busiType = reader.readInt(this.busiType, 0, false);
        this.dataContext = (byte[]) reader.readObject(1, false);
    }

    static {
        BusiData.cacheDataContext = new byte[1];
        BusiData.cacheDataContext[0] = 0;
    }

    @Override
    public final void writeTo(final StructWriter writer) {
        writer.writeInt(this.busiType, 0);
        // A null payload writes no tag 1 at all, so busiType is the only field that is always
        // written.
        if (this.dataContext != null) {
            writer.writeBytes(this.dataContext, 1);
        }
    }
}
