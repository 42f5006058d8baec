package com.zaltatro.fanxing.allinone.base.net.module.route.dns.retry;

import android.net.Uri;

import com.zaltatro.common.network.retry.RetryStrategy;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DNS retry mode: a request that failed is tried again on the next address its host resolves
 * to (java.net.InetAddress), each address once, the request's path and query kept.
 */
public final class DnsRetryModes implements RetryStrategy {
    private static final DnsRetryModes INSTANCE = new DnsRetryModes();

    /** The addresses each registered tag has tried. */
    private final Map<String, List<String>> tried = new HashMap<String, List<String>>();

    private DnsRetryModes() {
    }

    public static RetryStrategy getRetryMode() {
        return INSTANCE;
    }

    @Override
    public synchronized void register(String tag) {
        tried.put(tag, new ArrayList<String>());
    }

    @Override
    public synchronized void unregister(String tag) {
        tried.remove(tag);
    }

    @Override
    public String resolveUrl(String tag, String url) {
        return url;
    }

    @Override
    public String getRetryUrl(String tag, String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        String host = uri == null ? null : uri.getHost();
        if (host == null || host.length() == 0) {
            return null;
        }
        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            return null;
        }
        synchronized (this) {
            List<String> done = tried.get(tag);
            if (done == null) {
                done = new ArrayList<String>();
                tried.put(tag, done);
            }
            done.add(host);
            for (InetAddress address : addresses) {
                String ip = address.getHostAddress();
                if (!done.contains(ip)) {
                    done.add(ip);
                    String name = ip.indexOf(':') >= 0 ? "[" + ip + "]" : ip;
                    String authority = uri.getPort() > 0 ? name + ":" + uri.getPort() : name;
                    return uri.buildUpon().encodedAuthority(authority).build().toString();
                }
            }
        }
        return null;
    }
}
