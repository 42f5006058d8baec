/*
 * Holds three flag constants that are set when the class initializes, plus two helpers that mask
 * bit fields out of a flags word.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class BitMasks {

    public static int FLAG_ON;
    public static int FLAG_OFF;
    public static int FLAG_NONE;

    static {
        SdkLoadIndicator_58.trigger();
        FLAG_ON = 1;
        FLAG_OFF = 0;
        FLAG_NONE = -1;
    }

    /**
     * 0x18 keeps only bits 3 and 4, so flags 0x1F gives 0x18.
     */
    public static final int extractTypeBits(int flags) {
        return flags & 0x18;
    }

    /**
     * 0x60 keeps only bits 5 and 6.
     */
    public static final int extractModeBits(int flags) {
        return flags & 0x60;
    }
}
