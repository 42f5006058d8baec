/*
 * Collects the outcome of one special-radio request into an ApmInfo holder and writes it to
 * ApmManager under one fixed key. SpecialRadioProtocol fills an ApmInfo during a login or
 * next-song request and calls report from its finally block. The two build methods supply fallback
 * error records that share an error type and differ only in error code. ApmInfo is mutable state
 * owned by the caller, and report changes it only to fill in a missing record.
 */
package com.zaltatro.framework.specialradio.protocol;

import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.apm.ItemInfo;

public class SpecialRadioApmUtils {


    /**
     * Per-request holder whose fields start at Java defaults, so success is false and record is
     * null until a caller sets them; report sends whatever is left unset, which is 0 for the
     * numeric fields.
     */
    public static class ApmInfo {
        private long albumAudioId;
        private String radioToken;
        private long radioId;
        private String sourceId;
        private int sourceType;
        private int scene;
        private long startTime;
        private boolean success;
        private ApmRecord record;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public long getAlbumAudioId() {
            return albumAudioId;
        }

        public void setAlbumAudioId(long albumAudioId) {
            this.albumAudioId = albumAudioId;
        }

        public String getRadioToken() {
            return radioToken;
        }

        public void setRadioToken(String radioToken) {
            this.radioToken = radioToken;
        }

        public long getRadioId() {
            return radioId;
        }

        public void setRadioId(long radioId) {
            this.radioId = radioId;
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public int getSourceType() {
            return sourceType;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public int getScene() {
            return scene;
        }

        public void setScene(int scene) {
            this.scene = scene;
        }

        public ApmRecord getRecord() {
            return record;
        }

        public void setRecord(ApmRecord record) {
            this.record = record;
        }
    }

    /**
     * Sets the start time first, adds every parameter, and calls end last, so all parameters are
     * attached before the entry is closed. A failure adds the error type, a fixed position of "1"
     * and the error code from the attached record, while a success adds only state "1".
     */
    static void report(ApmInfo record) {
        ApmManager.getInstance().setStartTime("42281", record.getStartTime());

        if (record.isSuccess()) {
            ApmManager.getInstance().addParam("42281", "state", String.valueOf(1));
        } else {
            ApmManager.getInstance().addParam("42281", "state", String.valueOf(0));
            // When no record was set, or the builder supplied none, the default from ItemInfo is
            // used so the error fields below are not read from null; that default is also stored
            // back into the caller's ApmInfo.
            if(record.getRecord() == null){
                record.setRecord(ItemInfo.getDefaultRecord());
            }
            ApmManager.getInstance().addParam("42281", "te", record.getRecord().getErrorType());
            ApmManager.getInstance().addParam("42281", "position", "1");
            ApmManager.getInstance().addParam("42281", "fs", record.getRecord().getErrorCode());
        }
        // String.valueOf turns a null source id or radio token into the text "null", as in a login
        // report where the token is never set; delay carries whatever radioId holds, which
        // nextSong fills with the server timestamp.
        ApmManager.getInstance().addParam("42281", "para2", String.valueOf(record.getAlbumAudioId()));
        ApmManager.getInstance().addParam("42281", "state_2", String.valueOf(record.getScene()));
        ApmManager.getInstance().addParam("42281", "source", String.valueOf(record.getSourceId()));
        ApmManager.getInstance().addParam("42281", "para1", String.valueOf(record.getSourceType()));
        ApmManager.getInstance().addParam("42281", "hash", String.valueOf(record.getRadioToken()));
        ApmManager.getInstance().addParam("42281", "delay", String.valueOf(record.getRadioId()));
        ApmManager.getInstance().end("42281");

        if (DebugLog.isDebug) {
            DebugLog.debug("SpecialRadioPlayerApmUtils", "apm:" + record.toString());
        }
    }

    /**
     * Used for exceptions and for responses without usable data; error type E4 with code "3".
     */
    static ApmRecord buildFailureReport() {
        ApmRecord record = new ApmRecord();
        record.setErrorType("E4");
        record.setErrorCode("3");
        return record;
    }

    /**
     * Used when a response parsed but produced no song wrapper; error type E4 with code "1".
     */
    static ApmRecord buildErrorReport() {
        ApmRecord record = new ApmRecord();
        record.setErrorType("E4");
        record.setErrorCode("1");
        return record;
    }
}
