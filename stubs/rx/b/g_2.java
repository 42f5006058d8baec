// Stand-in for RxJava 1's Func3 under its obfuscated name, whose one method is a; hands on to the
// served rx.functions.Func3.
package rx.b;

public interface g_2<T1, T2, T3, R> extends rx.functions.Func3<T1, T2, T3, R> {
    R a(T1 t1, T2 t2, T3 t3);

    @Override
    default R call(T1 t1, T2 t2, T3 t3) {
        return a(t1, t2, t3);
    }
}
