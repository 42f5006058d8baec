/*
 * Stand-in for the dual-SIM SDK's plug-in host framework ("gourd"), which loads the SDK's plug-ins
 * and hands them the host's services. The first commit holds the plug-in side only; no host is
 * here, so no service is ever handed in.
 */
package pelmelix.common.gourd.vine;

/** Named channels ("cables") through which a plug-in asks the host for values. */
public interface ICableBox {
    ICable getCable(String name);

    interface ICable {
        Object charging(String key, Object arg);
    }
}
