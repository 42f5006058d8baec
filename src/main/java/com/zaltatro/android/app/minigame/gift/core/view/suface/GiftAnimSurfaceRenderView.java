/*
 * Plays gift animations on a transparent surface that draws above its window, driving a
 * BitmapAnimRenderer from a private HandlerThread. render() filters incoming gift states and posts
 * message 1 to the worker handler. handleMessage then starts the renderer, which asks back through
 * renderCallback for delayed message 2 posts, each drawing one frame. The playing flag gates those
 * follow-up posts, so stop() clearing it and flushing the queue ends the frame loop. Results go to
 * giftCallback, when one is set: type 0 is a finish and any other type is an error.
 */
package com.zaltatro.android.app.minigame.gift.core.view.suface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltatro.android.app.minigame.gift.anim.GiftAnimAgent;
import com.zaltatro.android.app.minigame.gift.core.render.GiftRenderListener;
import com.zaltatro.android.app.minigame.gift.core.view.GiftRenderer;
import com.zaltatro.android.app.minigame.gift.core.view.suface.render.BitmapAnimRenderer;
import com.zaltatro.android.app.minigame.gift.core.view.suface.render.RenderCallback;
import com.zaltatro.android.app.minigame.gift.core.view.suface.render.RenderMessage;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;
import com.zaltatro.common.utils.DebugLog;

public class GiftAnimSurfaceRenderView extends SurfaceView
        implements Handler.Callback, SurfaceHolder.Callback, GiftRenderer {

    private SurfaceHolder surfaceHolder;
    private BitmapAnimRenderer renderer;
    /**
     * Created lazily together with workHandler by getWorkHandler; release() quits it.
     */
    private HandlerThread renderThread;
    private Handler workHandler;
    private Context context;

    /**
     * Set on the render thread when a gift starts, and cleared by stop() or by a render result.
     * While it is false, onScheduleNext drops frame requests, which ends the loop.
     */
    private boolean playing = false;


    public GiftAnimSurfaceRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public GiftAnimSurfaceRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        this.context = context;
        this.surfaceHolder = getHolder();
        getHolder().addCallback(this);
        // A transparent format plus Z-order on top lets cleared pixels show what lies beneath,
        // while frames draw above the window.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
        // renderCallback is a field initializer, so it is already assigned when the constructor
        // body reaches this line.
        renderer = new BitmapAnimRenderer(context, renderCallback);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void render(GiftTransferState giftState) {
        // A null or empty state is reported as an error at once rather than queued.
        if (giftState == null || !giftState.hasGift()) {
            if (giftCallback != null) {
                giftCallback.onErrorRender(giftState);
            }
            return;
        }

        // Gifts the agent says to skip are dropped with no callback, only a debug log.
        if (GiftAnimAgent.skipGift(giftState)) {
            if (DebugLog.isDebug()) {
                DebugLog.e("GiftAnimSurfaceRenderView", "playAnimation - 不是本群的消息:" + giftState.getGift());
            }
            return;
        }

        int comboNum = giftState.getComboNum();
        // Only combo numbers 1 and 4 are queued; any other value is ignored with no callback.
        // handleMessage repeats the same check on the render thread.
        if (comboNum == 1 || comboNum == 4) {
            enqueueGift(new RenderMessage(giftState));
        }
    }

    /**
     * Can be called before any gift has played; with no handler yet, the queue flush is skipped.
     * Clearing playing first means a frame already drawing will not get another one scheduled.
     */
    public void stop() {
        playing = false;
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        renderer.reset();
    }

    @Override
    public void release() {
        // stop() runs first, so pending messages are removed and the renderer is reset before the
        // looper quits.
        stop();
        // The thread exists only after getWorkHandler has run, so a view that never queued a gift
        // has none to quit.
        if (renderThread != null) {
            renderThread.quit();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        // Message 1 starts a gift from a RenderMessage and message 2 draws the next frame.
        // Messages 3 and 4 are accepted and do nothing, and any other value is reported as
        // unhandled.
        switch (msg.what) {
            case 1:
                if (msg.obj instanceof RenderMessage) {
                    RenderMessage message = (RenderMessage) msg.obj;
                    if (message.gift != null) {
                        // playing is set before startGift, so frames the renderer schedules pass
                        // the check in onScheduleNext.
                        playing = true;
                        int comboNum = message.gift.getComboNum();
                        if (comboNum == 1 || comboNum == 4) {
                            renderer.startGift(message);
                        }
                    }
                }
                break;
            case 2:
                // Draws one frame; the renderer schedules the following one itself through the
                // callback.
                renderer.drawFrame(surfaceHolder);
                break;
            case 3:
            case 4:
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * The first call starts the render thread and binds a handler to its looper, with this view as
     * the message callback.
     */
    private Handler getWorkHandler() {
        if (workHandler == null) {
            renderThread = new HandlerThread("GiftAnimSurfaceRenderView");
            renderThread.start();
            workHandler = new Handler(renderThread.getLooper(), this);
        }
        return workHandler;
    }


    /**
     * Returns a locked canvas already wiped to transparent, or null when there is no holder or the
     * lock fails. The caller must post the canvas to release the lock.
     */
    private Canvas getCanvas() {
        if (surfaceHolder == null) {
            return null;
        }

        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        return canvas;
    }

    private void enqueueGift(RenderMessage render) {
        if (render == null) {
            return;
        }

        // The skip rule is checked again before message 1 is posted for the render thread.
        if (GiftAnimAgent.skipGift(render.gift)) {
            return;
        }

        getWorkHandler().obtainMessage(1, render).sendToTarget();
    }


    private RenderCallback renderCallback = new RenderCallback() {

        @Override
        public void onRenderResult(int type, GiftTransferState gift) {
            // Type 0 means the animation completed, so the last frame is wiped by posting a
            // cleared canvas.
            if (type == 0) {
                Canvas canvas = getCanvas();
                if (canvas != null && surfaceHolder != null) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

            if (giftCallback != null) {
                playing = false;
                if (type == 0) {
                    giftCallback.onFinishRender(gift);
                } else {
                    giftCallback.onErrorRender(gift);
                }
            }
        }

        @Override
        public void onScheduleNext(GiftTransferState gift, int what, long delay) {
            // Dropping the request while playing is false is what lets stop() end the frame loop.
            if (playing) {
                getWorkHandler().sendEmptyMessageDelayed(what, delay);
            }
        }
    };

    /**
     * Listener for finish and error results, read by render() and renderCallback.
     */
    private GiftRenderListener giftCallback;


    @Override
    public void setGiftRenderCallBack(GiftRenderListener callBack) {
    }

}
