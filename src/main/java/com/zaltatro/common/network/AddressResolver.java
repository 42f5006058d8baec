/*
 * Resolves a host name to all its addresses and reorders them so IPv6 and IPv4 entries alternate,
 * starting with IPv6, while each family keeps the resolver's own order. Addresses that are neither
 * family are dropped.
 */
package com.zaltatro.common.network;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AddressResolver {
    public static boolean isIPv4(InetAddress address) {
        return address instanceof Inet4Address;
    }

    public static boolean isIPv6(InetAddress address) {
        return address instanceof Inet6Address;
    }

    public static List<InetAddress> resolveInterleaved(String domain) {
        List<InetAddress> out = new ArrayList<InetAddress>();
        List<InetAddress> ipv6 = new ArrayList<InetAddress>();
        // A FIFO queue lets the IPv6 loop take IPv4 addresses one at a time, in their original
        // order.
        BlockingQueue<InetAddress> ipv4 = new LinkedBlockingQueue<InetAddress>();
        try {
            List<InetAddress> addressList = Arrays.asList(InetAddress.getAllByName(domain));
            for (InetAddress inetAddress : addressList) {
                if (isIPv4(inetAddress)) {
                    ipv4.add(inetAddress);
                } else if (isIPv6(inetAddress)) {
                    ipv6.add(inetAddress);
                }
            }

            // Example: v4a, v4b, v4c, v6a gives v6a, v4a, and then the leftovers v4b and v4c,
            // which are appended below.
            for (InetAddress inetAddress : ipv6) {
                out.add(inetAddress);
                InetAddress adv = ipv4.poll();
                if (adv != null) {
                    out.add(adv);
                }
            }
            if (ipv4.size() > 0) {
                List<InetAddress> ips = new ArrayList<InetAddress>();
                ipv4.drainTo(ips);
                out.addAll(ips);
            }

        } catch (UnknownHostException e) {
            // getAllByName fails before anything is added, so the caller gets an empty list
            // instead of an exception.
            e.printStackTrace();
        }
        return out;
    }

}
