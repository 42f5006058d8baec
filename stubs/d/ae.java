// Stand-in for the OkHttp 3 client factory under its obfuscated name: new builders, or a builder from a client.
package d;

import okhttp3.OkHttpClient;

public class ae {
    /** a new client builder */
    public static OkHttpClient.Builder a() {
        return new OkHttpClient.Builder();
    }

    /** a builder that starts from the client's settings */
    public static OkHttpClient.Builder do__2(OkHttpClient client) {
        return client.newBuilder();
    }
}
