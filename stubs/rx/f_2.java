// Stand-in for RxJava 1's Observer under its obfuscated name; hands on to the served rx.Observer.
package rx;

public interface f_2<T> extends Observer<T> {
}
