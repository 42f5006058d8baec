// Stand-in for RxJava 1's CompositeSubscription under its obfuscated name; hands on to the served one.
package rx.h;

import rx.Subscription;
import rx.l;
import rx.subscriptions.CompositeSubscription;

public class b_2 implements l {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /** add */
    public void a(Subscription s) {
        subscriptions.add(s);
    }

    public void add(Subscription s) {
        subscriptions.add(s);
    }

    public void remove(Subscription s) {
        subscriptions.remove(s);
    }

    public void clear() {
        subscriptions.clear();
    }

    @Override
    public void unsubscribe() {
        subscriptions.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return subscriptions.isUnsubscribed();
    }
}
