// Stand-in for Retrofit 2's GsonConverterFactory under the obfuscated package; see c.b.a.a_2.
package c.a.a;

import com.google.gson.Gson;

public class GsonConverterFactory extends c.b.a.a_2 {
    GsonConverterFactory(Gson gson) {
        super(gson);
    }

    public static GsonConverterFactory create() {
        return new GsonConverterFactory(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    public static GsonConverterFactory a() {
        return create();
    }
}
