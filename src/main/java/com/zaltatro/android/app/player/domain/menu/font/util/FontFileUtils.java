package com.zaltatro.android.app.player.domain.menu.font.util;

import com.zaltatro.android.app.player.domain.menu.font.download.FontDownloadListener;
import com.zaltatro.android.app.player.domain.menu.font.download.FontDownloadTask;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The lyric fonts on the device: a font is kept as "<id>.ttf" in the lyric font folder once its
 * download finished. The one instance downloads the fonts the user picks, one task a font, and
 * tells its listeners each time a task moves on.
 */
public class FontFileUtils {
    private static final String SUFFIX = ".ttf";
    private static final FontFileUtils INSTANCE = new FontFileUtils();

    private final OkHttpClient client = new OkHttpClient();
    private final HashMap<Long, FontDownloadTask> tasks = new HashMap<>();
    private final List<FontDownloadListener> listeners = new ArrayList<>();

    public static FontFileUtils getInstance() {
        return INSTANCE;
    }

    /** The file name of the font with this id. */
    public static String getFontName(int fontId) {
        return fontId + SUFFIX;
    }

    /** The full path of a font file of the given name. */
    public static String getFontPath(String fontName) {
        return StoragePaths.lyricFontDir + fontName;
    }

    /** True when the font with this id was downloaded and its file is there. */
    public static boolean isDownloaded(int fontId) {
        File file = new File(getFontPath(getFontName(fontId)));
        return file.isFile() && file.length() > 0;
    }

    public synchronized void addDownloadListener(FontDownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeDownloadListener(FontDownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Downloads the task's font in the background, unless the same font is downloading already or
     * the task has no address (it fails at once then).
     */
    public void startDownload(final FontDownloadTask task) {
        if (task == null) {
            return;
        }
        long key = task.getFontId();
        synchronized (this) {
            FontDownloadTask running = tasks.get(key);
            if (running != null && running.getStatus() == FontDownloadTask.STATUS_DOWNLOADING) {
                return;
            }
            tasks.put(key, task);
            task.setStatus(FontDownloadTask.STATUS_DOWNLOADING);
        }
        if (task.getUrl() == null) {
            finish(task, false);
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    private void download(FontDownloadTask task) {
        setStatus(task, FontDownloadTask.STATUS_DOWNLOADING);
        File target = new File(getFontPath(getFontName(task.getFontId())));
        File part = new File(target.getPath() + ".part");
        boolean ok = false;
        Response response = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            response = client.newCall(new Request.Builder().url(task.getUrl()).build()).execute();
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                long total = body.contentLength();
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        task.setProgress(done, total > 0 ? total : done);
                        notifyListeners();
                    }
                } finally {
                    out.close();
                }
                ok = part.renameTo(target);
            }
        } catch (IOException | IllegalArgumentException e) {
            ok = false;
        } finally {
            if (response != null) {
                response.close();
            }
            if (!ok) {
                part.delete();
            }
        }
        finish(task, ok);
    }

    private void finish(FontDownloadTask task, boolean ok) {
        setStatus(task, ok ? FontDownloadTask.STATUS_DONE : FontDownloadTask.STATUS_FAILED);
    }

    private void setStatus(FontDownloadTask task, int status) {
        task.setStatus(status);
        notifyListeners();
    }

    private void notifyListeners() {
        HashMap<Long, FontDownloadTask> snapshot;
        List<FontDownloadListener> targets;
        synchronized (this) {
            snapshot = new HashMap<>(tasks);
            targets = new ArrayList<>(listeners);
        }
        for (FontDownloadListener listener : targets) {
            listener.onDownloadTasksChanged(snapshot);
        }
    }
}
