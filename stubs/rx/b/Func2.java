// Stand-in for RxJava 1's Func2 under the obfuscated package; hands on to the served rx.functions.Func2.
package rx.b;

public interface Func2<T1, T2, R> extends rx.functions.Func2<T1, T2, R> {
}
