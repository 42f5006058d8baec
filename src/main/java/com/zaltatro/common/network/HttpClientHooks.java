package com.zaltatro.common.network;

import d.i;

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
    static volatile HttpClientHooks instance;
    /**
     * Lookups go through AddressResolver, so an unknown host yields an empty list rather than the
     * declared UnknownHostException.
     */
    public d.o dns = new d.o() {
        @Override
        public List<InetAddress> a(String s) throws UnknownHostException {
            return AddressResolver.resolveInterleaved(s);
        }
    };
    /**
     * Every callback only calls super, so this listener behaves exactly like its base type until
     * it is replaced through setEventListener.
     */
    public d.p eventListener = new d.p() {
        @Override
        public void b(d.e_2 call) {
            super.b(call);
        }

        @Override
        public void a(d.e_2 call, d.q response) {
            super.a(call, response);
        }

        @Override
        public void a(d.e_2 call, i handshake) {
            super.a(call, handshake);
        }

        @Override
        public void b(d.e_2 call, i handshake) {
            super.b(call, handshake);
        }

        @Override
        public void c(d.e_2 call) {
            super.c(call);
        }

        @Override
        public void a(d.e_2 call) {
            super.a(call);
        }

        @Override
        public void a(d.e_2 call, String domainName) {
            super.a(call, domainName);
        }

        @Override
        public void a(d.e_2 call, String domainName, List<InetAddress> inetAddressList) {
            super.a(call, domainName, inetAddressList);
        }

        @Override
        public void a(d.e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            super.a(call, inetSocketAddress, proxy);
        }

        @Override
        public void a(d.e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, d.w protocol) {
            super.a(call, inetSocketAddress, proxy, protocol);
        }

        @Override
        public void a(d.e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, d.w protocol, IOException ioe) {
            super.a(call, inetSocketAddress, proxy, protocol, ioe);
        }

        @Override
        public void g(d.e_2 call) {
            super.g(call);
        }

        @Override
        public void a(d.e_2 call, IOException ioe) {
            super.a(call, ioe);
        }
    };

    public void setDns(d.o dns) {
        this.dns = dns;
    }

    public void setEventListener(d.p eventListener) {
        this.eventListener = eventListener;
    }

    public d.o getDns() {
        return dns;
    }

    public d.p getEventListener() {
        return eventListener;
    }

    /**
     * Creates the shared instance lazily. The second check inside the lock stops two racing
     * threads from each creating one.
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
