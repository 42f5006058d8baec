package com.zaltatro.common.constant;

/**
 * Download folders given relative to the storage root ("/mixes/down_c/default/"), made absolute:
 * under external storage, or under the app's own files while the storage permission is missing.
 */
public final class DownloadPaths {

    private DownloadPaths() {
    }

    public static String getPath(String relativePath) {
        return StoragePaths.resolveExternalPath(StoragePaths.externalRoot + relativePath);
    }

    public static String getFullPath(String relativePath) { return getPath(relativePath); }
    public static String getDownloadPath(String relativePath) { return getPath(relativePath); }
    public static String resolve(String relativePath) { return getPath(relativePath); }
    public static String resolvePath(String relativePath) { return getPath(relativePath); }
    public static String resolveDownloadPath(String relativePath) { return getPath(relativePath); }
    public static String getAbsolutePath(String relativePath) { return getPath(relativePath); }
    public static String a(String relativePath) { return getPath(relativePath); }
}
