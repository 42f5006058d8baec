/*
 * Stand-in for the dual-SIM SDK's plug-in host framework ("gourd"), which loads the SDK's plug-ins
 * and hands them the host's services. The first commit holds the plug-in side only; no host is
 * here, so no service is ever handed in.
 */
package pelmelix.common.gourd.vine;

import java.util.List;

import pelmelix.common.gourd.vine.cirrus.IConchPushListener;

/** The host's registry of conch pushes, and their result reports. */
public interface IConchManager {
    void registerConchPush(List<Integer> pushTypes, IConchPushListener listener, boolean replace);

    void unRegisterConchPush(IConchPushListener listener);

    void reportConchResult(long pushId, long msgId, int pushType, int retCode, int phase, int result);
}
