package com.zaltatro.common.network.manager;

import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;

/**
 * Sends the requests that send themselves (NetConfig.NetRequestDelegate) and want no answer back:
 * each goes through NetworkManager on the calling thread.
 */
public class NetRequestManager {
    private static final NetRequestManager INSTANCE = new NetRequestManager();

    public static NetRequestManager getInstance() {
        return INSTANCE;
    }

    /** Reads the settings (request addresses among them) again, after the signed-in user changed. */
    public void refresh(boolean force, int reason) {
        ConfigManager.getInstance().refreshCache();
    }

    public void send(AbstractNetRequest request) throws Exception {
        NetworkManager.getInstance().execute(request, null);
    }
}
