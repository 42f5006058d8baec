// Stand-in for OkHttp 3's Handshake under its obfuscated name: a TLS handshake in EventListener (d.p) events.
package d;

public final class i {
    private i() {
    }
}
