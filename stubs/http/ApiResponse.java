// Stand-in for the network library's answer (Retrofit 2's Response) under its short package name; Retrofit's
// answer of the obfuscated stand-in (c.Response) is one.
package http;

public interface ApiResponse<T> {
    /** Whether the status was 2xx. */
    boolean isSuccessful();

    /** The converted body; null when there was none or the status wasn't 2xx. */
    T body();
}
