// Stand-in for Okio's ForwardingSource under its obfuscated name; hands on to the served okio.ForwardingSource.
package b;

public abstract class f_2 extends okio.ForwardingSource implements n {
    public f_2(okio.Source delegate) {
        super(delegate);
    }
}
