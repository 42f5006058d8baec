package talvarix.internal;

import sdk.SdkMark;

@SdkMark(code = 58)
public final class EqualsUtil {
    private EqualsUtil() {
    }

    public static boolean isEqual(int a, int b) {
        return a == b;
    }

    public static boolean isEqual(Object a, Object b) {
        return HexUtil.equalObjects(a, b);
    }
}
