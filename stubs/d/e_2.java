// Stand-in for OkHttp 3's Call under its obfuscated name: the call that EventListener (d.p) events are about.
package d;

public interface e_2 {
}
