/*
 * Stand-in for the dual-SIM SDK's plug-in host framework ("gourd"), which loads the SDK's plug-ins
 * and hands them the host's services. The first commit holds the plug-in side only; no host is
 * here, so no service is ever handed in.
 */
package pelmelix.common.gourd.vine;

import pelmelix.common.gourd.vine.cirrus.ISharkCallBack;

/** The host's request queue to the SDK's server. */
public interface ISharkQueue {
    void sendShark(int cmdId, byte[] data, ISharkCallBack callback);
}
