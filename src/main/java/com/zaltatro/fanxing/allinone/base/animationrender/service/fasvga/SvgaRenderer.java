package com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga;

import android.view.ViewGroup;

import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.listener.SvgaPlaybackListener;

import java.io.File;

/**
 * Stand-in for the SVGA animation renderer, which this build does not have (no served library
 * decodes the SVGA format): it checks the animation's file and then reports that it cannot draw it,
 * as error ERROR_NO_RENDERER, so the gift flow goes on as after any failed animation. A missing file
 * is error -1.
 */
public class SvgaRenderer {
    public static final int ERROR_NO_RENDERER = -2;

    private final ViewGroup container;
    private SvgaPlaybackListener listener;
    private boolean muted;

    public SvgaRenderer(ViewGroup container) {
        this.container = container;
    }

    public void setPlaybackListener(SvgaPlaybackListener listener) {
        this.listener = listener;
    }

    public void start(SVGAConfigModel config, int repeatCount) {
        if (listener == null) {
            return;
        }
        String path = config == null || config.data == null ? null : config.data.svgaFilePath;
        if (path == null || !new File(path).isFile()) {
            listener.onError(new SvgaException(-1, new IllegalArgumentException("svga file not found: " + path)));
            return;
        }
        listener.onError(new SvgaException(ERROR_NO_RENDERER,
                new UnsupportedOperationException("SVGA animations are not drawn in this build")));
    }

    public void stop() {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
