// Stand-in for RxJava 1's Func1 under its obfuscated name; hands on to the served rx.functions.Func1.
package rx.b;

public interface e_2<T, R> extends rx.functions.Func1<T, R> {
}
