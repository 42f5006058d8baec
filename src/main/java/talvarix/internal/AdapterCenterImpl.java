/*
 * Answers numbered dual-SIM queries for the host by delegating to DualSimManager, and when
 * constructed runs a probe whose collected records are reported in the background. The constructor
 * switches ReportCollector on, runs a fixed batch of DualSimManager queries, and takes a copy of
 * whatever the collector then holds. It then switches the collector off and clears both of its
 * collections. If the copy is non-empty and the retry interval has passed since the last report
 * time, a thread-pool task encodes each record as a log message and appends it to a log entity.
 * getAdapterResult maps each command code to one manager call and returns its boxed result.
 */
package talvarix.internal;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.gourd.GourdEnv;
import pelmelix.common.gourd.vine.IActionReportService;
import pelmelix.common.gourd.vine.IAdapterCenter;
import pelmelix.common.gourd.vine.IThreadPool;

@SdkMark(code=58)
public final class AdapterCenterImpl implements IAdapterCenter {

    /**
     * Captured once when the instance is created; every context-taking branch of getAdapterResult
     * uses this value.
     */
    private Context hostContext = GourdEnv.getInstance().getHostContext();
    /**
     * Sent as a decimal string with report 399346 each time command 1002 runs, so the text sent is
     * "12".
     */
    private int reportLimit = 12;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public AdapterCenterImpl() {
        DualSimManager manager = DualSimManager.getInstance();
        ReportCollector collector = ReportCollector.getInstance();
        // The collector is reset only when it is off. If it is already on, its existing pending
        // records and seen keys are kept and end up in the copy below.
        if (!collector.enabled) {
            collector.pending.clear();
            collector.seenKeys.clear();
            collector.enabled = true;
        }
        // These queries run while the collector is enabled, so anything added to pending during
        // them is in the copy below; their return values are discarded.
        Context ctx = GourdEnv.getInstance().getHostContext();
        manager.getSimSlot(ctx, 7);
        manager.getSimSlot(ctx, 24);
        manager.getSimSlot(ctx, 11);
        manager.getSimSlot(ctx, 21);
        manager.getSimSlot(ctx, 14);
        manager.isDualSim();
        manager.isSingleSim();
        manager.getAvailableSlots(ctx);
        manager.getImsi(0, ctx);
        manager.getActiveSim(ctx);
        DualSimManager.getTelephony(ctx, 0);
        ReportCollector reporter = ReportCollector.getInstance();
        // The copy is taken before the collector is disabled and cleared, so the background task
        // keeps the records even though the shared collections are emptied right after.
        ArrayList<EventRecord> pendingList = new ArrayList<>();
        pendingList.addAll(reporter.pending);
        reporter.enabled = false;
        synchronized (reporter.pending) {
            reporter.pending.clear();
        }
        synchronized (reporter.seenKeys) {
            reporter.seenKeys.clear();
        }
        // Example: with ConfigStore's defaults (last report time 0, interval 24 hours, 86,400,000
        // ms), the elapsed time is the whole current epoch time, so the task is scheduled. A last
        // report one hour ago would skip it.
        if (pendingList.size() != 0) {
            long lastTime = ConfigStore.getInstance().getLastReportTime();
            long elapsed = System.currentTimeMillis() - lastTime;
            long interval = ConfigStore.getInstance().getRetryInterval();
            if (elapsed >= interval) {
                IThreadPool threadPool = GourdEnv.getInstance().getService(IThreadPool.class);
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<EventRecord> toSave = pendingList;
                        if (toSave == null || toSave.size() == 0) {
                            return;
                        }
                        // Every record in one run is appended with this single timestamp, set once
                        // before the loop, while each message keeps its own record timestamp.
                        long savedTs = -1L;
                        EntityBuilder entityBuilder = null;
                        EntityLayout layout = null;
                        // Any throwable from building, encoding or appending ends the task
                        // quietly, with no retry and nothing reported to the caller.
                        try {
                            entityBuilder = new EntityBuilder();
                            savedTs = System.currentTimeMillis();
                            for (Iterator<EventRecord> iter = toSave.iterator(); iter.hasNext(); ) {
                                EventRecord item = iter.next();
                                int typeCode = item.type;
                                long timestamp = item.timestamp;
                                // Every record becomes a message of type 4 with a random UUID id,
                                // version 1 and empty label, subtype, content and code strings;
                                // only the timestamp and the nested payload vary.
                                int msgType = 4;
                                LogMessage msg = new LogMessage();
                                msg.msgType = msgType;
                                msg.timestamp = timestamp;
                                msg.version = 1;
                                msg.msgId = String.valueOf(UUID.randomUUID());
                                msg.msgTypeLabel = "";
                                msg.msgSubType = "";
                                msg.msgContent = "";
                                msg.code = "";
                                // The payload carries the record's type code and timestamp with
                                // platform 1 and the build's version id. It is serialized with
                                // StructWriter and wrapped by PacketCodec only when the bytes are
                                // non-empty.
                                AdapterReport payload = new AdapterReport();
                                payload.typeCode = typeCode;
                                payload.timestamp = timestamp;
                                payload.persistent = true;
                                payload.versionId = BuildConfig.VERSION_ID;
                                payload.platform = 1;
                                payload.extra = "";
                                StructWriter structOut = new StructWriter();
                                payload.writeTo(structOut);
                                byte[] structBytes = structOut.toByteArray();
                                if (structBytes != null && structBytes.length != 0) {
                                    structBytes = PacketCodec.wrap(structBytes, 1);
                                }
                                // A null payload becomes an empty array, so msgData is never null
                                // when the message is encoded.
                                msg.msgData = structBytes != null ? structBytes : new byte[0];
                                byte[] encoded = ProtoCodec.encode(msg);
                                if (encoded != null && encoded.length != 0) {
                                    // The layout is built lazily on the first record that encodes
                                    // to bytes. If build returns null, that record is dropped and
                                    // the next record tries again.
                                    if (layout == null) {
                                        layout = entityBuilder.build();
                                        if (layout == null) {
                                            continue;
                                        }
                                    }
                                    int direction = LogEntity.DIR;
                                    boolean isPrivate = LogEntity.IS_PRIVATE;
                                    layout.append(savedTs, direction, encoded, 36, 0, isPrivate);
                                }
                            }
                            // The layout is visited by a splitter and then finished, in that
                            // order, only when at least one record was appended.
                            if (layout != null) {
                                EntitySplitter splitter = new EntitySplitter();
                                layout.visit(splitter);
                                layout.finish();
                                layout = null;
                            }
                        } catch (Throwable swallowed) {
                        }
                    }
                };
                String taskName = "Report Adapter Data";
                // The task runs on the host thread pool, so the constructor returns before any
                // record is written.
                threadPool.addTask(task, taskName);
            }
        }
    }

    @Override
    public final void setRoachImpl(IAdapterCenter impl) {
    }

    /**
     * Returns the boxed answer for one command code, or null for any code not listed. Commands
     * that take arguments read the first element and cast it, so a missing or wrongly typed
     * argument throws here instead of yielding null.
     */
    @Override
    public final Object getAdapterResult(int cmd, Object... args) {
        Object result = null;
        Object records = null;

        switch (cmd) {
            case 1003:
                records = DualSimManager.getInstance().isSingleSim() ? Boolean.TRUE : Boolean.FALSE;
                break;
            // Three codes share one IMSI lookup, with the first argument as the slot; for example,
            // args {1} queries slot 1.
            case 1007:
            case 1008:
            case 1009: {
                List<Object> argsList = Arrays.asList(args);
                int slot = (Integer) argsList.get(0);
                records = DualSimManager.getInstance().getImsi(slot, hostContext);
                break;
            }
            case 1001:
                records = DualSimManager.getInstance().isDualOrSingleSim() ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 1011:
                records = DualSimManager.getInstance().getAvailableSlots(hostContext);
                break;
            case 1002:
                // Besides answering, this command sends reportLimit through the action report
                // service when that service is available.
                records = DualSimManager.getInstance().isDualSim();
                IActionReportService reporter = GourdEnv.getInstance().getService(IActionReportService.class);
                if (reporter != null) {
                    reporter.rtStrData(399346, String.valueOf(reportLimit));
                }
                break;
            case 1012:
                DualSimManager.getInstance();
                records = DualSimManager.isSupported() ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 1013:
                DualSimManager.getInstance();
                records = DualSimManager.hasSolution() ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 1014:
                DualSimManager.getInstance();
                records = DualSimManager.fetchSolutionThrottled() ? Boolean.TRUE : Boolean.FALSE;
                break;
            case 1015: {
                List<Object> argsList = Arrays.asList(args);
                boolean flag = (Boolean) argsList.get(0);
                DualSimManager.getInstance();
                records = DualSimManager.setEnabled(flag) ? Boolean.TRUE : Boolean.FALSE;
                break;
            }
            case 1010: {
                records = DualSimManager.getInstance().getActiveSim(hostContext);
                break;
            }
            case 1017: {
                DualSimManager.getInstance();
                // Records step 399378 before fetching the bundle for 1164, and step 399379 once a
                // bundle exists. With no bundle, the command answers true without querying.
                DualSimManager.recordStep(399378, "is_location_warning");
                Bundle emptyBundle = DualSimManager.getBundleForSlot(1164);
                if (emptyBundle != null) {
                    DualSimManager.recordStep(399379, "is_location_warning");
                    CallResult<Boolean> innerResult = DualSimQueryFactory.queryBooleanValue(emptyBundle);
                    // A result code of 0 triggers an extra report, and the code is passed to
                    // SimStatReporter either way.
                    if (innerResult.code == 0) {
                        DualSimReporter.report("is_location_warning");
                    }
                    SimStatReporter.reportFromBundle(emptyBundle, innerResult.code, null);
                    records = (boolean) innerResult.value;
                } else {
                    records = Boolean.TRUE;
                }
                break;
            }
            case 1004:
            case 1005:
            case 1006: {
                List<Object> argsList = Arrays.asList(args);
                int flag = (Integer) argsList.get(0);
                DualSimManager.getInstance();
                records = DualSimManager.getTelephony(hostContext, flag);
                break;
            }
            case 1018: {
                // Always answers false, after fetching the manager instance.
                DualSimManager.getInstance();
                records = Boolean.FALSE;
                break;
            }
            case 1016: {
                List<Object> argsList = Arrays.asList(args);
                // The first argument is passed as the flag to getSimSlot; the constructor probes
                // this same call with 7, 24, 11, 21 and 14.
                int flag = (Integer) argsList.get(0);
                records = DualSimManager.getInstance().getSimSlot(hostContext, flag);
                break;
            }
        }

        result = records;
        return result;
    }
}
