/*
 * Pairs a host name with a port so it can be used as a map key or a display string. Equality and
 * hashing both use the host and the port.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Host and port pair
 */
@SdkMark(code = 58)
public final class HostPort {
    public String host;
    public int port;

    static {
        SdkLoadIndicator_58.trigger();
    }

    // Constructor
    public HostPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof HostPort)) return false;

        HostPort hostPort = (HostPort)o;
        // An instance with a null host is equal to no instance, itself included.
        boolean hostEquals = (hostPort.host != null && this.host != null)
                && hostPort.host.equals(this.host);

        return hostEquals && hostPort.port == this.port;
    }

    @Override
    public final int hashCode() {
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    @Override
    public final String toString() {
        // A negative port prints only the host: host a with port 80 gives a:80, while with port -1
        // it gives a.
        if (this.port >= 0) {
            return host + ":" + port;
        }
        return host;
    }

}
