// Stand-in for Retrofit 2's Call under its obfuscated name; it answers to the plain names too (c.Call).
package c;

import java.io.IOException;

public interface b_2<T> extends Call<T> {
    /** execute: runs the request on this thread */
    @Override
    Response<T> a() throws IOException;

    /** enqueue: runs the request on a background thread and answers the callback */
    void a(d_2<T> callback);

    /** cancel */
    void b();

    /** isCanceled */
    boolean c();
}
