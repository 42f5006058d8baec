package com.zaltatro.shortvideo.media.effect;

/** The settings of one effect filter; each filter has its own subclass (the map overlay's MapParam). */
public abstract class BaseParam {
}
