package com.zaltatro.common.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends log lines to one file. Lines are buffered until a write asks for a flush, so frequent
 * logging does not hit the disk on every line.
 */
public class FileLogWriter {
    private final File file;
    private Writer writer;

    public FileLogWriter(String path) {
        this.file = new File(path);
    }

    /** Appends one line and writes it out now. */
    public void write(String line) {
        write(line, true);
    }

    /** Appends one line; flush writes the buffered lines out now. Failures drop the line. */
    public synchronized void write(String line, boolean flush) {
        try {
            if (writer == null) {
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                writer = new FileWriter(file, true);
            }
            writer.write(line);
            writer.write('\n');
            if (flush) {
                writer.flush();
            }
        } catch (IOException e) {
            DebugLog.logError(e);
        }
    }
}
