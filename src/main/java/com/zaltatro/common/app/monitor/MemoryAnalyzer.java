package com.zaltatro.common.app.monitor;

import android.os.Debug;

import com.zaltatro.common.app.monitor.files.FileCopier;
import com.zaltatro.common.app.monitor.thread.MonitorJsonBuilder;

import java.io.File;
import java.io.IOException;

/** Writes the process's memory out for the monitor service: the heap whole, or its sizes by kind. */
public class MemoryAnalyzer {

    /** The sizes of the process's memory by kind, as JSON, to the file name in the folder. */
    public boolean analyseMemory(String dir, String name) {
        return FileCopier.writeFile(new File(dir, name).getAbsolutePath(),
                MonitorJsonBuilder.buildDetailJson(0).toString().getBytes());
    }

    /** The Java heap as an hprof file, to the file name in the folder. */
    public boolean dumpHprof(String dir, String name) {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try {
            Debug.dumpHprofData(file.getAbsolutePath());
            return true;
        } catch (IOException | RuntimeException e) {
            MonitorLog.log("dump hprof failed: " + e);
            return false;
        }
    }
}
