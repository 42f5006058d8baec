/*
 * Uploads the stored event records at most once per configured interval, timed around a random
 * offset after midnight. start checks shouldUpload, then on the HandlerThread2 thread packs
 * counter records and text records from TaskService into one ListMessage under a shared byte
 * budget and sends it. Only a success result removes what was sent and stamps lastUploadTime,
 * which the next shouldUpload reads. The offset is generated once and persisted, so later runs
 * reuse it.
 */
package talvarix.internal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * 客户端数据24小时内随机的时间上报到服务器
 *
 */
@SdkMark(code = 58)
public class ReportScheduler implements Action2 {
    static final String TAG;

    static {
        SdkLoadIndicator_58.trigger();
        TAG = ReportScheduler.class.getSimpleName();
    }

    /**
     * An interval of -1 disables uploads. Otherwise an upload is due once a full interval has
     * passed since lastUploadTime. Within the interval it is still due if the last upload came
     * before the reference time, which is today's midnight plus the delay, moved back one interval
     * when that is still ahead of now. Example with a 24 h interval and a 3 h delay: at 10:00, a
     * last upload at 02:00 is before the 03:00 reference, so one is due, but a last upload at
     * 04:00 is not. At 01:00 the reference becomes 03:00 yesterday.
     */
    private static boolean shouldUpload() {
        boolean flag = true;
        try {
            long currentTime = System.currentTimeMillis();
            long realLastUploadTime = ServiceRegistry.get(PrefsProvider.class).getPreferences().getLong(ConfigKeys.UploadKeys.lastUploadTime, 0);
            long uploadIntervalSeconds = ServiceRegistry.get(PrefsProvider.class).getPreferences().getLong(ConfigKeys.UploadKeys.uploadIntervalSeconds, 24 * 60 * 60);
            if (uploadIntervalSeconds == -1) {
                return false;
            }
            long intervalTime = uploadIntervalSeconds * 1000;
            if (currentTime > realLastUploadTime) {
                long diffTime = currentTime - realLastUploadTime;
                if (diffTime < intervalTime) {
                    Calendar currentZeroCal = Calendar.getInstance();
                    // 当天0点加上随机延迟作为参考上报时间
                    currentZeroCal.set(Calendar.HOUR_OF_DAY, 0);
                    currentZeroCal.set(Calendar.MINUTE, 0);
                    currentZeroCal.set(Calendar.SECOND, 0);
                    int delay = getDelaySeconds();
                    long referenceTime = currentZeroCal.getTimeInMillis() + (delay * 1000L);
                    if (referenceTime > currentTime) {
                        referenceTime -= intervalTime;
                    }
                    if (realLastUploadTime > referenceTime) {
                        flag = false;
                    }
                }
            } else {
                // A last stamp at or after now, as after the clock was set back, blocks uploads
                // until the gap in either direction reaches a full interval.
                long diffTime = Math.abs(currentTime - realLastUploadTime);
                if (diffTime < intervalTime) {
                    flag = false;
                }
            }
            return flag;
        } catch (Throwable T) {
        }
        // A failure while reading the stores reports that no upload is due.
        return false;
    }

    /**
     * Returns the persisted delay, generating and storing a new one when the stored value is
     * missing or not positive, so the offset stays the same across runs. A failure returns 0,
     * which puts the reference at midnight.
     */
    private static int getDelaySeconds() {
        try {
            int delaySeconds = ServiceRegistry.get(PrefsProvider.class).getPreferences().getInt(ConfigKeys.UploadKeys.delaySecondsKey, -1);
            if (delaySeconds <= 0) {
                delaySeconds = generateDelaySeconds();
                ServiceRegistry.get(PrefsProvider.class).getPreferences().putInt(ConfigKeys.UploadKeys.delaySecondsKey, delaySeconds);
            }
            return delaySeconds;
        } catch (Throwable T) {
        }
        return 0;
    }

    /**
     * Seeds a Random from the current time, the Random's identity hash and the device identifier
     * read as a long, which stays 0 when it cannot be read or parsed. The result is hours 1 to 19
     * plus minutes and seconds 0 to 59, so between 3600 and 71999 seconds. For example, draws
     * giving 3 h, 15 min and 7 s return 11707.
     */
    private static int generateDelaySeconds() {
        long value = 0;
        try {
            SdkEnv.getAppContext();
            boolean isPermissionGranted = SdkEnv.isPermissionGranted() && TelephonyPermissionChecker.hasPhoneStatePermission();
            value = Long.parseLong(DeviceInfo2.getDeviceIdentifier(isPermissionGranted));
        } catch (Throwable T) {
        }
        try {
            Random r = new Random();
            long seed = System.currentTimeMillis() + System.identityHashCode(r) + value;
            r.setSeed(seed);
            int delayHours = 1 + (int) (r.nextDouble() * (20 - 1)); // [1, 20)
            int delayMinutes = (int) (r.nextDouble() * 60); // [0, 60)
            int delaySeconds = (int) (r.nextDouble() * 60); // [0, 60)
            return delayHours * 3600 + delayMinutes * 60 + delaySeconds;
        } catch (Throwable T) {
        }
        return 0;
    }

