package talvarix.internal;

import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Tracks per-request events, their flags and result codes
 */
@SdkMark(code = 58)
public final class EventTracker {

    /**
     * Single event record with all tracking fields
     */
    @SdkMark(code = 58)
    static final class EventRecord {
        /**
         * Bit index is the flag number passed as code to the record methods; finishEvent reads
         * flags 50, 51 and 36.
         */
        public BitSet flags = new BitSet();               // Event flags
        public int code = 0;
        public String tag = "";
        public String detail = "";
        public boolean screenOn = false;                  // Screen state when the event began
        /**
         * Set on every record still in the store when a network change is delivered; finishEvent
         * combines it with the timeout error class.
         */
        public boolean reported = false;                  // Set when the network changed while the event was open
        public long timestamp = 0;                        // Timestamp when started
        public int resultCode = 0;                        // Value for flags 41/33
        public int extraCode = 0;                         // Value for flag 52
        public int errorCode = 0;                         // Value for all other flags
        public long createdAt = System.currentTimeMillis(); // Creation time
        public long updatedAt = System.currentTimeMillis(); // Last update time
        public String message = "";
        public String note = "";
        public boolean skipReport = false;
        public boolean finished = false;

        /**
         * Records are created only by beginEvent, so every stored record starts with these
         * defaults.
         */
        private EventRecord() {
        }
    }

    // Event store
    RecordStore<Integer, EventRecord> events = new RecordStore<Integer, EventRecord>();
    /**
     * Keyed by event key and holding the begin count; filled only in enhanced mode and cleared by
     * finishEvent.
     */
    private SparseIntArray pendingCounts = new SparseIntArray();

    private ChannelState config = null;
    private SharkEngine settings = null;
    private PowerManager powerManager = null;

    /**
     * Public, but clearSlot and getSlot lock on this array; other access should hold the same
     * lock.
     */
    public SparseIntArray slots = new SparseIntArray();

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Constructor
     *
     * @param config   Channel state for configuration
     * @param settings Shark engine
     */
    public EventTracker(ChannelState config, SharkEngine settings) {
        this.config = config;
        this.settings = settings;

        try {
            // "power" is the PowerManager service name. On failure powerManager stays null and
            // screenOn stays false for every record.
            this.powerManager = (PowerManager) SharkInstance.appContext.getSystemService("power");
        } catch (Throwable throwable) {
        }

        // Listen for network changes to mark the open events
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        // Each tracker adds its own listener instance; the contains check only prevents adding
        // that same instance twice.
        NetworkMonitor.ChangeListener listener = new NetworkMonitor.ChangeListener() {

            @Override
            public void onNetworkChanged() {
                // Same lock as the lookups, puts and removals, so marking cannot interleave with
                // them.
                synchronized (events) {
                    if (events.map.size() <= 0) return;

                    for (Iterator<Map.Entry<Integer, EventRecord>> iterator = events.map.entrySet().iterator();
                            iterator.hasNext(); ) {
                        Map.Entry<Integer, EventRecord> entry = iterator.next();
                        entry.getValue().reported = true;
                    }
                }
            }
        };
        // changeListeners is guarded by monitor.lock, which NetworkMonitor also holds while
        // copying the list.
        synchronized (monitor.lock) {
            if (!monitor.changeListeners.contains(listener)) {
                monitor.changeListeners.add(listener);
            }
        }
    }

    // ==================== Slot Management Methods ====================

    /**
     * Clear/remove slot value
     *
     * @param slot Slot key
     */
    public final void clearSlot(byte slot) {
        synchronized (slots) {
            slots.delete(slot);
        }
    }

    /**
     * Get slot value
     *
     * @param slot Slot key
     * @return Slot value or -1 if not set
     */
    public final int getSlot(byte slot) {
        synchronized (slots) {
            // An absent slot returns -1, which cannot be told apart from a stored -1. A negative
            // byte gives a negative key.
            return slots.get(slot, -1);
        }
    }

    // ==================== Event Recording Methods ====================

    /**
     * Set a flag on an event without a value
     *
     * @param tag   Value stored in the record's code
     * @param index Event key
     * @param code  Flag index
     */
    public final void recordValue(int tag, int index, int code) {
        // Passing 0 resets the field the flag routes to; for example flag 41 sets resultCode to 0.
        recordEvent(tag, index, code, 0, null);
    }

