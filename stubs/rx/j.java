// Stand-in for RxJava 1's SingleSubscriber under its obfuscated name; hands on to the served rx.SingleSubscriber.
package rx;

public abstract class j<T> extends SingleSubscriber<T> {

    /** onSuccess */
    public abstract void a(T value);

    /** onError */
    public abstract void a(Throwable error);

    @Override
    public void onSuccess(T value) {
        a(value);
    }

    @Override
    public void onError(Throwable error) {
        a(error);
    }
}
