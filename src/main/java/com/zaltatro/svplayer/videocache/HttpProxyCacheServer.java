package com.zaltatro.svplayer.videocache;

import android.content.Context;

import com.zaltatro.svplayer.statistics.UserAgentConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The video cache. Each http url is cached in one file of the cache folder, named after the url's
 * MD5; while it is being written the file carries the suffix ".download". getProxyUrl hands out the
 * cached file once it is whole and otherwise starts caching the url in the background, so the next
 * play reads it from the device. The folder is trimmed, oldest first, to maxCacheSize.
 */
public class HttpProxyCacheServer {
    private static final String PARTIAL_SUFFIX = ".download";
    private final File cacheRoot;
    private final long maxCacheSize;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Map<String, Future<?>> downloads = new HashMap<>();
    private final Map<DownLoadProgressListener, String> progressListeners = new HashMap<>();
    private final Map<HttpProxyCacheListener, String> cacheListeners = new HashMap<>();

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.maxCacheSize = builder.maxCacheSize;
    }

    /** The cached file when the url is cached whole, otherwise the url itself (caching begins). */
    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return file.getAbsolutePath();
        }
        if (HttpUtils.isHTTPSource(url)) {
            preDownload(url, Long.MAX_VALUE);
        }
        return url;
    }

    /** Where the url is (or will be) cached whole. */
    public File getCacheFile(String url) {
        if (url == null) url = "";
        String name = md5(url);
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot > slash && path.length() - dot <= 5) {
            name += path.substring(dot);
        }
        return new File(cacheRoot, name);
    }

    public synchronized void registerProgressListener(DownLoadProgressListener listener, String url) {
        if (listener != null) progressListeners.put(listener, url);
    }

    public synchronized void unregisterCacheListener(DownLoadProgressListener listener) {
        progressListeners.remove(listener);
    }

    public synchronized void registerHttpProxyCacheListener(HttpProxyCacheListener listener, String url) {
        if (listener != null) cacheListeners.put(listener, url);
    }

    public synchronized void unregisterHttpProxyCacheListener(HttpProxyCacheListener listener) {
        cacheListeners.remove(listener);
    }

    /** Caches at most maxBytes of the url in the background, unless it is cached or under way. */
    public synchronized void preDownload(final String url, final long maxBytes) {
        if (url == null || getCacheFile(url).exists()) {
            return;
        }
        Future<?> running = downloads.get(url);
        if (running != null && !running.isDone()) {
            return;
        }
        final Future<?>[] self = new Future<?>[1];
        self[0] = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, maxBytes);
                } catch (IOException ignored) {
                    // The partial file stays, and the next download goes on from it.
                } finally {
                    synchronized (HttpProxyCacheServer.this) {
                        if (downloads.get(url) == self[0]) downloads.remove(url);
                    }
                }
            }
        });
        downloads.put(url, self[0]);
    }

    /** Stops caching the url; what has come so far stays for the next download. */
    public synchronized void shutdownClient(String url) {
        Future<?> running = downloads.remove(url);
        if (running != null) running.cancel(true);
    }

    public synchronized void shutdown() {
        for (Future<?> running : downloads.values()) running.cancel(true);
        downloads.clear();
        executor.shutdownNow();
    }

    private void download(String url, long maxBytes) throws IOException {
        File done = getCacheFile(url);
        File partial = new File(cacheRoot, done.getName() + PARTIAL_SUFFIX);
        if (!cacheRoot.exists() && !cacheRoot.mkdirs()) {
            throw new IOException("cannot create " + cacheRoot);
        }
        long offset = partial.length();
        if (offset >= maxBytes) {
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", UserAgentConfig.getInstance().getUserAgent());
        if (offset > 0) connection.setRequestProperty("Range", "bytes=" + offset + "-");
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("http " + code + " for " + url);
            boolean append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) offset = 0;
            long length = connection.getContentLength();
            long total = length < 0 ? -1 : offset + length;
            long started = System.currentTimeMillis();
            long read = 0;
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(partial, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while (offset < maxBytes && (n = in.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) return;
                    out.write(buffer, 0, n);
                    offset += n;
                    read += n;
                    long elapsed = Math.max(1, System.currentTimeMillis() - started);
                    notifyProgress(url, total > 0 ? (int) (offset * 100 / total) : 0, read * 1000f / elapsed);
                }
            }
            if (total < 0 ? offset < maxBytes : offset >= total) {
                if (partial.renameTo(done)) {
                    notifyCached(done, url);
                    trim();
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void notifyProgress(String url, int percent, float speed) {
        List<DownLoadProgressListener> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<DownLoadProgressListener, String> e : progressListeners.entrySet()) {
                if (url.equals(e.getValue())) targets.add(e.getKey());
            }
        }
        for (DownLoadProgressListener listener : targets) listener.onProgress(url, percent, speed);
    }

    private void notifyCached(File file, String url) {
        List<HttpProxyCacheListener> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<HttpProxyCacheListener, String> e : cacheListeners.entrySet()) {
                if (url.equals(e.getValue())) targets.add(e.getKey());
            }
        }
        for (HttpProxyCacheListener listener : targets) listener.onCacheAvailable(file, url);
    }

    /** Deletes the least recently used files while the folder is above maxCacheSize. */
    private synchronized void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) return;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long size = 0;
        for (File f : files) size += f.length();
        for (File f : files) {
            if (size <= maxCacheSize) break;
            if (f.getName().endsWith(PARTIAL_SUFFIX) && !downloads.isEmpty()) continue;
            long length = f.length();
            if (f.delete()) size -= length;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    public static class Builder {
        private final File cacheRoot;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            // Without a context (the player not yet initialized) the process's temporary folder is used.
            File base = context == null ? new File(System.getProperty("java.io.tmpdir"))
                    : context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheRoot = new File(base, "video-cache");
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
