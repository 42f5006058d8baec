// Stand-in for OkHttp 3's Headers under its obfuscated name; it hands on to the served okhttp3.Headers.
package d;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class s {
    final okhttp3.Headers real;

    public s(okhttp3.Headers real) {
        this.real = real;
    }

    /** toMultimap: each header name with all its values */
    public Map<String, List<String>> c() {
        return real == null ? Collections.<String, List<String>>emptyMap() : real.toMultimap();
    }
}
