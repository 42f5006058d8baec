package com.zaltatro.fanxing.allinone.base.net.request.cache;

/** A request that may only read the cache found nothing under its key. */
public class CacheMissException extends Exception {

    public CacheMissException(String message) {
        super(message);
    }
}