    /**
     * Record an event flag with a value and an optional message
     *
     * Routes values to dedicated fields based on flag:
     * - Flags 41/33: resultCode
     * - Flag 52: extraCode
     * - Other flags: errorCode
     * All events set updatedAt to the current time.
     *
     * @param tag        Value stored in the record's code
     * @param index      Event key
     * @param code       Flag index
     * @param result     Value routed based on the flag
     * @param msgOrError Message stored on the record, if not null
     */
    public final void recordEvent(int tag, int index, int code, int result, String msgOrError) {
        EventRecord record = null;
        synchronized (events) {
            // Only the lookup is locked; the field writes below happen outside the lock.
            record = events.get(index);
        }

        // Keys never begun or already finished are ignored without error.
        if (record == null) return;

        // Set code
        record.code = tag;

        // Set flag
        record.flags.set(code, true);

        // A null message keeps the previous message.
        if (msgOrError != null) {
            record.message = msgOrError;
        }

        // Route result value to dedicated field based on flag
        if (code == 41 || code == 33) {
            record.resultCode = result;
            ChannelState config = this.config;
        } else if (code == 52) {
            record.extraCode = result;
            ChannelState config = this.config;
        } else {
            record.errorCode = result;
        }

        // Refreshed on every call, even when the flag was already set.
        record.updatedAt = System.currentTimeMillis();
    }

    /**
     * Begin tracking an event (simple version - wrapper)
     *
     * @param index      Event key
     * @param count      Event count
     * @param timestamp  The timestamp when it begins
     * @param summary    Summary text
     */
    public final void beginEventSimple(int index, int count, long timestamp, String summary) {
        beginEventFlagged(index, count, timestamp, summary, false);
    }

    /**
     * Begin tracking an event with the skip-report flag
     *
     * @param index      Event key
     * @param count      Event count
     * @param timestamp  The timestamp when it begins
     * @param note       Note/annotation
     * @param skipReport Whether to skip report
     */
    public final void beginEventFlagged(int index, int count, long timestamp, String note, boolean skipReport) {
        beginEvent(index, count, timestamp, note, skipReport, false, null);
    }

    /**
     * Begin tracking an event
     *
     * @param index          Event key
     * @param count          Event count
     * @param timestamp      The timestamp when it begins
     * @param note           Note/annotation
     * @param skipReport     Whether to skip report
     * @param enhancedMode   If true: also add the event to the pending list
     * @param requestUrl     Stored as the event tag
     */
    public final void beginEvent(int index, int count, long timestamp, String note, boolean skipReport,
            boolean enhancedMode, String requestUrl) {
        // Create new event record
        EventRecord record = new EventRecord();

        // Null when the event is begun through beginEventFlagged; TextUtils.isEmpty treats null as
        // empty.
        record.tag = requestUrl;

        record.detail = note;
        record.timestamp = timestamp;
        record.skipReport = skipReport;

        // Store screen state
        if (powerManager != null) {
            try {
                record.screenOn = powerManager.isScreenOn();
            } catch (Throwable throwable) {
            }
        }

        synchronized (events) {
            // An existing record under the same key is replaced, and its flags and codes are lost.
            events.put(index, record);
        }

        // Enhanced mode: add to pending list
        if (enhancedMode) {
            synchronized (pendingCounts) {
                // append is fastest for ascending keys and behaves like put for other keys.
                pendingCounts.append(index, count);
            }
        }
    }

    /**
     * Set the event tag
     *
     * @param tag       Event key
     * @param reportUrl New tag
     */
    public final void setEventTag(int tag, String reportUrl) {
        EventRecord record = null;
        synchronized (events) {
            record = events.get(tag);
        }

        if (record != null) {
            record.tag = reportUrl;
        }
    }

