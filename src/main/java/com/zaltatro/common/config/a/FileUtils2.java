/*
 * Deletes a file and reports the result, returning false for null.
 */
package com.zaltatro.common.config.a;

import java.io.File;

public class FileUtils2 {
    public static boolean deleteFile(File file) {
        return file != null ? file.delete() : false;
    }
}
