// Stand-in for OkHttp 3's OkHttpClient under its obfuscated name; hands on to the served okhttp3.OkHttpClient.
package d;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class v {
    final OkHttpClient delegate;

    v(OkHttpClient delegate) {
        this.delegate = delegate;
    }

    public OkHttpClient toOkHttp() {
        return delegate;
    }

    /** newBuilder */
    public a_2 b() {
        return new a_2(delegate.newBuilder());
    }

    /** OkHttpClient.Builder */
    public static class a_2 {
        final OkHttpClient.Builder builder;

        public a_2() {
            this(new OkHttpClient.Builder());
        }

        a_2(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        /** connectTimeout */
        public a_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public a_2 b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout */
        public a_2 c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** pingInterval */
        public a_2 do__2(long interval, TimeUnit unit) {
            builder.pingInterval(interval, unit);
            return this;
        }

        /** proxy */
        public a_2 a(Proxy proxy) {
            builder.proxy(proxy);
            return this;
        }

        /** socketFactory */
        public a_2 do__3(SocketFactory factory) {
            if (factory != null) {
                builder.socketFactory(factory);
            }
            return this;
        }

        /** hostnameVerifier */
        public a_2 a(HostnameVerifier verifier) {
            if (verifier != null) {
                builder.hostnameVerifier(verifier);
            }
            return this;
        }

        /** sslSocketFactory */
        public a_2 do__4(SSLSocketFactory factory, X509TrustManager trustManager) {
            builder.sslSocketFactory(factory, trustManager);
            return this;
        }

        /** build */
        public v a() {
            return new v(builder.build());
        }
    }
}
