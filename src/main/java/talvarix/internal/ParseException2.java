/*
 * Checked exception carrying only a message, used to report a parse failure to callers.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Parse exception
 */
@SdkMark(code = 58)
public final class ParseException2 extends Exception {
    static {
        SdkLoadIndicator_58.trigger();
    }

    // Constructor
    public ParseException2(String message) {
        super(message);
    }
}
