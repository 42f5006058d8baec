package talvarix.internal;

import java.io.File;

import sdk.SdkMark;

/** Removes a plug-in's files: a file, or a folder with all it holds. */
@SdkMark(code = 58)
public final class FileHelper {
    private FileHelper() {
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
