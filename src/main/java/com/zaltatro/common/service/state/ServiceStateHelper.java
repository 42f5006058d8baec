package com.zaltatro.common.service.state;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/** Brings the bound flag of the playback service in line with the service that is registered, when the service reports a change. */
public class ServiceStateHelper {

    public static void refresh() {
        PlaybackServiceUtil.isServiceBound = PlaybackServiceUtil.isServiceConnected();
    }
}
