// Stand-in for Retrofit 2's Call under the obfuscated package, with its plain member names.
package c;

import java.io.IOException;

public interface Call<T> {
    Response<T> execute() throws IOException;

    /** execute */
    Response<T> a() throws IOException;

    void enqueue(Callback<T> callback);
    /** request: the request this call sends (to its first url) */
    okhttp3.Request e();

    void cancel();

    boolean isCanceled();
}
