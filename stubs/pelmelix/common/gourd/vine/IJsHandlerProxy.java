/*
 * Stand-in for the dual-SIM SDK's plug-in host framework ("gourd"), which loads the SDK's plug-ins
 * and hands them the host's services. The first commit holds the plug-in side only; no host is
 * here, so no service is ever handed in.
 */
package pelmelix.common.gourd.vine;

/** Where the host hands its IJsHandler to the plug-in. */
public interface IJsHandlerProxy {
    void setJsHandler(IJsHandler handler);
}
