/*
 * Looks up configuration strings by path for one package, building the underlying reader lazily on
 * the first lookup. The reader is a d_2 over a stream from a previously set source, or else a g_2
 * built from the context and package name. Every path is given exactly one leading slash before it
 * reaches the reader. The reader field uses double-checked locking, so concurrent first lookups
 * build only one reader.
 */
package com.huawei.agconnect.a.a;

import android.content.Context;

import java.io.InputStream;

import sdk.SdkLoadIndicator_4;
import sdk.SdkMark;

@SdkMark(code = 4)
public class a_2 extends com.huawei.agconnect.a.a_2 {
    private final Context context;
    private final String packageName;
    /**
     * Volatile so the unlocked null check outside the lock sees a fully published reader.
     */
    private volatile b_2 reader;
    private final Object lock = new Object();
    private com.huawei.agconnect.a.b_2 streamSource;

    static {
        SdkLoadIndicator_4.trigger();
    }

    public a_2(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public String getString(String path) {
        // Delegates with a null default, so a missing path returns null.
        return getString(path, null);
    }

    public String getString(String path, String defValue) {
        InputStream input;
        if (path == null) {
            // A null path is rejected before any reader is built.
            throw new NullPointerException("path must not be null.");
        } else if (reader == null) {
            // Only the first lookup builds the reader. A stream set through setInputStreamSource is read once,
            // then closed and dropped; without one, g_2 is used. A stream set after the first
            // lookup is never read.
            synchronized (lock) {
                // Checked again inside the lock so a thread that waited does not replace a reader
                // another thread just built.
                if (reader == null) {
                    if (streamSource != null) {
                        input = streamSource.loadInputStream();
                        this.reader = new d_2(input);
                        streamSource.close();
                        streamSource = null;
                    } else {
                        this.reader = new g_2(context, packageName);
                    }
                }
            }
        }
        return this.reader.getString(normalizePath(path), defValue);
    }

    @Override
    public void setInputStreamSource(com.huawei.agconnect.a.b_2 streamSource) {
        this.streamSource = streamSource;
    }

    @Override
    public void setInputStream(InputStream input) {
        setInputStreamSource(toStreamSource(context, input));
    }

    /**
     * Adapts a raw stream into a source whose get ignores the context passed to it and returns the
     * given stream.
     */
    private static com.huawei.agconnect.a.b_2 toStreamSource(Context context, final InputStream input) {
        return new com.huawei.agconnect.a.b_2(context) {
            @Override
            public InputStream get(Context context) {
                return input;
            }
        };
    }

    // Replaces any leading slashes with a single one
    private static String normalizePath(String path) {
        int index = 0;
        int len = path.length();
        if (len > 0) {
            while (index < len && path.charAt(index) == '/') {
                index++;
            }
        }
        // E.g. "///x" stops at index 3 and becomes "/x", "abc" becomes "/abc", and "" becomes "/".
        return "/" + path.substring(index);
    }
}
