package com.huawei.agconnect.a.a;

import android.content.Context;

import java.io.InputStream;

import sdk.SdkLoadIndicator_4;
import sdk.SdkMark;

@SdkMark(code = 4)
public class a_2 extends com.huawei.agconnect.a.a_2 {
    private final Context do__3;
    private final String if__3;
    /**
     * Built on the first lookup. The field is volatile so that double-checked locking publishes a
     * fully built reader.
     */
    private volatile b_2 int__2;
    private final Object new__2 = new Object();
    private com.huawei.agconnect.a.b_2 for__2;

    static {
        SdkLoadIndicator_4.trigger();
    }

    public a_2(Context context, String packageName) {
        this.do__3 = context;
        this.if__3 = packageName;
    }

    @Override
    public String do__4(String path) {
        return do__8(path, null);
    }

    /**
     * path must not be null. It is reduced to a single leading slash before the lookup.
     */
    public String do__8(String path, String defValue) {
        InputStream input;
        if (path == null) {
            throw new NullPointerException("path must not be null.");
        } else if (int__2 == null) {
            // Only the first lookup builds the reader. A stream set through do__5 is read once,
            // then closed and dropped; without one, g_2 is used. A stream set after the first
            // lookup is never read.
            synchronized (new__2) {
                if (int__2 == null) {
                    if (for__2 != null) {
                        input = for__2.loadInputStream();
                        this.int__2 = new d_2(input);
                        for__2.close();
                        for__2 = null;
                    } else {
                        this.int__2 = new g_2(do__3, if__3);
                    }
                }
            }
        }
        return this.int__2.getString(if__2(path), defValue);
    }

    @Override
    public void do__5(com.huawei.agconnect.a.b_2 streamSource) {
        this.for__2 = streamSource;
    }

    @Override
    public void do__6(InputStream input) {
        do__5(do__7(do__3, input));
    }

    private static com.huawei.agconnect.a.b_2 do__7(Context context, final InputStream input) {
        return new com.huawei.agconnect.a.b_2(context) {
            @Override
            public InputStream get(Context context) {
                return input;
            }
        };
    }

    // Replaces any leading slashes with a single one
    private static String if__2(String path) {
        int index = 0;
        int len = path.length();
        // For example, "//a/b" becomes "/a/b", "a" becomes "/a", and an empty path becomes "/".
        if (len > 0) {
            while (index < len && path.charAt(index) == '/') {
                index++;
            }
        }
        return "/" + path.substring(index);
    }
}
