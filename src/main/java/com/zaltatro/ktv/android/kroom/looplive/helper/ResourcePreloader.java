package com.zaltatro.ktv.android.kroom.looplive.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.protocol.cache.FileCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the singing rooms' sound resources (the mic notice, the applause) ahead of entering a
 * room, into the cache under their id, so that the room plays them at once.
 */
public class ResourcePreloader {

    private static final String DIR = "kroom_resource";
    private static final ResourcePreloader INSTANCE = new ResourcePreloader();

    private final OkHttpClient client = new OkHttpClient();
    private final List<Call> running = new ArrayList<>();

    public static ResourcePreloader getInstance() {
        return INSTANCE;
    }

    /** The cached file of the resource with the id; it may not exist yet. */
    public File getResourceFile(Context context, int id) {
        return FileCacheUtil.getCacheFile(context, DIR, String.valueOf(id));
    }

    /** Fetches the url as the resource with the id, unless it is cached already and force is false. */
    public void preload(Context context, String url, int id, boolean force) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        final File target = getResourceFile(context, id);
        if (target == null || (target.exists() && target.length() > 0 && !force)) {
            return;
        }
        final Call call = client.newCall(new Request.Builder().url(url).build());
        synchronized (running) {
            running.add(call);
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, java.io.IOException e) {
                finished(c);
                DebugLog.printException(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        save(body.byteStream(), target);
                    }
                } catch (Exception e) {
                    DebugLog.printException(e);
                } finally {
                    response.close();
                    finished(c);
                }
            }
        });
    }

    private void finished(Call call) {
        synchronized (running) {
            running.remove(call);
        }
    }

    private static void save(InputStream in, File target) throws java.io.IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File part = new File(target.getPath() + ".part");
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
        if (!part.renameTo(target)) {
            part.delete();
        }
    }

    /** Stops the fetches still running, once the page that started them is gone. */
    public void release() {
        synchronized (running) {
            for (Call call : running) {
                call.cancel();
            }
            running.clear();
        }
    }
}
