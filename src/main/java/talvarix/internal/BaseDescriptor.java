/*
 * Abstract base holding a type code with name and code arrays; the constructor stores the given
 * arrays by reference, without copying them.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code=58)
public abstract class BaseDescriptor implements ActionContract {
    public final String[] names;
    public final int[] codes;
    public final int typeCode;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public BaseDescriptor(int typeCode, String[] names, int[] codes) {
        this.typeCode = typeCode;
        this.names = names;
        this.codes = codes;
    }
}