    /**
     * Record an event flag for all items in a request
     *
     * @param code  Flag index
     * @param request  Request containing items to track
     * @param resultCode  Result code
     * @param taskid   If positive, "taskid/itemCount" is stored as the message
     */
    public final void recordTaskEvents(int code, SharkNetworkManager.PendingRequest request, int resultCode, int taskid) {
        // A null request or an empty item list records nothing.
        if (request == null || request.items == null || request.items.size() <= 0) return;

        final int totalItems = request.items.size();
        for (EncryptedPacket packet : request.items) {
            if (packet != null) {
                String itemIndex = null;
                if (taskid > 0) {
                    // For example, taskid 7 with 3 items gives "7/3"; every item gets the same
                    // message.
                    itemIndex = String.format("%d/%d", taskid, totalItems);
                }
                // The item's sequence becomes the record code and its offset the event key; items
                // with no open event are skipped.
                recordEvent(packet.sequence, packet.offset, code, resultCode, itemIndex);
            }
        }
    }

    /**
     * Check if there are pending events
     *
     * @return true if there are pending events
     */
    public final boolean hasPending() {
        synchronized (pendingCounts) {
            return pendingCounts.size() > 0;
        }
    }

    /**
     * Finish an event and remove it
     *
     * @param index       Event key
     * @param forceReport Also considered when the error code is not 0
     * @return true if flag 50 was set on the event
     */
    public final boolean finishEvent(int index, boolean forceReport) {
        EventRecord record = null;
        synchronized (events) {
            record = events.get(index);
        }

        // Returns false for an unknown key, including a second finish of the same key.
        if (record == null) return false;

        // Remove from events store
        synchronized (events) {
            // Lookup and removal take the lock separately, so two concurrent finishes can both
            // obtain the record.
            events.map.remove(index);
        }

        // Remove from pending list
        synchronized (pendingCounts) {
            pendingCounts.delete(index);
        }

        // Flags are read after removal; later record calls for this key no longer find the record.
        boolean shouldStack = record.flags.get(50);
        boolean isClosedSocket = record.flags.get(51);
        boolean flagged = record.flags.get(36);

        // Calculate error code for reporting
        int errCode = record.errorCode;

        if (errCode != 0) {
            if (flagged) {
                // Flag 36 replaces any nonzero error with -2700.
                errCode = -2700;
            } else {
                int code = ErrorClassifier.classify(errCode);
                // Timeout class after a network change gets its own code
                if (code == -50000 && record.reported) {
                    // The result is errCode + 50000 - 550000. For example, -50003 classified as
                    // -50000 becomes -550003. This applies only if the network changed while the
                    // event was open.
                    errCode = errCode - code - 550000;
                }
            }
        }

        if (this.config != null && !record.skipReport) {

            // Codes 10001 to 19999 drop 10000, so 10999 is treated as 999; 10000 and 20000 are
            // unchanged.
            int sharkid = record.code;
            if (sharkid > 10000 && sharkid < 20000) {
                sharkid = sharkid - 10000;
            }

            if (sharkid != 999 && sharkid != 794 && sharkid != 797 && sharkid != 782) {
                if (errCode == 0) {
                    TextUtils.isEmpty(record.tag);
                } else if (forceReport) {
                    TextUtils.isEmpty(record.tag);
                }
            }
        }

        // Reports flag 50 whether or not the report branch ran.
        return shouldStack;
    }

    /**
     * Record a value for flag 62
     *
     * @param tag   Value stored in the record's code
     * @param index Event key
     * @param value Value to store
     */
    public final void recordErrorValue(int tag, int index, int value) {
        // Flag 62 routes the value to errorCode.
        recordEventWithNote(tag, index, 62, value, null);
    }

    /**
     * Record an event flag with a value and an optional note
     *
     * Routes values based on flag:
     * - Flag 41: resultCode
     * - Flag 52: extraCode
     * - Other flags: errorCode
     *
     * @param tag    Value stored in the record's code
     * @param index  Event key
     * @param code   Flag index
     * @param result Value routed based on the flag
     * @param note   Note stored on the record, if not null
     */
    public final void recordEventWithNote(int tag, int index, int code, int result, String note) {
        EventRecord record = null;
        synchronized (events) {
            record = events.get(index);
        }

        if (record == null) return;

        record.code = tag;

        if (note != null) {
            record.note = note;
        }

        record.flags.set(code, true);

        // Unlike recordEvent, flag 33 goes to errorCode here, and the text is written to note
        // instead of message.
        if (code == 41) {
            record.resultCode = result;
        } else if (code == 52) {
            record.extraCode = result;
        } else {
            record.errorCode = result;
        }

        record.updatedAt = System.currentTimeMillis();
    }

}
