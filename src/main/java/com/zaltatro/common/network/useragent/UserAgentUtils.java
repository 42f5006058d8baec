package com.zaltatro.common.network.useragent;

import com.zaltatro.common.network.NetworkContext;
import com.zaltatro.common.network.NetworkSync;

/**
 * The User-Agent header of a request sent through the given network layer, tagged with the sending
 * module.
 */
public class UserAgentUtils {

    public static String buildUserAgent(NetworkSync network, String tag) {
        return UserAgentHelper.build(NetworkContext.getBaseUserAgent(), tag);
    }
}
