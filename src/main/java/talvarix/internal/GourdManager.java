package talvarix.internal;

import java.util.List;

import sdk.SdkMark;

/**
 * The SDK's plug-in ("gourd") records: on start it seeds the default records and drops the expired
 * ones with their private folders. Loading the plug-ins themselves is the host framework's work,
 * which is not part of this build.
 */
@SdkMark(code = 58)
public final class GourdManager implements Notifier {
    private static volatile GourdManager instance;
    private boolean started;

    private GourdManager() {
    }

    public static GourdManager getInstance() {
        if (instance == null) {
            synchronized (GourdManager.class) {
                if (instance == null) {
                    instance = new GourdManager();
                }
            }
        }
        return instance;
    }

    /** Runs once; later calls do nothing. */
    @Override
    public final synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        RecordManager.getInstance();
        List<GourdItem> expired = RecordManager.queryExpiredRecords();
        if (expired == null) {
            return;
        }
        for (GourdItem item : expired) {
            FileHelper.delete(item.getPrivDir());
            RecordManager.deleteRecord(item.itemId);
        }
    }
}
