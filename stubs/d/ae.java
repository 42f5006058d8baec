// Stand-in for the OkHttp 3 client factory under its obfuscated name: new builders, or a builder from a client.
package d;

public class ae {
    /** a new client builder */
    public static v.a_2 a() {
        return new v.a_2();
    }

    /** a builder that starts from the client's settings */
    public static v.a_2 do__2(v client) {
        return client.b();
    }
}
