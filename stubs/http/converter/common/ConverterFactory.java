// Stand-in for the network library's JSON converter factory under its short package name; hands on to the
// Gson converter of the obfuscated Retrofit stand-in.
package http.converter.common;

public final class ConverterFactory {
    private ConverterFactory() {
    }

    public static c.b.a.a_2 create() {
        return c.b.a.a_2.a();
    }
}
