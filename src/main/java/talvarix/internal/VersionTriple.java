/*
 * Holds a major, minor and patch version under tags 1, 2 and 3, all read with the flag set to true
 * and always written. It is cloneable and compares field by field through HexUtil.areEqual.
 * AccountRecord uses it as its tag 9 struct.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class VersionTriple extends ProtoMessage implements Cloneable {
    /**
     * Set in the static block from desiredAssertionStatus, and used by clone to decide whether to
     * throw AssertionError.
     */
    private static final boolean $assertionsDisabled;
    public int major;
    public int minor;
    public int patch;
    
    static {
        SdkLoadIndicator_58.trigger();
        $assertionsDisabled = !VersionTriple.class.desiredAssertionStatus();
    }
    
    /**
     * Each field is set to 0 and then assigned to itself, so a new instance is 0.0.0.
     */
    public VersionTriple() {
        this.major = 0;
        this.minor = 0;
        this.patch = 0;
        this.major = this.major;
        this.minor = this.minor;
        this.patch = this.patch;
    }
    
    /**
     * Delegates to super.clone. A CloneNotSupportedException becomes an AssertionError when
     * assertions are enabled, and otherwise null is returned.
     */
    @Override
    public final Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
            return clone;
        }
        catch (CloneNotSupportedException ex) {
            if (!VersionTriple.$assertionsDisabled) {
                throw new AssertionError();
            }
            return clone;
        }
    }
    
    /**
     * Returns false for null. Any other argument is cast to VersionTriple, so a different type
     * throws ClassCastException. Equality requires major, minor and patch all to match; for
     * example, 1.2.3 differs from 1.2.4 only at patch.
     */
    @Override
    public final boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        final VersionTriple versionTriple = (VersionTriple)o;
        return HexUtil.areEqual(this.major, versionTriple.major) && HexUtil.areEqual(this.minor, versionTriple.minor) && HexUtil.areEqual(this.patch, versionTriple.patch);
    }
    
    /**
     * Each call builds and catches an Exception, prints its stack trace and returns 0. Resetting n
     * in the finally block runs after the return value is taken, so the result stays 0.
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
    
    /**
     * Tags here start at 1, not 0, and every field passes the flag true.
     */
    @Override
    public final void readFrom(final ProtoReader pr) {
        this.major = pr.readInt(this.major, 1, true);
        this.minor = pr.readInt(this.minor, 2, true);
        this.patch = pr.readInt(this.patch, 3, true);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        // All three fields are written with no zero check, so a version of 0.0.0 still writes tags
        // 1, 2 and 3.
        so.writeInt(this.major, 1);
        so.writeInt(this.minor, 2);
        so.writeInt(this.patch, 3);
    }
}
