package com.zaltatro.ktv.framework.service;

/**
 * The prepared callback as the KTV screens hand it in: a KtvPreparedListener, with the screen-side
 * base class that is passed over binder as itself in the same process.
 */
public interface KtvPitchListener extends KtvPreparedListener {
    abstract class RecordPreparedCallback extends KtvPreparedListener.Stub implements KtvPitchListener {
    }
}
