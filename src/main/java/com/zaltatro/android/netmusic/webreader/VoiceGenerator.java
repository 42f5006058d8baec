/*
 * Turns a list of texts into voice segments one at a time on its own handler thread and puts them
 * on the shared queue. Message 10001 runs generateNext, which synthesizes the text at currentIndex
 * and puts the segment, blocking while the queue is full. On success it advances the index and
 * posts 10001 again, so generation runs ahead of playback until the queue fills or the texts run
 * out, when an end segment is put. The generation counter and the cancelled flag let cancel,
 * reset, startFrom, startWithTexts and restart discard a synthesis already in flight. The
 * synchronized methods and blocks guard currentIndex, params and generation between threads.
 */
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
    /**
     * Replaced only by startWithTexts; read by generateNext on the handler thread.
     */
    private List<String> texts = new ArrayList<>();

    private volatile boolean cancelled = false;
    /** Bumped by each cancel, reset and start, so a run already in generateNext drops its result. */
    private volatile int generation = 0;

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

        // Removing first collapses repeated requests into one pending 10001.
        handler.removeMessages(10001);
        handler.sendEmptyMessage(10001);
    }

    public synchronized void cancel() {
        cancelled = true;
        // Keeps currentIndex, unlike reset, so the position survives until startFrom sets a new
        // one.
        generation++;
        // Ends a put that waits on a full queue, so no stale segment lands after the clear.
        thread.interrupt();
        queue.clear();
        handler.removeMessages(10001);
    }

    public synchronized void reset() {
        cancelled = true;
        generation++;
        thread.interrupt();
        queue.clear();
        handler.removeMessages(10001);
        currentIndex = 0;
    }

    /**
     * Accepts any index; an out-of-range value such as the consumer's -1 makes generateNext return
     * without putting anything.
     */
    public synchronized void startFrom(int currentIndex, VoiceConfig params) {

        cancelled = false;
        generation++;
        queue.clear();
        this.currentIndex = currentIndex;
        this.params = params;
        handler.removeMessages(10001);
        handler.sendEmptyMessage(10001);
    }

    private void generateNext() {

        // Clears an interrupt left by an earlier cancel or reset.
        Thread.interrupted();
        // Quick unlocked check; the same check is repeated under the lock before anything is read.
        if (currentIndex < 0 || currentIndex > texts.size() - 1) {
            return;
        }

        String text;
        int index;
        int gen;
        VoiceConfig p;
        // Snapshots index, text, generation and params under the lock, so the slow synthesis below
        // runs unlocked and cancel or startFrom are not held up by it.
        synchronized (this) {
            if (currentIndex < 0 || currentIndex > texts.size() - 1) {
                return;
            }
            index = currentIndex;
            text = texts.get(index);
            gen = generation;
            p = params;
        }
        final VoiceSegment segment = WebReaderModel.synthesizeSegment(index, p, text);

        try {
            // Drops stale results. Example: startFrom(3) is called while index 2 is being
            // synthesized; generation was bumped, so gen no longer matches and the index-2 segment
            // is never queued.
            if (cancelled || gen != generation || !segment.getParams().isSameAs(params) || currentIndex != segment.getIndex()) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("VoiceGenerator", "webReader not the same just ignore : "
                            + segment.getParams().toString() + " " + segment.getIndex() + " " + currentIndex);
                }
                return;
            }

            // With the presenter's queue of capacity 10, this waits while ten segments are
            // unconsumed.
            queue.put(segment); // 阻塞直到有空位
            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceGenerator", "webReader put result : " + segment.getPath());
            }

            // A failed segment is queued but the index does not advance and no 10001 is posted.
            // Generation then stays idle until scheduleGenerate, startFrom, startWithTexts or
            // restart asks again, and the next attempt retries the same index.
            if (segment.isSuccess() && !cancelled) {

                boolean atEnd;
                synchronized (this) {
                    // Generation is checked again under the lock, so a cancel during the put
                    // cannot be undone by advancing the index.
                    if (gen != generation) {
                        return;
                    }
                    currentIndex++;
                    // Example: with 5 texts, finishing index 4 makes currentIndex 5, and 5 > 4
                    // puts the end segment.
                    atEnd = currentIndex > texts.size() - 1;
                }

                if (atEnd) {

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

    /**
     * Copies the caller's list into texts and drops every pending message before posting a fresh
     * 10001.
     */
    public synchronized void startWithTexts(List<String> articleTexts, VoiceConfig p) {

        cancelled = false;
        generation++;
        currentIndex = 0;
        params = p;

        synchronized (texts) {
            texts.clear();
            texts.addAll(articleTexts);
        }

        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(10001);
    }

    /**
     * Keeps texts and params and rewinds to index 0; bumping generation discards a synthesis in
     * flight.
     */
    public synchronized void restart() {

        generation++;
        currentIndex = 0;

        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(10001);
    }

    public void release() {
        thread.quit();
        thread.interrupt();
        handler.removeCallbacksAndMessages(null);
    }
}
