package com.zaltatro.android.app.player.domain.menu.font.download;

import java.util.HashMap;

/** Told, on the downloading thread, when a lyric font download moved on: all tasks, by font id. */
public interface FontDownloadListener {
    void onDownloadTasksChanged(HashMap<Long, FontDownloadTask> tasks);
}
