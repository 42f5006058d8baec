package com.zaltatro.common.network.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.network.HostFilter;
import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;
import com.zaltatro.common.network.netgate.NetGateManager;

/** Looks up what the netgate knows about a request's host. */
public final class NetworkHelper {

    private NetworkHelper() {
    }

    /**
     * The netgate's entity for the url's host, or null when the host has none or the filter
     * (when given) doesn't allow it.
     */
    public static HostKeyProtocolEntity findHostEntity(String url, HostFilter filter) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host) || (filter != null && !filter.isHostAllowed(host))) {
            return null;
        }
        return NetGateManager.getInstance().getAckProtocolEntity(host);
    }
}
