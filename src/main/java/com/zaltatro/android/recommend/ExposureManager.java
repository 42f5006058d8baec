/*
 * Collects exposure items from any thread into one shared pending list and sends them as a single
 * report once no new items have arrived for ten seconds. Both add methods append under the list's
 * lock and then reschedule the flush instruction. The flush handler swaps the list out under the
 * same lock, turns each item into one id and passes the ids to AiRecReportProtocol.
 */
package com.zaltatro.android.recommend;

import android.text.TextUtils;

import com.zaltatro.android.mymusic.playlist.airec.protocol.AiRecReportProtocol;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ExposureManager implements ExposureListener {
    private static volatile ExposureManager instance;

    public static ExposureManager getInstance() {
        if (instance == null) {
            synchronized (ExposureManager.class) {
                if (instance == null) {
                    instance = new ExposureManager();
                }
            }
        }
        return instance;
    }

    List<ExposureItem> pendingItems = new ArrayList<>();

    public void addExposures(List<ExposureItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        synchronized (pendingItems) {
            if (DebugLog.isDebugMode()) {
                for (ExposureItem item : items) {
                    DebugLog.info("jiajia-ex", "曝光" + item.label + ":" + item.numericId + ":" + item.hash);
                }
            }
            pendingItems.addAll(items);
        }
        // Cancelling the queued flush before posting it again restarts the delay on every call, so
        // a steady stream of adds keeps postponing the report.
        flushTask.removeInstructions(0);
        flushTask.sendEmptyInstructionDelayed(0, 1000 * 10);
    }

    public void addExposure(ExposureItem item){
        if (item == null) {
            return;
        }
        synchronized (pendingItems) {
            if (DebugLog.isDebugMode()) {
                DebugLog.info("jiajia-ex", "曝光" + item.label);
            }
            pendingItems.add(item);
        }
        flushTask.removeInstructions(0);
        flushTask.sendEmptyInstructionDelayed(0, 1000 * 10);
    }

    /**
     * 通过handler，延期上报
     */
    InstructionHandler flushTask = new InstructionHandler() {
        @Override
        public void handleInstruction(Instruction msg) {
            // Copying and clearing under the lock lets new adds continue while the report is built
            // from the snapshot.
            List<ExposureItem> items = new ArrayList<>();
            synchronized (pendingItems) {
                items.addAll(pendingItems);
                pendingItems.clear();
            }
            List<Object> ids = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                ExposureItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                // The hash takes priority: hash "a1" with id 5 sends "a1", an empty hash with id 7
                // sends 7, and an empty hash with id 0 sends nothing.
                if (!TextUtils.isEmpty(item.hash)) {
                    ids.add(item.hash);
                } else if (item.numericId > 0) {
                    ids.add(item.numericId);
                }
                if (DebugLog.isDebugMode()) {
                    DebugLog.info("jiajia-ex", "上传" + item.label + ":" + item.numericId + ":" + item.hash);
                }
            }
            new AiRecReportProtocol().report(ids, 2, 0, "");
        }
    };
}
