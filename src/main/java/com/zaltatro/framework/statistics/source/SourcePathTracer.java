package com.zaltatro.framework.statistics.source;

import android.text.TextUtils;

/**
 * Builds a source path ("首页/发现/推荐"), the trail of pages that led to an action, which the
 * statistics report as the source (fo). Empty parts are left out.
 */
public class SourcePathTracer {
    public static final String SEPARATOR = "/";

    // Path segments and song sources of the app's own lists.
    public static final String PATH_SEGMENT = "/结果";
    public static final String PLAYLIST = "/歌单";
    public static final String DOWNLOADED = "/下载";
    public static final String FAVORITE = "/我喜欢";
    public static final String FAV_PATH = FAVORITE;
    public static final String LOCAL_MUSIC = "/本地音乐";
    public static final String LOCAL_MUSIC_SOURCE = LOCAL_MUSIC;
    public static final String LOCAL_AUDIOS = "/本地音频";
    public static final String SONG_SOURCE_LOCAL = "/本地";
    /** The source of songs read back from a list when no page asked for them. */
    public static final String DEFAULT_PATH = "/默认";
    public static final String defaultPath = DEFAULT_PATH;
    public static final String currentPath = DEFAULT_PATH;

    /** A tracer under the name some callers give it. */
    public static class Builder extends SourcePathTracer {
    }

    private final StringBuilder path = new StringBuilder();

    public static SourcePathTracer create() {
        return new SourcePathTracer();
    }

    public static SourcePathTracer getInstance() {
        return create();
    }

    public static SourcePathTracer obtain() {
        return create();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static SourcePathTracer a() {
        return create();
    }

    public SourcePathTracer append(String part) {
        if (!TextUtils.isEmpty(part)) {
            if (path.length() > 0 && !part.startsWith(SEPARATOR) && path.charAt(path.length() - 1) != '/') {
                path.append(SEPARATOR);
            }
            path.append(part);
        }
        return this;
    }

    public SourcePathTracer addPath(String part) {
        return append(part);
    }

    public SourcePathTracer a(String part) {
        return append(part);
    }

    public String build() {
        return path.toString();
    }

    public String toPath() {
        return build();
    }

    @Override
    public String toString() {
        return build();
    }
}
