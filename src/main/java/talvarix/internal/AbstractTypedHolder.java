/*
 * Generic abstract base whose only code runs the load indicator at class initialization.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code=58)
public abstract class AbstractTypedHolder<T> {
    static {
        SdkLoadIndicator_58.trigger();
    }
}
