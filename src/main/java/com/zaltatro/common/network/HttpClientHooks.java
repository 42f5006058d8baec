/*
 * Keeps one process-wide pair of OkHttp hooks, a Dns and an EventListener, that callers fetch
 * through getInstance and can swap out with the setters. The default Dns sends every lookup to
 * AddressResolver.resolveInterleaved, so results come back with IPv6 and IPv4 alternating, and an
 * unknown host gives an empty list rather than a thrown exception. The default listener overrides
 * a set of call, DNS, connection and header events, but each override only calls the superclass,
 * so it behaves like a plain EventListener.
 */
package com.zaltatro.common.network;

import okhttp3.Connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.List;

/**
 * 网络中需要处理的回调类
 */
public class HttpClientHooks {
    /**
     * Volatile so that the unlocked first check in getInstance sees the instance only after it has
     * been fully assigned inside the lock.
     */
    static volatile HttpClientHooks instance;
    public okhttp3.Dns dns = new okhttp3.Dns() {
        @Override
        public List<InetAddress> lookup(String s) throws UnknownHostException {
            return AddressResolver.resolveInterleaved(s);
        }
    };
    public okhttp3.EventListener eventListener = new okhttp3.EventListener() {
        @Override
        public void secureConnectStart(okhttp3.Call call) {
            super.secureConnectStart(call);
        }

        @Override
        public void responseHeadersEnd(okhttp3.Call call, okhttp3.Response response) {
            super.responseHeadersEnd(call, response);
        }

        @Override
        public void connectionAcquired(okhttp3.Call call, Connection connection) {
            super.connectionAcquired(call, connection);
        }

        @Override
        public void connectionReleased(okhttp3.Call call, Connection connection) {
            super.connectionReleased(call, connection);
        }

        @Override
        public void requestHeadersStart(okhttp3.Call call) {
            super.requestHeadersStart(call);
        }

        @Override
        public void callStart(okhttp3.Call call) {
            super.callStart(call);
        }

        @Override
        public void dnsStart(okhttp3.Call call, String domainName) {
            super.dnsStart(call, domainName);
        }

        @Override
        public void dnsEnd(okhttp3.Call call, String domainName, List<InetAddress> inetAddressList) {
            super.dnsEnd(call, domainName, inetAddressList);
        }

        @Override
        public void connectStart(okhttp3.Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            super.connectStart(call, inetSocketAddress, proxy);
        }

        @Override
        public void connectEnd(okhttp3.Call call, InetSocketAddress inetSocketAddress, Proxy proxy, okhttp3.Protocol protocol) {
            super.connectEnd(call, inetSocketAddress, proxy, protocol);
        }

        @Override
        public void connectFailed(okhttp3.Call call, InetSocketAddress inetSocketAddress, Proxy proxy, okhttp3.Protocol protocol, IOException ioe) {
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }

        @Override
        public void callEnd(okhttp3.Call call) {
            super.callEnd(call);
        }

        @Override
        public void callFailed(okhttp3.Call call, IOException ioe) {
            super.callFailed(call, ioe);
        }
    };

    /**
     * The setters replace the public field with no locking or null check, so a null argument makes
     * the matching getter return null.
     */
    public void setDns(okhttp3.Dns dns) {
        this.dns = dns;
    }

    public void setEventListener(okhttp3.EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public okhttp3.Dns getDns() {
        return dns;
    }

    public okhttp3.EventListener getEventListener() {
        return eventListener;
    }

    /**
     * Double-checked creation: the synchronized block runs only while instance is still null, and
     * the second check inside it stops two racing threads from each creating an instance.
     */
    public static HttpClientHooks getInstance() {
        if (instance == null) {
          synchronized (HttpClientHooks.class){
            if (instance == null){
              instance=new HttpClientHooks();
            }
          }
        }
        return instance;
    }
}
