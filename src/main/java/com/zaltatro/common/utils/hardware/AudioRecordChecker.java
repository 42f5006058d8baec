package com.zaltatro.common.utils.hardware;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zaltatro.common.app.KGCommonApplication;

/** Whether the device can record sound (for the song recognition). */
public final class AudioRecordChecker {

    private AudioRecordChecker() {
    }

    /** The device has a microphone. */
    public static boolean isSupported() {
        Context context = KGCommonApplication.getContext();
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}
