package com.zaltatro.fanxing.pro.env;

import com.zaltatro.common.utils.DebugLog;

/** How this build was made. A test package is the one built for testers, with test mode on. */
public final class BuildEnv {

    public static final boolean isTestPackage = DebugLog.testMode;

    private BuildEnv() {
    }
}
