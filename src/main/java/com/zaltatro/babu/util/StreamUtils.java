package com.zaltatro.babu.util;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers. */
public class StreamUtils {
    /** Closes the stream, if any, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do: the stream is done with either way
            }
        }
    }
}
