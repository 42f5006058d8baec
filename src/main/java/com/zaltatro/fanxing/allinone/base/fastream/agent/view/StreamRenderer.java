/*
 * Static helpers that attach a LiveStream to a Surface or detach it, using the stream's current
 * RenderTarget to skip redundant work. bindRender ignores null input, does nothing when the stream
 * already targets the same Surface instance, and otherwise releases any old target before setting
 * the new surface. unbindRender releases the stream only when it has a target holding a non-null
 * surface.
 */
package com.zaltatro.fanxing.allinone.base.fastream.agent.view;

import android.view.Surface;

import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.LiveStream;
import com.zaltatro.fanxing.allinone.base.fastream.entity.RenderTarget;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;

public class StreamRenderer {
    public static void bindRender(LiveStream stream, Surface surface, int width, int height) {
        if (stream == null || surface == null) {
            return;
        }
        RenderTarget current = stream.getStreamInfo();
        // Only rebind when the stream is not already rendering to this surface
        if (current == null || surface != current.surface) {
            // Releasing first means the stream never holds two targets; on a first bind with no
            // target, unbindRender does nothing.
            unbindRender(stream);
            int entity = stream.getEntityId();
            long roomId = stream.getRoomId();
            StreamLog.log(FAStreamSurfaceView.class,
                    "initNewRender() entity=" + entity + ", roomId=" + roomId);
            stream.setSurface(surface, width, height);
        }
    }

    public static void unbindRender(LiveStream stream) {
        if (stream == null) {
            return;
        }
        RenderTarget info = stream.getStreamInfo();
        // A stream with no target, or a target without a surface, is left untouched, so repeated
        // unbinds are harmless no-ops.
        if (info != null && info.surface != null) {
            int entity = stream.getEntityId();
            long roomId = stream.getRoomId();
            StreamLog.log(FAStreamSurfaceView.class,
                    "releaseNewRender() entity=" + entity + ", roomId=" + roomId);
            stream.release();
        }
    }
}
