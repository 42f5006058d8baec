package talvarix.internal;

import java.util.Arrays;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/** Field comparisons for the protocol messages' equals. */
@SdkMark(code = 58)
public final class HexUtil {
    static {
        SdkLoadIndicator_58.trigger();
    }

    private HexUtil() {
    }

    public static boolean areEqual(int a, int b) { return a == b; }
    public static boolean areEqual(long a, long b) { return a == b; }
    public static boolean areEqual(boolean a, boolean b) { return a == b; }
    public static boolean areEqual(Object a, Object b) { return equalObjects(a, b); }
    public static boolean areEqualInt(int a, int b) { return a == b; }
    public static boolean areEqualLong(long a, long b) { return a == b; }
    public static boolean equalInts(int a, int b) { return a == b; }
    public static boolean equalLongs(long a, long b) { return a == b; }
    public static boolean equalsInt(int a, int b) { return a == b; }
    public static boolean equalsLong(long a, long b) { return a == b; }
    public static boolean equalsBoolean(boolean a, boolean b) { return a == b; }
    public static boolean equalsString(Object a, Object b) { return equalObjects(a, b); }
    public static boolean equalsBytes(byte[] a, byte[] b) { return Arrays.equals(a, b); }
    public static boolean isEqual(boolean a, boolean b) { return a == b; }
    public static boolean isEqual(Object a, Object b) { return equalObjects(a, b); }

    /** Both null, or equal (arrays by content). */
    public static boolean equalObjects(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a.equals(b);
    }
}
