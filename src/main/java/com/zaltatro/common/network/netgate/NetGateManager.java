package com.zaltatro.common.network.netgate;

import com.zaltatro.common.network.ProtocolProvider;
import com.zaltatro.fanxing.util.HostConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The netgate: which hosts a host's requests may go to instead, read from the host keys of the
 * live service's config (HostConfig), and who listens for changes to them. No netgate server
 * answers this build, so the network's ISP and area stay unknown (0).
 */
public final class NetGateManager implements ProtocolProvider {

    /** Hears when the netgate's hosts change or it fails to get them. */
    public interface NetGateListener {
        void onHostsUpdated(List<HostEntry> hostEntries);

        void onError(NetGateError error);
    }

    private static final NetGateManager INSTANCE = new NetGateManager();

    private final Map<String, NetGateListener> listeners = new ConcurrentHashMap<>();

    private NetGateManager() {
    }

    public static NetGateManager getInstance() {
        return INSTANCE;
    }

    /** The provider of ack entities: the netgate itself. */
    public static ProtocolProvider getProvider() {
        return INSTANCE;
    }

    @Override
    public HostKeyProtocolEntity getAckProtocolEntity(String host) {
        if (host == null) {
            return null;
        }
        Map<String, HostKeyProtocolEntity> entities = HostConfig.getHostKeyProtocols();
        return entities == null ? null : entities.get(host);
    }

    /** Adds a listener under a name; a later one under the same name replaces it. */
    public void addListener(String name, NetGateListener listener) {
        if (name != null && listener != null) {
            listeners.put(name, listener);
        }
    }

    /** {ISP code, area code} of the named network; 0 each while the netgate hasn't told them. */
    public int[] getIspAndArea(String networkName) {
        return new int[]{0, 0};
    }
}
