// Stand-in for RxJava 1's PublishSubject under its obfuscated name; hands on to the served one.
package rx.g;

import rx.Observer;
import rx.Subscriber;
import rx.e_2;
import rx.subjects.PublishSubject;

public class g_2<T> extends e_2<T> implements Observer<T> {
    private final PublishSubject<T> subject;

    private g_2(final PublishSubject<T> subject) {
        super(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                subject.unsafeSubscribe(subscriber);
            }
        });
        this.subject = subject;
    }

    /** create */
    public static <T> g_2<T> k() {
        return new g_2<T>(PublishSubject.<T>create());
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
