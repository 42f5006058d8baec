/*
 * Draws a blurred copy of another view into a host view's canvas, then covers it with an overlay
 * color. The constructor reads the radius, downsample factor and overlay color from styled
 * attributes, falling back to resource defaults. On each draw, prepare sizes the downsampled
 * buffers. The blurred view is then painted small into mBlurringCanvas and blurred through
 * RenderScript or FastBlurUtils. Finally the result is translated to line up with the host and
 * scaled back up. setBlurredView must be called before anything is drawn.
 */
package com.zaltatro.common.widget.blur.delegate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.blur.IBlurringView;

@TargetApi(17)
public class BlurDelegate implements IBlurringView {


    protected View mBlurredView;
    /**
     * mBitmapToBlur receives the downsampled snapshot, and mBlurredBitmap holds the blur result
     * that onDraw scales back up.
     */
    protected Bitmap mBitmapToBlur, mBlurredBitmap;
    protected Canvas mBlurringCanvas;
    protected RenderScript mRenderScript;
    protected ScriptIntrinsicBlur mBlurScript;
    protected Allocation mBlurInput, mBlurOutput;
    /**
     * Set only when the factor really changes, so that prepare rebuilds the buffers on the next
     * draw. prepare clears it.
     */
    protected boolean mDownsampleFactorChanged;
    protected int mDownsampleFactor = 6;
    // Radius for Gaussian blur
    protected int radius;
    protected int mOverlayColor;
    /**
     * The last size prepare saw. Both start at 0, and onDetachedFromWindow zeroes them again when
     * a RenderScript context exists.
     */
    protected int mBlurredViewWidth, mBlurredViewHeight;
    /**
     * blurEnabled skips the blur pass and drawBlurred skips drawing the bitmap. The snapshot and
     * the overlay are still produced either way.
     */
    protected boolean blurEnabled = true;
    protected boolean drawBlurred = true;
    protected View view;


    public BlurDelegate(View view, AttributeSet attrs) {
        AppUtils.checkNotNull(view);
        this.view = view;
        Context context = view.getContext();
        Resources res = context.getResources();

        int defaultRadius = res.getInteger(R.integer.default_blur_radius);
        int defaultDownsampleFactor = res.getInteger(R.integer.default_downsample_factor);
        int defaultOverlayColor = res.getColor(R.color.default_overlay_color);

        // RenderScript must exist before setBlurRadius, which hands the radius to the script on
        // that path. isUsingRenderScript is called from this constructor, so a subclass override
        // runs before that subclass's own fields are initialized.
        initializeRenderScript(context);

        if (attrs == null) {

            setBlurRadius(defaultRadius);
            setDownsampleFactor(defaultDownsampleFactor);
            setOverlayColor(defaultOverlayColor);

        } else {
            // Attributes that are not set fall back to the resource defaults. The TypedArray is
            // recycled once it has been read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PxBlurringView);

            int radius = a.getInt(R.styleable.PxBlurringView_blurRadius, defaultRadius);
            setBlurRadius(radius);

            int downsampleFactor = a.getInt(R.styleable.PxBlurringView_downsampleFactor, defaultDownsampleFactor);
            setDownsampleFactor(downsampleFactor);

            int overlayColor = a.getColor(R.styleable.PxBlurringView_overlayColor, defaultOverlayColor);
            setOverlayColor(overlayColor);

            a.recycle();
        }

    }

    @Override
    public void setBlurredView(View view) {
        this.mBlurredView = view;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (mBlurredView != null) {
            final boolean isPrepare = prepare();
            if (DebugLog.isDebug){
                DebugLog.logDebug("blur_dev8","isPrepare : "+isPrepare);
            }

            // mBitmapToBlur can still be null when prepare returns true. If the first draw sees a
            // 0x0 view and the factor never changed, no buffers are made.
            if (isPrepare && mBitmapToBlur != null) {
                // If the background of the mBlurredView is a color, fill the internal Bitmap with it.
                if (mBlurredView.getBackground() != null && mBlurredView.getBackground() instanceof ColorDrawable) {
                    mBitmapToBlur.eraseColor(((ColorDrawable) mBlurredView.getBackground()).getColor());
                } else {
                    // Otherwise only draw the mBlurredView itself to avoid gray background
                    mBitmapToBlur.eraseColor(0);
                }

                // mBlurringCanvas is pre-scaled by 1/factor, so the full-size view lands in the
                // small bitmap.
                mBlurredView.draw(mBlurringCanvas);
                if (blurEnabled) {
                    blur();
                }

                canvas.save();

                int[] blurPos = new int[2];
                mBlurredView.getLocationInWindow(blurPos);
                int[] viewPos = new int[2];
                view.getLocationInWindow(viewPos);

                if (DebugLog.isDebug){
                    DebugLog.logDebug("blur_dev8","blurPos: "+blurPos[0] +"  "+blurPos[1]);
                }
                if (DebugLog.isDebug){
                    DebugLog.logDebug("blur_dev8","viewPos: "+viewPos[0] +"  "+viewPos[1]);
                }
                if (DebugLog.isDebug){
                    DebugLog.logDebug("blur_dev8","canvas: "+canvas.getWidth() +"  "+canvas.getHeight());
                }
                if (DebugLog.isDebug){
                    DebugLog.logDebug("blur_dev8","mBlurredView: "+mBlurredView.getWidth() +"  "+mBlurredView.getHeight());
                }
                if (DebugLog.isDebug){
                    DebugLog.logDebug("blur_dev8","view: "+view.getWidth() +"  "+view.getHeight());
                }

                // Both coordinates being 0 means the host sits at the window origin, so the image
                // is shifted up by the height difference: a blurred view 1920 tall and a host 200
                // tall give -1720. Otherwise the offset between the two window positions aligns
                // it: blurred at (0,0) and host at (0,1500) give (0,-1500).
                if (viewPos[0] == viewPos[1] && viewPos[0]==0){
                    canvas.translate(0, -Math.abs(mBlurredView.getHeight() - view.getHeight()));
                }else{
                    canvas.translate(blurPos[0] - viewPos[0], blurPos[1] - viewPos[1]);
                }



                // Scaling by the factor undoes the downsampling, so a 184-pixel-wide bitmap with
                // factor 6 covers 1104 pixels.
                canvas.scale(mDownsampleFactor, mDownsampleFactor);
                if (drawBlurred) {
                    canvas.drawBitmap(mBlurredBitmap, 0, 0, null);
                }
                canvas.restore();
            }

            // The overlay is drawn whenever a blurred view is set, even if preparation failed. It
            // sits outside save/restore, so it covers the host untranslated.
            canvas.drawColor(mOverlayColor);
        }
    }

