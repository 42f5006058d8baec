// Stand-in for the network library's RxJava call adapter factory under its short package name; hands on to
// the RxJava adapter of the obfuscated Retrofit stand-in.
package http.adapter.rxjava;

public final class CallAdapterFactory {
    private CallAdapterFactory() {
    }

    public static c.a.a.i create() {
        return c.a.a.i.a();
    }
}
