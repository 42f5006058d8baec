// Stand-in for Retrofit 2's HttpException under its obfuscated name: an answer outside 2xx.
package c;

public class i extends RuntimeException {
    private final transient s<?> response;
    private final int code;

    public i(s<?> response) {
        super("HTTP " + response.a() + " " + response.b());
        this.response = response;
        this.code = response.a();
    }

    /** code */
    public int a() {
        return code;
    }

    /** code */
    public int do__2() {
        return code;
    }

    /** message */
    public String b() {
        return response.b();
    }

    /** response */
    public s<?> c() {
        return response;
    }
}
