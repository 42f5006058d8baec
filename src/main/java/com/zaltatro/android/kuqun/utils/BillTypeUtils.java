package com.zaltatro.android.kuqun.utils;

import com.zaltatro.common.utils.NumberParser2;

/**
 * A shared playlist keeps its bill type as text; a chat message carries it as a number.
 * Text that is no number is type 0.
 */
public final class BillTypeUtils {

    private BillTypeUtils() {
    }

    public static int toBillType(String billType) {
        return NumberParser2.parseInt(billType);
    }

    public static String fromBillType(int billType) {
        return String.valueOf(billType);
    }
}