    @Override
    public void setBlurRadius(int radius) {
        if (isUsingRenderScript()) {
            mBlurScript.setRadius(radius);
        } else {
            this.radius = radius;
        }
    }

    @Override
    public void setDownsampleFactor(int factor) {
        // Zero would divide by zero in prepare's integer division, so zero and negative factors
        // are rejected.
        if (factor <= 0) {
            throw new IllegalArgumentException("Downsample factor must be greater than 0.");
        }

        // Setting the same value leaves the flag alone, so the buffers are not rebuilt.
        if (mDownsampleFactor != factor) {
            mDownsampleFactor = factor;
            mDownsampleFactorChanged = true;
        }
    }

    @Override
    public void setOverlayColor(int color) {
        mOverlayColor = color;
    }

    /**
     * False here, so the FastBlurUtils path and the radius field are used. A subclass can override
     * this method to switch to RenderScript.
     */
    protected boolean isUsingRenderScript() {
        return false;
    }

    private void initializeRenderScript(Context context) {

        if (isUsingRenderScript()) {
            mRenderScript = RenderScript.create(context);

            mBlurScript = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
        }
    }

    protected boolean prepare() {
        final int width = mBlurredView.getWidth();
        final int height = mBlurredView.getHeight();

        // Buffers are rebuilt when the blurred view's size differs from the last size seen or the
        // downsample factor has changed. The downsample flag is reset here.
        if (mDownsampleFactorChanged || mBlurredViewWidth != width || mBlurredViewHeight != height) {
            mDownsampleFactorChanged = false;
            mBlurredViewWidth = width;
            mBlurredViewHeight = height;

            // Integer division, then rounding up to the next multiple of 4 above the result. Width
            // 1080 with factor 6 gives 180, then 184. Width 1000 gives 166, then 168. Width 0
            // gives 4.
            int scaledWidth = width / mDownsampleFactor;
            int scaledHeight = height / mDownsampleFactor;

            scaledWidth = scaledWidth - scaledWidth % 4 + 4;
            scaledHeight = scaledHeight - scaledHeight % 4 + 4;

            // Bitmaps are reallocated only when the rounded size differs. The canvas and
            // allocations below are rebuilt on every change, because the canvas scale depends on
            // the factor.
            if (mBlurredBitmap == null
                    || mBlurredBitmap.getWidth() != scaledWidth
                    || mBlurredBitmap.getHeight() != scaledHeight) {
                mBitmapToBlur = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (mBitmapToBlur == null) {
                    return false;
                }

                mBlurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (mBlurredBitmap == null) {
                    return false;
                }
            }

            mBlurringCanvas = new Canvas(mBitmapToBlur);
            mBlurringCanvas.scale(1f / mDownsampleFactor, 1f / mDownsampleFactor);

            // The input allocation is bound to mBitmapToBlur, so it is recreated along with that
            // bitmap.
            if (isUsingRenderScript()) {
                mBlurInput = Allocation.createFromBitmap(mRenderScript, mBitmapToBlur, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                mBlurOutput = Allocation.createTyped(mRenderScript, mBlurInput.getType());
            }
        }
        return true;
    }

    /**
     * The RenderScript path copies the snapshot in, blurs it into mBlurOutput and copies the
     * result into the existing mBlurredBitmap. The other path replaces mBlurredBitmap with
     * whatever FastBlurUtils returns, so prepare's later size check compares against that returned
     * bitmap.
     */
    protected void blur() {
        if (isUsingRenderScript()) {
            mBlurInput.copyFrom(mBitmapToBlur);
            mBlurScript.setInput(mBlurInput);

            mBlurScript.forEach(mBlurOutput);
            mBlurOutput.copyTo(mBlurredBitmap);
        } else {
            mBlurredBitmap = FastBlurUtils.blur(mBitmapToBlur, radius);

        }
    }

    public void onDetachedFromWindow() {
        if (DebugLog.isDebug){
            DebugLog.logDebug("blur_dev8","----> onDetachedFromWindow");
        }
        // Only the RenderScript path resets the cached size, which makes the next prepare rebuild
        // its buffers. Any exception from destroy is logged and swallowed.
        if (mRenderScript != null) {
            try {
                mBlurredViewWidth = 0;
                mBlurredViewHeight = 0;
                mRenderScript.destroy();

            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }
}
