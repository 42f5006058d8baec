/*
 * Stand-in for the dual-SIM SDK's plug-in host framework ("gourd"), which loads the SDK's plug-ins
 * and hands them the host's services. The first commit holds the plug-in side only; no host is
 * here, so no service is ever handed in.
 */
package pelmelix.common.gourd.vine.cirrus;

import java.util.List;

/** Receives the server's pushed commands ("conches") that a plug-in registered for. */
public interface IConchPushListener {
    void onRecvPush(long pushId, long msgId, int pushType, int retCode, List<String> params);
}
