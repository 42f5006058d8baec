package com.zaltatro.fanxing.allinone.base.image;

/**
 * One of the effects that a request applies to its image in order; the engine reads them from RequestBuilder.RequestState.
 */
public interface ImageEffect {
}
