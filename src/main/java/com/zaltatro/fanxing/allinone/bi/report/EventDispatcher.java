/*
 * Uploads stored BI events in batches on its own HandlerThread, named after the store.
 * requestFlush posts message 3 from any thread, and DispatchHandler turns that message into
 * drainEvents on the handler thread. drainEvents loads up to 50 events at a time from the
 * BiEventDao, hands the JSON batch to the uploader, and deletes the batch from the store on
 * success or once it has waited too long. Every store access holds the store's monitor.
 */
package com.zaltatro.fanxing.allinone.bi.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zaltatro.fanxing.allinone.bi.core.BiEventDao;
import com.zaltatro.fanxing.allinone.bi.core.BiLog;
import com.zaltatro.fanxing.allinone.bi.upload.EmptyBiUploader;
import com.zaltatro.fanxing.allinone.bi.upload.Uploader;

import org.json.JSONArray;

public class EventDispatcher {

    private final Context context;
    private Uploader sender;
    /**
     * Age limit for a failed batch: once the time since the batch's stored start time reaches it,
     * the batch is deleted instead of being kept for a later flush.
     */
    private long slowThresholdMillis;
    private BiEventDao store;
    private final Handler handler;

    EventDispatcher(Context context, String dbName, long slowThresholdMillis) {
        this.context = context;
        this.slowThresholdMillis = slowThresholdMillis;
        store = new BiEventDao(context, dbName);
        HandlerThread handlerThread = new HandlerThread("BiDispatcher-" + dbName);
        handlerThread.start();
        handler = new DispatchHandler(handlerThread.getLooper());
        sender = new EmptyBiUploader();
    }

    private class DispatchHandler extends Handler {

        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 3：触发上传
                    case 3:
                        EventDispatcher.this.drainEvents();
                        break;
                    default:
                        Log.i("BiDispatcher", "Unexpected message received by bi thread: " + msg);
                        break;
                }

            } catch (RuntimeException e) {
                Log.i("BiDispatcher", "Worker threw an unhandled exception", e);
            }
        }
    }

    private void drainEvents() {
            // Drops flush requests already queued, since this run keeps draining until the store
            // reports nothing left; a request posted during the run still triggers another run.
            handler.removeMessages(3);

            // The starting value only has to be positive to enter the loop; afterwards processed
            // holds the count cleanupEvents returns (the log calls it events left), and 0 ends the
            // loop.
            int processed = 100;
            while (processed > 0) {
                String[] result;
                synchronized (store) {
                    result = store.loadBatch(50);
                }

                if (result == null) {
                    return;
                }

                processed = 0;
                // Batch layout: last id, the events as a JSON array string, and the start time in
                // milliseconds; if that time does not parse, start stays at now, so only the
                // upload time counts toward the age limit.
                String lastId = result[0];
                String data = result[1];
                boolean success = true;
                long now = System.currentTimeMillis();
                long start = now;
                try {
                    start = Long.valueOf(result[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int reportedEventsSize = 0;
                try {
                    BiLog.debug("BiDispatcher", "sendData: start reporting data, lastId = " + lastId);
                    // Parsing before uploading means malformed data throws before any upload and
                    // is handled as a failed batch.
                    JSONArray array = new JSONArray(data);
                    success = sender.upload(data);
                    reportedEventsSize = array.length();
                } catch (Exception e) {
                    success = false;
                    Log.e("BiDispatcher", "a error occupied in sendData()", e);
                } finally {
                    if (success) {
                        synchronized (store) {
                            processed = store.cleanupEvents(lastId);
                            BiLog.debug("BiDispatcher", "after sendData() " + success + " , then cleanupEvents(), reported count = " + reportedEventsSize + " ; left count in db = " + processed);
                        }
                    } else {
                        // When a failed batch is kept, processed stays 0, so the loop stops and
                        // the batch waits for the next flush.
                        now = System.currentTimeMillis();
                        //等待时间过长时，丢弃这批数据
                        if (now - start >= slowThresholdMillis) {
                            synchronized (store) {
                                processed = store.cleanupEvents(lastId);
                            }
                        }
                        BiLog.debug("BiDispatcher", "sendData failed, wait for next time");
                    }
                }
            }
    }

    public void requestFlush() {
        Message message = Message.obtain();
        message.what = 3;
        handler.sendMessage(message);
    }
}
