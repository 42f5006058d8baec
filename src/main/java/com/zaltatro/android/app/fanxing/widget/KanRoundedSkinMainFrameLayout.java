/*
 * A skinned FrameLayout that clips everything it draws, background included, to a rounded
 * rectangle, and lets the caller choose how the skin background is applied. Size changes and the
 * corner setters rebuild clipPath from bounds and the four radii, and draw clips to it before the
 * normal drawing. update picks the background: nothing while the skin background is disabled, the
 * whole SkinManager2 drawable when useScreenLocation is false, and the superclass behaviour
 * otherwise. setUseScreenLocation and enableSkinBackground reapply through refreshSkin, which
 * resets and then calls update.
 */
package com.zaltatro.android.app.fanxing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;

public class KanRoundedSkinMainFrameLayout extends SkinMainFramLyout {
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomRightRadius;
    private int bottomLeftRadius;

    /**
     * Matches the view size after the first size change and is all 0 until then, so a corner
     * setter called before layout builds an empty path that onSizeChanged later replaces.
     */
    private RectF bounds;
    private Paint fillPaint;
    private Paint xferPaint;

    private Path clipPath = new Path();

    /** False while the caller paints its own background; skin updates then leave it alone. */
    private boolean skinBackgroundEnabled = true;
    /**
     * True: the frame shows the part of the skin picture behind its place on screen. False: it
     * shows the whole skin background.
     */
    private boolean useScreenLocation;

    public KanRoundedSkinMainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public KanRoundedSkinMainFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);

        xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        bounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds.set(0, 0, w, h);

        clipPath.reset();
        // addRoundRect reads the array as x,y radius pairs for top left, top right, bottom right
        // and bottom left, in that order.
        clipPath.addRoundRect(bounds, new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius}, Path.Direction.CW);
        clipPath.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Clipping in draw rather than dispatchDraw rounds the background too, not only the
        // children.
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    public void setRadius(int radius) {
        setCornerRadii(radius, radius, radius, radius);
    }

    /**
     * Parameter order is top left, top right, bottom right, bottom left, unlike KanRoundView,
     * which takes bottom left before bottom right.
     */
    public void setCornerRadii(int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;

        clipPath.reset();
        clipPath.addRoundRect(bounds, new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius}, Path.Direction.CW);
        clipPath.close();

        invalidate();
    }

    public void setUseScreenLocation(boolean useScreenLocation) {
        this.useScreenLocation = useScreenLocation;
        // Reapplies at once, so the new mode shows immediately.
        refreshSkin();
    }

    @Override
    public void update() {
        if (!skinBackgroundEnabled) {
            return;
        }
        if (!useScreenLocation) {
            // The whole skin drawable is set, whatever the frame's place on screen.
            setBackgroundDrawable(SkinManager2.getInstance().getBackgroundDrawable());
            return;
        }
        super.update();
    }

    /** Stops skin updates from touching the background, so a colour set by the caller stays. */
    public void disableSkinBackground() {
        skinBackgroundEnabled = false;
    }

    /** Lets the skin paint the background again and paints it at once. */
    public void enableSkinBackground() {
        // Only a change from disabled repaints; a call while already enabled does nothing.
        if (!skinBackgroundEnabled) {
            skinBackgroundEnabled = true;
            refreshSkin();
        }
    }

    /** Paints the skin background anew (nothing while the skin background is disabled). */
    public void refreshSkin() {
        // reset comes from the superclass; update then applies this class's rules.
        reset();
        update();
    }

    /**
     * updateSkinBackground and resetSkin both forward to refreshSkin, and applySkinMask and
     * clearSkinMask forward to disableSkinBackground and enableSkinBackground.
     */
    public void updateSkinBackground() {
        refreshSkin();
    }

    public void resetSkin() {
        refreshSkin();
    }

    public void applySkinMask() {
        disableSkinBackground();
    }

    public void clearSkinMask() {
        enableSkinBackground();
    }
}
