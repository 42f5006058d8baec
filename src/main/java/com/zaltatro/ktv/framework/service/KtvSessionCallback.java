package com.zaltatro.ktv.framework.service;

/**
 * The info callback as the KTV screens hand it in: a KtvInfoListener, with the screen-side base
 * class that is passed over binder as itself in the same process.
 */
public interface KtvSessionCallback extends KtvInfoListener {
    abstract class RecordInfoCallback extends KtvInfoListener.Stub implements KtvSessionCallback {
    }
}
