/*
 * Stand-in for the dual-SIM SDK's plug-in host framework ("gourd"), which loads the SDK's plug-ins
 * and hands them the host's services. The first commit holds the plug-in side only; no host is
 * here, so no service is ever handed in.
 */
package pelmelix.common.gourd.vine;

/** The host's statistics reports. */
public interface IActionReportService {
    void rtActData(int actionId, int value);

    void rtStrData(int actionId, String value);
}
