package com.zaltatro.common.exceptionreport;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

import android.content.Context;
import android.util.Log;

import com.zaltatro.datacollect.base.core.FlowZoneUtils;
import com.zaltatro.datacollect.net.AppContext;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Reports exceptions and error codes. Each report is first written to a file of its own under the
 * app's files folder (exception_reports/), so it survives a crash, and then sent: the stored
 * reports are put on the data collect queue and a report's file is deleted once the queue was
 * uploaded. Reports that could not be sent stay stored for the next send.
 */
public class ExceptionReporter {
    /** Record type of exception reports on the data collect queue. */
    public static final String TYPE_EXCEPTION = "3";
    private static final String TAG = "ExceptionReporter";
    private static final String DIR = "exception_reports";

    private static volatile ExceptionReporter instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ExceptionReporter");
        t.setDaemon(true);
        return t;
    });
    private final AtomicLong sequence = new AtomicLong();
    /** Stored files already handed to the queue by this process. */
    private final Set<String> queued = new HashSet<>();

    public static ExceptionReporter getInstance() {
        if (instance == null) {
            synchronized (ExceptionReporter.class) {
                if (instance == null) {
                    instance = new ExceptionReporter();
                }
            }
        }
        return instance;
    }

    /** Reports an exception under code 0. */
    public static void report(Throwable e) {
        getInstance().reportException(0, e);
    }

    public void report(int code) {
        store(code, 0, null);
    }

    public void report(int code, String message) {
        store(code, 0, message);
    }

    public void report(int code, Throwable e) {
        reportException(code, e);
    }

    public void report(int code, int subCode) {
        store(code, subCode, null);
    }

    public void report(int code, int subCode, String message) {
        store(code, subCode, message);
    }

    public void reportException(int code, Throwable e) {
        store(code, 0, stackTrace(e));
    }

    public void reportMessage(int code, String message) {
        store(code, 0, message);
    }

    public void reportWithType(int code, int type, String message) {
        store(code, type, message);
    }

    public void reportWithSubCode(int code, int subCode, String message) {
        store(code, subCode, message);
    }

    public void reportCode(int code, int subCode) {
        store(code, subCode, null);
    }

    /** Reports with the user id as the sub-code. */
    public void reportWithUser(int code, int userId, String message) {
        store(code, userId, message);
    }

    private static String stackTrace(Throwable e) {
        if (e == null) {
            return null;
        }
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    private static File dir() {
        Context context = AppContext.getContext();
        return context == null ? null : new File(context.getFilesDir(), DIR);
    }

    /** Writes the report to its own file, then starts sending what is stored. */
    private void store(int code, int subCode, String message) {
        Map<String, String> fields = new HashMap<>();
        fields.put("code", String.valueOf(code));
        fields.put("sub_code", String.valueOf(subCode));
        if (message != null) {
            fields.put("msg", message);
        }
        fields.put("time", String.valueOf(System.currentTimeMillis()));
        fields.put("thread", Thread.currentThread().getName());
        File dir = dir();
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            // Nowhere to store it: it goes straight to the queue.
            FlowZoneUtils.getInstance().addData(TYPE_EXCEPTION, String.valueOf(code), fields);
            return;
        }
        File file = new File(dir, System.currentTimeMillis() + "_" + sequence.incrementAndGet() + ".json");
        File tmp = new File(dir, file.getName() + ".tmp");
        boolean stored = true;
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(new JSONObject(fields).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "cannot store report " + code, e);
            stored = false;
        }
        if (!stored || !tmp.renameTo(file)) {
            tmp.delete();
            FlowZoneUtils.getInstance().addData(TYPE_EXCEPTION, String.valueOf(code), fields);
        }
        sendStored();
    }

    /** Sends the stored reports in the background. */
    public void sendStored() {
        executor.execute(this::sendStoredNow);
    }

    /** The reports stored and not yet sent. */
    public File[] getStored() {
        File dir = dir();
        File[] files = dir == null ? null : dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** Queues the stored reports, uploads them, and deletes their files when the upload went through. */
    public synchronized boolean sendStoredNow() {
        File[] files = getStored();
        FlowZoneUtils queue = FlowZoneUtils.getInstance();
        for (File f : files) {
            if (queued.contains(f.getName())) {
                continue;
            }
            try {
                JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                Map<String, String> fields = new HashMap<>();
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    fields.put(k, o.optString(k));
                }
                queue.addData(TYPE_EXCEPTION, fields.get("code"), fields);
                queued.add(f.getName());
            } catch (Exception e) {
                Log.w(TAG, "dropping unreadable report " + f, e);
                f.delete();
            }
        }
        if (!queue.uploadNow()) {
            return false;
        }
        for (File f : files) {
            if (queued.remove(f.getName())) {
                f.delete();
            }
        }
        return true;
    }

    /**
     * The exception reports as a service of the fore process. ServiceLocator serves it under key 1006; no caller of this build calls a method of
     * that key yet.
     */
    public static class ReportService {
        private static final ReportService INSTANCE = new ReportService();
        private final IpcCallback callback = new IpcCallback.Unserved("ReportService");

        public static ReportService getInstance() {
            return INSTANCE;
        }

        public IpcCallback asIpcCallback() {
            return callback;
        }
    }
}
