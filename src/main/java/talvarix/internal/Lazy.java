package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Makes an object when it is first asked for. A subclass either overrides create (get then keeps
 * the one object) or overrides get itself.
 */
@SdkMark(code = 58)
public class Lazy<T> {
    static {
        SdkLoadIndicator_58.trigger();
    }

    private volatile boolean created;
    private T value;

    public T get() {
        if (!created) {
            synchronized (this) {
                if (!created) {
                    value = create();
                    created = true;
                }
            }
        }
        return value;
    }

    protected T create() {
        return null;
    }
}
