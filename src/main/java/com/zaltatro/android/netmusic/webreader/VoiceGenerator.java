package com.zaltatro.android.netmusic.webreader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * 语音生成器
 */
public class VoiceGenerator {

    private BlockingQueue<VoiceSegment> queue;
    private VoiceConfig params;
    private List<String> texts = new ArrayList<>();

    /**
     * Volatile because cancel, reset and startFrom write it on the caller's thread while
     * generateNext reads it on the generator thread.
     */
    private volatile boolean cancelled = false;

    private HandlerThread thread;
    private GeneratorHandler handler;

    private int currentIndex = 0;

    private class GeneratorHandler extends Handler {

        public GeneratorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 10001:
                generateNext();
                break;
            }
        }
    }

    public VoiceGenerator(BlockingQueue<VoiceSegment> queue) {
        this.queue = queue;
        // 启动生成线程
        thread = new HandlerThread("VoiceGenerator");
        thread.start();
        handler = new GeneratorHandler(thread.getLooper());
    }

    public void scheduleGenerate() {

        // Removing first keeps at most one pending 10001, so repeated calls do not start parallel
        // chains.
        handler.removeMessages(10001);
        handler.sendEmptyMessage(10001);
    }

    public void cancel() {
        cancelled = true;
        queue.clear();
        handler.removeMessages(10001);
    }

    public void reset() {
        cancelled = true;
        queue.clear();
        handler.removeMessages(10001);
        currentIndex = 0;
    }

    public void startFrom(int currentIndex, VoiceConfig params) {

        cancelled = false;
        queue.clear();
        this.currentIndex = currentIndex;
        this.params = params;
        handler.removeMessages(10001);
        handler.sendEmptyMessage(10001);
    }

    private void generateNext() {

        // An index out of range, including an empty text list, produces nothing, not even an end
        // marker.
        if (currentIndex < 0 || currentIndex > texts.size() - 1) {
            return;
        }

        String text;
        synchronized (texts) {
            if (currentIndex < 0 || currentIndex > texts.size() - 1) {
                return;
            }
            text = texts.get(currentIndex);
        }
        // Synthesis runs synchronously on the generator thread and may involve a network request.
        final VoiceSegment segment = WebReaderModel.synthesizeSegment(currentIndex, params, text);

        try {
            // Drops the result if generation was cancelled, or if params or index changed while
            // synthesis ran.
            if (cancelled || !segment.getParams().isSameAs(params) || currentIndex != segment.getIndex()) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("VoiceGenerator", "webReader not the same just ignore : "
                            + segment.getParams().toString() + " " + segment.getIndex() + " " + currentIndex);
                }
                return;
            }

            // With the capacity-10 queue from the presenter, this waits whenever ten segments are
            // unplayed.
            queue.put(segment); // 阻塞直到有空位
            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceGenerator", "webReader put result : " + segment.getPath());
            }

            // A failed segment ends the chain without advancing, so the next 10001 retries the
            // same text.
            if (segment.isSuccess() && !cancelled) {

                currentIndex++;

                // Example: with 3 texts, the index reaches 3, which is greater than 2, so the end
                // marker follows the last segment.
                if (currentIndex > texts.size() - 1) {

                    VoiceSegment endSegment = VoiceSegment.createEnd();
                    queue.put(endSegment);

                } else {
                    handler.sendEmptyMessage(10001);
                }
            }

        } catch (InterruptedException e) {

            e.printStackTrace();
        }

    }

    public void startWithTexts(List<String> articleTexts, VoiceConfig p) {

        cancelled = false;
        currentIndex = 0;
        params = p;

        synchronized (texts) {
            texts.clear();
            texts.addAll(articleTexts);
        }

        // Clears every pending message, not only 10001.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(10001);
    }

    public void restart() {

        currentIndex = 0;

        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(10001);
    }

    public void release() {
        thread.quit();
        handler.removeCallbacksAndMessages(null);
    }
}
