/*
 * Schedules and cancels a one-shot broadcast to this app's own package through AlarmManager,
 * swallowing any failure. Both methods build the same Intent (the action plus the app's package)
 * with request code 0 and flags 0, so cancelAlarm matches the PendingIntent that scheduleBroadcast
 * created for the same action.
 */
package talvarix.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class AlarmScheduler {
    /**
     * Alarm type handed unchanged to AlarmManager.set for every broadcast this instance schedules.
     */
    private int alarmType;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public AlarmScheduler(final int alarmType) {
        this.alarmType = alarmType;
    }

    public static void cancelAlarm(final Context context, final String action) {
        try {
            final Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            final PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, 0);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            alarmManager.cancel(broadcast);
        } catch (Exception ex) {
        }
    }

    /**
     * Fires n ms from now by wall-clock time; returns the PendingIntent, or null if creating it
     * failed.
     */
    public final PendingIntent scheduleBroadcast(final Context context, final String action, final long n) {
        PendingIntent broadcast = null;
        try {
            final Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            broadcast = PendingIntent.getBroadcast(context, 0, intent, 0);
            ((AlarmManager) context.getSystemService("alarm")).set(this.alarmType, System.currentTimeMillis() + n, broadcast);
        } catch (Exception ex) {
        }
        return broadcast;
    }
}