    @Override
    public final synchronized void start() {
        // The lock covers only this check and the post. Packing and sending run later on the
        // HandlerThread2 thread.
        if (!shouldUpload()) {
            return;
        }
        try {
            HandlerThread2 thread = ServiceRegistry.get(HandlerThread2.class);
            thread.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        final TaskService taskService = ServiceRegistry.get(TaskService.class);
                        ListMessage postMessage = new ListMessage();
                        postMessage.items = new ArrayList();
                        int totalSize = 0;
                        final HashSet<Integer> skippedTypes = new HashSet<Integer>();
                        // Both record lists draw on this one byte budget, and a record is added
                        // only while the running total stays strictly below it.
                        final int MAX_REALTIME_SIZE = 1024000;
                        ArrayList<EventRecord> records = taskService.getReports();
                        if (records != null) {
                            Iterator<EventRecord> it = records.iterator();
                            while (it.hasNext()) {
                                EventRecord record = it.next();
                                int size = record.toByteArray().length;
                                //如果某个事件本身就已经超过阈值，直接删除并丢弃它,保护后续数据可以发上去
                                if (size > MAX_REALTIME_SIZE) {
                                    // Removing the key drops every stored record of that type. The
                                    // record itself is then left out below, since its size alone
                                    // already reaches the budget.
                                    taskService.removeActionStat(record.type);
                                }
                                // Records that would exceed the budget are only left out of this
                                // message. The success callback later removes only the types sent
                                // whole.
                                if (totalSize + size < MAX_REALTIME_SIZE) {
                                    postMessage.items.add(record);
                                    totalSize += size;
                                } else {
                                    // After it.remove() the list holds only records placed in the
                                    // message, so sentActionStats lists exactly what was sent.
                                    it.remove();
                                    skippedTypes.add(record.type);
                                }
                            }
                        }
                        final ArrayList<EventRecord> sentActionStats = records;
                        records = taskService.getActionList();
                        if (records != null) {
                            Iterator<EventRecord> it = records.iterator();
                            while (it.hasNext()) {
                                EventRecord record = it.next();
                                int size = record.toByteArray().length;
                                //如果某个事件本身就已经超过阈值，直接删除并丢弃它,保护后续数据可以发上去
                                if (size > MAX_REALTIME_SIZE) {
                                    taskService.removeStringStat(record.type);
                                }
                                if (totalSize + size < MAX_REALTIME_SIZE) {
                                    postMessage.items.add(record);
                                    totalSize += size;
                                } else {
                                    it.remove();
                                    skippedTypes.add(record.type);
                                }
                            }
                        }
                        final ArrayList<EventRecord> sentStringStats = records;
                        // When nothing was skipped, the success path clears both stores whole
                        // instead of removing them type by type.
                        final boolean allSent = skippedTypes.isEmpty();
                        ConnectionHandler connection = ServiceRegistry.get(ConnectionHandler.class);
                        connection.sendRequest(3651, postMessage, null, 0, new IntCallback() {
                            @Override
                            public final void onCompleted(int taskId, int resultCode, int result, ProtoMessage object) {
                                // Only resultCode 0 clears the sent data and stamps lastUploadTime,
                                // which shouldUpload reads. On any other result the data stay and
                                // the next start tries again.
                                if (resultCode == 0) {
                                    try {
                                        if (allSent) {
                                            taskService.clearActionStats();
                                            taskService.clearStringStats();
                                        } else {
                                            if (sentActionStats != null) {
                                                for (EventRecord sent : sentActionStats) {
                                                    // A type with some records sent and some skipped
                                                    // keeps its whole stored value, so its sent records
                                                    // go out again next time together with the skipped
                                                    // ones.
                                                    if (!skippedTypes.contains(sent.type)) {
                                                        taskService.removeActionStat(sent.type);
                                                    }
                                                }
                                            }
                                            if (sentStringStats != null) {
                                                for (EventRecord sent : sentStringStats) {
                                                    if (!skippedTypes.contains(sent.type)) {
                                                        taskService.removeStringStat(sent.type);
                                                    }
                                                }
                                            }
                                        }
                                        ServiceRegistry.get(PrefsProvider.class).getPreferences().putLong(ConfigKeys.UploadKeys.lastUploadTime, System.currentTimeMillis());
                                    } catch (Throwable T) {
                                    }
                                }
                            }
                        });
                    } catch (Throwable th) {
                    }
                }
            }, "xxx");
        } catch (Throwable T) {
        }
    }
}
