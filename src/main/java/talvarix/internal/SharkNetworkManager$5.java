/*
 * Status listener that holds its SharkNetworkManager and discards every error code and vid it
 * receives.
 */
package talvarix.internal;

import sdk.SdkMark;

@SdkMark(
   code = 58
)
final class SharkNetworkManager$5 implements StatusListener {
   final SharkNetworkManager manager;

   SharkNetworkManager$5(SharkNetworkManager manager) {
      this.manager = manager;
   }

   public final void onResult(int errorCode, String vid) {
   }
}
