// Stand-in for RxJava 1's Func1 under the obfuscated package; hands on to the served rx.functions.Func1.
package rx.b;

public interface Func1<T, R> extends rx.functions.Func1<T, R> {
}
