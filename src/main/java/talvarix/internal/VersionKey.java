/*
 * Holds a major and minor pair under tags 0 and 1. It is cloneable and compares by value through
 * HexUtil.areEqual. Major is read with the flag set to true and minor with false, and writeTo
 * always emits both.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class VersionKey extends ProtoMessage implements Cloneable {
    /**
     * Set in the static block from desiredAssertionStatus, and read by clone to decide whether to
     * throw AssertionError.
     */
    private static final boolean $assertionsDisabled;
    public int major;
    public int minor;
    
    static {
        SdkLoadIndicator_58.trigger();
        $assertionsDisabled = !VersionKey.class.desiredAssertionStatus();
    }
    
    public VersionKey() {
        this.major = 0;
        this.minor = 0;
        this.major = this.major;
        this.minor = this.minor;
    }
    
    /**
     * Delegates to super.clone. If that throws CloneNotSupportedException, this throws
     * AssertionError when assertions are enabled, and otherwise returns null.
     */
    @Override
    public final Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
            return clone;
        }
        catch (CloneNotSupportedException ex) {
            if (!VersionKey.$assertionsDisabled) {
                throw new AssertionError();
            }
            return clone;
        }
    }
    
    /**
     * Returns false for null. Any other argument is cast to VersionKey, so a different type throws
     * ClassCastException. The two keys are equal only when both major and minor match through
     * HexUtil.areEqual.
     */
    @Override
    public final boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        final VersionKey versionKey = (VersionKey)o;
        return HexUtil.areEqual(this.major, versionKey.major) && HexUtil.areEqual(this.minor, versionKey.minor);
    }
    
    /**
     * Every call builds and catches an Exception, prints its stack trace and returns 0. The
     * finally block's reset of n happens after the return value is fixed, so it does not change
     * the result.
     */
    @Override
    public final int hashCode() {
        int n = 0;
        try {
            throw new Exception("Need define key first!");
        }
        catch (Exception ex) {
            try {
                ex.printStackTrace();
                return n;
            }
            finally {
                n = 0;
            }
        }
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        this.major = pr.readInt(this.major, 0, true);
        this.minor = pr.readInt(this.minor, 1, false);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        // Both fields are written unconditionally, so even 0.0 produces tags 0 and 1.
        so.writeInt(this.major, 0);
        so.writeInt(this.minor, 1);
    }
}
