/*
 * Server settings with an on/off flag, timeout, close-delay and expiry values in seconds, and a
 * list of host:port addresses. Fields are public and read back through plain getters; toString
 * gathers them into one line.
 */
package com.zaltatro.fanxing.allinone.base.fastream.entity;

import java.util.Arrays;
import java.util.List;

public class ServerConfig {
    public int open;
    public int timeoutSeconds;
    public int closeDelaySeconds;
    public int expireSeconds;
    public List<HostAddress> addresses;

    /**
     * Only the exact value 1 counts as open; 0, 2 or negative values all read as closed.
     */
    public boolean isOpen() {
        return open == 1;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public int getCloseDelaySeconds() {
        return closeDelaySeconds;
    }

    public int getExpireSeconds() {
        return expireSeconds;
    }

    public List<HostAddress> getAddresses() {
        return addresses;
    }

    @Override
    public String toString() {
        // A null address list prints as an empty string; otherwise each HostAddress shows as
        // host:port.
        return "open=" + open +
                ", timeoutSeconds=" + timeoutSeconds +
                ", closeDelaySeconds=" + closeDelaySeconds +
                ", expireSeconds=" + expireSeconds + ",addres=" + (addresses != null ? Arrays.toString(addresses.toArray()) : "");
    }

    public static class HostAddress {
        public String host;
        public int port;

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        @Override
        public String toString() {
            return host + ":" + port;
        }
    }
}
