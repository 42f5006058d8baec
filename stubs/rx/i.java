// Stand-in for RxJava 1's Single under its obfuscated name; hands on to the served rx.Single.
package rx;

import rx.functions.Action1;

public class i<T> extends Single<T> {
    /** The obfuscated Single.OnSubscribe: emits to a j. */
    public interface a_2<T> extends Action1<j<? super T>> {
    }

    protected i(final a_2<T> f) {
        super(new Single.OnSubscribe<T>() {
            @Override
            public void call(final SingleSubscriber<? super T> actual) {
                f.call(new j<T>() {
                    @Override
                    public void a(T value) {
                        actual.onSuccess(value);
                    }

                    @Override
                    public void a(Throwable error) {
                        actual.onError(error);
                    }
                });
            }
        });
    }

    /** create */
    public static <T> i<T> a(a_2<T> f) {
        return new i<T>(f);
    }

    /** just */
    public static <T> i<T> a(final T value) {
        return new i<T>(new a_2<T>() {
            @Override
            public void call(j<? super T> s) {
                s.onSuccess(value);
            }
        });
    }

    private static <T> i<T> wrap(final Single<T> single) {
        return new i<T>(new a_2<T>() {
            @Override
            public void call(final j<? super T> s) {
                s.add(single.subscribe(s));
            }
        });
    }

    /** map */
    public <R> i<R> a(rx.functions.Func1<? super T, ? extends R> func) {
        return wrap(map(func));
    }

    /** observeOn */
    public i<T> a(Scheduler scheduler) {
        return wrap(observeOn(scheduler));
    }

    /** subscribeOn */
    public i<T> b(Scheduler scheduler) {
        return wrap(subscribeOn(scheduler));
    }

    /** subscribe */
    public l a(SingleSubscriber<? super T> subscriber) {
        return l.wrap(subscribe(subscriber));
    }

    /** subscribe */
    public l a(Action1<? super T> onSuccess) {
        return l.wrap(subscribe(onSuccess));
    }

    /** subscribe */
    public l a(Action1<? super T> onSuccess, Action1<Throwable> onError) {
        return l.wrap(subscribe(onSuccess, onError));
    }
}
