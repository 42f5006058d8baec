/*
 * Mutable holder for three values of independent types; the fields are public and can be
 * reassigned after construction.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class Triple2<F, S, T> {
    public F first;
    public S second;
    public T third;

    static {
        SdkLoadIndicator_58.trigger();
    }
    
    public Triple2(final F first, final S second, final T third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
