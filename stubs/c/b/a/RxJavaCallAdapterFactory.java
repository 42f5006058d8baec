// Stand-in for Retrofit 2's RxJavaCallAdapterFactory under the obfuscated package; see c.a.a.i.
package c.b.a;

public class RxJavaCallAdapterFactory extends c.a.a.i {
    public static RxJavaCallAdapterFactory create() {
        return new RxJavaCallAdapterFactory();
    }

    public static RxJavaCallAdapterFactory a() {
        return create();
    }
}
