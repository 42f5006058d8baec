/*
 * Stand-in for the dual-SIM SDK's plug-in host framework ("gourd"), which loads the SDK's plug-ins
 * and hands them the host's services. The first commit holds the plug-in side only; no host is
 * here, so no service is ever handed in.
 */
package pelmelix.common.gourd.vine;

/** The host's adapter centre, which the plug-in's own implementation takes over. */
public interface IAdapterCenter {
    void setRoachImpl(IAdapterCenter impl);

    Object getAdapterResult(int cmd, Object... args);
}
