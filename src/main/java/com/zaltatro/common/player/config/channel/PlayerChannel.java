package com.zaltatro.common.player.config.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * The player's release channel. The SQ channel is the build whose manifest meta-data
 * "sq_channel" is 1; MV quality choices differ there.
 */
public class PlayerChannel {
    private static Boolean sqChannel;

    public static boolean isSqChannel() {
        if (sqChannel == null) {
            boolean value = false;
            Context context = KGCommonApplication.getContext();
            if (context != null) {
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle meta = info.metaData;
                    value = meta != null && "1".equals(String.valueOf(meta.get("sq_channel")));
                } catch (PackageManager.NameNotFoundException ignored) {
                    // not installed under its name: the ordinary channel
                }
            }
            sqChannel = value;
        }
        return sqChannel;
    }
}
