/*
 * Wraps the view's texture in a Surface and binds it to the attached LiveStream through
 * StreamRenderer once the texture becomes available. Size changes are recorded, logged and
 * forwarded to the stream's onSurfaceChanged. On destruction the stream is unbound, then the
 * Surface is released and cleared. setStream only stores the stream, so binding happens on the
 * next availability callback; a stream set after the texture is already available is not bound by
 * this class.
 */
package com.zaltatro.fanxing.allinone.base.fastream.agent.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.LiveStream;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;

public class FAStreamTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    protected int surfaceWidth;
    protected int surfaceHeight;
    protected Surface surface;
    protected LiveStream stream;

    public FAStreamTextureView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FAStreamTextureView(final Context context, final AttributeSet attributeSet,
                               final int defStyle) {
        super(context, attributeSet, defStyle);
        // Registering itself as the listener routes all four texture callbacks below to this
        // instance.
        this.setSurfaceTextureListener(this);
    }

    public void setStream(final LiveStream stream) {
        this.stream = stream;
    }

    public Surface getSurface() {
        return surface;
    }

    public LiveStream getStream() {
        return stream;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface wrapper is made for each available texture and released again in
        // onSurfaceTextureDestroyed.
        this.surface = new Surface(surface);
        surfaceWidth = width;
        surfaceHeight = height;
        // bindRender returns without effect when stream is null, so the stream must be set before
        // the texture becomes available to be bound here.
        StreamRenderer.bindRender(stream, this.surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // Without a stream only the stored size changes; nothing is forwarded.
        if (stream != null) {
            long roomId = stream.getRoomId();
            int entity = stream.getEntityId();
            String view = "" + this;
            StreamLog.log(FAStreamTextureView.class,
                    "surfaceChange() roomId=" + roomId + ", entity=" + entity + " " + view);
            stream.onSurfaceChanged(this.surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Unbinding comes before Surface.release so the stream stops using the surface before it
        // is released.
        StreamRenderer.unbindRender(stream);
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
