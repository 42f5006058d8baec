package com.zaltatro.fanxing.allinone.base.image;

/**
 * A transformation that a request applies to its image; the engine reads it from RequestBuilder.RequestState.
 */
public interface ImageFilter {
}
