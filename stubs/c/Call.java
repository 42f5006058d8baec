// Stand-in for Retrofit 2's Call under the obfuscated package, with its plain member names.
package c;

import java.io.IOException;

public interface Call<T> {
    Response<T> execute() throws IOException;

    /** execute */
    Response<T> a() throws IOException;

    void enqueue(Callback<T> callback);

    void cancel();

    boolean isCanceled();
}
