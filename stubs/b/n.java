// Stand-in for Okio's Source under its obfuscated name; it is a served okio.Source.
package b;

public interface n extends okio.Source {
}
