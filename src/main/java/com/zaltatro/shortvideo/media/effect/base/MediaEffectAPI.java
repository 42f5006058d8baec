package com.zaltatro.shortvideo.media.effect.base;

/** The effect engine that a filter is initialised for; a filter keeps it while it runs. */
public interface MediaEffectAPI {
}
