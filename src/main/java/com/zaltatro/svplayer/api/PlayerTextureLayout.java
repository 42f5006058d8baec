package com.zaltatro.svplayer.api;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * What the short-video player views share: a FrameLayout holding one TextureView that the video is
 * drawn on. The TextureView is sized by the fit mode against the container (the size given with
 * setContainerDimen, or this view's own size) and centered; what overflows is clipped. Fit modes,
 * as the renderer's: 0 original size, 1 fit inside, 2 fill and crop, 3 fit to width, 4 fit inside
 * unless the gap left is under a fifth, then fill and crop.
 */
abstract class PlayerTextureLayout extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static long sNextViewId = 1;

    protected final long viewId;
    protected final TextureView textureView;
    protected Surface surface;
    protected int videoWidth;
    protected int videoHeight;
    private int fitMode = 3;
    private int containerWidth;
    private int containerHeight;

    PlayerTextureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        synchronized (PlayerTextureLayout.class) {
            viewId = sNextViewId++;
        }
        setClipChildren(true);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** The surface the video is drawn on, made again from the TextureView after releaseSurface. */
    protected Surface ensureSurface() {
        if (surface == null && textureView.getSurfaceTexture() != null) {
            surface = new Surface(textureView.getSurfaceTexture());
        }
        return surface;
    }

    /** Called when the surface is there to draw on. */
    protected abstract void onSurfaceReady(Surface surface);

    /** Called when the surface changes size. */
    protected abstract void onSurfaceChanged();

    /** Called when the surface is gone; the player must stop drawing on it. */
    protected abstract void onSurfaceGone();

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = null;
        onSurfaceReady(ensureSurface());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        onSurfaceChanged();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        onSurfaceGone();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /** Drops the surface; the next ensureSurface makes it again from the TextureView. */
    protected void dropSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * The fit mode and the container the video is fitted into; a size of 0 uses this view's size.
     */
    public void setContainerDimen(int fitMode, int width, int height) {
        this.fitMode = fitMode;
        this.containerWidth = width;
        this.containerHeight = height;
        applyLayout();
    }

    public void setSurfaceSize(int width, int height) {
        this.containerWidth = width;
        this.containerHeight = height;
        applyLayout();
    }

    public int getDisplayWidth() {
        return textureView.getWidth();
    }

    public int getDisplayHeight() {
        return textureView.getHeight();
    }

    protected void setVideoDimen(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        applyLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyLayout();
    }

    private void applyLayout() {
        int surfaceWidth = containerWidth > 0 ? containerWidth : getWidth();
        int surfaceHeight = containerHeight > 0 ? containerHeight : getHeight();
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.MATCH_PARENT;
        if (videoWidth > 0 && videoHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            int[] size = fitSize(fitMode, videoWidth, videoHeight, surfaceWidth, surfaceHeight);
            width = size[0];
            height = size[1];
        }
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            lp.gravity = Gravity.CENTER;
            textureView.setLayoutParams(lp);
        }
    }

    /** The size the picture is shown at in the surface by the fit mode. */
    static int[] fitSize(int fitMode, int picWidth, int picHeight, int surfaceWidth, int surfaceHeight) {
        int width = picWidth;
        int height = picHeight;
        float picRatio = picWidth * 1.0f / picHeight;
        float surfaceRatio = surfaceWidth * 1.0f / surfaceHeight;
        switch (fitMode) {
            case 1:
                if (picRatio > surfaceRatio) {
                    width = surfaceWidth;
                    height = (int) (surfaceWidth / picRatio);
                } else {
                    height = surfaceHeight;
                    width = (int) (surfaceHeight * picRatio);
                }
                break;
            case 2:
                if (picRatio > surfaceRatio) {
                    height = surfaceHeight;
                    width = (int) (surfaceHeight * picRatio);
                } else {
                    width = surfaceWidth;
                    height = (int) (surfaceWidth / picRatio);
                }
                break;
            case 3:
                width = surfaceWidth;
                height = (int) (surfaceWidth / picRatio);
                break;
            case 4:
                if (surfaceRatio > picRatio) {
                    height = surfaceHeight;
                    width = (int) (surfaceHeight * picRatio);
                    if (surfaceWidth - width > 0 && surfaceWidth - width < surfaceWidth / 5.0f) {
                        width = surfaceWidth;
                        height = (int) (surfaceWidth / picRatio);
                    }
                } else {
                    width = surfaceWidth;
                    height = (int) (surfaceWidth / picRatio);
                    if (surfaceHeight - height > 0 && surfaceHeight - height < surfaceHeight / 5.0f) {
                        height = surfaceHeight;
                        width = (int) (surfaceHeight * picRatio);
                    }
                }
                break;
            default:
                break;
        }
        if (Math.abs(width - surfaceWidth) <= 1) {
            width = surfaceWidth;
        }
        if (Math.abs(height - surfaceHeight) <= 1) {
            height = surfaceHeight;
        }
        return new int[]{width, height};
    }
}
