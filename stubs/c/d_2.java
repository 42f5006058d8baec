// Stand-in for Retrofit 2's Callback under its obfuscated name.
package c;

public interface d_2<T> {
    /** onResponse */
    void a(b_2<T> call, s<T> response);

    /** onFailure */
    void a(b_2<T> call, Throwable t);
}
