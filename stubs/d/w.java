// Stand-in for OkHttp 3's Protocol under its obfuscated name: the protocol a connection settled on.
package d;

public enum w {
    HTTP_1_0, HTTP_1_1, SPDY_3, HTTP_2, QUIC
}
