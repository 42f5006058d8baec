/*
 * Plays voice segments one after another by taking them from a shared blocking queue on a
 * dedicated handler thread. Each play request is the message 10002 on that thread, which runs
 * playNextVoice. That method blocks on take() until a segment arrives, then hands a playable file
 * to VoicePlayManager. The player's completion and error events post 10002 again, so playback
 * chains itself until an end segment arrives and onAllVoicesEnd is reported. Events reach
 * VoiceConsumerCallback on whichever thread raised them.
 */
package com.zaltatro.android.netmusic.webreader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.util.concurrent.BlockingQueue;

/**
 * 语音消费者
 * <p>
 * 负责从队列中获取语音片段并播放
 */
public class VoiceConsumer implements VoicePlayManager.PlayStateListener {

    private BlockingQueue<VoiceSegment> queue;
    private VoicePlayManager player;
    private VoiceConsumerCallback callback;
    private HandlerThread thread;
    private ConsumerHandler handler;

    /**
     * -1 until a segment is taken and again after reset. It then holds the index of the last
     * segment taken, and 0 after an end segment. The presenter reads it to restart generation at
     * the paragraph being played.
     */
    private int currentIndex = -1;

    public VoiceConsumer(BlockingQueue<VoiceSegment> queue) {

        this.queue = queue;
        player = new VoicePlayManager();
        player.setListener(this);
        thread = new HandlerThread("VoiceConsumer");
        thread.start();
        // Binding the handler to its own looper keeps the blocking take() in playNextVoice off the
        // caller's thread.
        handler = new ConsumerHandler(thread.getLooper());

    }

    public interface VoiceConsumerCallback {
        void onVoiceStart();

        void onVoiceComplete();

        void onVoicePause();

        void onVoiceFetchError();

        void onVoiceError();

        void onAllVoicesEnd();
    }

    private class ConsumerHandler extends Handler {

        public ConsumerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only 10002 is handled; any other message is ignored.
            switch (msg.what) {
            case 10002:
                playNextVoice();
                break;
            }
        }
    }

    private void playNextVoice() {

        try {

            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceConsumer", "webReader getNextVoiceToPlay");
            }

            // Blocks the handler thread until the generator puts a segment, and queued 10002
            // messages wait behind it. An interrupt, as from release, lands in the catch, and
            // nothing is played.
            VoiceSegment voice = queue.take();

            if (voice.isEnd()) {
                // 全部播放完毕
                currentIndex = 0;
                if (callback != null) {
                    callback.onAllVoicesEnd();
                }

                return;
            }

            if (voice.isSuccess()) {

                // A successful segment whose file is missing is skipped, and the next one is asked
                // for.
                if (!TextUtils.isEmpty(voice.getPath()) && FileUtils2.exists(voice.getPath())) {
                    currentIndex = voice.getIndex();
                    if (DebugLog.DEBUG) {
                        DebugLog.d("VoiceConsumer", "webreader play voice: " + currentIndex + " " + queue.size());
                    }
                    player.playSegment(voice);
                } else {
                    // The index is still recorded, so getCurrentIndex reflects the skipped
                    // segment.
                    currentIndex = voice.getIndex();
                    handler.sendEmptyMessage(10002);
                }
            } else {

                if (DebugLog.DEBUG) {
                    DebugLog.d("VoiceConsumer", "webReader getNextVoiceToPlay result : error");
                }

                if (callback != null) {
                    callback.onVoiceFetchError();
                }

                // The failed segment is dropped and another take() is queued, which waits until
                // something else is put.
                handler.sendEmptyMessage(10002);

                return;
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayStart() {
        if (callback != null) {
            callback.onVoiceStart();
        }
    }

    @Override
    public void onPlayComplete() {
        // Posts the next request before notifying, so the chain continues whatever the callback
        // does.
        handler.sendEmptyMessage(10002);
        if (callback != null) {
            callback.onVoiceComplete();
        }
    }

    @Override
    public void onPlayError() {
        handler.sendEmptyMessage(10002);
        if (callback != null) {
            callback.onVoiceError();
        }
    }

    @Override
    public void onPlayPause() {
        if (callback != null) {
            callback.onVoicePause();
        }
    }

    /**
     * true resumes and false pauses; the player ignores either when already in that state.
     */
    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            player.resume();
        } else {
            player.pause();
        }
    }

    /**
     * Unlike reset, keeps currentIndex, so a later startFrom can pick up at the same paragraph.
     */
    public void stopPlayback() {
        queue.clear();
        player.stop();
    }

    public void requestNext() {
        handler.sendEmptyMessage(10002);
    }

    public void setCallback(VoiceConsumerCallback callback) {
        this.callback = callback;
    }

    public void reset() {
        queue.clear();
        player.stop();
        currentIndex = -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void release() {
        // Drops pending 10002 messages before the looper quits, and ends a take() already
        // blocking.
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        thread.interrupt();
        player.release();
    }
}
