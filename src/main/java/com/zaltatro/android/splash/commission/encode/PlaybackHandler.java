/*
 * Drives a lyric video preview on a background handler. Each public method posts a message, and
 * handleMessage applies them in order on the handler's thread, so player, surface, size and
 * quality should be posted before initGlEnvironment. Message 3 builds an EGL environment on the
 * surface once. Message 6 rewinds to the source's start, and message 5 then renders and swaps a
 * frame and re-posts itself every 16. pause flips an atomic flag the loop checks, and release or
 * releaseGlSync free the player's resources on the same thread.
 */
package com.zaltatro.android.splash.commission.encode;

import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.android.app.lyrics_video.BackgroundHandler;
import com.zaltatro.android.app.lyrics_video.control.PlaybackController;
import com.zaltatro.android.app.lyrics_video.gl.GlConfig;
import com.zaltatro.android.app.lyrics_video.gl.GlSurfaceConfig;
import com.zaltatro.android.app.lyrics_video.gl.GlEnvironment;
import com.zaltatro.android.app.lyrics_video.util.LyricsUtils;
import com.zaltatro.android.app.lyrics_video.player.AudioSource;
import com.zaltatro.android.app.lyrics_video.player.LyricsSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlaybackHandler extends BackgroundHandler {
    private AudioSource player;
    private Surface surface;
    private int width, height;
    private boolean highQuality;
    private GlEnvironment glEnv;
    private boolean glEnvInited;
    /**
     * Atomic because pause and resume write it from the caller's thread while the loop reads it.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);
    private LyricsSource source;
    private PlaybackController.PlaybackListener callback;

    @Override
    protected String getThreadName() {
        return "video_playback";
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 11://释放gl相关资源.
                CountDownLatch latch = (CountDownLatch) msg.obj;
                // The latch is counted down only after the GL release, so a caller awaiting it
                // knows the player's GL resources are gone.
                player.releaseGl();
                latch.countDown();
                break;
            case 10:
                player.release();
                quit();
                break;
            case 9:
                this.source = (LyricsSource) msg.obj;
                break;
            case 8:
                this.callback = (PlaybackController.PlaybackListener) msg.obj;
                break;
            case 7:
                // Reached when the loop sees the pause flag; reports state 1 to the callback.
                if (callback != null) {callback.onDecoderStateChanged(1);}
                break;
            case 6:
                // Resume always restarts from source.startTime rather than from the paused
                // position.
                player.reset();
                this.source.setPosition(source.startTime);
                handler.sendEmptyMessage(5);
                break;
            case 5:
                // The pending frame is dropped and the pause is reported instead of rendering.
                if (paused.get()) {
                    handler.removeMessages(5);
                    handler.sendEmptyMessage(7);
                    return true;
                }
                // Time since the source start. With startTime 5000, current time 7000 and endTime
                // 15000, the callback gets 2000000 and 10000000.
                long elapsed = source.getCurrentTime() - source.startTime;
                //时间变化回调
                if (callback != null) {
                    callback.onDataDecoded(1, elapsed * 1000, (source.endTime - source.startTime) * 1000);
                }
                player.render(elapsed * 1000, elapsed * 1000, source.getCurrentTime() * 1000);
                // Without a GL environment nothing is swapped and no next frame is posted, so the
                // loop stops after this render.
                if (glEnv == null) break;
                glEnv.swapBuffers(glEnv.getEglSurface());
                // Removing pending frames first keeps at most one message 5 queued, so repeated
                // resume calls do not start parallel loops.
                handler.removeMessages(5);
                if (!paused.get()) {
                    handler.sendEmptyMessageDelayed(5, 16);
                }
                break;
            case 4:
                //设置宽高
                this.width = msg.arg1;
                this.height = msg.arg2;
                // Before a player exists, the size is only stored; message 3 applies it.
                if (player != null) {
                    player.setSize(width, height);
                }
                break;
            case 3:
                Log.d("chh", "handleMessage mSurface.isValid(): " + surface.isValid());
                // An invalid surface leaves GL uninitialized, so message 3 must be posted again
                // later.
                if (!surface.isValid()) {
                    break;
                }
                Log.d("chh", "handleMessage: mGlEnvInited:" + glEnvInited);
                // glEnvInited makes the setup run only once; later message 3s do nothing.
                if (!glEnvInited) {
                    glEnv = new GlEnvironment();
                    boolean result = glEnv.init(new GlConfig(), new GlSurfaceConfig(), surface);
                    if (result) {
                        glEnvInited = true;
                        if (player != null) {
                            player.setGlEnvironment(glEnv);
                        }
                        // The texture flag depends on highQuality, so setHighQuality must be
                        // handled before this message to take effect.
                        int texId = LyricsUtils.createTextureId(!highQuality);
                        player.setSize(width, height);
                        player.init();
                        player.setTextureId(texId);
                        player.setHighQuality(highQuality);
                    }
                }
                break;
            case 2:
                //是否高清模式.
                this.highQuality = msg.arg1 == 1;
                break;
            case 1:
                this.surface = (Surface) msg.obj;
                break;
            case 0:
                this.player = (AudioSource) msg.obj;
                break;
        }
        return true;
    }


    public void setSurface(Surface surf) {
        handler.sendMessage(handler.obtainMessage(1, surf));
    }

    public void setPlayer(AudioSource player) {
        handler.sendMessage(handler.obtainMessage(0, player));
    }

    /**
     * 设置高清模式.
     */
    public void setHighQuality(boolean highQuality) {
        handler.sendMessage(handler.obtainMessage(2, highQuality ? 1 : 0, 0));
    }


    /**
     * 初始化Gl环境
     */
    public void initGlEnvironment() {
        handler.sendEmptyMessage(3);
    }


    /**
     * 设置宽高
     */
    public void setSize(int width, int height) {
        handler.sendMessage(handler.obtainMessage(4, width, height));
    }

    /**
     * 设置时间变化回调
     */
    public void setCallback(PlaybackController.PlaybackListener callback) {
        handler.sendMessage(handler.obtainMessage(8, callback));
    }

    /**
     * 设置数据源
     */
    public void setSource(LyricsSource source) {
        handler.sendMessage(handler.obtainMessage(9, source));
    }

    /**
     * 开始播放
     */
    public void resume() {
        paused.set(false);
        handler.sendEmptyMessage(6);
    }


    /**
     * 释放预览资源
     */
    public void releaseGlSync(CountDownLatch latch) {
        // Does not block itself; the caller waits on the latch, which is counted down on the
        // handler thread.
        Message msg = handler.obtainMessage(11, latch);
        handler.sendMessage(msg);
    }

    /**
     * 暂停
     */
    public void pause() {
        // Only sets the flag; the loop stops at its next frame.
        paused.set(true);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Message 10 releases the player and quits, but only after any messages already queued.
        handler.sendEmptyMessage(10);
    }

}
