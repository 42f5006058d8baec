// Stand-in for RxJava 1's ReplaySubject under its obfuscated name; hands on to the served one.
package rx.g;

import rx.Observer;
import rx.Subscriber;
import rx.e_2;
import rx.subjects.ReplaySubject;

public class c_2<T> extends e_2<T> implements Observer<T> {
    private final ReplaySubject<T> subject;

    private c_2(final ReplaySubject<T> subject) {
        super(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                subject.unsafeSubscribe(subscriber);
            }
        });
        this.subject = subject;
    }

    /** createWithSize: replays at most the last {@code size} items */
    public static <T> c_2<T> d(int size) {
        return new c_2<T>(ReplaySubject.<T>createWithSize(size));
    }

    @Override
    public void onCompleted() {
        subject.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        subject.onError(e);
    }

    @Override
    public void onNext(T t) {
        subject.onNext(t);
    }
}
