/*
 * Synthesizes speech for a list of text parts one at a time on its own handler thread. It puts
 * each VoiceResult into the blocking queue passed in, and put waits whenever that queue is full.
 * setTexts or start begins a run; each successful part posts the step for the next, and after the
 * last part an end marker is queued. The generation counter and the cancelled flag are changed by
 * cancel, reset, start, setTexts and restart. They let a step whose synthesis finished late drop
 * its result instead of queueing it.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class VoiceGenerator {
    /**
     * Set by cancel, reset and quit, and cleared by start and setTexts. restart leaves it
     * unchanged, so after a cancel the step that restart posts returns at once.
     */
    private volatile boolean cancelled = false;
    /** Bumped by each cancel, reset and start, so a run already in generateNext drops its result. */
    private volatile int generation = 0;

    private BlockingQueue<VoiceResult> resultQueue;
    private HandlerThread thread;
    private GeneratorHandler handler;

    public VoiceGenerator(BlockingQueue<VoiceResult> queue) {
        this.resultQueue = queue;
        this.thread = new HandlerThread("VoiceGenerator");
        this.thread.start();
        this.handler = new GeneratorHandler(this.thread.getLooper());
    }

    private class GeneratorHandler extends Handler {
        public GeneratorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001) {
                generateNext();
            }
        }

    }

    /**
     * Replaces any pending step with a single one. The index, generation and cancelled flag are
     * left unchanged.
     */
    public void scheduleNext() {
        handler.removeMessages(10001);
        handler.sendEmptyMessage(10001);
    }

    public synchronized void cancel() {
        cancelled = true;
        generation++;
        // Ends a put that waits on a full queue, so no stale result lands after the clear.
        thread.interrupt();
        resultQueue.clear();
        handler.removeMessages(10001);

    }

    /**
     * Same as cancel, but also rewinds currentIndex to 0. Only start or setTexts runs the
     * generator again.
     */
    public synchronized void reset() {
        cancelled = true;
        generation++;
        thread.interrupt();
        resultQueue.clear();
        handler.removeMessages(10001);
        currentIndex = 0;
    }

    /**
     * Replaced only by setTexts.
     */
    private List<String> textParts = new ArrayList<>();
    private int currentIndex = 0;
    private VoiceConfig config;

    /**
     * Resumes from the given part with the given config. If the index is outside the text list,
     * the posted step returns without queueing anything.
     */
    public synchronized void start(int index, VoiceConfig config) {
        cancelled = false;
        generation++;
        resultQueue.clear();
        this.currentIndex = index;
        this.config = config;
        handler.removeMessages(10001);
        handler.sendEmptyMessage(10001);
    }

    private void generateNext() {
        // Clears an interrupt left by an earlier cancel or reset.
        Thread.interrupted();
        // With an empty list or an index past the end, nothing is generated and no end marker is
        // queued.
        if (currentIndex < 0 || currentIndex > textParts.size() - 1) {
            return;
        }

        if (cancelled) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.d("TAG", "webReader handleGetNextVoice start mCurrentRequestIndex:::" + currentIndex);
        }
        String content;
        int index;
        int gen;
        VoiceConfig c;
        // Snapshots the index, text, generation and config under the lock, so the slow synthesis
        // below runs without holding it.
        synchronized (this) {
            if (currentIndex < 0 || currentIndex > textParts.size() - 1) {
                return;
            }
            index = currentIndex;
            content = textParts.get(index);
            gen = generation;
            c = config;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("TAG", "webReader content:::" + content);
        }
        // Synthesis runs outside the lock, and staleness is judged only after it returns. The
        // result must carry a config, because it is dereferenced below.
        VoiceResult voiceResult = AIWebReaderApi.synthesizeSpeech(index, c, content);

        if (DebugLog.isDebug) {
            DebugLog.d("TAG", "webReader handleGetNextVoice success mCurrentRequestIndex:::" + currentIndex + "---filePath---->" + voiceResult.getFilePath());
        }

        try {
            // 如果已经取消或者配置变化，则丢弃
            if (cancelled || gen != generation || !voiceResult.getConfig().isSameConfig(config) || currentIndex != voiceResult.getIndex()) {
                if (DebugLog.isDebug) {
                    DebugLog.d("TAG", "webReader not the same just ignore : " + voiceResult.getConfig().toString() + " " + voiceResult.getIndex() + " " + currentIndex);
                }
                return;
            }
            // 如果队列满了会阻塞等待
            resultQueue.put(voiceResult);
            if (DebugLog.isDebug) {
                DebugLog.d("TAG", " mQueue.put(voiceResult) success:::" + voiceResult.isSuccess() + "-----mCurrentRequestIndex----:::" + currentIndex);
            }
            // A failed result is still queued, but the run stops there because nothing posts the
            // next part.
            if (voiceResult.isSuccess() && !cancelled) {
                boolean atEnd;
                synchronized (this) {
                    // If a newer run started while put was waiting, this index belongs to the old
                    // run and is not advanced.
                    if (gen != generation) {
                        return;
                    }
                    currentIndex++;
                    atEnd = currentIndex > textParts.size() - 1;
                }
                // With 5 parts, finishing part 4 moves the index to 5, which is past the last
                // part, so an end marker follows that last result.
                if (atEnd) {
                    VoiceResult endVoiceResult = VoiceResult.endOfStream();
                    resultQueue.put(endVoiceResult);
                } else {
                    handler.sendEmptyMessage(10001);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the text list, rewinds to part 0 and clears queued results. It then drops every
     * pending message before posting the first step.
     */
    public synchronized void setTexts(List<String> textParts, VoiceConfig config) {
        cancelled = false;
        generation++;
        currentIndex = 0;
        this.config = config;
        synchronized (this.textParts) {
            this.textParts.clear();
            resultQueue.clear();
            this.textParts.addAll(textParts);
        }
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(10001);
    }

    /**
     * Rewinds to part 0 and invalidates any in-flight result. It keeps the cancelled flag and any
     * results already queued.
     */
    public synchronized void restart() {
        generation++;
        currentIndex = 0;
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(10001);
    }

    /**
     * After quit the looper has stopped, so messages sent later are never handled and the instance
     * cannot be reused.
     */
    public void quit() {
        cancelled = true;
        resultQueue.clear();
        thread.quit();
        thread.interrupt();
        handler.removeCallbacksAndMessages(null);
    }

}
