package com.zaltatro.fanxing.allinone.base.image;

/**
 * The handle of an image request that the engine has started, returned by RequestBuilder.into.
 */
public interface PopupMenuFactory {
}
