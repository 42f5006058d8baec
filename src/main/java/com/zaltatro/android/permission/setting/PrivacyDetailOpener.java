package com.zaltatro.android.permission.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system's detail page of this app, where the user grants or withdraws its permissions.
 */
public final class PrivacyDetailOpener {

    private PrivacyDetailOpener() {
    }

    /** Does nothing without a context or when the system has no such page. */
    public static void open(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no settings page on this device: nothing to open
        }
    }
}
