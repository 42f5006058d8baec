// Stand-in for OkHttp 3's Response under its obfuscated name: an answer in EventListener (d.p) events.
package d;

public final class q {
    private q() {
    }
}
