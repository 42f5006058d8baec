/*
 * Plays synthesized segments in order on its own handler thread, taking VoiceResults from the
 * blocking queue passed in and handing each one to the presenter. A step runs only when a message
 * is posted. A played segment posts nothing, so the next step waits for a call such as
 * requestNext, while a missing file or a failure posts its own next step. An end marker finishes
 * the pass, and quit stops the thread for good.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.util.concurrent.BlockingQueue;

public class VoiceConsumer {
    private BlockingQueue<VoiceResult> queue;
    private final AIWebReaderPresenter callback;
    private HandlerThread thread;
    private ConsumerHandler handler;
    /**
     * Starts at -1 and is set to each taken result's index. It becomes 0 after an end marker, not
     * -1, and reset returns it to -1.
     */
    private int currentIndex = -1;
    /**
     * Set only by quit. It is checked before the take and again before playing.
     */
    private boolean stopped = false;

    private class ConsumerHandler extends Handler {
        public ConsumerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10002) {
                processNext();
            }
        }
    }

    public VoiceConsumer(BlockingQueue<VoiceResult> queue, AIWebReaderPresenter callback) {
        this.queue = queue;
        this.callback = callback;
        this.thread = new HandlerThread("VoiceConsumer");
        thread.start();
        handler = new ConsumerHandler(thread.getLooper());
    }


    public void requestNext() {
        // requestNext, scheduleNext and resumeNext all post the same step message. Two calls queue
        // two steps, and each step takes one result.
        handler.sendEmptyMessage(10002);
    }

    public void scheduleNext() {
        handler.sendEmptyMessage(10002);
    }

    /**
     * Unlike reset, this also drops pending step messages but leaves currentIndex unchanged.
     */
    public void clearQueue() {
        queue.clear();
        handler.removeMessages(10002);
        callback.pauseAudio();
    }

    public void resumeNext() {
        handler.sendEmptyMessage(10002);
    }

    public void reset() {
        queue.clear();
        callback.pauseAudio();
        currentIndex = -1;
    }

    public void restartNext() {
        // Drops any queued steps first, so only this one step is pending afterward.
        handler.removeMessages(10002);
        handler.sendEmptyMessage(10002);
    }

    private void processNext() {
        try {
            if (DebugLog.isDebug) {
                DebugLog.d("TAG", "webReader getNextVoiceToPlay start mQueue.isEmpty:::" + queue.isEmpty());
            }
            if (stopped) {
                return;
            }
            // An empty queue tells the presenter to stop reading. The take below still blocks this
            // thread until a result arrives or quit interrupts it.
            if (queue.isEmpty()) {
                callback.stopReading();
            }
            VoiceResult result = queue.take();
            if (DebugLog.isDebug) {
                DebugLog.d("TAG", "webReader getNextVoiceToPlay success mCurrentPlayingIndex:::" + currentIndex);
            }

            if (result.isEndMarker()) {
                currentIndex = 0;
                callback.onAllPlayEnded();
                return;
            }

            if (result.isSuccess()) {
                // A success whose file is missing is skipped, and the next step is posted.
                if (!TextUtils.isEmpty(result.getFilePath()) && FileUtils2.isFileExist(result.getFilePath())) {
                    currentIndex = result.getIndex();
                    // Checked again because the take may have blocked for a long time.
                    if (stopped) {
                        return;
                    }
                    callback.playSegment(result);
                } else {
                    currentIndex = result.getIndex();
                    handler.sendEmptyMessage(10002);
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.d("TAG", "webReader getNextVoiceToPlay result : error");
                }
                // A failure notifies the presenter but only continues on its own when more results
                // are already waiting. Otherwise the next step waits for a caller.
                if (callback != null) {
                    callback.onSpeechLoadFailed();
                }
                currentIndex = result.getIndex();
                if (!queue.isEmpty()) {
                    handler.sendEmptyMessage(10002);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void quit() {
        stopped = true;
        queue.clear();
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        thread.interrupt();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
