package com.g.core.device;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

/**
 * Reads the device id that is kept as a text file in the app's files folder.
 */
@SdkMark(code = 54)
class IdFileStore {
    static {
        SdkLoadIndicator_54.trigger();
    }

    private static IdFileStore instance;
    private final File file;

    private IdFileStore(Context context) {
        Context app = context.getApplicationContext();
        this.file = new File((app != null ? app : context).getFilesDir(), "device_id");
    }

    static synchronized IdFileStore getInstance(Context context) {
        if (instance == null) {
            instance = new IdFileStore(context);
        }
        return instance;
    }

    /** The file's text, or null when there is none. */
    String readDeviceId() {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
