package talvarix.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkMark;

/**
 * The shark server's addresses for the TCP connector: the gateway names and the direct addresses
 * that the channel's data source lists for its environment and the SIM's operator (the slot).
 * The SDK's cloud server isn't part of this build, so each entry's host is replaced by the
 * setting {@link #HOST_PROPERTY} (a system property, default 127.0.0.1, this machine), keeping
 * its port.
 */
@SdkMark(code = 58)
public final class NetworkTypeProbe implements ListMatcher {
    public static final String HOST_PROPERTY = "talvarix.server.host";

    private final ChannelState channel;
    private final SharkNetworkManager manager;
    private List<String> names;
    private List<String> addresses;

    public NetworkTypeProbe(Context context, ChannelState channel, SharkNetworkManager manager) {
        this.channel = channel;
        this.manager = manager;
    }

    /** The operator of the SIM (DeviceInfo2.OPERATOR_*), which picks the data source's addresses. */
    public static int getDefaultSlot() {
        try {
            Context context = SharkInstance.appContext;
            TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? DeviceInfo2.OPERATOR_UNKNOWN : DeviceInfo2.getOperator(tm.getSimOperator());
        } catch (Throwable t) {
            return DeviceInfo2.OPERATOR_UNKNOWN;
        }
    }

    /** The server host that every address is pointed at. */
    static String serverHost() {
        String host = System.getProperty(HOST_PROPERTY);
        return host == null || host.trim().isEmpty() ? "127.0.0.1" : host.trim();
    }

    /** "name:port" with the host replaced by the setting; entries without a port are dropped. */
    static List<String> pointAtServer(List<String> entries) {
        List<String> out = new ArrayList<>();
        if (entries == null) {
            return out;
        }
        String host = serverHost();
        for (String entry : entries) {
            int colon = entry == null ? -1 : entry.lastIndexOf(':');
            if (colon > 0 && colon < entry.length() - 1) {
                String hostPort = host + entry.substring(colon);
                if (!out.contains(hostPort)) {
                    out.add(hostPort);
                }
            }
        }
        return out;
    }

    private synchronized void load() {
        if (names == null) {
            AbstractDataSource source = channel.getDataSource();
            int env = manager.config.config.flags;
            names = pointAtServer(source.getKeys(env));
            addresses = pointAtServer(source.getPairKeys(env, getDefaultSlot()));
            addresses.removeAll(names);
        }
    }

    /** Fills the gateway list and the direct address list; false when there is neither. */
    @Override
    public final synchronized boolean matches(List<String> first, List<String> second) {
        load();
        first.addAll(names);
        second.addAll(addresses);
        return !first.isEmpty() || !second.isEmpty();
    }

    @Override
    public final synchronized int getCount() {
        load();
        return names.size() + addresses.size();
    }

    /** Reads the addresses afresh on the next connect, after a failed one. */
    public final synchronized void scheduleIpRefresh() {
        names = null;
        addresses = null;
    }
}
