/*
 * Whole-file byte helpers: writeFile replaces a file's contents with an array, and readFile loads
 * a file into memory. Both report failure through their return value instead of throwing.
 */
package talvarix.internal;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class FileUtil2 {
    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Returns false for a null array or for any error while creating or writing. A missing file
     * first gets its parent directories and the file created, and existing contents are
     * overwritten, not appended to.
     */
    public static boolean writeFile(final File file, final byte[] array) {
        if (array == null) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
        try {
            if (!file.exists()) {
                file.getAbsoluteFile().getParentFile().mkdirs();
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file, false);
            fileOutputStream.write(array);
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            // A close failure is only printed, so the method can still return true.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Reads in 1024-byte chunks until read() returns -1 and returns all the bytes. An empty file
     * yields an empty array, and a missing or unreadable file yields null.
     */
    public static byte[] readFile(final File file) {
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] array = new byte[1024];
            while (true) {
                final int read = inputStream.read(array);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(array, 0, read);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            try {
                byteArrayOutputStream.close();
            } catch (IOException ex2) {
            }
            try {
                inputStream.close();
            } catch (IOException ex3) {
            }
            return byteArray;
        } catch (Throwable t) {
            // On failure closes whichever streams were already opened before returning null.
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException ex4) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex5) {
                }
            }
            return null;
        }
    }
}
