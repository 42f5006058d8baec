// Stand-in for RxJava 1's Subscriber under its obfuscated name; hands on to the served rx.Subscriber.
package rx;

public abstract class k<T> extends Subscriber<T> {
    protected k() {
    }

    protected k(Subscriber<?> subscriber) {
        super(subscriber);
    }

    /** Wraps a served Subscriber so that code written against k can emit to it. */
    static <T> k<T> wrap(final Subscriber<? super T> actual) {
        return new k<T>(actual) {
            @Override
            public void onCompleted() {
                actual.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                actual.onError(e);
            }

            @Override
            public void onNext(T t) {
                actual.onNext(t);
            }
        };
    }
}
