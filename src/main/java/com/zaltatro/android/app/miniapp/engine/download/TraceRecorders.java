/*
 * Hands out trace recorders for the package queries. With tracing off a recorder does nothing;
 * with it on, each TraceRecorderImpl forwards begin, report and end to the ApmManager instance
 * under one trace id. Calls must come in that order, because begin is the only place the id is set
 * and report and end reuse it.
 */
package com.zaltatro.android.app.miniapp.engine.download;

import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;

class TraceRecorders {

    /**
     * Every recorder created with tracing enabled writes to the shared ApmManager instance.
     */
    static TraceRecorder createRecorder(boolean traceEnable) {
        if (!traceEnable) {
            return new TraceRecorder() {
                @Override
                public void begin(String id) {
                }

                @Override
                public void report(boolean success, String para, String hash, String url,
                        ApmRecord record) {
                }

                @Override
                public void end() {
                }
            };
        }
        return new TraceRecorderImpl();
    }

    static class TraceRecorderImpl implements TraceRecorder {
        private final ApmManager tracker;
        private String traceId;

        TraceRecorderImpl() {
            tracker = ApmManager.getInstance();
        }

        @Override
        public void begin(String id) {
            traceId = id;
            tracker.start(traceId);
        }

        @Override
        public void report(boolean success, String para, String hash, String url,
                ApmRecord record) {
            // state is always written as "1" or "0", te, fs and position are added only on
            // failure, and para and hash are written in every case. A failure report therefore
            // sets six keys and a success report three.
            tracker.put(traceId, "state", success ? "1" : "0");
            if (!success) {
                tracker.put(traceId, "te", record.getErrorType());
                tracker.put(traceId, "fs", record.getFailStatus());
                tracker.put(traceId, "position", para);
            }
            tracker.put(traceId, "para", url);
            tracker.put(traceId, "hash", hash);
        }

        @Override
        public void end() {
            tracker.end(traceId);
        }
    }

    public interface TraceRecorder {
        void begin(String id);

        void report(boolean success, String para, String hash, String url, ApmRecord record);

        void end();

    }
}
