package talvarix.internal;

import dualsim.common.ILogPrint;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Forwards SDK log lines to the printer set on TalvaRixEntry. Nothing is printed when none is set.
 */
@SdkMark(code = 58)
public final class LogPrinter implements ILogPrint {

    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final void print(String logInfo) {
        if (TalvaRixEntry.getInstance().getLogPrinter() == null) {
            return ;
        }

        TalvaRixEntry.getInstance().getLogPrinter().print(logInfo);
    }
}
