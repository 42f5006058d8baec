// Stand-in for RxJava 1's Subscription under its obfuscated name; hands on to the served rx.Subscription.
package rx;

public interface l extends Subscription {
    /** Wraps a served Subscription as an l. */
    static l wrap(final Subscription s) {
        if (s instanceof l) {
            return (l) s;
        }
        return new l() {
            @Override
            public void unsubscribe() {
                s.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return s.isUnsubscribed();
            }
        };
    }
}
