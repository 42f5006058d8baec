// Stand-in: the SDK's obfuscated helper that gives its HTTP clients their SSL socket factory
// (the android-async-http client takes it through AsyncHttpClient.setSSLSocketFactory). It gives the verifying default one.
package com.zaltatro.svapm.b;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class k {
    public static SSLSocketFactory getSSLSocketFactory() {
        return SSLSocketFactory.getSocketFactory();
    }
}
