/*
 * Checked exception carrying only a message, used to report a failed signature check to callers.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Signature verification exception
 */
@SdkMark(code = 58)
public final class SignatureException extends Exception {
    static {
        SdkLoadIndicator_58.trigger();
    }

    // Constructor
    public SignatureException(String message) {
        super(message);
    }

}
