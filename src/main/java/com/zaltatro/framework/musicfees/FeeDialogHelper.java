package com.zaltatro.framework.musicfees;

import android.content.Context;

/**
 * Opens the buy page that a web page or push asks for: how it was reached (from type) and the pay
 * type, and with a status, the goods and the status that led there. Opening it grants nothing.
 */
public final class FeeDialogHelper {
    private FeeDialogHelper() {
    }

    public static void showFeeDialog(Context context, int fromType, int payType) {
        MusicFeeDispatcher.dispatch(context, fromType, payType, null, 0, null);
    }

    public static void showFeeDialogWithStatus(Context context, int fromType, int payType, int goodsId, int status) {
        MusicFeeDispatcher.dispatch(context, fromType, payType, null, goodsId, String.valueOf(status));
    }
}
