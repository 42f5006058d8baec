/*
 * Mutable holder for one order-state detail (result, product identity, state tag and time,
 * message); SimCache writes and reads these fields under the same JSON names, and toString prints
 * them for logging.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class DetailInfo {
    public String message;
    public int productIdentity;
    public String stateTag;
    public String stateTime;
    public int result;

    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final String toString() {
        return (new StringBuilder() + "result:" + this.result + ", productIdentity:" + this.productIdentity + ",stateTag:" + this.stateTag + ",stateTime:" + this.stateTime + ",message:" + this.message);
    }
}
