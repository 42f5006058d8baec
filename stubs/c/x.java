// Stand-in for the app's Retrofit 2 build's hook registry under its obfuscated name: the answer fixers
// (d.ah) that c.t applies to each text body, with the client's name as the request key.
package c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import d.ah;

public class x {
    private static final x INSTANCE = new x();

    private final List<ah> fixers = new CopyOnWriteArrayList<ah>();

    /** getInstance */
    public static x if__2() {
        return INSTANCE;
    }

    /** adds an answer fixer */
    public void do__3(ah fixer) {
        fixers.add(fixer);
    }

    boolean hasFixers() {
        return !fixers.isEmpty();
    }

    String fix(String body, String requestKey) {
        for (ah fixer : fixers) {
            String fixed = fixer.do__2(body, requestKey);
            if (fixed != null) {
                body = fixed;
            }
        }
        return body;
    }
}
