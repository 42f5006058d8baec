/*
 * Result listener that keeps its SharkNetworkManager reference and ignores every result code
 * passed to it.
 */
package talvarix.internal;

import sdk.SdkMark;

@SdkMark(
   code = 58
)
final class SharkNetworkManager$3 implements ResultListener2 {
   final SharkNetworkManager manager;

   SharkNetworkManager$3(SharkNetworkManager manager) {
      this.manager = manager;
   }

   public final void onResult(int errorCode) {
   }
}
