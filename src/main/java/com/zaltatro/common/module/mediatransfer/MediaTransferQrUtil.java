package com.zaltatro.common.module.mediatransfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.ipc.peripheral.mediatransfer.MediaTransferServiceUtil;

/**
 * Connects to a PC's transfer page from the QR code it shows: the scanned address (the page with
 * its connection query) goes to the transfer module's screen.
 */
public class MediaTransferQrUtil {

    /**
     * Opens the transfer module's screen for the scanned address. False when the address carries no
     * query to connect with or the module is not in this build (MediaTransferServiceUtil.init
     * looks it up), so that the scanner goes on scanning.
     */
    public static boolean connectByQrCode(String codeUrl) {
        if (TextUtils.isEmpty(codeUrl) || TextUtils.isEmpty(Uri.parse(codeUrl).getQuery())) {
            return false;
        }
        Class<?> screen = MediaTransferServiceUtil.getTransferActivity();
        if (screen == null) {
            return false;
        }
        Context context = KGCommonApplication.getContext();
        Intent intent = new Intent(context, screen);
        intent.setData(Uri.parse(codeUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
