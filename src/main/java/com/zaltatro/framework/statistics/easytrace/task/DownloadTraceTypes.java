package com.zaltatro.framework.statistics.easytrace.task;

/**
 * How songs were picked for a traced download or favourite, and the sources that name one.
 */
public class DownloadTraceTypes {
    public enum EasyTraceSourceType {
        /** One song. */
        Single,
        /** Several songs picked one by one. */
        Mutil,
        /** The whole list. */
        ALl,
        DEFAULT,
        CLOUD_PLAYLIST_DELETE,
        BACKUP_RECOVERY,
        AUTO_DOWNLOAD_SOURCE,
        ALBUM_DETAIL,
        /** A whole playlist collected. */
        COLLECT_PLAYLIST
    }

    /** The source a trace names for a page's source path (with its state mark, if any); "" for none. */
    public static String fromSource(String sourcePath) {
        return sourcePath == null ? "" : sourcePath;
    }

    /** The same choices under the names some callers use. */
    public static final class SourceType {
        public static final EasyTraceSourceType Single = EasyTraceSourceType.Single;
    }

    public static final class SelectMode {
        public static final EasyTraceSourceType Single = EasyTraceSourceType.Single;
        public static final EasyTraceSourceType ALl = EasyTraceSourceType.ALl;
    }

    public static final class Type {
        public static final EasyTraceSourceType Single = EasyTraceSourceType.Single;
    }

    public static final class Mode {
        public static final EasyTraceSourceType Single = EasyTraceSourceType.Single;
    }
}
