/*
 * Status listener that first forwards each result to the wrapped callback, then broadcasts an
 * action.vid.got intent named after the app package. The broadcast is limited to that package and
 * to the SharkInstance permission, and carries the sharkPkg setting, the result code and the vid.
 * Any failure while building or sending it is swallowed after the callback has already run.
 */
package talvarix.internal;

import android.content.Context;
import android.content.Intent;

import sdk.SdkMark;

@SdkMark(
   code = 58
)
final class SharkNetworkManager$4 implements StatusListener {
   final SharkNetworkManager manager;
   final StatusListener callback;

   SharkNetworkManager$4(SharkNetworkManager manager, StatusListener callback) {
      this.manager = manager;
      this.callback = callback;
   }

   public final void onResult(int errorCode, String vid) {
      this.callback.onResult(errorCode, vid);
      Context ctx = this.manager.context;
      String deviceModel = this.manager.config.config.sharkPkg;

      try {
         String action = String.format("action.vid.got:%s", new Object[]{ctx.getPackageName()});
         Intent intent = new Intent(action);
         intent.setPackage(ctx.getPackageName());
         intent.putExtra("k.s.p", deviceModel);
         intent.putExtra("k.rc", errorCode);
         intent.putExtra("k.v", vid);
         ctx.sendBroadcast(intent, SharkInstance.getPermission());
      } catch (Throwable e) {
      }

   }
}
