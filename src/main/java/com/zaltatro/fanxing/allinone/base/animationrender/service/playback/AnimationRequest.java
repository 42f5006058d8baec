package com.zaltatro.fanxing.allinone.base.animationrender.service.playback;

/**
 * One animation to play: its parsed config (an MP4, SVGA or interact config model), or else the
 * source that the preprocessor parses into one, and the folder its resources are in.
 */
public class AnimationRequest {
    public Object config;
    public String source;
    public String directory;
}
