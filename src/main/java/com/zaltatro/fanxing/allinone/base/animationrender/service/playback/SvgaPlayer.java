package com.zaltatro.fanxing.allinone.base.animationrender.service.playback;

/** A player of SVGA animations that can be told whether it may show one now. */
public interface SvgaPlayer extends AnimationPlayer {

    /** While false, an animation asked for does not play: its callback hears an error. */
    void setCanShow(boolean canShow);
}
