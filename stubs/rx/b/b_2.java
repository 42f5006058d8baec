// Stand-in for RxJava 1's Action1 under its obfuscated name; hands on to the served rx.functions.Action1.
package rx.b;

public interface b_2<T> extends rx.functions.Action1<T> {
}
