package talvarix.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sdk.SdkMark;

/**
 * The SDK's broadcast receivers. A subclass handles the broadcast in handleReceive or
 * onReceiveIntent; what it throws is logged, so a receiver never fails the app's process.
 */
@SdkMark(code = 58)
public abstract class BaseReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            handleReceive(context, intent);
        } catch (Throwable t) {
            Logger.logError("BaseReceiver", t);
        }
    }

    public void handleReceive(Context context, Intent intent) {
        onReceiveIntent(context, intent);
    }

    public void onReceiveIntent(Context context, Intent intent) {
    }
}
