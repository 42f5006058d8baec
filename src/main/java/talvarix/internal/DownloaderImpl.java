package talvarix.internal;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import sdk.SdkMark;

/** Downloads over HttpURLConnection, one download at a time across all instances. */
@SdkMark(code = 58)
public final class DownloaderImpl implements Downloader {
    private static final AtomicBoolean RUNNING = new AtomicBoolean(false);

    private final Context context;
    private String dir;
    private String fileName;

    public DownloaderImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setDir(String dir) {
        this.dir = dir;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public int startDownload(Context context, String url, DownloadListener2 listener) {
        if (!RUNNING.compareAndSet(false, true)) {
            return RESULT_BUSY;
        }
        HttpURLConnection conn = null;
        try {
            File folder = new File(dir == null ? this.context.getCacheDir().getPath() : dir);
            if (!folder.exists() && !folder.mkdirs()) {
                return RESULT_FAILED;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                return RESULT_HTTP_ERROR;
            }
            long total = conn.getContentLength();
            if (listener != null) {
                listener.onStart(total);
            }
            long current = 0L;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(new File(folder, fileName))) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (listener != null) {
                        listener.onProgress(total, current);
                    }
                }
            }
            if (listener != null) {
                listener.onFinish(total < 0 ? current : total);
            }
            return RESULT_OK;
        } catch (Throwable t) {
            return RESULT_FAILED;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            RUNNING.set(false);
        }
    }
}
