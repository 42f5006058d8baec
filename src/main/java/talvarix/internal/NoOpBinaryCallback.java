/*
 * BinaryCallback whose onBinary and onResult overrides are both empty, so any payload or decoded
 * result delivered to it is dropped.
 */
package talvarix.internal;

import sdk.SdkMark;

@SdkMark(code = 58)
final class NoOpBinaryCallback extends BinaryCallback {
   final EventDispatcher dispatcher;

   NoOpBinaryCallback(EventDispatcher dispatcher) {
      this.dispatcher = dispatcher;
   }

   @Override
   public final void onBinary(int pid, int instanceNo, int seqNo, int cmdId, byte[] payload) {
   }

   @Override
   public final void onResult(int cmdId, int resultCode, int subCode, ProtoMessage response) {
   }
}
