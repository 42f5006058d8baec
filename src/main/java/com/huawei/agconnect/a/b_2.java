/*
 * Lazily obtains an input stream from the subclass's get and caches it, so repeated loads return
 * the same stream until close closes it quietly.
 */
package com.huawei.agconnect.a;

import android.content.Context;

import com.huawei.agconnect.a.a.h;

import java.io.InputStream;

import sdk.SdkLoadIndicator_4;
import sdk.SdkMark;

@SdkMark(code = 4)
public abstract class b_2 {
    private InputStream mInput;
    private final Context mContext;

    public abstract InputStream get(Context context);

    static {
        SdkLoadIndicator_4.trigger();
    }

    public b_2(Context context) {
        mContext = context;
    }

    public InputStream loadInputStream() {
        // get runs again on a later call if it returned null the first time.
        if (mInput == null) {
            mInput = get(mContext);
        }
        return mInput;
    }

    public final void close() {
        // closeQuietly ignores null, so closing before any load does nothing.
        h.closeQuietly(mInput);
    }
}
