// Stand-in for Retrofit 2's RxJava call adapter factory under its obfuscated name: service methods return
// rx.Observable or rx.Single; a body answered outside 2xx is emitted as the error c.i.
package c.a.a;

import java.io.IOException;
import java.lang.reflect.Type;

import c.CallAdapter;
import c.b_2;
import rx.Observable;
import rx.Single;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

public class i extends CallAdapter.Factory {
    /** create */
    public static i a() {
        return new i();
    }

    @Override
    public Object adapt(Type returnType, final b_2<?> call) {
        Class<?> raw = returnType instanceof Class ? (Class<?>) returnType
                : (Class<?>) ((java.lang.reflect.ParameterizedType) returnType).getRawType();
        Observable<Object> observable = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                subscriber.add(Subscriptions.create(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        call.b();
                    }
                }));
                c.s<?> response;
                try {
                    response = call.a();
                } catch (IOException e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                    return;
                } catch (RuntimeException e) {
                    subscriber.onError(e);
                    return;
                }
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                if (!response.c()) {
                    subscriber.onError(new c.i(response));
                    return;
                }
                subscriber.onNext(response.d());
                subscriber.onCompleted();
            }
        });
        if (raw == Observable.class) {
            return observable;
        }
        if (raw == Single.class) {
            return observable.toSingle();
        }
        return null;
    }
}
