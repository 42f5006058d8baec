package com.zaltatro.common.apm;

/** Values that APM records carry: where the player page's avatar picture came from. */
public class ApmConstants {
    public static final String APM_LOG_FOR_NETWORK_AVATAR = "network_avatar";
    public static final String APM_LOG_FOR_LOCATION_AVATAR = "local_avatar";
}
