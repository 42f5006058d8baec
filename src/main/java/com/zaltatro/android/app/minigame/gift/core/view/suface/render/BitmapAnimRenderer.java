/*
 * Plays a gift as a sequence of numbered PNG frames read from the config's directory, looping the
 * whole sequence a set number of times. startGift sets the loop count and prepares the gift. Each
 * drawFrame call then draws one frame and asks for the next after the time left in that frame's
 * delay. When the frames run out, notifyCallback reports type 0 with a copy of the gift and resets
 * all state.
 */
package com.zaltatro.android.app.minigame.gift.core.view.suface.render;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.app.minigame.gift.GiftUtils;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;
import com.zaltatro.android.app.minigame.gift.model.GiftAnimConfig;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.File;

public class BitmapAnimRenderer extends BaseAnimRenderer {

    /**
     * Passes left, including the current one; the sequence restarts only while more than one
     * remains.
     */
    private int remainingLoops = 0;

    public BitmapAnimRenderer(Context context, RenderCallback callback) {
        super(context, callback);
    }

    public void startGift(RenderMessage renderMessage) {
        GiftTransferState gift = renderMessage.gift;
        if (gift == null || !gift.hasGift()) {
            // An empty gift is reported straight away with a non-zero type, which the view treats
            // as an error.
            notifyCallback(0x7FFFFFFE, gift);
            return;
        }

        // A gift with a send count plays seven passes; otherwise the combo number sets the count,
        // so combo 4 gives four.
        playCount = gift.getSendNums() > 0 ? 7 : gift.getComboNum();
        remainingLoops = playCount;
        prepare(gift);
    }


    public void drawFrame(SurfaceHolder surfaceHolder) {
        if (currentGift == null || this.animConfig == null) {
            running = false;
            return;
        }

        running = true;
        // restart the frame sequence while loops remain
        if (frameIndex >= animConfig.frameCount && remainingLoops > 1) {
            remainingLoops--;
            frameIndex = 0;
        }

        // Example with 10 frames and 2 loops: frames 1 to 10 draw, then at index 10 remainingLoops
        // drops to 1 and the index resets. Frames 1 to 10 draw again, and the next call reaches 11
        // and reports completion.
        frameIndex++;

        if (animConfig == null || frameIndex > animConfig.frameCount) {
            notifyCallback(0, currentGift);
            return;
        }

        final long beginTime = DisplayUtils.getCurrentTime();
        final GiftAnimConfig config = animConfig;
        Canvas canvas = lockClearedCanvas(surfaceHolder);
        if (canvas != null && surfaceHolder != null) {
            if (ready) {
                // The file name is the 1-based index plus .png, passed through
                // GiftUtils.getSafeName; frame 3 comes from 3.png.
                frameBitmap = MiniGameUtils.decodeBitmapFile(config.dirPath + File.separator + GiftUtils.getSafeName(frameIndex + ".png"));
                if (frameBitmap != null) {
                    canvas.drawBitmap(frameBitmap, null, drawRect, null);
                }
            }

            // The canvas is posted even when decoding fails, leaving a cleared frame on screen.
            surfaceHolder.unlockCanvasAndPost(canvas);
        }

        // wait for the rest of the frame time
        long costTime = Math.max(0, (long) (config.delaySeconds * 1000) - DisplayUtils.getCurrentTime() + beginTime);
        // For example, a 0.08-second delay with 30 ms spent drawing gives 50 ms. A frame slower
        // than its delay gives 0, never a negative value.
        scheduleNext(2, costTime);
    }


    @Override
    protected void notifyCallback(int type, GiftTransferState giftTransferState) {
        // A single-pass gift is marked as played before the copy is taken, so the copy carries the
        // mark.
        if (playCount == 1) {
            giftTransferState.markPlayed();
        }
        // The copy is taken before reset() clears the fields, and the copy is what the listener
        // receives.
        GiftTransferState copy = giftTransferState.copy();
        reset();
        super.notifyCallback(type, copy);
    }

    @Override
    public void reset() {
        super.reset();
        playCount = 0;
    }

}
