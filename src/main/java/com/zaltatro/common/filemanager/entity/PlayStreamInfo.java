package com.zaltatro.common.filemanager.entity;

import android.text.TextUtils;

import java.io.File;

/**
 * What a player is given for a file: the path of a complete local copy, or a stream of it. A stream
 * here is the file's address: its partial local copy (a local stream) or its net URL.
 */
public class PlayStreamInfo {
    private final String path;
    private final Object stream;
    private final boolean localStream;

    public PlayStreamInfo(String path, Object stream, boolean localStream) {
        this.path = path;
        this.stream = stream;
        this.localStream = localStream;
    }

    /** Something can be played. */
    public boolean isReady() {
        return isPathValid() || isStreamValid();
    }

    public boolean isPathValid() {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public String getPath() {
        return path;
    }

    public boolean isStreamValid() {
        return stream != null;
    }

    public Object getStream() {
        return stream;
    }

    public boolean isLocalStream() {
        return localStream;
    }
}
