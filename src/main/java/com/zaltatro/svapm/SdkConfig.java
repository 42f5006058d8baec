/*
 * Holds process-wide SDK settings in static fields. init records the application context once and
 * hands it to AppEnvironment, and it stores the channel, git version and report switch that the
 * getters return.
 */
package com.zaltatro.svapm;

import android.app.Application;
import android.content.Context;

import com.zaltatro.svapm.init.AppEnvironment;

public class SdkConfig {

    private static String channel = "sdk_chanel";
    private static String gitVersion = "sdk_gitversion";
    public static int sdkVersionCode = 0;
    public static boolean statisticsEnabled = true;
    public static boolean reportEnabled = true;
    public static Context appContext = null;
    public static boolean initialized = false;

    public static boolean getStatisticsEnabled() {
        return statisticsEnabled;
    }

    public static boolean getReportEnabled() {
        return reportEnabled;
    }

    public static void init(Context app, String channel, String gitVersion, boolean enableDevReport) {
        // The context is taken only on the first call that passes a non-null context. Later calls
        // keep the stored context but still overwrite the channel, the version and reportEnabled.
        if (appContext == null && app != null) {
            if (app.getApplicationContext() != null) {
                appContext = app.getApplicationContext();
                AppEnvironment.setApplication((Application) appContext);
            }
        }
        SdkConfig.channel = channel;
        SdkConfig.gitVersion = gitVersion;
        reportEnabled = enableDevReport;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getGitVersion() {
        return gitVersion;
    }
}
