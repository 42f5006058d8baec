// Stand-in for the app's OkHttp 3 build's answer fixer under its obfuscated name: rewrites an answer's
// body before it is converted, keyed by the request (see c.x).
package d;

public interface ah {
    /** The body to use in place of the given one. */
    String do__2(String body, String requestKey);
}
