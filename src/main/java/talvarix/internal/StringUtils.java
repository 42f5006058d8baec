package talvarix.internal;

import sdk.SdkMark;

@SdkMark(code = 58)
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
