package com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.listener;

import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.SvgaException;

/** The events of one SVGA playback. */
public interface SvgaPlaybackListener {
    void onStart();

    void onRepeat();

    void onFinishing();

    void onFinish();

    void onError(SvgaException svgaException);
}
