/*
 * Implements the conch service on an IOuterSharkInterface. Pulls and result reports pass straight
 * through. Pushes arrive through one IConchPushListener per command id. Each push payload is
 * decoded into a DataPacket and handed to the inherited enqueue, which delivers it to the
 * listeners kept in the base class. A command's push registration is removed once its last
 * listener goes.
 */
package talvarix.internal;

import dualsim.common.IOuterSharkInterface;

import java.util.HashMap;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class SharkConchService extends ConchServiceBase {
  /**
   * One push callback per command id. Its monitor also covers the register and unregister calls on
   * sharkInterface.
   */
  private Map<Integer, IOuterSharkInterface.IConchPushListener> pushListeners = new HashMap();

  private IOuterSharkInterface sharkInterface;

  static {
    SdkLoadIndicator_58.trigger();
  }

  public SharkConchService(IOuterSharkInterface sharkInterface) {
    this.sharkInterface = sharkInterface;
  }

  @Override
  public final void pullConch(int cmdId) {
    sharkInterface.pullConch(cmdId);
  }

  @Override
  public final void removeListener(int cmdId, ConchListener listener) {
    super.removeListener(cmdId, listener);
    // Keeps the push registration while any listener remains for this command.
    if (hasListeners(cmdId)) {
      return;
    }
    synchronized (pushListeners) {
      pushListeners.remove(cmdId);
      sharkInterface.unregisterSharkPush(cmdId);
    }
  }

  @Override
  public final void reportResult(long taskId, long taskSeqno, int cmdId, int conchSeqno, int phase, int result) {
    sharkInterface.reportConchResult(taskId, taskSeqno, cmdId, conchSeqno, phase, result);
  }

  @Override
  public final void registerListener(final int cmdId, ConchListener listener) {
    super.registerListener(cmdId, listener);
    synchronized (pushListeners) {
      // Further listeners for the same command reuse the existing push callback.
      if (pushListeners.containsKey(cmdId)) {
        return;
      }
      IOuterSharkInterface.IConchPushListener callback =
          new IOuterSharkInterface.IConchPushListener() {
            @Override
            public final void onRecvPush(int seqNo, long taskId, long sessionId, byte[] data) {
              DataPacket packet = ProtoCodec.decode(data, new DataPacket());
              // Payloads that fail to decode are dropped.
              if (packet == null) {
                return;
              }
              // The packet is queued under the seqNo the push reports.
              enqueue(seqNo, new PendingConch(taskId, sessionId, packet));
            }
          };
      pushListeners.put(cmdId, callback);
      sharkInterface.registerConchPush(cmdId, callback);
    }
  }
}
