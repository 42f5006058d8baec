/*
 * ResponseCallback whose onResult is empty, so any result delivered to it is dropped.
 */
package talvarix.internal;

import sdk.SdkMark;

@SdkMark(code = 58)
final class NoOpResultCallback implements ResponseCallback {
   final EventDispatcher dispatcher;

   NoOpResultCallback(EventDispatcher dispatcher) {
      this.dispatcher = dispatcher;
   }

   @Override
   public final void onResult(int cmdId, int resultCode, int subCode, ProtoMessage response) {
   }
}
