package com.zaltatro.framework.service.ipc.peripheral.mediatransfer;

import com.zaltatro.common.utils.DebugLog;

/**
 * The host's side of the PC transfer module (com.zaltatro.android.mediatransfer), which the app
 * loads by class name when it is packed in. init looks the module's transfer screen up once; the
 * QR connection and the "wifi_connect_success" hand-over go to that screen.
 */
public class MediaTransferServiceUtil {
    public static final String TRANSFER_ACTIVITY = "com.zaltatro.android.mediatransfer.pctransfer.activity.TransferSongActivity";

    private static Class<?> transferActivity;
    private static boolean looked;

    /** Looks the transfer module up (once). */
    public static synchronized void init() {
        if (looked) {
            return;
        }
        looked = true;
        try {
            transferActivity = Class.forName(TRANSFER_ACTIVITY);
        } catch (ClassNotFoundException e) {
            DebugLog.e("MediaTransferServiceUtil", "the PC transfer module is not in this build");
        }
    }

    /** The module's transfer screen, or null when the module is not in this build (or init has not run). */
    public static synchronized Class<?> getTransferActivity() {
        return transferActivity;
    }
}
