/*
 * Debounces single-path audio scans through one instruction handler held by a lazily created
 * singleton. Path changes reported by any ScanTask made with createTask reach scheduleScan. It
 * removes queued 1002 instructions for the same path and queues a new one 500 ms ahead. When the
 * instruction runs, the handler skips filtered or excluded paths, scans the rest with
 * AudioInfoScanner, and notifies LocalMusicManager when the scan returns zero or more. release
 * drops queued scans and clears the singleton, so the next getInstance builds a fresh scheduler.
 */
package com.zaltatro.framework.scan;

import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.remote.AudioInfoScanner;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.HashMap;

public class ScanScheduler {

    private static volatile ScanScheduler instance = null;

    InstructionHandler handler;
    HashMap<String, String> pendingPaths;
    ScanTask.ScanCallback callback;
    public static ScanScheduler getInstance(){
        if (instance == null){
            instance = new ScanScheduler();
        }
        return instance;
    }

    private ScanScheduler(){
        initHandler();
        callback = new ScanTask.ScanCallback() {
            @Override
            public void onPathChanged(String path) {
                scheduleScan(path);
            }
        };
    }

    /***
     * 创建一个扫描任务
     */
    public ScanTask createTask(String path){
        return new ScanTask(path , callback);
    }

    private void initHandler() {
        // Maps each path to itself, so every request for an equal path reuses the first stored
        // String as the instruction object, letting removeInstructions find earlier queued scans
        // for it.
        pendingPaths = new HashMap<>();
        handler = new InstructionHandler("MusicObserverFactory") {
            @Override
            public void handleInstruction(Instruction ins) {
                // 1002: 扫描单个路径
                if (ins.what == 1002) {
                    String path = (String) ins.obj;

                    if (shouldSkip(path)){
                        return;
                    }

                    if (FileQuery.isExcludedFile(path)){
                        return;
                    }

                    if (DebugLog.isDebug) DebugLog.d("MusicObserver", "开始扫描：" + path);

                    // A negative result counts as failure and sends no change notification.
                    long c = AudioInfoScanner.scan(path , SettingPreferences.getInstance().isFilterTime() , true);

                    if (c >= 0) {
                        if (DebugLog.isDebug) DebugLog.d("MusicObserver", "扫描成功" + path);
                        LocalMusicManager.notifyLocalMusicChanged();
                    }

                    if (DebugLog.isDebug) DebugLog.d("MusicObserver", "扫描结束：" + path);
                }
            }
        };
    }

    /**
     * Paths accepted by ScanUtil.isKugouPath are skipped outright; all others go through
     * ScanUtil.shouldFilter with true.
     */
    private boolean shouldSkip(String path) {
        if (ScanUtil.isKugouPath(path)){
            return true;
        }

        return ScanUtil.shouldFilter(path, true);
    }

    public void scheduleScan(String path){
        Instruction in = Instruction.obtain();
        in.what = 1002;
        if (!pendingPaths.containsKey(path)){
            pendingPaths.put(path , path);
        }
        in.obj = pendingPaths.get(path);
        if (DebugLog.isDebug) DebugLog.d("MusicObserver", "发送扫描：" + path);
        if (in.obj != null) {
            if (DebugLog.isDebug) DebugLog.d("MusicObserver", "removemessage扫描：" + path);
            handler.removeInstructions(in.what, in.obj);
        }
        // Each new request for a path restarts the 500 ms delay, so a burst of changes to one path
        // leads to one scan 500 ms after the last.
        handler.sendInstructionDelayed(in, 500);
    }

    public void release(){
        try{
            handler.removeInstructions(1002);
            // Clearing the instance lets getInstance create a new scheduler with a fresh handler
            // and empty pendingPaths; any exception here is logged and swallowed.
            instance = null;
        }catch (Exception e){
            DebugLog.printException(e);
        }
    }
}
