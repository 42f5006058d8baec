// Stand-in for OkHttp 3's EventListener under its obfuscated name: the events of a call, each a no-op
// until a subclass overrides it.
package d;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

public abstract class p {
    /** callStart */
    public void a(e_2 call) {
    }

    /** dnsStart */
    public void a(e_2 call, String domainName) {
    }

    /** dnsEnd */
    public void a(e_2 call, String domainName, List<InetAddress> inetAddressList) {
    }

    /** connectStart */
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    }

    /** secureConnectStart */
    public void b(e_2 call) {
    }

    /** secureConnectEnd */
    public void a(e_2 call, i handshake) {
    }

    /** connectEnd */
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, w protocol) {
    }

    /** connectFailed */
    public void a(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, w protocol, IOException ioe) {
    }

    /** responseHeadersEnd */
    public void a(e_2 call, q response) {
    }

    /** a later handshake event of the call */
    public void b(e_2 call, i handshake) {
    }

    /** requestHeadersStart */
    public void c(e_2 call) {
    }

    /** callEnd */
    public void g(e_2 call) {
    }

    /** callFailed */
    public void a(e_2 call, IOException ioe) {
    }
}
