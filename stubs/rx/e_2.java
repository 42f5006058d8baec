// Stand-in for RxJava 1's Observable under its obfuscated name: an rx.Observable whose short-named
// operators hand on to the served library's operators of the same role.
package rx;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class e_2<T> extends Observable<T> {
    /** The obfuscated Observable.OnSubscribe: emits to a k. */
    public interface a_2<T> extends Action1<k<? super T>> {
    }

    protected e_2(OnSubscribe<T> f) {
        super(f);
    }

    /** Views a served Observable as an e_2. */
    public static <T> e_2<T> from(final Observable<T> source) {
        if (source instanceof e_2) {
            return (e_2<T>) source;
        }
        return new e_2<T>(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                source.unsafeSubscribe(subscriber);
            }
        });
    }

    /** create, from the served OnSubscribe */
    public static <T> e_2<T> a(OnSubscribe<T> f) {
        return new e_2<T>(f);
    }

    /** concat: the first source's items, then the second's once the first completes */
    public static <T> e_2<T> a(Observable<? extends T> o1, Observable<? extends T> o2) {
        return from(Observable.<T>concat(o1, o2));
    }

    /** concat of four sources */
    public static <T> e_2<T> a(Observable<? extends T> o1, Observable<? extends T> o2,
            Observable<? extends T> o3, Observable<? extends T> o4) {
        return from(Observable.<T>concat(o1, o2, o3, o4));
    }

    /** interval with an initial delay */
    public static e_2<Long> a(long initialDelay, long period, TimeUnit unit) {
        return from(Observable.interval(initialDelay, period, unit));
    }

    /** Observable.create, answered as an e_2 so that short-named operators follow it. */
    public static <T> e_2<T> create(OnSubscribe<T> f) {
        return new e_2<T>(f);
    }

    /** Observable.just, answered as an e_2. */
    public static <T> e_2<T> just(T value) {
        return from(Observable.just(value));
    }

    /** Observable.from(array), answered as an e_2. */
    public static <T> e_2<T> from(T[] values) {
        return from(Observable.from(values));
    }

    /** Observable.from(Iterable), answered as an e_2. */
    public static <T> e_2<T> from(Iterable<? extends T> values) {
        return from(Observable.from(values));
    }

    /** Observable.range, answered as an e_2. */
    public static e_2<Integer> range(int start, int count) {
        return from(Observable.range(start, count));
    }

    /** create */
    public static <T> e_2<T> a(final a_2<T> f) {
        return new e_2<T>(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                f.call(k.wrap(subscriber));
            }
        });
    }

    /** just */
    public static <T> e_2<T> a(T value) {
        return from(Observable.just(value));
    }

    /** empty */
    public static <T> e_2<T> a() {
        return from(Observable.<T>empty());
    }

    /** from(array) */
    public static <T> e_2<T> a(T[] values) {
        return from(Observable.from(values));
    }

    /** from */
    public static <T> e_2<T> a(Iterable<? extends T> values) {
        return from(Observable.from(values));
    }

    /** error */
    public static <T> e_2<T> a(Throwable error) {
        return from(Observable.<T>error(error));
    }

    /** combineLatest */
    public static <T1, T2, R> e_2<R> b(Observable<? extends T1> o1, Observable<? extends T2> o2,
            Func2<? super T1, ? super T2, ? extends R> combine) {
        return from(Observable.combineLatest(o1, o2, combine));
    }

    /** zip */
    public static <T1, T2, R> e_2<R> a(Observable<? extends T1> o1, Observable<? extends T2> o2,
            Func2<? super T1, ? super T2, ? extends R> zip) {
        return from(Observable.zip(o1, o2, zip));
    }

    /** zip of three */
    public static <T1, T2, T3, R> e_2<R> a(Observable<? extends T1> o1, Observable<? extends T2> o2,
            Observable<? extends T3> o3, rx.functions.Func3<? super T1, ? super T2, ? super T3, ? extends R> zip) {
        return from(Observable.zip(o1, o2, o3, zip));
    }

    /** interval */
    public static e_2<Long> a(long period, TimeUnit unit) {
        return from(Observable.interval(period, unit));
    }

    /** timer */
    public static e_2<Long> b(long delay, TimeUnit unit) {
        return from(Observable.timer(delay, unit));
    }

    /** observeOn */
    /** compose */
    public final <R> e_2<R> a(Observable.Transformer<? super T, ? extends R> transformer) {
        return from(compose(transformer));
    }

    public final e_2<T> a(Scheduler scheduler) {
        return from(observeOn(scheduler));
    }

    /** subscribeOn */
    public final e_2<T> b(Scheduler scheduler) {
        return from(subscribeOn(scheduler));
    }

    /** map */
    public final <R> e_2<R> d(Func1<? super T, ? extends R> func) {
        return from(map(func));
    }

    /** flatMap */
    public final <R> e_2<R> c(Func1<? super T, ? extends Observable<? extends R>> func) {
        return from(flatMap(func));
    }

    /** filter */
    public final e_2<T> b(Func1<? super T, Boolean> predicate) {
        return from(filter(predicate));
    }

    /** onErrorReturn */
    public final e_2<T> e(Func1<? super Throwable, ? extends T> resume) {
        return from(onErrorReturn(resume));
    }

    /** delay */
    public final e_2<T> d(long delay, TimeUnit unit) {
        return from(delay(delay, unit));
    }

    /** zipWith */
    public final <T2, R> e_2<R> a(Observable<? extends T2> other, Func2<? super T, ? super T2, ? extends R> zip) {
        return from(Observable.zip(this, other, zip));
    }

    /** doOnNext */
    public final e_2<T> c(Action1<? super T> onNext) {
        return from(doOnNext(onNext));
    }

    /** doOnTerminate */
    public final e_2<T> do__3(Action0 onTerminate) {
        return from(doOnTerminate(onTerminate));
    }

    /** subscribe */
    public final l a(Action1<? super T> onNext) {
        return l.wrap(subscribe(onNext));
    }

    /** subscribe */
    public final l b(Action1<? super T> onNext) {
        return l.wrap(subscribe(onNext));
    }

    /** subscribe */
    public final l execute(Action1<? super T> onNext, Action1<Throwable> onError) {
        return l.wrap(subscribe(onNext, onError));
    }

    /** subscribe */
    public final l a(Action1<? super T> onNext, Action1<Throwable> onError) {
        return l.wrap(subscribe(onNext, onError));
    }

    /** subscribe */
    public final l b(Action1<? super T> onNext, Action1<Throwable> onError) {
        return l.wrap(subscribe(onNext, onError));
    }

    /** subscribe */
    public final l a(Action1<? super T> onNext, Action1<Throwable> onError, Action0 onCompleted) {
        return l.wrap(subscribe(onNext, onError, onCompleted));
    }

    /** subscribe */
    public final l a(Observer<? super T> observer) {
        return l.wrap(subscribe(observer));
    }

    /** subscribe */
    public final l b(Subscriber<? super T> subscriber) {
        return l.wrap(subscribe(subscriber));
    }

    /** subscribe */
    public final l a(Subscriber<? super T> subscriber) {
        return l.wrap(subscribe(subscriber));
    }

    /** first */
    public final e_2<T> c() {
        return from(first());
    }

    /** doOnSubscribe */
    public final e_2<T> a(Action0 onSubscribe) {
        return from(doOnSubscribe(onSubscribe));
    }

    /** doOnCompleted */
    public final e_2<T> b(Action0 onCompleted) {
        return from(doOnCompleted(onCompleted));
    }

    /** take */
    public final e_2<T> b(int count) {
        return from(take(count));
    }

    /** throttleFirst: clicks(view).e(1L, TimeUnit.SECONDS) lets one click a second through */
    public final e_2<T> e(long windowDuration, TimeUnit unit) {
        return from(throttleFirst(windowDuration, unit));
    }

    /** timeout */
    public final e_2<T> f(long timeout, TimeUnit unit) {
        return from(timeout(timeout, unit));
    }

    /** delaySubscription */
    public final e_2<T> if__2(long delay, TimeUnit unit) {
        return from(delaySubscription(delay, unit));
    }

    /** toList */
    public final e_2<java.util.List<T>> j() {
        return from(toList());
    }

    /** onBackpressureDrop */
    public final e_2<T> n() {
        return from(onBackpressureDrop());
    }

    /** subscribe */
    public final l h() {
        return l.wrap(subscribe());
    }
}
