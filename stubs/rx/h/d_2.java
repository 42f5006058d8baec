// Stand-in for an RxJava 1 subscription of rx.subscriptions under its obfuscated name (its one caller
// creates it as a not-yet-unsubscribed placeholder and unsubscribes it); hands on to the served
// BooleanSubscription.
package rx.h;

import rx.l;
import rx.subscriptions.BooleanSubscription;

public class d_2 implements l {
    private final BooleanSubscription subscription = new BooleanSubscription();

    @Override
    public void unsubscribe() {
        subscription.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return subscription.isUnsubscribed();
    }
}
