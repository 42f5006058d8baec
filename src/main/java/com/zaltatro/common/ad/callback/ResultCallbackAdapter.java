package com.zaltatro.common.ad.callback;

import com.zaltatro.common.ad.AdResult;
import com.zaltatro.common.ad.Emitter;
import com.zaltatro.common.ad.source.DataSource;

/**
 * A {@link DataSource} written as one callback: when the store runs it, onResult gets the result
 * end through which it emits its events.
 */
public abstract class ResultCallbackAdapter<T, R> implements DataSource<T, R> {

    public abstract void onResult(AdResult<T, R> result);

    @Override
    public void subscribe(Emitter<T, R> emitter) {
        onResult(new AdResult<T, R>(emitter));
    }
}
