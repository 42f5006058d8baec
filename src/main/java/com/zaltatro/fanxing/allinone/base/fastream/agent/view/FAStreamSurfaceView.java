/*
 * A SurfaceView that remembers its current Surface and LiveStream and uses its holder callback to
 * bind rendering whenever the surface changes and to unbind it when the surface is destroyed. lock
 * guards the stream and surface shared between the callbacks and setStream. Setting a stream does
 * not bind it right away; binding happens on the next surfaceChanged.
 */
package com.zaltatro.fanxing.allinone.base.fastream.agent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.LiveStream;

/**
 * 主要用于接住 surface，并为之后的播放器绑定流
 */
public class FAStreamSurfaceView extends SurfaceView {

    final Object lock = new Object();
    private Surface surface = null;
    private int surfaceWidth;
    private int surfaceHeight;
    protected LiveStream stream;

    public FAStreamSurfaceView(Context context) {
        this(context, null);
    }

    public FAStreamSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FAStreamSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registered in the three-argument constructor, which the other two delegate to, so every
        // instance gets the callback.
        addSurfaceCallback();
    }

    /**
     * 为 {@link SurfaceHolder} 注册回调：surface 变化时为流绑定渲染，销毁时解绑。
     */
    private void addSurfaceCallback() {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            // Left empty because binding needs the size, which arrives in surfaceChanged right
            // after creation.
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                synchronized (lock) {
                    // With a null holder the previous surface is kept, but the size is still
                    // updated and the binding is redone.
                    if (surfaceHolder != null) {
                        surface = surfaceHolder.getSurface();
                    }

                    surfaceWidth = width;
                    surfaceHeight = height;
                    StreamRenderer.bindRender(stream, surface, surfaceWidth, surfaceHeight);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                synchronized (lock) {
                    // The stream is unbound before the surface reference is cleared.
                    StreamRenderer.unbindRender(stream);
                    surface = null;
                }
            }
        });
    }


    public void setStream(LiveStream stream) {
        synchronized (lock) {
            this.stream = stream;
        }
    }

    public Surface getSurface() {
        // Returns null before the first surfaceChanged and after surfaceDestroyed.
        return surface;
    }

    public LiveStream getStream() {
        synchronized (lock) {
            return stream;
        }
    }
}
