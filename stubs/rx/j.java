// Stand-in for RxJava 1's SingleSubscriber under its obfuscated name; hands on to the served rx.SingleSubscriber.
package rx;

public abstract class j<T> extends SingleSubscriber<T> {
}
