// Stand-in for RxJava 1's Action1 under the obfuscated package; hands on to the served rx.functions.Action1.
package rx.b;

public interface Action1<T> extends rx.functions.Action1<T> {
}
