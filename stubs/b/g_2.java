// Stand-in for Okio's Okio under its obfuscated name; hands on to the served okio.Okio.
package b;

import java.io.OutputStream;

public final class g_2 {
    private g_2() {
    }

    /** sink */
    public static okio.Sink a(OutputStream out) {
        return okio.Okio.sink(out);
    }

    /** buffer */
    public static b_2 a(okio.Sink sink) {
        return new b_2(okio.Okio.buffer(sink));
    }

    /** buffer */
    public static c_2 a(okio.Source source) {
        return new c_2(okio.Okio.buffer(source));
    }
}
