/* Stand-in for the hook module (com.zaltatro.framework.hack), which reports the files that the
 * process creates and deletes by putting a proxy in place of the runtime's file system. No such
 * hook can be put into this runtime, so the monitors are kept but never told of a file. Members
 * are the ones the app calls. */
package com.zaltatro.framework.hack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HackHub {

    /** Told of each file that the process creates or deletes. */
    public interface UnionMonitor {
        void onFileCreate(String path);

        void onFileDelete(String path);
    }

    /** The file hook: the monitors that care about files. */
    public static final class FileHub {
        private final List<UnionMonitor> monitors = new CopyOnWriteArrayList<>();

        public void care(UnionMonitor monitor) {
            if (monitor != null && !monitors.contains(monitor)) {
                monitors.add(monitor);
            }
        }
    }

    private static final FileHub FILE = new FileHub();

    private HackHub() {
    }

    public static FileHub file() {
        return FILE;
    }
}
